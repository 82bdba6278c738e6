/*
 * Binds a two-level expandable list whose groups are the entries of playback.getList() and whose
 * children are each entry's getOnelist() items. A group row shows the entry's title and an expand
 * icon whose image follows the expanded state. It also shows a download icon, hidden when
 * isIsdownall() is true, and tapping it hands the entry to the DownloadClickListener given to
 * setListener. A child row shows its title, a size text from getKejian_size, connector lines
 * trimmed at the first and last child, and a status found by matching its vid against
 * activity.downloadedPdfs. Both row kinds reuse recycled views through holders kept in the view
 * tag.
 */
package app.cache;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.LivePlayback;
import com.prisavan.offline.activity.SelectCourseListActivity;

public class OfflineCourseAdapter extends BaseExpandableListAdapter {
    /**
     * Used as the inflation context and as the owner of downloadedPdfs, which is read again on
     * every child bind, so a row's status follows whatever that list holds at bind time.
     */
    private SelectCourseListActivity activity;
    /**
     * getGroupCount returns 0 when this is null; the other accessors dereference it without a
     * check.
     */
    private LivePlayback playback;

    /**
     * May be called at any time: the click handlers read the field when tapped, not when bound, so
     * a listener set after rows are shown still gets clicks, and a null listener makes taps do
     * nothing.
     */
    public void setListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the whole group entry, never a single child, when that group's download icon is
     * tapped.
     */
    public interface DownloadClickListener {
        public void onDownloadClick(LivePlayback.ListBean bean);
    }

    private DownloadClickListener listener;

    public OfflineCourseAdapter(SelectCourseListActivity activity, LivePlayback playback) {
        this.activity = activity;
        this.playback = playback;
    }

    @Override
    public int getGroupCount() {
        return playback != null ? playback.getList().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose getOnelist() is null reports zero children rather than failing.
        return (playback.getList().get(groupPosition).getOnelist() != null) ? playback.getList().get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return playback.getList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return playback.getList().get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever the lists change; hasStableIds returns
        // false in keeping with this.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; its subviews are looked up once
        // and cached in a holder set as the tag, which the else branch reads back on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new GroupViewHolder();
            holder.setExpandImage((ImageView) convertView.findViewById(R.id.chapter_expaland));
            holder.setDownImage((ImageView) convertView.findViewById(R.id.chapter_down_image));
            holder.setTitleView((TextView) convertView.findViewById(R.id.title));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Declared final so the click handler below can capture the entry now bound to this row.
        final LivePlayback.ListBean listBean = (LivePlayback.ListBean) getGroup(groupPosition);
        holder.getTitleView().setText(listBean.getOne());
        // Both branches set visibility on every bind, because a recycled row may still carry
        // another group's state.
        if (listBean.isIsdownall()) {
            holder.getDownImage().setVisibility(View.GONE);
        } else {
            holder.getDownImage().setVisibility(View.VISIBLE);
        }
        if (isExpanded) {
            holder.getExpandImage().setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.getExpandImage().setImageResource(R.mipmap.siecondaryconjd);
        }

        // A fresh handler is attached on each bind so a recycled row's icon reports the entry it
        // now shows, not the one it was first built for.
        holder.getDownImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onDownloadClick(listBean);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            holder = new ChildViewHolder();
            holder.setPointLine(convertView.findViewById(R.id.point_line));
            holder.setPointOnLine(convertView.findViewById(R.id.point_on_line));
            holder.setPointTitle((TextView) convertView.findViewById(R.id.point_title));
            holder.setVoidSize((TextView) convertView.findViewById(R.id.void_size));
            holder.setVoidDownImage((ImageView) convertView.findViewById(R.id.void_down_image));
            holder.setDownState((TextView) convertView.findViewById(R.id.down_state));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        LivePlayback.ListBean.OnelistBean child = (LivePlayback.ListBean.OnelistBean) getChild(groupPosition, childPosition);
        // Resets the row to the not-downloaded look before updateDownloadState, which changes
        // views only when a matching record exists; without this a recycled row would keep another
        // child's status.
        holder.getVoidDownImage().setVisibility(View.VISIBLE);
        holder.getDownState().setVisibility(View.GONE);

        holder.getPointTitle().setText(child.getTitle());
        // With 3 children, child 0 hides the upper connector, child 2 hides the lower one, and
        // child 1 shows both; a group with a single child hides both.
        if (childPosition == 0) {
            holder.getPointOnLine().setVisibility(View.GONE);
        } else {
            holder.getPointOnLine().setVisibility(View.VISIBLE);
        }
        if (childPosition == playback.getList().get(groupPosition).getOnelist().size() - 1) {
            holder.getPointLine().setVisibility(View.GONE);
        } else {
            holder.getPointLine().setVisibility(View.VISIBLE);
        }
        // A size of "0" shows as blank and any other value as given, for example "0" gives "" and
        // "15" gives "15"; getKejian_size must be non-null for equals to run.
        holder.getVoidSize().setText(child.getKejian_size().equals("0") ? "" : child.getKejian_size());
        updateDownloadState(child, holder);
        return convertView;
    }

    /**
     * Scans downloadedPdfs in order, comparing each record's getUrlid with the child's getVid
     * through TextUtils.equals, so two nulls also match. The loop never breaks, so when several
     * records share the vid the last one decides the row. FINISHED gets "已离线"; WAITING, STARTED,
     * ERROR and STOPPED all hide the download icon and show "离线中".
     */
    private void updateDownloadState(LivePlayback.ListBean.OnelistBean child, ChildViewHolder holder) {
        for (int i = 0; i < activity.downloadedPdfs.size(); i++) {
            if (TextUtils.equals(activity.downloadedPdfs.get(i).getUrlid(),child.getVid())){
                switch (activity.downloadedPdfs.get(i).getState()) {
                    case WAITING:
                        holder.getVoidDownImage().setVisibility(View.GONE);
                        holder.getDownState().setVisibility(View.VISIBLE);
                        holder.getDownState().setText("离线中");
                        break;
                    case STARTED:
                        holder.getVoidDownImage().setVisibility(View.GONE);
                        holder.getDownState().setVisibility(View.VISIBLE);
                        holder.getDownState().setText("离线中");
                        break;
                    case ERROR:
                        holder.getVoidDownImage().setVisibility(View.GONE);
                        holder.getDownState().setVisibility(View.VISIBLE);
                        holder.getDownState().setText("离线中");
                        break;
                    case STOPPED:
                        holder.getVoidDownImage().setVisibility(View.GONE);
                        holder.getDownState().setVisibility(View.VISIBLE);
                        holder.getDownState().setText("离线中");
                        break;
                    case FINISHED:
                        holder.getVoidDownImage().setVisibility(View.GONE);
                        holder.getDownState().setVisibility(View.VISIBLE);
                        holder.getDownState().setText("已离线");
                        break;
                    // Any other state restores the same look getChildView set before the call, so
                    // such a record leaves the row as if no record matched.
                    default:
                        holder.getVoidDownImage().setVisibility(View.VISIBLE);
                        holder.getDownState().setVisibility(View.GONE);
                        holder.getDownState().setText("");
                        break;
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds only the child row's subview references found at inflation; every later bind of the
     * same row reuses them instead of searching the layout again.
     */
    private class ChildViewHolder {
        public View getPointLine() {
            return pointLine;
        }

        public void setPointLine(View pointLine) {
            this.pointLine = pointLine;
        }

        private View pointLine;

        public TextView getVoidSize() {
            return voidSize;
        }

        public void setVoidSize(TextView voidSize) {
            this.voidSize = voidSize;
        }

        private TextView voidSize;

        public TextView getDownState() {
            return downState;
        }

        public void setDownState(TextView downState) {
            this.downState = downState;
        }

        private TextView downState;

        private View pointOnLine;
        private TextView pointTitle;

        public ImageView getVoidDownImage() {
            return voidDownImage;
        }

        public void setVoidDownImage(ImageView voidDownImage) {
            this.voidDownImage = voidDownImage;
        }

        private ImageView voidDownImage;

        public TextView getPointTitle() {

            return pointTitle;
        }

        public void setPointTitle(TextView pointTitle) {
            this.pointTitle = pointTitle;
        }

        public View getPointOnLine() {
            return pointOnLine;
        }

        public void setPointOnLine(View pointOnLine) {
            this.pointOnLine = pointOnLine;
        }
    }

    /**
     * Caches the group row's title, expand icon and download icon so getGroupView can rebind a
     * recycled row without further lookups.
     */
    private class GroupViewHolder {
        private TextView titleView;

        public void setExpandImage(ImageView expandImage) {
            this.expandImage = expandImage;
        }

        public ImageView getDownImage() {

            return downImage;
        }

        public void setDownImage(ImageView downImage) {
            this.downImage = downImage;
        }

        private ImageView expandImage;
        private ImageView downImage;

        public TextView getTitleView() {

            return titleView;
        }


        public ImageView getExpandImage() {
            return expandImage;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }
    }
}
