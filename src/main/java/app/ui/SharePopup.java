/*
 * Bottom share sheet with four share buttons. Callers bind the share data with bindShare or
 * shareWithDim, then call showAt. Tapping one of the two WeChat buttons builds a WXMediaMessage
 * and sends it through BaseApiActivity.wxApi. Dimming lowers the host activity window's alpha, and
 * the dismiss listener restores it to 1.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignInActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;

import app.config.WechatConfig;

@SuppressLint("ClickableViewAccessibility")
public class SharePopup extends PopupWindow {

    public Activity activity;
    public View contentView;
    public SignInActivity signInActivity;
    public LinearLayout wechatFriendBtn;
    public LinearLayout wechatCircleBtn;
    public LinearLayout qzoneBtn;
    public LinearLayout qqFriendBtn;

    public boolean dimmed = false;

    public SharePopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_share, null);
        // The context must be an Activity; any other context makes this cast throw.
        activity = (Activity) context;
        if (context instanceof SignInActivity) {
            signInActivity = (SignInActivity) context;
        }
        initViews();
    }

    private void onCancelClick(View v) {
        if (isShowing()) {
            if (activity instanceof SignInActivity) {
            }
        }
        dismiss();
    }

    /**
     * Lowers the opacity of the whole activity window; 1 is fully opaque.
     */
    public final void dimBackground(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private void restoreAlpha() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    public final void initViews() {
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The popup is focusable and takes outside touches, so tapping outside or pressing back
        // dismisses it and triggers restoreAlpha.
        setOutsideTouchable(true);
        // A transparent background is set along with outside touch so that outside taps can close
        // the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        Button cancel = (Button) contentView.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(this::onCancelClick);
        setAnimationStyle(R.style.share_popupwindow_anim);

        wechatFriendBtn = (LinearLayout) contentView.findViewById(R.id.share_WXFriend);
        wechatCircleBtn = (LinearLayout) contentView.findViewById(R.id.share_WXFriendCircle);
        qzoneBtn = (LinearLayout) contentView.findViewById(R.id.share_QZONE);
        qqFriendBtn = (LinearLayout) contentView.findViewById(R.id.share_QQFriend);
        setOnDismissListener(this::restoreAlpha);
    }

    public final boolean isWxInstalled() {
        // Creates a separate API object just for the install check; the share itself goes through
        // BaseApiActivity.wxApi.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, null);
        wxApi.registerApp(WechatConfig.reservedPath1);
        return wxApi.isWXAppInstalled();
    }


    public void bindShareClicks(String url, String title, String desc, int thumb) {
        // The lambdas capture these arguments, so each call replaces what the next tap shares.
        wechatFriendBtn.setOnClickListener(view -> onWechatFriend(url, title, desc, thumb, view));
        wechatCircleBtn.setOnClickListener(view -> onWechatCircle(url, title, desc, thumb, view));
        qqFriendBtn.setOnClickListener(SharePopup::onQqFriend);
        qzoneBtn.setOnClickListener(SharePopup::onQzone);
    }

    private void onWechatFriend(String url, String title, String desc, int thumb, View v) {
        shareWebpage(0, url, title, desc, thumb);
    }

    private void onWechatCircle(String url, String title, String desc, int thumb, View v) {
        shareWebpage(1, url, title, desc, thumb);
    }

    public static void onQqFriend(View v) {
    }

    public static void onQzone(View v) {
    }


    /**
     * Decodes the file at imgPath into both the image payload and a 150x150 thumbnail. If the file
     * cannot be read or decoded, msg is left without media and the method returns.
     */
    public final void attachImage(WXMediaMessage msg, String imgPath) {
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(imgPath)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject wxImageObject = new WXImageObject(bmp);
        msg.mediaObject = wxImageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * 分享网页
     *
     * @param scene 0 session, 1 timeline
     */
    public void shareWebpage(int scene, String url, String title, String desc, int thumb) {
        // When WeChat is not installed, shows an error on the host, which must be a
        // BaseApiActivity, and sends nothing.
        if (!isWxInstalled()) {
            ((BaseApiActivity) activity).showErrorMessage("安装微信客户端方可分享");
            return;
        }
        WXMediaMessage msg;
        // 没有标题和描述时，url 作为本地图片路径分享
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)) {
            msg = new WXMediaMessage();
            attachImage(msg, url);
        } else {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = url;
            msg = new WXMediaMessage(webObj);
            Bitmap thumbBmp;
            // thumb 0 selects the app icon mipmap; any other value is used as a drawable resource
            // id.
            if (thumb == 0) {
                thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            } else {
                thumbBmp = BitmapFactory.decodeResource(activity.getResources(), thumb);
                msg.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            }


        }


        // In image mode title and desc are empty, and they are set as given.
        msg.title = title;
        msg.description = desc;


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // scene 0 goes to a chat session; any other value goes to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BaseApiActivity.wxApi.sendReq(req);
    }

    /**
     * Binds the share data with the default app-icon thumbnail and no dimming.
     */
    public void bindShare(String url, String title, String desc) {
        bindShareClicks(url, title, desc, 0);
    }

    /**
     * Dimming to 0.4 happens here, before showAt, and the dismiss listener undoes it.
     */
    public void shareWithDim(String url, String title, String desc, boolean dim) {
        bindShareClicks(url, title, desc, 0);
        if (dim) {
            dimBackground(0.4f);
        }
    }

    //在指定视图的底部显示分享弹窗
    public void showAt(int position) {
        try {
            // The found view only supplies the window. Gravity.BOTTOM with zero offsets puts the
            // popup at that window's bottom edge. A missing id yields null, and the resulting
            // exception is printed instead of the popup showing.
            showAtLocation((View) activity.findViewById(position), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
