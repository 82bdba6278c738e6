/*
 * Binds the same two-level list of playback entries and their getOnelist() children as
 * OfflineCourseAdapter, with each group row offering a download icon that passes the entry to the
 * DownloadClickListener. Child rows differ in two points: the size text comes from getVideo_size,
 * and the status is looked up in one of two activity lists chosen by activity.videoSource. When
 * videoSource is 3 the child's vid is matched against baijiayunDownloaded by getTvid, with integer
 * states. Otherwise it is matched against downloadedVideos by getUrlid, with named states. Rows
 * are recycled through holders kept in each view's tag, and every child bind resets the status
 * views before the lookup.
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

public class OfflineCourseModeAdapter extends BaseExpandableListAdapter {
    /**
     * Used as the inflation context and as the owner of videoSource, baijiayunDownloaded and
     * downloadedVideos, all read again on each child bind.
     */
    private SelectCourseListActivity activity;
    /**
     * Only getGroupCount guards against null, returning 0; getChildrenCount, getGroup, getChild
     * and getChildView dereference it directly.
     */
    private LivePlayback playback;

    /**
     * The click handler reads this field at tap time, so setting or replacing it later takes
     * effect without rebinding rows; while it is null taps are ignored.
     */
    public void setListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the group entry, not a child, when a group's download icon is tapped.
     */
    public interface DownloadClickListener {
        public void onDownloadClick(LivePlayback.ListBean bean);
    }

    private DownloadClickListener listener;

    public OfflineCourseModeAdapter(SelectCourseListActivity activity, LivePlayback playback) {
        this.activity = activity;
        this.playback = playback;
    }

    @Override
    public int getGroupCount() {
        return playback != null ? playback.getList().size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null getOnelist() counts as zero children for that group.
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
        // Group and child ids are bare positions, so child ids repeat across groups and all ids
        // shift when the lists change; hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // Inflates and builds a holder only when there is no recycled view; otherwise the holder
        // stored as the tag supplies the already-found subviews.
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

        // final so the anonymous click handler below captures this row's current entry.
        final LivePlayback.ListBean listBean = (LivePlayback.ListBean) getGroup(groupPosition);
        holder.getTitleView().setText(listBean.getOne());
        // Both branches are needed because a recycled row keeps whatever visibility the previous
        // group left on it.
        if (listBean.isIsdownall()) {
            holder.getDownImage().setVisibility(View.GONE);
        } else {
            holder.getDownImage().setVisibility(View.VISIBLE);
        }
        // The expand image is chosen from isExpanded on every bind, so it follows the group's
        // current state even on a reused row.
        if (isExpanded) {
            holder.getExpandImage().setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.getExpandImage().setImageResource(R.mipmap.siecondaryconjd);
        }

        // Reattached each bind; a handler left from an earlier bind would report the entry that
        // row showed before.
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
        // Default look set before the lookup: if no record matches the vid, updateDownloadState
        // touches nothing and the row keeps this look instead of a stale status from a recycled
        // row.
        holder.getVoidDownImage().setVisibility(View.VISIBLE);
        holder.getDownState().setVisibility(View.GONE);

        holder.getPointTitle().setText(child.getTitle());
        // First child hides the connector above its dot and the last hides the one below; for
        // example, with 4 children, child 0 loses the upper line, child 3 loses the lower, and
        // children 1 and 2 show both.
        if (childPosition == 0) {
            holder.getPointOnLine().setVisibility(View.GONE);
        } else {
            holder.getPointOnLine().setVisibility(View.VISIBLE);
        }
        // Reads getOnelist() again rather than using getChildrenCount, so it relies on that list
        // being non-null for any group whose children are drawn.
        if (childPosition == playback.getList().get(groupPosition).getOnelist().size() - 1) {
            holder.getPointLine().setVisibility(View.GONE);
        } else {
            holder.getPointLine().setVisibility(View.VISIBLE);
        }
        // The "0" test and the text shown both come from getVideo_size, so the shown size is
        // blank whenever the video size is exactly "0". getVideo_size must be non-null for
        // equals to run.
        holder.getVoidSize().setText(child.getVideo_size().equals("0") ? "" : child.getVideo_size());
        updateDownloadState(child, holder);
        return convertView;
    }

    /**
     * Chooses its record list from activity.videoSource at each call, so a change to that value
     * shows up on the next rebind of the rows.
     */
    private void updateDownloadState(LivePlayback.ListBean.OnelistBean child, ChildViewHolder holder) {
        if (activity.videoSource == 3) {
            // this source reports its download state as a plain int
            for (int i = 0; i < activity.baijiayunDownloaded.size(); i++) {
                // Matches on getTvid, while the other branch uses getUrlid; the loop does not
                // break, so with duplicate matches the last record decides the row.
                if (TextUtils.equals(activity.baijiayunDownloaded.get(i).getTvid(),child.getVid())){
                    // Integer states: 2 shows "已离线", while 0, 1, 3 and 4 hide the download icon
                    // and show "离线中". For example, a matching record in state 4 shows "离线中", and
                    // one in state 7 falls to default.
                    switch (activity.baijiayunDownloaded.get(i).getState()) {
                        case 0:
                            holder.getVoidDownImage().setVisibility(View.GONE);
                            holder.getDownState().setVisibility(View.VISIBLE);
                            holder.getDownState().setText("离线中");
                            break;
                        case 1:
                            holder.getVoidDownImage().setVisibility(View.GONE);
                            holder.getDownState().setVisibility(View.VISIBLE);
                            holder.getDownState().setText("离线中");
                            break;
                        case 2:
                            holder.getVoidDownImage().setVisibility(View.GONE);
                            holder.getDownState().setVisibility(View.VISIBLE);
                            holder.getDownState().setText("已离线");
                            break;
                        case 3:
                            holder.getVoidDownImage().setVisibility(View.GONE);
                            holder.getDownState().setVisibility(View.VISIBLE);
                            holder.getDownState().setText("离线中");
                            break;
                        case 4:
                            holder.getVoidDownImage().setVisibility(View.GONE);
                            holder.getDownState().setVisibility(View.VISIBLE);
                            holder.getDownState().setText("离线中");
                            break;
                        // An unlisted state restores the default look set in getChildView, as if
                        // no record had matched.
                        default:
                            holder.getVoidDownImage().setVisibility(View.VISIBLE);
                            holder.getDownState().setVisibility(View.GONE);
                            holder.getDownState().setText("");
                            break;
                    }
                }
            }
        } else {
            // Reached for every videoSource other than 3; records are compared by getUrlid with
            // TextUtils.equals, where two nulls count as equal.
            for (int i = 0; i < activity.downloadedVideos.size(); i++) {
                if (TextUtils.equals(activity.downloadedVideos.get(i).getUrlid(),child.getVid())){
                    // FINISHED alone gets "已离线"; WAITING, STARTED, ERROR and STOPPED all show
                    // "离线中" with the download icon hidden.
                    switch (activity.downloadedVideos.get(i).getState()) {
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
                        // Any other state resets the row to its downloadable look.
                        default:
                            holder.getVoidDownImage().setVisibility(View.VISIBLE);
                            holder.getDownState().setVisibility(View.GONE);
                            holder.getDownState().setText("");
                            break;
                    }
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report as selectable, so taps on them can reach the list's child click
        // handling.
        return true;
    }

    /**
     * Reference-only cache of the child row's subviews, filled once at inflation and read on every
     * rebind of that row.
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
     * Keeps the group row's title, expand icon and download icon found at inflation, so rebinding
     * a recycled group row needs no view lookups.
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
