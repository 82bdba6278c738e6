/*
 * Ends a full-screen image view on a single tap. It first restores normal system UI on the popup's
 * content, then closes the popup a moment later on the UI thread; double-tap handling and the
 * return value come from the PhotoView default listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import app.util.SystemUiHelper;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/** 单击大图时退出全屏并关闭popupwindow */
public class DismissOnTapListener extends DefaultOnDoubleTapListener {
    public Context context;
    public PopupWindow popup;

    public DismissOnTapListener(PhotoViewAttacher attacher, Context context, PopupWindow popup) {
        super(attacher);
        this.context = context;
        this.popup = popup;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        Log.d("test", "onSingleTapConfirmed: ");
        SystemUiHelper.getInstance().setNormalScreen(popup.getContentView());//popupwindow退出全屏显示
        // A worker thread waits 10 ms, then posts the dismiss back to the UI thread; context must
        // be an Activity for the cast to work. An interrupted sleep prints its trace and still
        // dismisses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
        }
        ).start();

        return super.onSingleTapConfirmed(arg0);
    }

}
