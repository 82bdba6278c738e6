package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

/**
 * Bottom sheet of the checkout screens for picking a coupon: the caller fills the list
 * (id_tokuten_xl) and handles the confirm button (id_commit); with no coupons an empty note shows
 * instead of the list.
 */
public class CouponDialog extends Dialog {

    public CouponDialog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_coupon);
        findViewById(R.id.id_coupon_close).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /** Shows the coupon list when there are coupons, else the empty note. */
    public void setHasCoupons(boolean hasCoupons) {
        findViewById(R.id.id_tokuten_xl).setVisibility(hasCoupons ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_no_tokuten).setVisibility(hasCoupons ? View.GONE : View.VISIBLE);
    }
}
