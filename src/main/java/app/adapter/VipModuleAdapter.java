/*
 * Shows VIP centre modules as cells with an icon and a title, from the module list passed to the
 * constructor. A title containing "章节课" is displayed as "教材精讲", while iconForTitle picks the icon
 * from the original title. A null module list gives zero cells.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.VipCentreAllData;

import java.util.List;

public class VipModuleAdapter extends BaseAdapter {

    public Context context;
    public List<VipCentreAllData.ModuleListBean> modules;
    public class ModuleViewHolder{
        public ImageView icon;
        public TextView title;
    }

    public VipModuleAdapter(Context context,List<VipCentreAllData.ModuleListBean> modules){
        this.context = context;
        this.modules = modules;

    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int i) {
        return modules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ModuleViewHolder holder;
        if (view == null){
            holder = new ModuleViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_bktk_vip,viewGroup,false);
            holder.icon = (ImageView) view.findViewById(R.id.bktkvipitemimage);
            holder.title = (TextView) view.findViewById(R.id.bktkvipitemtitle);
            view.setTag(holder);
        }else {
            holder = (ModuleViewHolder) view.getTag();
        }

        VipCentreAllData.ModuleListBean module = (VipCentreAllData.ModuleListBean) getItem(i);
        // Only the displayed text is renamed; iconForTitle still sees the original title, which
        // reaches the same icon through its first check.
        if (module.getTitle().contains("章节课")){
            holder.title.setText("教材精讲");
        }else {
            holder.title.setText(module.getTitle());
        }

        // Applied as the view's background, not as its image source.
        holder.icon.setBackgroundResource(iconForTitle(module.getTitle()));
        return view;
    }

    public final int iconForTitle(String title){
        // Checks run in order and the first matching substring wins, e.g. a title containing both
        // "升级" and "真题" gets the upgrade icon; a title matching none of them gets the more icon,
        // and a null title makes contains throw.
        if (title.contains("章节课") || title.contains("教材精讲")){
            return R.mipmap.bktk_vip_item_teaching_material;
        }else if (title.contains("升级")){
            return R.mipmap.bktk_vip_item_upgrade_question;
        }else if (title.contains("高频")){
            return R.mipmap.bktk_vip_item_frequency_test;
        }else if (title.contains("考前")){
            return R.mipmap.bktk_vip_item_test_yati;
        }else if (title.contains("打卡")){
            return R.mipmap.bktk_vip_item_punch_card;
        }else if (title.contains("七天")){
            return R.mipmap.bktk_vip_item_seven_day;
        }else if (title.contains("真题")){
            return R.mipmap.bktk_vip_item_past_eaxm;
        }else if (title.contains("更多")){
            return R.mipmap.bktk_vip_item_more;
        }
        return R.mipmap.bktk_vip_item_more;
    }
}
