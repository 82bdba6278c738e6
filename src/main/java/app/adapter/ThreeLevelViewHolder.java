/*
 * Adapter for a two-tier expandable list. Each VideolistTwo group shows its heading and an arrow
 * whose icon changes with the expanded state. Each child VideolistThree shows a title, connector
 * lines and one of three access markers: play, buy or lock. The choice comes from the child's
 * purchase flag, its free flag and the mode string given to the constructor. Child rows are
 * recycled through a ViewHolder kept in the view tag, while group rows are inflated again on every
 * call.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

public class ThreeLevelViewHolder extends BaseExpandableListAdapter {

    public Context context;
    public String mode;
    public ArrayList<VideolistTwo> groups;

    public ThreeLevelViewHolder(Context context, ArrayList<VideolistTwo> groups, String mode) {
        this.context = context;
        this.groups = groups;
        this.mode = mode;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null child list reports zero children.
        return groups.get(groupPosition).getTwolist() != null ?
                groups.get(groupPosition).getTwolist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public VideolistThree getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getTwolist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change whenever the lists change, so they are reported as
        // not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a new group row on every call.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_video_module_parent_two, null);
        TextView groupTextView = convertView.findViewById(R.id.parentGroupTV);
        ImageView groupImg = convertView.findViewById(R.id.parenticon_iv);
        groupTextView.setText(groups.get(groupPosition).getTwo());
        // Swaps the group icon to match its expanded state.
        if (isExpanded) {
            groupImg.setImageResource(R.mipmap.siecondaryconn);
        } else {
            groupImg.setImageResource(R.mipmap.siecondaryconj);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_module_adapter_child_two, null);
            viewHolder = new ViewHolder();
            // Looks up each child view once and caches it, so a recycled row skips the
            // findViewById calls.
            viewHolder.setTopLine(convertView.findViewById(R.id.line_v));
            viewHolder.setMidLine(convertView.findViewById(R.id.line1_v));
            viewHolder.setBottomLine(convertView.findViewById(R.id.xialine));
            viewHolder.setChildTitle((TextView) convertView.findViewById(R.id.childChildTV));
            viewHolder.setIcon((ImageView) convertView.findViewById(R.id.parenticon_iv));
            viewHolder.setBuyText((TextView) convertView.findViewById(R.id.buy_tv));
            viewHolder.setPlayIcon((ImageView) convertView.findViewById(R.id.play_tv));
            viewHolder.setLockIcon((ImageView) convertView.findViewById(R.id.lock_iv));
            viewHolder.setDownloadText((TextView) convertView.findViewById(R.id.tex_dwon));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        VideolistThree bean = getChild(groupPosition, childPosition);

        viewHolder.getChildTitle().setText(bean.getTitle());
        // Resets the title to grey before the check below, so a recycled row does not keep the
        // darker checked colour.
        viewHolder.getChildTitle().setTextColor(context.getResources().getColor(R.color.g999999));
        if (bean.ischeck()) {
            viewHolder.getChildTitle().setTextColor(context.getResources().getColor(R.color.g333333));
        }
        if (bean.isDown()) {
            viewHolder.getDownloadText().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getDownloadText().setVisibility(View.GONE);
        }
        // Chooses the connector lines by position. In a group of 3, child 0 hides its top line,
        // child 2 hides its middle and bottom lines, and child 1 shows all three. In a group of
        // one, child 0 takes the first branch only.
        if (childPosition == 0) {
            viewHolder.getTopLine().setVisibility(View.GONE);
            viewHolder.getMidLine().setVisibility(View.VISIBLE);
            viewHolder.getBottomLine().setVisibility(View.VISIBLE);
        } else if (childPosition == groups.get(groupPosition).getTwolist().size() - 1) {
            viewHolder.getTopLine().setVisibility(View.VISIBLE);
            viewHolder.getMidLine().setVisibility(View.GONE);
            viewHolder.getBottomLine().setVisibility(View.GONE);
        } else {
            viewHolder.getTopLine().setVisibility(View.VISIBLE);
            viewHolder.getMidLine().setVisibility(View.VISIBLE);
            viewHolder.getBottomLine().setVisibility(View.VISIBLE);
        }
        // Hides the lock by default, because only one path below shows it.
        viewHolder.getLockIcon().setVisibility(View.GONE);
        // A child with isbuy 1 shows play. Otherwise the buy label is the default. isfree 1
        // switches to play. isfree 2 shows play when mode is "1", and shows the lock with no buy
        // label or play icon for any other mode. Any other isfree value keeps the buy label.
        if (bean.getIsbuy() != 1) {
            viewHolder.getBuyText().setVisibility(View.VISIBLE);
            viewHolder.getPlayIcon().setVisibility(View.GONE);
            if (bean.getIsfree() == 1) {
                viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                viewHolder.getBuyText().setVisibility(View.GONE);
            } else if (bean.getIsfree() == 2) {
                if (TextUtils.equals(mode, "1")) {
                    viewHolder.getLockIcon().setVisibility(View.GONE);
                    viewHolder.getBuyText().setVisibility(View.GONE);
                    viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getLockIcon().setVisibility(View.VISIBLE);
                    viewHolder.getBuyText().setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.getPlayIcon().setVisibility(View.VISIBLE);
            viewHolder.getBuyText().setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, which lets the list deliver child clicks.
        return true;
    }

    /**
     * Holds the views of one child row. It is stored in the row's tag so getChildView can reuse
     * them.
     */
    public class ViewHolder {
        public TextView childTitle;
        public View topLine, midLine, bottomLine;
        public ImageView playIcon;
        public TextView buyText;
        public TextView downloadText;
        public ImageView icon;
        public ImageView lockIcon;

        public TextView getBuyText() {
            return buyText;
        }

        public TextView getChildTitle() {
            return childTitle;
        }

        public TextView getDownloadText() {
            return downloadText;
        }

        public View getTopLine() {
            return topLine;
        }

        public View getMidLine() {
            return midLine;
        }

        public ImageView getPlayIcon() {
            return playIcon;
        }

        public ImageView getLockIcon() {
            return lockIcon;
        }

        public View getBottomLine() {
            return bottomLine;
        }

        public void setBuyText(TextView buyText) {
            this.buyText = buyText;
        }

        public void setChildTitle(TextView childTitle) {
            this.childTitle = childTitle;
        }

        public void setDownloadText(TextView downloadText) {
            this.downloadText = downloadText;
        }

        public void setTopLine(View topLine) {
            this.topLine = topLine;
        }

        public void setMidLine(View midLine) {
            this.midLine = midLine;
        }

        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public void setLockIcon(ImageView lockIcon) {
            this.lockIcon = lockIcon;
        }

        public void setBottomLine(View bottomLine) {
            this.bottomLine = bottomLine;
        }
    }

}
