// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, not served). QQ sign-in and share are services
// that are not rebuilt: with no QQ client to hand the share to, a share ends in the SDK's error callback.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ client is not available", null));
            }
        });
    }

    /** Results come back from the QQ client's activity; none is started here, so there is none to pass on. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
