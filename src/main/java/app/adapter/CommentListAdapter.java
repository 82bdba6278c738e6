/*
 * Lists teacher comments, each row showing the commenter's avatar, nickname, time, text and a
 * rating drawn as five star check boxes. The list is given at construction and read on every
 * getView. Rows are recycled through a CommentHolder stored in each view's tag, and every bind
 * rewrites all fields so no value from a previous comment remains.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.TeacherDetailsData;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference from the constructor; a null list gives a count of 0.
     */
    private List<TeacherDetailsData.ListBean> comments;

    public CommentListAdapter(Context context, List<TeacherDetailsData.ListBean> comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CommentHolder holder;

        if (view == null) {
            holder = new CommentHolder();
            // Inflated without a parent, so the inflater does not apply layout params from the
            // row's root element.
            view = inflater.inflate(R.layout.comment_list, null);
            holder.headIcon = view.findViewById(R.id.head_icon);
            holder.nameTv = view.findViewById(R.id.id_name);
            holder.timeTv = view.findViewById(R.id.id_time);
            holder.contentTv = view.findViewById(R.id.id_content);
            holder.starOne = view.findViewById(R.id.id_check_one);
            holder.starTwo = view.findViewById(R.id.id_check_two);
            holder.starThree = view.findViewById(R.id.id_check_three);
            holder.starFour = view.findViewById(R.id.id_check_four);
            holder.starFive = view.findViewById(R.id.id_check_five);
            view.setTag(holder);
        } else {
            holder = (CommentHolder) view.getTag();
        }

        // The error image is set again on every bind, so a failed avatar load falls back to the
        // default icon.
        holder.headIcon.setErrorImageResId(R.mipmap.default_icon);
        holder.headIcon.setImageUrl(comments.get(position).getIcon(), App.imageLoader);
        holder.nameTv.setText(comments.get(position).getUsernick());
        holder.timeTv.setText(comments.get(position).getAddtime());
        holder.contentTv.setText(comments.get(position).getAdvise());
        // All five stars are cleared first because a recycled row may still hold the previous
        // comment's checks; the switch then checks only the leading ones.
        holder.starOne.setChecked(false);
        holder.starTwo.setChecked(false);
        holder.starThree.setChecked(false);
        holder.starFour.setChecked(false);
        holder.starFive.setChecked(false);
        // Values 1 to 4 check that many stars from the left, and any other value, including 0, 5
        // or a negative number, falls to default and checks all five. For example, a rating of 3
        // checks stars one to three and leaves four and five cleared.
        switch (comments.get(position).getXing()) {
            case 1:
                holder.starOne.setChecked(true);
                break;
            case 2:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                break;
            case 3:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                break;
            case 4:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                break;
            default:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                holder.starFive.setChecked(true);
                break;
        }

        return view;
    }


    /**
     * Holds the views of one comment row; because it is an inner class of the adapter, getView
     * writes its private fields directly.
     */
    public class CommentHolder {
        private CircleNetworkImage headIcon;        // 头像
        private TextView nameTv;                    // 姓名
        private TextView timeTv;                    // 评论时间
        private TextView contentTv;                 // 评论内容
        private CheckBox starOne;                   // 评分星级1
        private CheckBox starTwo;                   // 评分星级2
        private CheckBox starThree;                 // 评分星级3
        private CheckBox starFour;                  // 评分星级4
        private CheckBox starFive;                  // 评分星级5
    }
}
