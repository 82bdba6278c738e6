/*
 * Binds a list of Address beans to rows that show a default-address check box, the contact name
 * with a masked phone, the joined address, and a link that opens the address editor. The adapter
 * keeps the list passed in by AddAddressActivity as its own field, so changes made to that list
 * show up after notifyDataSetChanged. Tapping the link sends the row's address as JSON to
 * AddNewAddressActivity and waits for a result in the hosting activity.
 */
package app.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import app.util.AppUtils;

import com.prisavan.activities.AddAddressActivity;
import com.prisavan.activities.AddNewAddressActivity;
import com.prisavan.bean.Address;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {
    public AddAddressActivity activity;
    public ArrayList<Address> addresses;

    public AddressAdapter(AddAddressActivity activity, ArrayList<Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are not reached for it; getItem
        // itself does not check for null.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated once and its child views are cached in a ViewHolder stored as the
        // view's tag; a recycled row reuses that holder instead of searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_address, parent, false);
            viewHolder.setCheckBox((CheckBox) convertView.findViewById(R.id.item_address_check));
            viewHolder.setNamePhone((TextView) convertView.findViewById(R.id.name_and_phone_tv));
            viewHolder.setCompleteAddress((TextView) convertView.findViewById(R.id.complete_address_tv));
            viewHolder.setChangeAddress((TextView) convertView.findViewById(R.id.change_address));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Address address = (Address) getItem(position);
        // Only the exact string "1" counts as the default; null or any other value clears the
        // check box, which is set both ways because a recycled row keeps its previous state.
        if (TextUtils.equals("1", address.getIsdefault())) {
            viewHolder.getCheckBox().setChecked(true);
        } else {
            viewHolder.getCheckBox().setChecked(false);
        }


        // The name and the masked phone are separated by three spaces, while the address parts
        // below are joined with no separator.
        viewHolder.getNamePhone().setText(address.getLinkman() + "   " + AppUtils.maskPhone(address.getMobile(), 4));
        viewHolder.getCompleteAddress().setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
        // A new listener is set on every bind so that it captures this row's address; a recycled
        // row that kept its old listener would open the wrong entry.
        viewHolder.getChangeAddress().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Request code 1 routes the editor's result back to the hosting activity;
              // isAddAddress false and the JSON copy in changeaddress mark this as editing an
              // existing entry, and frompage carries the activity's pageSource along.
              activity.startActivityForResult(new Intent(activity, AddNewAddressActivity.class).putExtra("changeaddress",new Gson().toJson(address)).putExtra("isAddAddress",false).putExtra("frompage",activity.pageSource),1);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView namePhone;
        public TextView completeAddress;
        public TextView changeAddress;
        public CheckBox checkBox;

        public TextView getNamePhone() {
            return namePhone;
        }

        public TextView getCompleteAddress() {
            return completeAddress;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public void setNamePhone(TextView namePhone) {
            this.namePhone = namePhone;
        }

        public void setCompleteAddress(TextView completeAddress) {
            this.completeAddress = completeAddress;
        }

        public TextView getChangeAddress() {
            return changeAddress;
        }

        public void setChangeAddress(TextView changeAddress) {
            this.changeAddress = changeAddress;
        }
    }
}
