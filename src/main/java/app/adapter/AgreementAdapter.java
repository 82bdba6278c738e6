/*
 * Backs a ListView of agreements. setData replaces the whole list and refreshes the view, and
 * getView fills each row with the course name followed by the course type. A tap on a row's sign
 * area opens SignAnAgreementActivity for that agreement. The agreement is passed to that screen as
 * a Gson JSON string, together with its course id and an "isStat" value of "2".
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyAgreement;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AgreementAdapter extends BaseAdapter {
    /**
     * The adapter owns this list. setData copies the given items into it rather than keeping the
     * caller's list, so later changes to the caller's list are not seen until setData runs again.
     */
    public List<MyAgreement> agreements = new ArrayList<>();
    public Context context;
    public AgreementAdapter(Context context){
        this.context = context;
    }

    public void setData(List<MyAgreement> myAgreements){
        agreements.clear();
        agreements.addAll(myAgreements);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return agreements.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgreementHolder agreementHolder;
        if (convertView == null){
            agreementHolder = new AgreementHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.not_signe_fragment_adapter_item, parent, false);

            convertView.setTag(agreementHolder);
        }else {
            agreementHolder = (AgreementHolder) convertView.getTag();
        }
        // The views are looked up on every bind, not only when the row is first inflated, so the
        // holder always points at this row's views.
        agreementHolder.titleView = convertView.findViewById(R.id.agreement_title_tv);
        agreementHolder.signLayout = convertView.findViewById(R.id.not_signe_rl);

        // Name and type are joined with no separator. For example, "Math" and "Basic" show as
        // "MathBasic".
        agreementHolder.titleView.setText(agreements.get(position).getCoursename() + agreements.get(position).getCoursetype());
        // A new listener is set on each bind and replaces the one left by a recycled row, so a
        // click always uses this call's position.
        agreementHolder.signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAgreement myAgreement = agreements.get(position);
                Intent intent = new Intent(context, SignAnAgreementActivity.class);
                // The whole agreement is serialized so the next screen gets every field. The
                // course id is also sent as its own extra.
                intent.putExtra("myAgreement", new Gson().toJson(myAgreement));
                intent.putExtra("courseId", myAgreement.getCourseid());
                intent.putExtra("isStat", "2");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public class AgreementHolder{
        public TextView titleView;
        public RelativeLayout signLayout;
    }
}
