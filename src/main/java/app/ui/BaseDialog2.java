/*
 * Builds a popup dialog's view as a vertical stack: a header bar, an optional divider line, the
 * subclass's content view stretched over the remaining height, and an optional footer. The public
 * fields are read only while createContent and createButtonBar run; after that, only the two color
 * setters reach an existing bar. The default header is a RelativeLayout with a left button, a
 * centered message view and a right button, and each button calls cancel() and then its own
 * callback. Subclasses supply createContentView and onRightClicked, and may replace the header
 * through customHeader or by overriding createButtonBar.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtil2;

/**
 * <pre>
 *     可定制化弹窗布局，包括顶部、中间、底部。顶部默认为按钮布局，中间为需要显示的内容，底部为可选布局。
 *     其中顶部布局为可定制布局，如若想自定义自己的顶部布局，则需要在子类中重写。
 *     中间内容布局交给子类实现。
 * </pre>
 */
public abstract class BaseDialog2<V extends View> extends PopupDialog<View> {

    /**
     * 子类中的自定义的头部布局
     */
    public View customHeader;

    /**
     * 对话框底部的内容布局
     */
    public View footerView;

    /**
     * 顶部按钮布局与中间内容之间分隔线的颜色等相关属性的字段定义
     */
    public int dividerColor = 0xFF33B5E5;
    /**
     * When false, no divider view is created, so dividerColor and dividerHeight are ignored.
     */
    public boolean showDivider = true;
    public int dividerHeight = 1;

    /**
     * 对话框显示内容的背景色
     */
    public int backgroundColor = 0xFFFFFFFF;

    /**
     * 对话框顶部按钮的背景色。
     */
    public int barBackgroundColor = 0xFFFFFFFF;

    /**
     * 对话框顶部按钮布局的高度
     */
    public int barHeight = 40;

    /**
     * 对话框顶部按钮的内边距
     */
    public int buttonPadding = 15;

    /**
     * 对话框显示内容布局界面的水平和垂直方向的内边距。
     */
    public int contentPaddingHorizontal = 0;
    /**
     * Both paddings are in dp; zero or a negative value gives no padding and is never converted.
     */
    public int contentPaddingVertical = 0;

    /**
     * 是否显示左边按钮
     */
    public boolean leftButtonVisible = true;

    /**
     * 对话框顶部左右按钮以及中间文案的内容的显示。左边、右边、以及中间文案内容
     */
    public CharSequence leftButtonText = "";
    public CharSequence rightButtonText = "";
    public CharSequence messageText = "";

    /**
     * 对话框顶部左右按钮以及中间文案的颜色
     */
    public int leftButtonTextColor = 0xFF33B5E5;
    public int rightButtonTextColor = 0xFF33B5E5;
    public int messageTextColor = 0xFF000000;

    /**
     * Passed as the second color, next to each button's own color, when createButtonBar builds the
     * buttons' color state lists; the message view does not use it.
     */
    public int defaultButtonTextColor = 0xFF0288CE;

    /**
     * 对话框顶部左右按钮以及中间文案内容的字体大小。
     */
    public int leftButtonTextSize = 0;
    /**
     * A size of 0 keeps the TextView's default size; other values go to setTextSize, which reads
     * them as scaled pixels (sp).
     */
    public int rightButtonTextSize = 0;
    public int messageTextSize = 0;


    public BaseDialog2(Activity activity) {
        super(activity);
        // The button labels start as the platform's localized cancel and OK strings, replacing the
        // empty defaults, and can be overwritten before the bar is built.
        leftButtonText = activity.getString(android.R.string.cancel);
        rightButtonText = activity.getString(android.R.string.ok);
    }

    /**
     * 创建弹窗的整体布局
     */
    @Override
    public final View createContent() {

        // Children are added in order: header bar, divider, content, footer; the root fills its
        // parent and paints backgroundColor behind all of them.
        LinearLayout root = new LinearLayout(activity);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(backgroundColor);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(0, 0, 0, 0);
        root.setClipToPadding(false);

        // 按钮
        View buttonBar = createButtonBar();
        // An override of createButtonBar may return null, and the dialog then starts with the
        // divider or the content.
        if (buttonBar != null) {
            root.addView(buttonBar);
        }
        if (showDivider) {
            View line = new View(activity);
            // dividerHeight is used as raw pixels. barHeight and the paddings go through dpToPx,
            // but this value does not.
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
            line.setBackgroundColor(dividerColor);
            root.addView(line);
        }

        //内容
        if (contentView == null) {
            // The content view is created once and kept in the field, so later calls to
            // createContent reuse the same instance instead of calling createContentView again.
            contentView = createContentView();
        }

        // Converts only positive values, e.g. 16 goes through DensityUtil2.dpToPx, while 0 or -5
        // gives 0 directly.
        int paddingHorizontal = contentPaddingHorizontal > 0 ? DensityUtil2.dpToPx(activity,
                contentPaddingHorizontal) : 0;
        int paddingVertical = contentPaddingVertical > 0 ? DensityUtil2.dpToPx(activity,
                contentPaddingVertical) : 0;

        // This replaces any padding the content view had from its own layout, even when both
        // padding fields are 0.
        contentView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // The reused content view may still belong to an earlier root, and ViewGroup.addView
        // throws IllegalStateException for a child that already has a parent, so it is detached
        // first.
        ViewGroup contentParent = (ViewGroup) contentView.getParent();
        if (contentParent != null) {
            contentParent.removeView(contentView);
        }

        // Height 0 with weight 1 lets the content take whatever vertical space is left after the
        // header, divider and footer.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        root.addView(contentView, contentParams);

        //footview
        View footerView = getFooterView();
        // The local footerView hides the field of the same name; it comes from getFooterView,
        // which an override may change.
        if (footerView != null) {
            root.addView(footerView);
        }
        return root;
    }

    /**
     * 创建弹窗顶部左右按钮的内容布局（如果想自定义自己顶部按钮布局，子类需实现此方法）
     * <pre>
     *     如若想完全自定义按钮顶部的布局的话可以在子类重写
     * </pre>
     */
    public View createButtonBar() {

        // A custom header replaces the whole default bar, so leftButton, rightButton and
        // messageView are not built here and keep their earlier values, null on a first build.
        if (customHeader != null) {
            return customHeader;
        }

        RelativeLayout bar = new RelativeLayout(activity);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dpToPx(activity, barHeight));
        bar.setLayoutParams(barParams);
        bar.setBackgroundColor(barBackgroundColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        // 左边取消按钮
        leftButton = new TextView(activity);
        // GONE removes the left button's space, but it is still created, gets its listener and
        // stays referenced by leftButton.
        leftButton.setVisibility(leftButtonVisible ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        leftButton.setLayoutParams(leftParams);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setGravity(Gravity.CENTER);
        // This one pixel value is the horizontal padding of both buttons and the side margins of
        // the default message.
        int padding = DensityUtil2.dpToPx(activity, buttonPadding);
        leftButton.setPadding(padding, 0, padding, 0);

        if (!TextUtils.isEmpty(leftButtonText)) {
            leftButton.setText(leftButtonText);
        }

        leftButton.setTextColor(DensityUtil2.createColorStateList(leftButtonTextColor, defaultButtonTextColor));
        if (leftButtonTextSize != 0) {
            leftButton.setTextSize(leftButtonTextSize);
        }
        // Each button calls cancel() before its callback, so the callback runs after the dialog
        // has been asked to close.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
                onLeftClicked();
            }
        });
        bar.addView(leftButton);

        //处理每一个dialog顶部的标题，对于message的统一处理
        if (messageView == null) {
            // The default message view is built only when none exists; a view assigned beforehand
            // is used as is, and the default is reused later, so messageText, messageTextColor and
            // messageTextSize take effect only on the first build.
            TextView messageTextView = new TextView(activity);
            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParams.rightMargin = messageParams.leftMargin = DensityUtil2.dpToPx(activity, buttonPadding);
            messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            messageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            messageTextView.setLayoutParams(messageParams);
            messageTextView.setGravity(Gravity.CENTER);

            if (!TextUtils.isEmpty(messageText)) {
                messageTextView.setText(messageText);
            }
            messageTextView.setTextColor(messageTextColor);
            if (messageTextSize != 0) {
                messageTextView.setTextSize(messageTextSize);
            }
            messageView = messageTextView;
        }

        // A reused message view may still sit in an earlier bar, so it is detached before being
        // added, as with the content view.
        ViewGroup messageParent = (ViewGroup) messageView.getParent();
        if (messageParent != null) {
            messageParent.removeView(messageView);
        }
        bar.addView(messageView);

        //创建确定按钮
        rightButton = new TextView(activity);
        // The right button mirrors the left one at the opposite edge with the same padding, but
        // has no visibility flag and is always shown.
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightButton.setLayoutParams(rightParams);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setPadding(padding, 0, padding, 0);

        if (!TextUtils.isEmpty(rightButtonText)) {
            rightButton.setText(rightButtonText);
        }

        rightButton.setTextColor(DensityUtil2.createColorStateList(rightButtonTextColor, defaultButtonTextColor));
        if (rightButtonTextSize != 0) {
            rightButton.setTextSize(rightButtonTextSize);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
                onRightClicked();
            }
        });
        bar.addView(rightButton);

        return bar;
    }

    /**
     * 创建弹窗的内容内容布局（子类需实现此方法）
     */
    public abstract V createContentView();

    /**
     * 获取底部布局
     */
    public View getFooterView() {
        // Returns the field or null, and null makes createContent add no footer.
        if (footerView != null) {
            return footerView;
        }
        return null;
    }

    /**
     * 弹窗点击确定时的操作回调
     **/

    public abstract void onRightClicked();

    /**
     * 弹窗点击取消时的操作回调
     **/
    public void onLeftClicked() {
    }


    /**
     * 改变对话框顶部左边按钮文字的颜色。
     */
    public void setLeftButtonTextColor(int color) {
        // Once the bar exists this sets one plain color on the button, replacing its color state
        // list, and leaves leftButtonTextColor unchanged; before that it only stores the color for
        // createButtonBar.
        if (leftButton != null) {
            leftButton.setTextColor(color);
        } else {
            leftButtonTextColor = color;
        }
    }

    /**
     * 改变对话框顶部右边按钮文字的颜色
     */
    public void setRightButtonTextColor(int color) {
        // Same rule as the left button: an existing view gets a single color, otherwise the field
        // is stored for the next build.
        if (rightButton != null) {
            rightButton.setTextColor(color);
        } else {
            rightButtonTextColor = color;
        }
    }

    /**
     * 设置按钮的默认颜色
     */
    public void setDefaultButtonTextColor(int defaultButtonTextColor) {
        // Only stored; buttons that already exist keep the color state list they were built with.
        this.defaultButtonTextColor = defaultButtonTextColor;
    }

    /**
     * 设置顶部按钮区域分隔线颜色
     */
    public void setDividerColor(int color) {
        dividerColor = color;
    }


    /**
     * These view fields are filled by createButtonBar and createContent; the buttons stay null
     * until the default bar is built.
     */
    public TextView rightButton;
    public View messageView;
    public TextView leftButton;
    public View contentView;
}
