/*
 * Presents a flat list of tree nodes as an expandable three-level list. A node is shown when its
 * parent id is "0" or its parent node is marked expanded. getCount, getItem and resolvePosition
 * all derive the visible rows from that same rule by scanning the list. getView inflates one of
 * three row layouts based on the node's ISLEAF value. onItemClick toggles expand flags, records
 * expanded ids in a PrefsStore and calls notifyDataSetChanged so the rows are recomputed. Leaf
 * rows (ISLEAF "2") go through playLeaf instead, which asks the server for the module's video
 * source and starts the matching video activity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.TreePoint;
import com.google.gson.Gson;

import app.util.TreeUtils;
import app.util.NetworkUtils2;
import app.util.PrefsStore;
import app.util.VolleyHttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节课按钮点击展开收起
 */
public class ChapterTreeAdapter extends BaseAdapter {
    public Context context;
    /**
     * Every node in display order. Expansion state lives on the nodes themselves, so this list
     * holds both the data and the tree state.
     */
    public List<TreePoint> points;
    /**
     * Passed to TreeUtils.findParent in getView; the adapter does not read it directly.
     */
    public HashMap<String, TreePoint> pointMap;
    /**
     * Set in getView from the last expanded item drawn.
     */
    public String expandedId;//记录展开的父目录
    public String moduleName;
    public ChaptersAndLessons chaptersAndLessons;
    public BaseApiActivity activity;
    /**
     * Time of the last video launch in milliseconds. playLeaf ignores launches within 4000 ms of
     * it.
     */
    public long lastClickTime = 0;
    public String courseId;
    /**
     * Replaced by a new store on every expand or collapse click, so the instance given to the
     * constructor is kept only until the first such click.
     */
    public PrefsStore prefs;
    public PrefsStore.Editor editor;
    public String selectedId = "";//选中状态
    public int viewTypeCount = 2;

    public ChapterTreeAdapter(String moduleName, BaseApiActivity c, List<TreePoint> points,
                              HashMap<String, TreePoint> pointMap, String courseId,
                              ChaptersAndLessons chaptersAndLessons, PrefsStore prefs) {
        context = c;
        activity = c;
        this.points = points;
        this.pointMap = pointMap;
        this.moduleName = moduleName;
        this.chaptersAndLessons = chaptersAndLessons;
        this.courseId = courseId;
        this.prefs = prefs;
    }

    /**
     * Counts root nodes plus nodes whose parent is expanded. Each check scans the whole list in
     * isExpanded, so the cost grows with the square of the list size.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (TreePoint fid : points) {
            if ("0".equals(fid.getPARENTID()) || isExpanded(fid.getPARENTID())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Converts a visible row index into an index into points before reading it.
        return points.get(resolvePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the BaseAdapter default of a single view type. getView inflates a new row on
        // every call and ignores convertView, so a recycled row is never reused for a different
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each holder below lives only for this call; none is stored as the view's tag.
        TreePoint item = (TreePoint) getItem(position);
        ParentViewHolder parentHolder = null;
        ChildViewHolder chilaHolder = null;
        ChildChildViewholder childChildHolder = null;
        if (item.isExpand()) {
            expandedId = item.getID();
        }
        // ISLEAF "0" selects the top-level layout, "1" the middle layout, and any other value the
        // leaf layout.
        if ("0".equals(item.getISLEAF())) {
            parentHolder = new ParentViewHolder();
            // 解析对应的itemView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.com_class_parent_group_item, null);
            parentHolder.setTitle((TextView) convertView
                    .findViewById(R.id.parentGroupTV));
            parentHolder.setIcon((ImageView) convertView
                    .findViewById(R.id.parenticon_iv));
            parentHolder.setFinishedText((TextView) convertView
                    .findViewById(R.id.finsh_tv));
            parentHolder.setProgressBar((ProgressBar) convertView
                    .findViewById(R.id.answer_progress_pb));
            parentHolder.getTitle().setText(item.getNNAME());
            // Progress is a fraction string scaled to a percentage and truncated. "0.456" becomes
            // 45.6 and then 45, shown as "45%" and set as the bar's progress.
            parentHolder.getFinishedText().setText((int) (Float.valueOf(item.getListBean1().getJindu()) * 100) + "%");
            parentHolder.getProgressBar().setProgress((int) (Float.valueOf(item.getListBean1().getJindu()) * 100));
            // The arrow image follows the node's own expand flag.
            if (!item.isExpand()) {
                parentHolder.getIcon().setVisibility(View.VISIBLE);
                parentHolder.getIcon().setImageResource(
                        R.mipmap.siecondaryconj);
            } else {
                parentHolder.getIcon().setVisibility(View.VISIBLE);
                parentHolder.getIcon().setImageResource(
                        R.mipmap.siecondaryconn);
            }
        } else if ("1".equals(item.getISLEAF())) {
            chilaHolder = new ChildViewHolder();
            // 解析对应的itemView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.com_class_child_group_item, null);
            chilaHolder.setTitle((TextView) convertView
                    .findViewById(R.id.childGroupTV));
            chilaHolder.setIcon((ImageView) convertView
                    .findViewById(R.id.parenticon_iv));
            chilaHolder.setLine(convertView.findViewById(R.id.line2_v));
            //  获取父节点
            TreeUtils.findParent(item, pointMap);
            chilaHolder.getTitle().setText(item.getNNAME());

            // The line under a middle node is visible only while that node is expanded.
            if (!item.isExpand()) {
                chilaHolder.getIcon().setVisibility(View.VISIBLE);
                chilaHolder.getLine().setVisibility(View.GONE);
                chilaHolder.getIcon().setImageResource(
                        R.mipmap.siecondaryconj);
            } else {
                chilaHolder.getIcon().setVisibility(View.VISIBLE);
                chilaHolder.getLine().setVisibility(View.VISIBLE);
                chilaHolder.getIcon().setImageResource(
                        R.mipmap.siecondaryconn);
            }
        } else {
            childChildHolder = new ChildChildViewholder();
            // 解析对应的itemView
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.com_class_child_child_item, null);
            childChildHolder.setTopLine(convertView
                    .findViewById(R.id.line1_v));
            childChildHolder.setBottomLine(convertView
                    .findViewById(R.id.xialine));
            childChildHolder.setTitle((TextView) convertView
                    .findViewById(R.id.childChildTV));
            childChildHolder.setIcon((ImageView) convertView
                    .findViewById(R.id.parenticon_iv));
            childChildHolder.setBuyText((TextView) convertView
                    .findViewById(R.id.buy_tv));
            childChildHolder.setPlayIcon((ImageView) convertView
                    .findViewById(R.id.play_tv));
            childChildHolder.setLockIcon((ImageView) convertView
                    .findViewById(R.id.lock_iv));
            childChildHolder.getTitle().setText(item.getNNAME());
            TreeUtils.findParent(item, pointMap);
            // 下一项不属于同一父节点时隐藏连线
            if (isExpanded(item.getPARENTID())) {
                // Peeks at the next visible row. Past the last row, resolvePosition falls back to
                // index 0, so the first node in points is compared instead.
                TreePoint entry = (TreePoint) getItem(position + 1);
                if (null != entry && !entry.getPARENTID().equals(item.getPARENTID())) {
                    childChildHolder.getTopLine().setVisibility(View.GONE);
                    childChildHolder.getBottomLine().setVisibility(View.GONE);
                }
            }
            // The play icon is shown on every leaf row. The buy text and lock icon are looked up
            // but left as the layout defines them.
            childChildHolder.getPlayIcon().setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 解析itemView position
     */
    public final int resolvePosition(int position) {
        // Walks points counting visible nodes and returns the index at which the count reaches
        // position + 1. Example: points are A (root, expanded), A1 (child of A), B (root,
        // collapsed), B1 (child of B). The visible rows are A, A1, B, so position 2 maps to index
        // 2, and position 3 finds no match and returns 0.
        int count = 0;
        for (int index = 0; index < points.size(); index++) {
            TreePoint fid = points.get(index);
            if ("0".equals(fid.getPARENTID()) || isExpanded(fid.getPARENTID())) {
                count++;
            }
            if (position == count - 1) {
                return index;
            }
        }
        return 0;

    }

    // 判断父节点是否展开
    public final boolean isExpanded(String id) {
        // Returns the expand flag of the first node whose ID equals id, or false when none
        // matches. A root's parent id "0" therefore counts as collapsed unless some node has ID
        // "0". A null id throws.
        for (TreePoint entry : points) {
            if (id.equals(entry.getID())) {
                return entry.isExpand();
            }
        }
        return false;
    }

    /**
     * 播放子章节课视频
     */
    public final void playLeaf(final TreePoint item) {
        // Returns before any request is sent when the selected category has no firstCourse.
        if (App.loadSelectedCategory().firstCourse == null)
            return;
        HashMap<String, String> localHashMap = new HashMap<String, String>();
        localHashMap.put("module", moduleName);
        localHashMap.put("courseid", courseId);
        // Posts the module and course id; the response's videosource field picks the player
        // activity.
        VolleyHttpUtil.sendPostRequest(this.context, this.context.getClass().getSimpleName(),
                App.apiHost + "/video/getModuleVideoSource", "【班级】根据模块ID获取视频模块视频源",
                localHashMap,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Class cls = null;
                        try {
                            JSONObject j = new JSONObject(response);
                            // videosource 1 opens ViewVideoAct and 3 opens BJYViewVideoAct. optInt
                            // yields 0 for a missing field, so an absent field, any other value or
                            // unparsable JSON all end in the error message below.
                            if (j.optInt("videosource") == 1) {
                                cls = ViewVideoAct.class;
                            } else if (j.optInt("videosource") == 3) {
                                cls = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (cls == null) {
                            activity.showErrorMessage(activity
                                    .getString(R.string.unknown_error));
                            return;
                        }

                        // The 4000 ms guard is checked when the response arrives, not when the row
                        // is tapped. A response arriving 3 s after the previous launch is dropped
                        // with no message. lastClickTime advances only when an activity is
                        // started, so a launch blocked by a missing network does not restart the
                        // wait.
                        long time = System.currentTimeMillis();
                        if (time - lastClickTime > 4000) {
                            if (NetworkUtils2.isNetworkAvailable(context)) {
                                lastClickTime = time;
                                Intent intent = new Intent(context, cls);
                                Gson gson = new Gson();
                                // The whole chapters-and-lessons object travels as a JSON string,
                                // and kpid is the vid of the tapped leaf.
                                intent.putExtra("chaptersAndLessons",
                                        gson.toJson(chaptersAndLessons));
                                intent.putExtra("kpid", item.getTwolistBean1()
                                        .getVid());
                                intent.putExtra("module", moduleName);
                                intent.putExtra("title", "章节课");
                                intent.putExtra("isUnit", true);
                                intent.putExtra("courseId", courseId);
                                context.startActivity(intent);
                            } else {
                                activity.showToast(R.string.network_error);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request failure shows the same generic error as an unknown video
                        // source.
                        activity.showErrorMessage(activity
                                .getString(R.string.unknown_error));
                    }
                });
    }

    /**
     * 点击展开、收起或播放
     */
    public void onItemClick(int position) {
        // Leaves (ISLEAF "2") start playback. Any other node toggles its expand flag, which
        // getCount and resolvePosition read during the redraw at the end.
        TreePoint item = (TreePoint) getItem(position);
        if ("2".equals(item.getISLEAF())) {
            playLeaf(item);
        } else {
            // A fresh store and editor are created on each toggle and assigned to the shared
            // fields.
            prefs = new PrefsStore(context, "parentPoint", 0);
            editor = prefs.edit();
            if (item.isExpand()) {
                // Collapsing a top-level node also collapses each direct child, so their leaves
                // disappear too. For a middle node the loop changes nothing, because the ISLEAF
                // check is on the clicked item. The "parentPoint" key is removed only when at
                // least one child is found.
                for (TreePoint entry : points) {
                    if (entry.getPARENTID().equals(item.getID())
                            && "0".equals(item.getISLEAF())) {
                        entry.setExpand(false);
                        editor.remove("parentPoint");
                        editor.apply();
                    }
                }
                item.setExpand(false);
                // "parentPoint1" is cleared on every collapse, whichever level was collapsed.
                editor.remove("parentPoint1");
                editor.commit();
            } else {
                // Expanding a top-level node stores its id under "parentPoint" along with
                // courseId; expanding a middle node stores its id under "parentPoint1". Other
                // nodes are not collapsed, so several branches can be open at once.
                if ("0".equals(item.getISLEAF())) {
                    editor.putString("courseId", courseId);
                    editor.putString("parentPoint", item.getID());
                    editor.commit();
                    item.setExpand(true);
                } else {
                    editor.putString("parentPoint1", item.getID());
                    editor.commit();
                    item.setExpand(true);
                }
            }
        }


        // Runs for leaf clicks too, so the list redraws even when only playback was requested.
        notifyDataSetChanged();

    }

    /**
     * Holds the top-level row's title, arrow icon and progress views, filled through its setters
     * in getView.
     */
    public class ParentViewHolder {
        public TextView title;
        public ImageView icon;
        public ProgressBar progressBar;
        public TextView finishedText;

        public TextView getTitle() {
            return title;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getFinishedText() {
            return finishedText;
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setFinishedText(TextView finishedText) {
            this.finishedText = finishedText;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }
    }

    /**
     * Holder for a middle row; line is the view toggled with the node's expand flag.
     */
    public class ChildViewHolder {
        public TextView title;
        public ImageView icon;
        public View line;

        public View getLine() {
            return line;
        }

        public void setLine(View line) {
            this.line = line;
        }

        public TextView getTitle() {
            return title;
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }
    }

    /**
     * Holder for a leaf row. Only the title, the two lines and the play icon are changed after
     * setup. The icon, buy text and lock icon have setters but no getters.
     */
    public class ChildChildViewholder {
        public TextView title;
        public View topLine;
        public View bottomLine;
        public TextView buyText;
        public ImageView lockIcon;
        public ImageView icon;
        public ImageView playIcon;

        public ImageView getPlayIcon() {
            return playIcon;
        }

        public void setPlayIcon(ImageView playIcon) {
            this.playIcon = playIcon;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public View getTopLine() {
            return topLine;
        }

        public void setTopLine(View topLine) {
            this.topLine = topLine;
        }

        public View getBottomLine() {
            return bottomLine;
        }

        public void setBottomLine(View bottomLine) {
            this.bottomLine = bottomLine;
        }

        public void setBuyText(TextView buyText) {
            this.buyText = buyText;
        }

        public void setLockIcon(ImageView lockIcon) {
            this.lockIcon = lockIcon;
        }
    }
}
