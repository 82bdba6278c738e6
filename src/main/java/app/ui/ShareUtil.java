/*
 * Shows a bottom popup with two WeChat share buttons, one for a chat and one for Moments, and
 * sends the share through the WeChat open SDK. A caller binds the share data with share or
 * bindShareActions and then shows the menu with showAtViewId, or sets an anchor id and calls
 * showShare to do both. Each button adds its own fixed description and calls sendToWeChat, which
 * checks that WeChat is installed, builds a web page or image message with a thumbnail, sends it
 * through BaseApiActivity.wxApi and dismisses the popup. Dismissing also sets the host window's
 * alpha back to 1.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;

import app.config.WechatConfig;
import com.prisavan.activities.BaseApiActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <pre>
 * 分享工具
 * </pre>
 */
public class ShareUtil extends PopupWindow {

    public View contentView;

    /**
     * 微信好友分享
     */
    public TextView wechatFriendButton;

    /**
     * 朋友圈分享
     */
    public TextView wechatMomentsButton;

    public Activity activity;

    public boolean shareInProgress = false;

    @SuppressLint("ClickableViewAccessibility")
    public ShareUtil(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_exo_simplification_share, null);
        // The context must be an Activity; it is cast here and later to BaseApiActivity to report
        // that WeChat is missing.
        activity = (Activity) context;
        //初始化View
        initViews();
    }


    /**
     * 恢复窗口透明度
     */
    private void restoreAlpha() {
        // Runs from the dismiss listener, so however the popup closes, the activity window ends up
        // fully opaque.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        setContentView(contentView);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.share_popupwindow_anim);

        wechatFriendButton = (TextView) contentView.findViewById(R.id.share_WXFriend);
        wechatMomentsButton = (TextView) contentView.findViewById(R.id.share_WXFriendCircle);

        // 添加pop窗口关闭事件
        setOnDismissListener(this::restoreAlpha);
    }


    /**
     * 判断手机有没有安装微信
     */
    public final boolean isWeChatInstalled() {
        // Each check creates an API instance and registers it with the id in
        // WechatConfig.reservedPath1 before asking isWXAppInstalled.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        // 注册到微信
        api.registerApp(WechatConfig.reservedPath1);
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据图片路径设置分享的图片及缩略图
     */
    public final void setImageThumb(WXMediaMessage msg, String url) {
        FileInputStream fis = null;
        Bitmap bmp = null;
        try {
            // The url is treated as a local file path; a stream that did open is closed in finally
            // whether or not decoding produced a bitmap.
            fis = new FileInputStream(url);
            bmp = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no decoded bitmap the method returns, and the message goes on without a media
        // object or thumbnail.
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // The thumbnail is scaled to exactly 150 by 150 px, ignoring the source's aspect ratio,
        // before the source bitmap is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * 初始化分享点击事件
     *
     * @param url           分享Url地址
     * @param title         分享标题
     * @param description   描述
     * @param thumbResId    缩略图id
     * @param thumbResImage 缩略图bitmap
     */
    public void bindShareActions(final String url, final String title, final String description, final int thumbResId, final Bitmap thumbResImage) {
        // The listeners capture these arguments, so binding again replaces both listeners with the
        // new data.
        wechatFriendButton.setOnClickListener(view -> shareToFriend(url, title, thumbResId, thumbResImage, view));
        wechatMomentsButton.setOnClickListener(view -> shareToMoments(url, title, thumbResId, thumbResImage, view));
    }

    /**
     * 在某个组件的位置显示分享菜单
     *
     * @param viewId
     */
    public void showAtViewId(int viewId) {
        try {
            // Shown at the bottom of the window holding the view with this id; any exception while
            // finding or showing it is printed and the menu stays hidden.
            View rooView = activity.findViewById(viewId);
            this.showAtLocation(rooView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送分享消息
     *
     * @param wxSceneTimelineOrSession 0 分享到好友，其他值分享到朋友圈
     * @param url                      分享链接地址或图片路径
     * @param title                    分享标题
     * @param description              描述
     * @param thumbResId               缩略图id
     * @param thumbResImage            缩略图bitmap
     */
    public void sendToWeChat(int wxSceneTimelineOrSession, String url, String title, String description, int thumbResId, Bitmap thumbResImage) {

        if (!isWeChatInstalled()) {
            ((BaseApiActivity) activity).showErrorMessage("安装微信客户端方可分享");
            return;
        }

        WXMediaMessage msg;
        // Empty title and description mean an image share from a file path; otherwise the url is a
        // web page, and since both buttons always pass a non-empty description they always take
        // the web page branch.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            setImageThumb(msg, url);
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = url;
            msg = new WXMediaMessage(wxWebpageObject);
            // A bitmap recycled by an earlier share is dropped, so a second click with the same
            // thumbResImage and thumbResId 0 falls back to the applog icon.
            if (thumbResImage != null && thumbResImage.isRecycled()) {
                thumbResImage = null;
            }
            // Thumbnail order: the passed bitmap, then the resource thumbResId, then the applog
            // icon; each bitmap is recycled right after setThumbImage, the caller's included.
            if (thumbResId != 0 || thumbResImage != null) {
                if (thumbResImage != null) {
                    msg.setThumbImage(thumbResImage);
                    thumbResImage.recycle();
                } else {
                    Bitmap thumbBmp = BitmapFactory.decodeResource(activity.getResources(), thumbResId);
                    msg.setThumbImage(thumbBmp);
                    thumbBmp.recycle();
                }
            } else {
                Bitmap thumbBmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumbBmp);
                thumbBmp.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        // The request is tagged with the current time in milliseconds as its transaction string.
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // 构造分享请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // 0 selects a chat session; any other value, negative ones included, selects Moments.
        switch (wxSceneTimelineOrSession) {
            case 0:
                //分享到好友
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            default:
                //分享到朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        // 分享
        BaseApiActivity.wxApi.sendReq(req);
        // 关闭分享菜单
        dismiss();
    }

    /**
     * 分享到好友
     *
     * @param url           分享链接地址
     * @param title         分享标题
     * @param thumbResId    缩略图id
     * @param thumbResImage 缩略图bitmap
     * @param view          view
     */
    private void shareToFriend(String url, String title, int thumbResId, Bitmap thumbResImage, View view) {
        // Fixed description for a chat share; scene 0 selects the session in sendToWeChat.
        String description = "帮考微课堂，让你少走弯路";
        sendToWeChat(0, url, title, description, thumbResId, thumbResImage);
    }

    /**
     * 分享到朋友圈
     *
     * @param url           分享链接地址
     * @param title         分享标题
     * @param thumbResId    缩略图id
     * @param thumbResImage 缩略图bitmap
     * @param view          view
     */
    private void shareToMoments(String url, String title, int thumbResId, Bitmap thumbResImage, View view) {
        String description = "邀请你用帮考网app-百万用户都在使用";
        sendToWeChat(1, url, title, description, thumbResId, thumbResImage);
    }

    /**
     * 公共分享方法（参数）
     *
     * @param url
     * @param title
     * @param description
     * @param thumbResImage
     */
    public void share(String url, String title, String description, Bitmap thumbResImage) {
        // thumbResId is fixed to 0, so the thumbnail is thumbResImage or the applog icon.
        bindShareActions(url, title, description, 0, thumbResImage);
    }

    /** 菜单显示在此组件所在窗口的底部 */
    public int anchorViewId;

    /**
     * Must be set before showShare, which passes it to showAtViewId.
     */
    public void setAnchorViewId(int viewId) {
        anchorViewId = viewId;
    }

    /** 绑定分享内容并在 setAnchorViewId 指定的位置显示菜单 */
    public void showShare(String url, String title, String description, Bitmap thumbResImage) {
        share(url, title, description, thumbResImage);
        showAtViewId(anchorViewId);
    }
}
