/*
 * A Volley string request that sends the map given to the constructor as its form parameters; the
 * listener receives the response body as a string.
 */
package app.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** 表单 POST 请求：params 作为表单参数发送，结果为字符串 */
public class StringPostRequest extends StringRequest {

    private final Map<String, String> params;

    public StringPostRequest(int method, String url, Response.Listener<String> listener,
                             Map<String, String> params, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    /**
     * Returns the map as passed, and the request method given to the constructor decides whether
     * Volley puts it in a body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
}
