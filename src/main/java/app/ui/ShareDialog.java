/*
 * Full-width dialog anchored to the bottom of the screen, offering three share targets, each
 * passed on to a ShareListener method. The constructor builds it, and callers attach the listener
 * and call show. Taps do not close the dialog, so the listener decides when to call dismiss.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.talnono.R;

public class ShareDialog {

    public Dialog dialog;
    public Context context;
    public ShareListener listener;

    public ShareDialog(Context context) {
        this.context = context;
        createDialog();
    }

    public final void createDialog() {
        dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.share_weixin_dialog, null);
        View share_bar_friends = view.findViewById(R.id.friends);
        View share_bar_friendscircle = view.findViewById(R.id.friends_circle);
        View share_bar_download = view.findViewById(R.id.download);
        // Each target maps to one listener method: friends to onFriends, friends circle to
        // onCircle and download to onDownload; without a listener the taps do nothing.
        share_bar_friends.setOnClickListener(this::onFriendsClicked);
        share_bar_friendscircle.setOnClickListener(this::onCircleClicked);
        share_bar_download.setOnClickListener(this::onDownloadClicked);

        dialog.setContentView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Bottom gravity puts the sheet at the lower edge of the screen; its width is widened in
        // show.
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    private void onDownloadClicked(View view) {
        if (listener != null) listener.onDownload();
    }

    private void onCircleClicked(View view) {
        if (listener != null) listener.onCircle();
    }

    private void onFriendsClicked(View view) {
        if (listener != null) listener.onFriends();
    }

    public void show() {
        dialog.show();
        // Full width is applied after show so that it takes effect on the shown window; height
        // follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * 分享的回调
     */
    public interface ShareListener {

        void onFriends();

        void onCircle();

        void onDownload();
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }
}
