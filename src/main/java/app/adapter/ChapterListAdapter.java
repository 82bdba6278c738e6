/*
 * Backs an expandable list of chapters whose groups are OnelistBean entries and whose children are
 * the lessons in each group's twolist, and wires the lesson rows to purchase, playback and
 * share-to-unlock flows. Group and child views are recycled through GroupHolder and ChildHolder
 * stored as view tags. Tapping a lock opens a dialog whose share button posts a WeChat timeline
 * image after 100 ms and, 5 seconds later, asks the server to unlock the course, then marks
 * chapters as shared and redraws. Callers set playingVid, and chapters where purchase or unlock is
 * used, on the public fields after construction.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.ChaptersAndLessons;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;

public class ChapterListAdapter extends BaseExpandableListAdapter {
    public Context context;
    /**
     * Top-level entries; each holds its lessons in getTwolist(), which may be null and then counts
     * as no children.
     */
    public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> groups;
    public BaseApiActivity activity;
    public String module;
    public boolean showDivider;//是否显示分割线
    /**
     * Not set by the constructor: it must be assigned before a buy tap, which reads its member
     * system id; the unlock result updates it only when it is non-null.
     */
    public ChaptersAndLessons chapters;

    /**
     * Must be non-null before any lesson row binds, because ChildHolder.bind calls equals on it;
     * the row whose vid matches gets the playing icon.
     */
    public String playingVid;//正在播放的课程Vid

    //解锁结果回调
    public UnlockListener unlockListener;

    public ChapterListAdapter(Context context, ArrayList<ChaptersAndLessons.ListBean.OnelistBean> groups,
                              BaseApiActivity activity, String module, boolean showDivider) {
        this.context = context;
        this.groups = groups;
        this.activity = activity;
        this.module = module;
        this.showDivider = showDivider;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null twolist reports zero children, so it expands to nothing.
        return groups.get(groupPosition).getTwolist() != null ? groups.get(groupPosition).getTwolist().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for an empty or null list; any other out-of-range position still throws
        // from ArrayList.get.
        if (groups != null && groups.size() > 0) {
            return groups.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        // Reuses the holder kept in the row's tag when the list hands back a recycled view, so
        // findViewById runs only once per inflated row.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.com_class_child_group_item, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.bind(groups.get(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getChild(int groupPosition, int childPosition) {
        if (groups.get(groupPosition).getTwolist() != null && groups.get(groupPosition).getTwolist().size() > 0) {
            return groups.get(groupPosition).getTwolist().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item, null);
            childHolder = new ChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        // Computed from the lesson list size: for a twolist of 3, childPosition 2 gives 2 + 1 ==
        // 3, so only the third row hides its trailing line.
        boolean isLastChild1 = false;//是否是二级列表中的最后一个
        if (groups.get(groupPosition).getTwolist().size() == childPosition + 1) {
            isLastChild1 = true;
        }
        childHolder.bind(getChild(groupPosition, childPosition),isLastChild1);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches a group row's views; bind switches the arrow icon and the second line with the
     * expanded state.
     */
    public class GroupHolder {
        public TextView titleTv;
        public ImageView iconIv;
        public View line1View, line2View;
        public View dividerView;

        public GroupHolder(View itemView) {
            this.titleTv = (TextView) itemView.findViewById(R.id.childGroupTV);
            iconIv = (ImageView) itemView.findViewById(R.id.parenticon_iv);
            line1View = itemView.findViewById(R.id.line1_v);
            line2View = itemView.findViewById(R.id.line2_v);
            dividerView = itemView.findViewById(R.id.fengexian);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean group, boolean isExpanded) {
            titleTv.setText(group.getTwo());
            // Expanded groups show the open icon and line2 below the header, while collapsed ones
            // hide it; line1 is hidden in both states.
            if (isExpanded) {
                iconIv.setImageResource(R.mipmap.siecondaryconn);
                line1View.setVisibility(View.GONE);
                line2View.setVisibility(View.VISIBLE);
            } else {
                iconIv.setImageResource(R.mipmap.siecondaryconj);
                line1View.setVisibility(View.GONE);
                line2View.setVisibility(View.GONE);
            }
            if (showDivider) {
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches a lesson row's views and remembers the bound lesson so clicks act on it; it listens
     * for clicks on the buy text and the lock icon.
     */
    public class ChildHolder implements View.OnClickListener {
        public TextView titleTv;
        public ImageView iconIv,lockIv,playIv;
        private final Drawable defaultPlayIcon;
        public TextView buyTv;
        public View lineView, line1View;
        public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean child;

        public ChildHolder(View itemView) {
            this.titleTv = (TextView) itemView.findViewById(R.id.childChildTV);
            iconIv = (ImageView) itemView.findViewById(R.id.parenticon_iv);
            lineView = itemView.findViewById(R.id.line_v);
            line1View = itemView.findViewById(R.id.line1_v);
            buyTv = (TextView) itemView.findViewById(R.id.buy_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_tv);
            // Keeps the layout's original play icon so a recycled row can return to it after
            // showing the playing icon.
            defaultPlayIcon = playIv.getDrawable();
            lockIv = itemView.findViewById(R.id.lock_iv);
            buyTv.setOnClickListener(this);
            lockIv.setOnClickListener(this);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean child, boolean lastPosition) {
            // Stored for onClick, which needs the lesson currently shown after the view has been
            // recycled onto another one.
            this.child = child;
            titleTv.setText(child.getTitle());
            // line1View is hidden for the last lesson and shown for the others.
            if (lastPosition) {//二级点的后面的那个最后一个去掉线
                line1View.setVisibility(View.GONE);
            } else {
                line1View.setVisibility(View.VISIBLE);
            }
            if (playingVid.equals(child.getVid())) {
                playIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.playing));
            }
            // Both branches make the play icon visible and only the drawable differs, so a
            // recycled row does not keep the playing icon from another lesson.
            if (playingVid.equals(child.getVid())) {
                playIv.setVisibility(View.VISIBLE);
                playIv.setImageDrawable(context.getResources().getDrawable(R.mipmap.playing));
            }else {
                playIv.setVisibility(View.VISIBLE);
                playIv.setImageDrawable(defaultPlayIcon);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buy_tv:
                    Intent intent = new Intent(context, CommodityDetailsActivity.class);
                    // Opens the purchase screen for the whole course using the member system id
                    // from chapters, not the tapped lesson.
                    intent.putExtra("id", chapters.getMemberSysId());
                    context.startActivity(intent);
                    break;
                case R.id.lock_iv:
                    showUnlockDialog();
                    break;
                case R.id.play_tv:
                    playVideo(child.getVid());
                    break;
            }
        }
    }

    /**
     * 播放视频
     */
    public final void playVideo(final String kpid) {
        // Without a selected first course there is no course id to send, so the tap does nothing.
        if (App.loadSelectedCategory().firstCourse == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        // The request only asks which player serves this module; kpid is not sent to the server
        // but carried through to the chosen screen.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.apiBaseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the response is not JSON or videosource is neither 1 nor 3, clazz
                        // stays null and no screen is opened.
                        Class clazz = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int videosource = jsonObject.optInt("videosource");
                            if (videosource == 1) {
                                clazz = ViewVideoAct.class;
                            } else if (videosource == 3) {
                                clazz = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (clazz == null) {
                            return;
                        }
                        // 跳转
                        Intent intent = new Intent(context, clazz);
                        intent.putExtra("kpid", kpid);
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit",true);
                        // The course id is read again when the response arrives, so it reflects
                        // the category selected at that moment, which can differ from the one
                        // sent.
                        intent.putExtra("courseId", App.loadSelectedCategory().firstCourse.getId());
                        context.startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.showErrorMessage(activity.getString(R.string.unknown_error));
                    }
                });
    }
    /**
     * onUnlock has a no-op default, so implementers override it only if they need it; in this
     * class it is called only with false, after the server rejects an unlock.
     */
    public interface UnlockListener {
        default void onUnlock(boolean unlocked) {

        }
    }
    /**
     * 弹出解锁课程弹框
     */
    public void showUnlockDialog() {
        // setCancelable(false) together with setCanceledOnTouchOutside(false) keeps the dialog up
        // until one of its two buttons is pressed.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_problem_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, unpadded decor view with MATCH_PARENT width leaves only the inflated
        // layout visible, stretched across the window's width.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> onSharePopwClick(dialog, v));
        view.findViewById(R.id.close_iv).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.setContentView(view);
        dialog.show();
    }
    /**
     * Used by the close button; it only dismisses and does not notify unlockListener.
     */
    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
    /**
     * Both handlers post to the looper of the thread running this click, the main thread. The
     * share starts 100 ms later, after the dialog is already dismissed, and the unlock request
     * fires 5 seconds after the tap whether or not the user finishes sharing, since no share
     * result is awaited here.
     */
    private void onSharePopwClick(Dialog dialog, View v) {
        new Handler().postDelayed(this::shareSignImage, 100);
        dialog.dismiss();
        new Handler().postDelayed(this::delayedUnlockRequest, 5 * 1000);
    }
    private void delayedUnlockRequest() {
        requestShareUnlock();
    }
    private void shareSignImage() {
        // The decoded image goes to ShareHelper.saveBitmapToFile and the returned string to
        // shareToWeChat, where the empty title and description make it be read as a local image
        // file; flag 1 selects the timeline.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_wx,null);
        String shareLocalUrl = ShareHelper.saveBitmapToFile(image, "/SignShare.png");
        shareToWeChat(1, shareLocalUrl, "","", 0);
    }
    /**
     * Needs a selected first course and a loaded account, since both are dereferenced without
     * checks; sharesource is always 1 from this class.
     */
    public void requestShareUnlock() {
        final Map<String, String> params = new HashMap<>();
        params.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("module", module);
        params.put("sharesource", "1");
        activity.showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, getClass().getSimpleName(), App.apiBaseUrl + "/knowPoint/sharingUnlock",
                "【章节课】分享解锁免费视频", params,
                response -> handleUnlockResponse(response),
                error -> handleUnlockError(error));
    }
    private void handleUnlockResponse(String response) {
        activity.dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            // optInt gives 0 when errcode is absent, so a JSON object without an errcode is also
            // taken as success.
            if (object.optInt("errcode") == 0) {
                activity.showErrorMessage("恭喜您，解锁成功");
                // Marking chapters as shared and redrawing lets rows reflect the unlocked state
                // without refetching; MainActivity.classFragment is refreshed after any success,
                // even when chapters is null.
                if (chapters!=null){
                    chapters.setIsshare("1");
                    ChapterListAdapter.this.notifyDataSetChanged();
                }
                MainActivity.classFragment.onRefresh();
            } else {
                // Only failures reach unlockListener; success is reported through the message and
                // the refresh instead.
                if (unlockListener != null) {
                    unlockListener.onUnlock(false);
                }
                activity.showErrorMessage("解锁失败");
            }
        } catch (JSONException e) {
            // A body that is not JSON gets the generic unknown-error toast rather than the failure
            // message.
            e.printStackTrace();
            activity.dismissDialogs();
            activity.showToast(R.string.unknown_error);
        }
    }
    private void handleUnlockError(VolleyError error) {
        activity.dismissDialogs();
        activity.showNetworkError();
    }
    /**
     * flag 0 sends to a chat session and any other value to the timeline. With both title and
     * description empty, webpageUrl is treated as a local image file path and shared as an image;
     * otherwise it is shared as a webpage link with the app logo, or the drawable whose id is
     * resource, as thumbnail.
     */
    public void shareToWeChat(int flag, String webpageUrl, String title, String description, int resource) {
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachThumbnail(msg, webpageUrl);
        } else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);
            if (resource == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), resource);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Sent through the wxApi held statically by BaseApiActivity, which must already be
        // created.
        BaseApiActivity.wxApi.sendReq(req);
    }
    public final boolean isWeChatInstalled() {
        return BaseApiActivity.wxApi.isWXAppInstalled();
    }
    /**
     * decodeStream can return null, and a missing file leaves bitmap null; either way no image is
     * attached. The stream is closed after decoding.
     */
    public final void attachThumbnail(WXMediaMessage msg, String pathName) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(pathName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        msg.mediaObject = imageObject;
        // Always 150 by 150 pixels whatever the source shape, so for example a 300 by 200 image is
        // stretched to 150 by 150.
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBitmap);
        bitmap.recycle();
    }
}
