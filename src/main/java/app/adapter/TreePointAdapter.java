/*
 * Treats the flat points list as a tree linked by PARENTID, with parents looked up in pointMap and
 * "0" marking a root. Visible rows are recomputed on every call: getCount and getItem walk points
 * in order and keep each node whose whole ancestor chain is expanded. Position n is therefore the
 * n-th visible node, so points must already be in display order. Expand flags live on the
 * TreePoint objects themselves, and each change is followed by notifyDataSetChanged.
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

import com.prisavan.activities.TvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;

import app.util.PrefsStore;
import app.util.TreeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The national intensive course's outline as a flat tree list: chapters, sections and knowledge points
 * (ISLEAF "1"), a node shown while every node above it is expanded. A tap on a chapter or section expands or
 * collapses it (collapsing closes what lies under it); a tap on a knowledge point plays it in the host player. The
 * point playing now is marked.
 */
public class TreePointAdapter extends BaseAdapter {
    public PrefsStore cacheHelper;
    public ClassListBaen classListBean;
    public String module;
    public Context context;
    public List<TreePoint> points;
    public HashMap<String, TreePoint> pointMap;
    public String courseId;
    public int tag;
    public TvActivity tvActivity;
    /** The knowledge point playing now. */
    public String currentKpid;
    /**
     * Time in milliseconds of the last accepted leaf tap. It starts at 0, so the first tap always
     * passes the one-second check.
     */
    public long lastClickTime;

    public TreePointAdapter(PrefsStore cacheHelper, ClassListBaen classListBean, String module, Context context,
                            List<TreePoint> points, HashMap<String, TreePoint> pointMap, String courseId, int tag,
                            TvActivity tvActivity, String kpId) {
        this.cacheHelper = cacheHelper;
        this.classListBean = classListBean;
        this.module = module;
        this.context = context;
        this.points = points;
        this.pointMap = pointMap;
        this.courseId = courseId;
        this.tag = tag;
        this.tvActivity = tvActivity;
        this.currentKpid = kpId;
    }

    /**
     * Recurses once per ancestor. Example: a point under section S, which is under chapter C,
     * shows only when both S and C are expanded. If the parent lookup returns null, the node is
     * hidden.
     */
    private boolean isShown(TreePoint point) {
        if ("0".equals(point.getPARENTID())) {
            return true;
        }
        TreePoint parent = TreeUtils.findById(point.getPARENTID(), pointMap);
        return parent != null && parent.isExpand() && isShown(parent);
    }

    @Override
    public int getCount() {
        // Each call checks every node's ancestor chain, and getItem repeats the same walk, so a
        // full bind rescans points once per row.
        int count = 0;
        for (TreePoint point : points) {
            if (isShown(point)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public TreePoint getItem(int position) {
        // Starts at -1 and is pre-incremented only for visible nodes, thanks to short-circuit &&.
        // Example: with [C expanded, S collapsed, P under S, C2], the visible nodes are C, S and
        // C2, so position 2 returns C2. A position past the last visible node gives null.
        int count = -1;
        for (TreePoint point : points) {
            if (isShown(point) && ++count == position) {
                return point;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, so no state carries over
        // from another node.
        TreePoint item = getItem(position);
        int level = TreeUtils.getLevel(item, pointMap);
        View view;
        // The leaf test comes before the depth test, so a leaf gets the knowledge-point layout at
        // any level. Level 0 gets the chapter layout and deeper non-leaves get the section layout.
        if ("1".equals(item.getISLEAF())) {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            TextView title = (TextView) view.findViewById(R.id.childChildTV);
            title.setText(item.getNNAME());
            ClassListBaen.FstBean.SndBean.TrdBean trd = item.getTrdBean();
            // A missing TrdBean counts as neither bought nor free, which shows the lock and hides
            // play.
            boolean bought = trd != null && "1".equals(trd.getIsbuy());
            boolean free = trd != null && trd.getIsfree() == 1;
            TextView buyText = (TextView) view.findViewById(R.id.buy_tv);
            // Example: bought and free gives play visible, no "试听" label and no lock. Free but not
            // bought gives the label and play. Neither gives only the lock.
            buyText.setVisibility(!bought && free ? View.VISIBLE : View.GONE);
            buyText.setText("试听");
            view.findViewById(R.id.lock_iv).setVisibility(bought || free ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.play_tv).setVisibility(bought || free ? View.VISIBLE : View.GONE);
            // The title's selected state marks the row whose id equals currentKpid.
            title.setSelected(trd != null && TextUtils.equals(trd.getId(), currentKpid));
        } else if (level == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_parent_group_item, null);
            ((TextView) view.findViewById(R.id.parentGroupTV)).setText(item.getNNAME());
            view.findViewById(R.id.finsh_tv).setVisibility(View.GONE);
            view.findViewById(R.id.answer_progress_pb).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.parenticon_iv))
                    .setImageResource(item.isExpand() ? R.mipmap.siecondaryconn : R.mipmap.siecondaryconj);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.com_class_child_group_item, null);
            ((TextView) view.findViewById(R.id.childGroupTV)).setText(item.getNNAME());
            ((ImageView) view.findViewById(R.id.parenticon_iv))
                    .setImageResource(item.isExpand() ? R.mipmap.siecondaryconn : R.mipmap.siecondaryconj);
            // The divider under a section shows only while that section is open.
            view.findViewById(R.id.line2_v).setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /** Expands the node shown at this position (a chapter or section). */
    public void expandItem(int position) {
        TreePoint item = getItem(position);
        // A leaf, or a position with no visible node, is ignored. The node is already visible, so
        // its ancestors are open and need no change.
        if (item != null && !"1".equals(item.getISLEAF())) {
            item.setExpand(true);
            notifyDataSetChanged();
        }
    }

    /** Marks the knowledge point playing now. */
    public void setCurrentKpid(String kpid) {
        currentKpid = kpid;
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every descendant, found by scanning the whole list for each node, so a
     * reopened chapter shows its sections closed. Every point needs a non-null PARENTID or equals
     * throws here.
     */
    private void collapse(TreePoint item) {
        item.setExpand(false);
        for (TreePoint point : points) {
            if (point.getPARENTID().equals(item.getID())) {
                collapse(point);
            }
        }
    }

    public void onItemClick(int position) {
        TreePoint item = getItem(position);
        if (item == null) {
            return;
        }
        if ("1".equals(item.getISLEAF())) {
            ClassListBaen.FstBean.SndBean.TrdBean trd = item.getTrdBean();
            long now = System.currentTimeMillis();
            // One tap starts one request: a second tap within a second is the same choice.
            if (trd == null || tvActivity == null || now - lastClickTime < 1000) {
                // A missing TrdBean or host player also makes the tap do nothing. lastClickTime
                // only advances on accepted taps.
                return;
            }
            lastClickTime = now;
            // The host's flag is set before the play request. setCurrentKpid then moves the marker
            // and redraws the list.
            tvActivity.isPlayingKnowPoint = true;
            tvActivity.playKnowPoint(courseId, module, trd.getId());
            setCurrentKpid(trd.getId());
            return;
        }
        // An open node closes with its whole subtree. A closed node opens alone, and its children
        // keep their own flags, which are false after a collapse.
        if (item.isExpand()) {
            collapse(item);
        } else {
            item.setExpand(true);
        }
        notifyDataSetChanged();
    }
}
