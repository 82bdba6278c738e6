/*
 * Builds and shows a consent dialog anchored to the bottom of the screen. showDialog inflates
 * dialog_agree and turns the 《隐私政策》 phrase in its agree text into a link that opens the privacy
 * policy. It then fills one or two permission rows according to type and wires the next and close
 * buttons. Only the next button reports back, through AgreeListener.onAgree, after dismissing the
 * dialog; close only dismisses. The context and listener given to the constructor serve every
 * dialog this instance shows.
 */
package com.prisavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.prisavan.loginandregister.ShortMessageLoginActivity;

import app.util.DebouncedClickListener;

/**
 * 提示用户同意弹窗
 */
public class TipAgreeDialogUtil {


    public Context context;

    /**
     * May be null; the next button then only dismisses the dialog.
     */
    public AgreeListener listener;

    public interface AgreeListener {
        void onAgree();
    }



    public TipAgreeDialogUtil(Context context, AgreeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param type 1自定义内容 2文件 3相册
     */
    public void showDialog(String type, String title, String content) {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_agree, null);
        TextView tv_agree = view.findViewById(R.id.id_tv_agree);
        String allText = tv_agree.getText().toString();
        String key = "《隐私政策》";
        // The layout's agree text must contain this exact phrase; otherwise indexOf gives -1 and
        // the span range passed to setSpan is invalid.
        int keyIndex = allText.indexOf(key);
        SpannableString spanableInfo = new SpannableString(allText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ShortMessageLoginActivity.openPrivacyPolicy(context);
            }
        };
        spanableInfo.setSpan(clickableSpan, keyIndex, keyIndex + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Overriding updateDrawState gives the linked phrase the theme color and switches the
        // underline off, so the link reads as colored text.
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);
            }
        };
        spanableInfo.setSpan(underlineSpan, keyIndex, keyIndex + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agree.setText(spanableInfo);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());

        // 下一步
        view.findViewById(R.id.id_tv_next).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The dialog is gone before onAgree runs, so anything the callback shows does not
                // appear under it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        // 关闭
        view.findViewById(R.id.id_ima_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismiss();
            }
        });


        LinearLayout ll_one = view.findViewById(R.id.id_ll_one);
        LinearLayout ll_two = view.findViewById(R.id.id_ll_two);
        TextView id_tv_title_one = view.findViewById(R.id.id_tv_title_one);
        TextView id_tv_title_two = view.findViewById(R.id.id_tv_title_two);
        TextView id_tv_content_one = view.findViewById(R.id.id_tv_content_one);
        TextView id_tv_content_two = view.findViewById(R.id.id_tv_content_two);
        // type must be non-null. "1" hides the second row; "2" and "3" keep both rows and put
        // fixed file or album text in the second; any other value leaves the rows as the layout
        // defines them.
        if (type.equals("1")) {
            ll_two.setVisibility(View.GONE);
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
        } else if (type.equals("2")) {
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
            id_tv_content_two.setText("访问您设备上的本地文件。上传用户本地反馈文件，更精确的定位到问题所在，及时为您解答。");
        } else if (type.equals("3")) {
            id_tv_title_one.setText(title);
            id_tv_content_one.setText(content);
            id_tv_content_two.setText("启动设备相册的请求，用于获取相册中的图片更改用户头像。");
        }


        // 设置弹窗位置
        dialog.setContentView(view);
        // Touches outside do not close it; the back key still cancels, because a Dialog is
        // cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Window attributes are changed after show(); if the window is null, the default placement
        // and width stay.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM; // 底部

            // 弹窗宽度取屏幕宽度
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            // Display.getWidth gives the full display width in pixels, so the dialog spans the
            // screen edge to edge.
            params.width = d.getWidth();
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }

    }


}
