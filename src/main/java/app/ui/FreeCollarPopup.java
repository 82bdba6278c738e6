/*
 * Shows a bottom popup with a title line, a QR code image loaded from a URL and two image buttons.
 * The title is the exam title of App.loadSelectedCategory().homeSelectCourse followed by a fixed
 * suffix. The context must be an Activity, since the constructor casts it, and it is cast to
 * BaseApiActivity again when the follow button is clicked. The close button dismisses the popup,
 * and the follow button opens a mini program whose path is WechatConfig.serviceAdminPath followed
 * by the course id.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;

import app.config.WechatConfig;
import app.util.DebouncedClickListener;
import app.util.MiniProgramLauncher;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.view.CircleNetworkImage;

public class FreeCollarPopup extends PopupWindow {


    public Context context;
    public Activity activity;
    public String qrCodeUrl;

    public String courseId;

    public TextView courseNameView;
    public CircleNetworkImage qrCodeImage;
    public ImageView closeButton;
    public ImageView followButton;

    public FreeCollarPopup(Context context, String qrCodeUrl, String courseId) {
        this.context = context;
        activity = (Activity) context;
        this.qrCodeUrl = qrCodeUrl;
        this.courseId = courseId;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_free_collar_gzh, null, false);
        setContentView(view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Full width and content height, focusable with outside touches enabled, over a
        // transparent ColorDrawable(0) background so the inflated layout supplies all visuals.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.pop_animation);
        setBackgroundDrawable(new ColorDrawable(0));

        courseNameView = view.findViewById(R.id.pop_course_name);
        qrCodeImage = view.findViewById(R.id.qr_code_cni);
        closeButton = view.findViewById(R.id.pop_close_iv);
        followButton = (ImageView) view.findViewById(R.id.free_collar_follow_now_iv);

        // 进行后续操作，比如设置数据和监听器等
        setupViews();
    }

    public final void setupViews() {
        // 设置课程名称
        courseNameView.setText(App.loadSelectedCategory().homeSelectCourse.getExamTitle()+"通关资料限时免费领");

        // Sets public_code as the default image, then the remote image at qrCodeUrl through
        // App.imageLoader.
        qrCodeImage.setDefaultImageResId(R.mipmap.public_code);
        qrCodeImage.setImageUrl(qrCodeUrl, App.imageLoader);
        qrCodeImage.setRounded(true, 4);

        // 设置点击事件监听器
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();

            }
        });

        followButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Nothing opens when the course id is null or empty; a course id of "12" gives the
                // path serviceAdminPath + "12".
                if (getCourseId() != null && !getCourseId().isEmpty()) {
                    MiniProgramLauncher.launchMiniProgram((BaseApiActivity) getContext(), WechatConfig.serviceAdminPath + getCourseId(), null);
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    // 显示
    public void showAt(int id, Activity activity) {
        // Shown at the bottom of the window that holds the view with this id; any exception while
        // finding or showing it is printed and the popup stays hidden.
        try {
            View rooView = activity.findViewById(id);
            this.showAtLocation(rooView, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getCourseId() {
        return courseId;
    }
}
