/*
 * Shows a list of commission records in a ListView. setCommissions stores the caller's list and
 * asks for a redraw, and getCount reports zero until a list is set. getView inflates one row per
 * record and keeps its views in a CommissionViewHolder stored as the row's tag. Each bind
 * overwrites every field, so recycled rows never show stale data.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.RecommendCommissionListBean;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class CommissionAdapter extends BaseAdapter{
    public Context context;
    public List<RecommendCommissionListBean.CommissionNumList> commissions;

    public CommissionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to the given list rather than a copy, so changes the caller makes later
     * show up on the next redraw; passing null empties the view because getCount then returns 0.
     */
    public void setCommissions(List<RecommendCommissionListBean.CommissionNumList> commissions) {
        this.commissions = commissions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commissions != null?commissions.size():0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this expects a list to have been set and i to be in range.
        return commissions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommissionViewHolder viewHolder = null;
        // A null view means there is no row to recycle, so the layout is inflated against the
        // parent without being attached, and its views are looked up once and kept in the tag.
        if (view == null){
            viewHolder = new CommissionViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_recommend_commissoin_list, viewGroup , false);
            viewHolder.avatarIv = view.findViewById(R.id.iv_avatar);
            viewHolder.nicknameTv = view.findViewById(R.id.tv_nickname);
            viewHolder.phoneTv = view.findViewById(R.id.tv_phone);
            // moneyTv is bound to tv_time and addTimeTv to tv_price; the binding below follows
            // this, putting the add time in moneyTv and the amount in addTimeTv.
            viewHolder.moneyTv = view.findViewById(R.id.tv_time);
            viewHolder.addTimeTv = view.findViewById(R.id.tv_price);

            view.setTag(viewHolder);

        } else {
            viewHolder = (CommissionViewHolder) view.getTag();
        }

        viewHolder.avatarIv.setImageUrl(commissions.get(i).getIcon(), App.imageLoader);
        if (!TextUtils.isEmpty(commissions.get(i).getNickname())){
            // The nickname is wrapped in parentheses when it is not empty, and cleared otherwise.
            viewHolder.nicknameTv.setText("(" + commissions.get(i).getNickname() + ")");
        } else {
            viewHolder.nicknameTv.setText("");
        }
        viewHolder.phoneTv.setText(commissions.get(i).getTel());
        viewHolder.moneyTv.setText(commissions.get(i).getAddTime());
        // A minus sign in the amount marks a deduction: "-12.5" is shown as "- ￥12.5" and "12.5"
        // as "+ ￥12.5", while an empty amount clears the field.
        if (!TextUtils.isEmpty(commissions.get(i).getMoney())){
            if (commissions.get(i).getMoney().contains("-")) {
                viewHolder.addTimeTv.setText("- ￥" + commissions.get(i).getMoney().replace("-", ""));
            }else {
                viewHolder.addTimeTv.setText("+ ￥" + commissions.get(i).getMoney());
            }
        } else {
            viewHolder.addTimeTv.setText("");
        }

        return view;
    }

    public class CommissionViewHolder{
        //头像
        public CircleNetworkImage avatarIv;
        //昵称
        public TextView nicknameTv;
        //手机号
        public TextView phoneTv;
        //时间
        public TextView moneyTv;
        //金额
        public TextView addTimeTv;
    }
}
