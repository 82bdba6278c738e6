/*
 * Shows a full-screen dialog, built from the noneffect_dialog layout, that either opens the phone
 * dialer with a fixed number or closes; it needs only the calling activity, which supplies the
 * layout inflater, the display size and the dialer launch.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

/**
 * 弹出拨号dialog
 */
public class DialDialog {


    /**
     * 弹出产品未生效页面 需要拨打电话
     *
     */
    public static void showDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_style);
        // With both flags off, neither an outside touch nor the back key closes the dialog, so it
        // closes only through the two click handlers below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.noneffect_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        // The window takes the default display's full pixel width and height, and the transparent,
        // unpadded decor view lets the inflated layout cover the whole screen.
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = defaultDisplay.getHeight();
        layoutParams.width = defaultDisplay.getWidth();
        window.setAttributes(layoutParams);

        View dial_tv = view.findViewById(R.id.id_dial_tv);
        dial_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and leaves placing
                // the call to the user; the dialog is dismissed after the dialer is launched.
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                activity.startActivity(call);
                dialog.dismiss();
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
