/*
 * Runs on the main thread after a gateway call fails. While the app is in the background, it
 * stamps the shared endTime and logs the failure with the path, params, exception message and
 * elapsed time. It then wraps the exception in a VolleyError and passes it to the caller's error
 * listener, if there is one.
 */
package app.util;

import com.android.volley.VolleyError;
import com.prisavan.App;

public class ErrorRunnable implements Runnable {
    public final CloudApiCallback callback;
    public final Exception e;

    public ErrorRunnable(CloudApiCallback callback, Exception e) {
        this.callback = callback;
        this.e = e;
    }

    @Override
    public void run() {
        if (App.isInBackground) {
            VolleyHttpUtil.endTime = System.currentTimeMillis();
            LogUploader.addLog(callback.context, "ERROR", "ErrorLog", callback.tag, "0",
                    "gateway.example" + callback.path,
                    callback.params.toString(), String.valueOf(0), e.getMessage(),
                    e.getMessage(),
                    String.valueOf(VolleyHttpUtil.startTime),
                    String.valueOf(callback.params.toString().getBytes().length),
                    null,
                    String.valueOf(VolleyHttpUtil.endTime - VolleyHttpUtil.startTime), callback.extra);
        }
        if (callback.errorListener != null) {
            callback.errorListener.onErrorResponse(new VolleyError(e));
        }
    }
}
