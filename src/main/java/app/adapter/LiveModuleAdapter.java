/*
 * Binds live-class modules to rows. Each row shows the course name in brackets with the title, an
 * optional date, the teacher's name and icon, the sign-up count, and one of three access states.
 * The list is taken by reference in the constructor and has no setter, so the caller changes it
 * and calls notifyDataSetChanged itself.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.LiveModule;
import com.prisavan.view.CircleNetworkImage;

import java.util.ArrayList;

/**
 * 直播模块列表适配器
 */
public class LiveModuleAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<LiveModule> modules;

    public LiveModuleAdapter(Context context, ArrayList<LiveModule> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vholder = null;
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_live_module, null);
            vholder.buyText = convertView.findViewById(R.id.live_buy);
            vholder.freeText = convertView.findViewById(R.id.live_free);
            vholder.playIcon = convertView.findViewById(R.id.live_play);
            vholder.studyNumText = convertView.findViewById(R.id.live_study_num);
            vholder.teacherName = convertView.findViewById(R.id.item_live_teacher);
            vholder.teacherIcon = convertView.findViewById(R.id.item_live_teacher_icon);
            vholder.timeText = convertView.findViewById(R.id.live_module_time);
            vholder.liveTitleText = convertView.findViewById(R.id.live_module_title);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }
        // Padding is in raw pixels. The first row gets 45 on top, the last row gets 45 at the
        // bottom, and every other row gets 20 on both. With three modules, position 2 gets
        // (30,20,30,45). With a single module, position 0 matches the first branch, so only its
        // top padding grows.
        if (position==0){
            convertView.setPadding(30,45,30,20);
        }else if (position==modules.size()-1){
            convertView.setPadding(30,20,30,45);
        }else {
            convertView.setPadding(30,20,30,20);
        }
        final LiveModule live = (LiveModule) getItem(position);
        // For example, course name "A" and title "B" produce 【A】B.
        vholder.liveTitleText.setText("【" + live.getCourseName() + "】" + live.getTitle());

        // The date line is hidden when the date is null or empty and shown otherwise. It is set
        // both ways so recycled rows stay correct.
        if (TextUtils.isEmpty(live.getDate())) {
            vholder.timeText.setVisibility(View.GONE);
        } else {
            vholder.timeText.setVisibility(View.VISIBLE);
            vholder.timeText.setText(live.getDate());
        }
        vholder.teacherName.setText(live.getTeacher());
        vholder.teacherIcon.setImageUrl(live.getTeachericon(), App.imageLoader);
        vholder.studyNumText.setText("已有" + live.getSalesVolume() + "人报名");

        // Exactly one of the play icon, the free label and the price is visible. Bought takes
        // precedence over free: isBuy 1 shows the play icon even when isfree is also 1. Otherwise
        // isfree 1 shows the free label, and anything else shows ￥ followed by getPrice as given.
        if (live.getIsBuy() == 1) {
            vholder.playIcon.setVisibility(View.VISIBLE);
            vholder.freeText.setVisibility(View.GONE);
            vholder.buyText.setVisibility(View.GONE);
        } else if (live.getIsfree() == 1) {
            vholder.freeText.setVisibility(View.VISIBLE);
            vholder.playIcon.setVisibility(View.GONE);
            vholder.buyText.setVisibility(View.GONE);
        } else {
            vholder.buyText.setText("￥"+(live.getPrice()));
            vholder.buyText.setVisibility(View.VISIBLE);
            vholder.playIcon.setVisibility(View.GONE);
            vholder.freeText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView liveTitleText, timeText, teacherName, studyNumText, freeText, buyText;
        public ImageView playIcon;
        public CircleNetworkImage teacherIcon;
    }

    @Override
    public int getCount() {
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
