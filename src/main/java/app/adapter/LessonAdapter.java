/*
 * Shows the lessons of a chapter as rows and handles unlocking them through a share. Each row's
 * holder keeps the lesson it is bound to; the buy label opens the commodity details page and the
 * lock icon opens a share dialog. Tapping share in that dialog saves a bundled image and sends it
 * to the WeChat timeline, and five seconds later posts the unlock request; a successful reply
 * marks the chapters as shared and refreshes this adapter and the class fragment. startLesson asks
 * the server which player page serves the module and launches it with the lesson's id.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;
import app.util.ShareHelper;
import app.util.VolleyHttpUtil;

public class LessonAdapter extends BaseAdapter {

    public Context context;
    public BaseApiActivity activity;
    public List<ChaptersAndLessons.ListBean.OnelistBean> lessons;
    public ChaptersAndLessons chapters;
    public String module;
    /**
     * Called only with false, on a failed or erroring unlock; it may be null, and each use checks
     * for that.
     */
    public ChapterListAdapter.UnlockListener callback;
    public LessonAdapter(Context context, List<ChaptersAndLessons.ListBean.OnelistBean> lessons, String module, ChaptersAndLessons chapters) {
        this.context = context;
        this.lessons = lessons;
        // The context must be a BaseApiActivity, since any other context makes this cast throw;
        // the activity supplies the loading dialog, messages and strings.
        this.activity = (BaseApiActivity) context;
        this.chapters = chapters;
        this.module = module;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        // Unlike AddressAdapter, this requires a non-null list.
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_class_child_child_item,null);
            viewHolder = new LessonViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
             viewHolder = (LessonViewHolder) convertView.getTag();
        }
         // Every bind passes false for isExpanded, so this call never hides the divider.
         viewHolder.bind(lessons.get(position),false);

        return convertView;
    }

    /**
     * Serves as the click listener for its own row views; the lesson field is replaced on each
     * bind, so a click acts on the lesson currently shown in that row.
     */
    public class LessonViewHolder implements View.OnClickListener {
        public TextView titleTv;
        public ImageView parentIcon;
        public View divider;
        public TextView buyTv;
        public ImageView playIcon;
        public ImageView lockIcon;
        public ChaptersAndLessons.ListBean.OnelistBean lesson;

        public LessonViewHolder(View itemView) {

            titleTv =  itemView.findViewById(R.id.childChildTV);
            parentIcon =  itemView.findViewById(R.id.parenticon_iv);
            divider =  itemView.findViewById(R.id.line_v);
            buyTv =  itemView.findViewById(R.id.buy_tv);
            playIcon =  itemView.findViewById(R.id.play_tv);
            lockIcon =  itemView.findViewById(R.id.lock_iv);
            // In the constructor only the buy label and the lock icon get this listener.
            buyTv.setOnClickListener(this);
            lockIcon.setOnClickListener(this);
        }

        public void bind(ChaptersAndLessons.ListBean.OnelistBean lesson, boolean isExpanded) {
            this.lesson = lesson;
            //小节标题
            titleTv.setText(lesson.getTitle());

            if (isExpanded) divider.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.buy_tv) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                // The details page gets the chapters' member system id, which is the same for
                // every row.
                intent.putExtra("id", chapters.getMemberSysId());
                context.startActivity(intent);
            } else if (i == R.id.play_tv) {
                startLesson(lesson.getVid());
            } else if (i == R.id.lock_iv) {
                showUnlockDialog();
            }
        }
    }
    public final void startLesson(final String kpid) {
        // Without a selected first course there is no course id to send, so nothing happens.
        if (App.loadSelectedCategory().firstCourse == null) return;
        final Map<String, String> map = new HashMap<>();
        map.put("module", module);
        map.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        // The post body holds module and courseid, and the request is tagged with the calling
        // context's simple class name.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.apiBaseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源", map, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Class<?> clazz = null;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // 视频来源：1 使用ViewVideoAct，3 使用百家云播放页
                            int videosource = jsonObject.optInt("videosource");
                            if (videosource == 1){
                                clazz = ViewVideoAct.class;
                            }else if (videosource ==3){
                                clazz = BJYViewVideoAct.class;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // clazz stays null for a source other than 1 or 3, or on a JSON parse
                        // failure. No Intent is built in that case.
                        if (clazz == null) {
                            activity.showErrorMessage(activity.getString(R.string.unknown_error));
                            return;
                        }
                        // The lesson's kpid and module are passed on with isUnit true, and
                        // courseId is read again from the saved category when the response
                        // arrives.
                        Intent intent = new Intent(context, clazz);
                        intent.putExtra("kpid", kpid);
                        intent.putExtra("module", module);
                        intent.putExtra("title", "章节课");
                        intent.putExtra("isUnit", true);
                        intent.putExtra("courseId", App.loadSelectedCategory().firstCourse.getId());
                        context.startActivity(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure shows the same unknown-error message as an unsupported
                        // video source.
                        activity.showErrorMessage(activity.getString(R.string.unknown_error));
                    }
                });
    }

    /**
     * Decodes the bundled share image, saves it through ShareHelper and passes the returned path
     * with an empty title and description, which makes shareToWeChat send it as a local image;
     * scene 1 selects the timeline.
     */
    private void shareAppLogo() {
        String path = ShareHelper.saveBitmapToFile(
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.share_wx, null),
                "/SignShare.png");
        shareToWeChat(1, path, "","", 0);
    }

    public final boolean isWeChatInstalled() {
        // A fresh API instance is created and registered with the app id on each check, while the
        // send itself goes through the shared BaseApiActivity.wxApi.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(BaseApiActivity.appId);
        return wxApi.isWXAppInstalled();
    }

    public final void setThumbnail(WXMediaMessage msg, String imagePath) {
        // bitmap stays null if the file is missing or cannot be decoded; the stream is closed in
        // finally either way.
        Bitmap bitmap = null;

        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(imagePath);
            //对文件解码获取图片
            bitmap = BitmapFactory.decodeStream(fIn);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no bitmap, msg is left without a media object or a thumbnail.
        if (bitmap == null) {
            return;
        }


        //将bitmap存为图片对象
        WXImageObject imageObj = new WXImageObject(bitmap);
        msg.mediaObject = imageObj;


        // WeChat thumbnails are sent as a 150x150 scaled copy. The full bitmap is recycled only
        // after the scaled copy and the image object have been made from it. If the file is
        // missing, bitmap stays null and the method returns before this point.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150,
                true);
        msg.setThumbImage(scaledBitmap);
        bitmap.recycle();
    }

    /**
     * scene 0 posts to a chat and any other value to the timeline; musicId is a drawable resource
     * id for the thumbnail, with 0 meaning the app icon. With an empty title and description,
     * webpageUrl is read as a local image file path instead of a link.
     */
    public void shareToWeChat(int scene, String webpageUrl, String title,
                              String description, int musicId) {

        // Without WeChat installed, a toast is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        WXMediaMessage msg;
        // 如果没有填标题跟描述则分享本地图片
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            setThumbnail(msg, webpageUrl);
        } else {
            // 初始化一个WXWebpageObject，填写url
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;

            // 用WXWebpageObject初始化一个WXMediaMessage对象
            msg = new WXMediaMessage(webPage);
            //未指定缩略图时，默认用应用图标
            if (musicId == 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.applog);
                //设置缩略图
                msg.setThumbImage(bitmap);
                // The bitmap is recycled only after setThumbImage has used it.
                bitmap.recycle();
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(), musicId);
                //设置缩略图
                msg.setThumbImage(bitmap);
                bitmap.recycle();
            }
        }

        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //scene0为聊天界面，其他为朋友圈
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        BaseApiActivity.wxApi.sendReq(req);
    }

    //请求分享解锁免费视频
    public void requestSharingUnlock() {
        // Requires a selected first course and a saved account; the body carries course, user,
        // session, module and sharesource 1.
        final Map<String, String> map = new HashMap<>();
        map.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("module", module);
        map.put("sharesource", "1");
        // The loading indicator shown here is dismissed in both handleUnlockResponse and
        // onUnlockError.
        activity.showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, getClass().getSimpleName(),
                App.apiBaseUrl + "/knowPoint/sharingUnlock", "【章节课】分享解锁免费视频", map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        handleUnlockResponse(result);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onUnlockError(error);
                    }
                });
    }

    private void handleUnlockResponse(String result) {
        // Dialogs are dismissed before parsing, so the loading indicator goes away on every
        // outcome.
        activity.dismissDialogs();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt gives 0 when errcode is missing, so a reply without that key is also taken as
            // success.
            if (jsonObject.optInt("errcode") == 0) {//解锁成功
                activity.showErrorMessage("恭喜您，解锁成功");
                if (chapters!=null) {
                    // Marking the chapters as shared and notifying lets the rows redraw in the
                    // unlocked state; MainActivity.classFragment is then refreshed without a null
                    // check.
                    chapters.setIsshare("1");
                    this.notifyDataSetChanged();
                }

                MainActivity.classFragment.onRefresh();
            } else {//解锁失败
                if (callback != null) {
                    callback.onUnlock(false);
                }
                activity.showErrorMessage("解锁失败");
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is reported as a network error.
            e.printStackTrace();
            activity.dismissDialogs();
            activity.showNetworkError();
        }
    }

    private void onUnlockError(VolleyError error) {
        activity.dismissDialogs();
        // On a transport error the callback hears false before the network error is shown.
        if (callback != null) {
            callback.onUnlock(false);
        }
        activity.showNetworkError();
    }

    public void showUnlockDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        // Touches outside and the back key are disabled, so only the close icon or the share
        // button dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.com_brush_problem_popw, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // requestWindowFeature must come before setContentView, which is called at the end of this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor view with zero padding and full width lets the inflated layout's own
        // background fill the window from edge to edge.
        window.getDecorView().setBackgroundColor(0x00000000);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {               //分享到微信
                // The share runs 100 ms after the tap and the dialog closes at once; the unlock
                // request follows 5000 ms after the tap without waiting for any result from the
                // share.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        shareAppLogo();
                    }
                }, 100);
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestSharingUnlock();
                    }
                }, 5000);

            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
