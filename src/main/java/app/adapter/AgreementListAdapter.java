/*
 * Shows the user's agreements as a list of course titles, and tapping a row opens the agreement
 * details screen. replaceData copies the caller's list into the adapter's own list and refreshes
 * the view. getView binds each row from that copy, so later changes to the caller's list do not
 * show until replaceData runs again.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.SignAgreementDetailsActivity;
import com.prisavan.bean.MyAgreement;

import java.util.ArrayList;
import java.util.List;

/**
 * 《我的协议》列表适配器
 */
public class AgreementListAdapter
        extends BaseAdapter {

    private Context context;
    private List<MyAgreement> agreements = new ArrayList();

    public AgreementListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing and refilling keeps the same list instance, which getCount and every row's click
     * listener read.
     */
    public void replaceData(List<MyAgreement> data) {
        agreements.clear();
        agreements.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgreementViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new AgreementViewHolder();
            // The row is inflated without a parent, so the root layout parameters from its XML are
            // not applied.
            view = LayoutInflater.from(context).inflate(R.layout.signe_fragment_adapter_item, null);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AgreementViewHolder) view.getTag();
        }
        // The views are looked up again on every bind instead of being kept from inflation, so the
        // holder saves only the tag lookup.
        holder.title = (TextView) view.findViewById(R.id.agreement_title_tv);
        // The title is the course name followed directly by the course type, with no separator.
        holder.title.setText(agreements.get(position).getCoursename() + agreements.get(position).getCoursetype());
        holder.container = (RelativeLayout) view.findViewById(R.id.signe_rl);
        // A new listener is set on every bind, so a reused row opens the agreement at the position
        // it shows now; the id reaches the details screen under the "Agreementid" extra.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,
                        SignAgreementDetailsActivity.class);
                intent.putExtra("Agreementid",agreements.get(position).getAgreementid());
                context.startActivity(intent);
            }
        });
        return view;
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

    class AgreementViewHolder {
        private TextView title;
        private RelativeLayout container;
    }

}
