/*
 * Backs a list of exam subjects. The subject whose course id matches selectedCourseId is drawn in
 * the theme title color, and the rest in gray. Rows reuse views through a ViewHolder kept in the
 * view tag. setSelectedCourseId redraws the list to move the highlight.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.PoseExam;

import java.util.ArrayList;
import androidx.core.content.ContextCompat;

public class SubjectAdapter extends BaseAdapter{
    public ArrayList<PoseExam.ListBean> subjects;
    /**
     * getView calls equals on this value, so it is expected to stay non-null.
     */
    public String selectedCourseId = "";

    public SubjectAdapter(ArrayList<PoseExam.ListBean> list){
        subjects=list;
    }

    public static class ViewHolder{
        public TextView nameText;

        public static TextView getNameText(ViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        public static void setNameText(ViewHolder viewHolder, TextView textView) {
            viewHolder.nameText=textView;
        }
    }

    /**
     * Stores the id and redraws every row so that only the matching row is highlighted.
     */
    public void setSelectedCourseId(String courseId){
        selectedCourseId=courseId;
        notifyDataSetChanged();
    }

    @Override
    public PoseExam.ListBean getItem(int i) {
        if (subjects!=null){
            return subjects.get(i);
        }else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return subjects==null?0:subjects.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject,null);
            ViewHolder.setNameText(holder,view.findViewById(R.id.course_name_tv));
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        PoseExam.ListBean listBean = getItem(position);
        // The color is set in both branches on every bind, so a recycled row never keeps an old
        // highlight.
        if (selectedCourseId.equals(listBean.getCourseid())){
            ViewHolder.getNameText(holder).setTextColor(ContextCompat.getColor(parent.getContext(),R.color.theme_bar_title));
        }else {
            ViewHolder.getNameText(holder).setTextColor(ContextCompat.getColor(parent.getContext(),R.color.g666666));
        }
        ViewHolder.getNameText(holder).setText(listBean.getCourseName());
        return view;
    }
}
