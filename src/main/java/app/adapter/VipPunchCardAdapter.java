/*
 * Lists check-in modules, each with a cover, a title, a participant count and a check-in button.
 * Each bind reads the module at that position and styles the button by isToDaySign. A value of "1"
 * shows 已打卡 with no action; any other value shows 去打卡, and a tap launches the module's mini
 * program page. Rows are recycled through a holder kept in the view tag.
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
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.view.CircleNetworkImage;

import app.util.MiniProgramLauncher;

import java.util.List;

/**
 * 打卡
 */
public class VipPunchCardAdapter extends BaseAdapter {
    public Context context;
    public List<VipCentreAllData.ListBean.ModuleListBeanX> modules;

    public VipPunchCardAdapter(Context context, List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        this.context = context;
        this.modules = modules;
        // The module list is held by reference and must be non-null, because getCount reads its
        // size directly.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PunchCardViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_punch_card, parent, false);
            mHolder = new PunchCardViewHolder();
            mHolder.coverImage = convertView.findViewById(R.id.punch_card_image);
            mHolder.actionText = convertView.findViewById(R.id.punch_card_title);
            mHolder.joinNumText = convertView.findViewById(R.id.punch_card_num);
            mHolder.titleText = convertView.findViewById(R.id.punch_card_txt);
            convertView.setTag(mHolder);
        } else {
            mHolder = (PunchCardViewHolder) convertView.getTag();
        }

        // 获取对应位置的打卡数据
        VipCentreAllData.ListBean.ModuleListBeanX module = (VipCentreAllData.ListBean.ModuleListBeanX) getItem(position);

        // 设置封面
        mHolder.coverImage.setRounded(true, 8);
        // Rounding and the image url are both set on every bind, so each row is configured the
        // same way whether it is fresh or recycled.
        mHolder.coverImage.setImageUrl(module.getCover(), App.imageLoader);
        // 设置内容
        mHolder.actionText.setText(module.getTitle());
        // 设置参与人数
        mHolder.joinNumText.setText(module.getJoinNum() + "人参与打卡");
        // TextUtils.equals treats null as unequal to "1", so a module with no sign flag shows the
        // 去打卡 button.
        boolean isToDaySign = TextUtils.equals("1", module.getIsToDaySign());
        if (isToDaySign) {
            // 已打卡
            mHolder.titleText.setText("已打卡");
            mHolder.titleText.setOnClickListener(null);
            mHolder.titleText.setTextColor(context.getResources().getColor(R.color.white));
            mHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.shape_activity_vip_centre_is_card));
        } else {
            // 去打卡
            mHolder.titleText.setText("去打卡");
            mHolder.titleText.setTextColor(context.getResources().getColor(R.color.gd8a67e));
            mHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.shape_activity_vip_centre_go_card));
            // The listener is set only on the unsigned branch; the signed branch clears it so a
            // recycled row does not keep the old listener.
            mHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty page makes the tap do nothing. The cast requires the
                    // adapter's context to be a BaseApiActivity; any other context fails with a
                    // ClassCastException when the button is tapped.
                    if (!TextUtils.isEmpty(module.getMiniPage()))
                        MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context, module.getMiniPage(), null);
                }
            });
        }
        return convertView;
    }

    /**
     * getView fills these fields once for each inflated row and reuses them after that.
     */
    public class PunchCardViewHolder {
        public CircleNetworkImage coverImage;
        public TextView titleText;
        public TextView joinNumText;
        public TextView actionText;
    }

}
