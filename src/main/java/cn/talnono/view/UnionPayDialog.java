/*
 * Dialog that lists installment plans and hands the chosen one back through
 * OnUnionPaySelectedListener when the confirm button is pressed. Each row's checkbox carries its
 * list position as its view id. A row tap toggles that checkbox, which sets the dialog's
 * selectedPay from that id and lets the adapter's selectedPosition track the chosen row. After
 * each tap the list is redrawn, and getView re-applies the checked state from selectedPosition, so
 * at most one row appears checked. Confirming without a selection shows a toast and keeps the
 * dialog open.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import com.prisavan.bean.UnionPay;

import java.util.ArrayList;

public class UnionPayDialog extends Dialog
{
    private Context context;
    private LayoutInflater inflater;
    private UnionPayAdapter adapter;
    private ListView listView;
    private ArrayList<UnionPay> pays;
    /**
     * Null whenever nothing is chosen; set on a row tap and cleared when the tapped row ends up
     * unchecked.
     */
    private UnionPay selectedPay;
    /**
     * Must be set through setOnUnionPaySelectedListener before a selection is confirmed, since the
     * confirm handler calls it directly.
     */
    private OnUnionPaySelectedListener listener;

    public UnionPayDialog(@NonNull Context context, ArrayList<UnionPay> pays)
    {
        super(context, R.style.AlertDialog);
        this.context = context;
        this.pays = pays;
        // Runs after pays is stored, because the adapter is built from it.
        initViews();
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_unionpay_in_installment, null);
        setContentView(view);

        adapter = new UnionPayAdapter(context, pays);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                UnionPayAdapter.ViewHolder viewHoder = (UnionPayAdapter.ViewHolder) view.getTag();
                // Toggling fires the checkbox listener attached in getView, which updates
                // adapter.selectedPosition before the checked state is read below.
                viewHoder.checkBox.toggle();
                if(viewHoder.checkBox.isChecked())
                    selectedPay = pays.get(viewHoder.checkBox.getId());  //选中 id 就为 pays 的 index
                else
                {
                    selectedPay = null;
                    adapter.selectedPosition = -1;
                }
                adapter.notifyDataSetChanged();  //刷新 listView
            }
        });

        view.findViewById(R.id.surebtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(selectedPay == null)
                    CustomToast.makeToast(context, "请选择分期期数", Toast.LENGTH_SHORT).show();
                else
                {
                    listener.onUnionPaySelected(selectedPay);
                    dismiss();
                }
            }
        });
    }

    public void setOnUnionPaySelectedListener(OnUnionPaySelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnUnionPaySelectedListener
    {
        void onUnionPaySelected(UnionPay pay);
    }

    /*
   * 银联分期期数列表
   */
    public class UnionPayAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<UnionPay> pays;

        /**
         * -1 means no row is selected; otherwise it is a position that matches a checkbox id.
         */
        private int selectedPosition = -1;//选中pos

        public UnionPayAdapter(Context context, ArrayList<UnionPay> pays)
        {
            this.context = context;
            this.pays = pays;
        }

        @Override
        public int getCount()
        {
            // A null list is treated as empty, giving zero rows.
            return pays == null ? 0 : pays.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getPay(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public UnionPay getPay(int position)
        {
            return pays.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final View view;
            final ViewHolder viewHolder;
            // Rows are recycled: a new view and holder are made only when convertView is null,
            // otherwise the holder stored in the tag is reused.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_dialog_unionpay_in_installment, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.item_classtype_text);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_classtype_checkBox);
                view.setTag(viewHolder);
            }
            else
            {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UnionPay pay = getPay(position);
            viewHolder.textView.setText("银联" + pay.getInstallmentsnumber() + "期免息分期");
            viewHolder.checkBox.setId(position);    // keep the position by the id of checkbox
            //监听checkBox并根据原来的状态来设置新的状态
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // On check, the checkbox with the previously selected id is looked up inside
                    // this row's view and unchecked if found, then this checkbox's id becomes the
                    // selected position; unchecking changes nothing here.
                    if(isChecked)
                    {
                        if (selectedPosition != -1 && selectedPosition != buttonView.getId()) {
                            CheckBox cb = (CheckBox) view.findViewById(selectedPosition);
                            if (cb != null) {
                                cb.setChecked(false);
                            }

                        }
                        selectedPosition = buttonView.getId();
                    }
                }
            });
            // Checked state is always reset from selectedPosition because recycled rows keep their
            // old state; for example, after row 2 is chosen, a view reused for row 5 is set
            // unchecked. The listener is already attached, so setting true on the selected row
            // leaves selectedPosition unchanged.
            if(position == selectedPosition)
                viewHolder.checkBox.setChecked(true);
            else
                viewHolder.checkBox.setChecked(false);
            return view;
        }

        /**
         * Holds the row's views and is stored as the row tag, so lookups happen once and the item
         * click can reach the checkbox.
         */
        class ViewHolder
        {
            TextView textView;
            CheckBox checkBox;
        }
    }
}
