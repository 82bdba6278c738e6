/*
 * Shows the given ID string in a dialog over a transparent window background, with a close button
 * and an add button. Back and outside touches do not dismiss it, so the close button is the way it
 * is dismissed here; the add button only notifies the listener and leaves the dialog open.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

/**
 *文件名：WechatDialog
 *包名：cn.talnono.view
 */
public class WechatDialog extends Dialog {

    private Context context;
    private LayoutInflater inflater;

    private String weixinId;

    public WechatDialog(@NonNull Context context, String weixinId) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.weixinId = weixinId;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_banzhuren_weixin, null);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView textView = (TextView) view.findViewById(R.id.Wechat_ID);

        // findViewById below searches the dialog's content, so it must follow setContentView.
        setContentView(view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        textView.setText(weixinId);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.add_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after construction; with
                // none set the click does nothing.
                if (addWeixinListener != null) {
                    addWeixinListener.onAddWeixin();
                }
            }
        });
    }

    public interface AddWeixinListener {
        void onAddWeixin();
    }

    private AddWeixinListener addWeixinListener;

    public void setAddWeixinListener(AddWeixinListener addWeixinListener) {
        this.addWeixinListener = addWeixinListener;
    }
}
