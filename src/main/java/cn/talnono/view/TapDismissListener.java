/*
 * On a confirmed single tap, exits full screen for the popup's content view and then dismisses the
 * popup; double taps keep the inherited handling. The dismiss is delayed by a sleep of about 10 ms
 * on a new background thread and then posted back to the UI thread.
 */
package cn.talnono.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;
import app.util.FullScreenHelper;

public class TapDismissListener extends DefaultOnDoubleTapListener {
    private Context context;
    private PopupWindow popup;


    public TapDismissListener(PhotoViewAttacher attacher, Context context, PopupWindow popup) {
        super(attacher);
        this.context = context;
        this.popup = popup;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d("test", "onSingleTapConfirmed: ");
        FullScreenHelper.getInstance().exitFullScreen(popup.getContentView());
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
        }).start();
        // The superclass is still called, so its own single-tap handling runs as well, and its
        // return value is passed back.
        return super.onSingleTapConfirmed(e);
    }

}
