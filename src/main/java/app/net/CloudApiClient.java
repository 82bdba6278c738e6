/*
 * An eagerly created singleton client for the cloud API gateway SDK. init sets the scheme, the
 * host and a 30-second connection timeout before the SDK builds its client. sendRequest adds the
 * channel parameter, optional stage headers and a JSON accept header to each request it sends.
 * sendWithCallback and the two-argument sendRequest both route through it. formatResponse and
 * readResponse turn a response into loggable text.
 */
package app.net;

import com.alibaba.cloudapi.sdk.client.HttpApiClient;
import com.alibaba.cloudapi.sdk.constant.SdkConstant;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;
import com.prisavan.App;

import java.io.IOException;
import java.net.URI;

import app.config.WechatConfig;

import app.util.AppLog;

/**
 * 阿里云api接口单例类
 * */

public class CloudApiClient extends HttpApiClient {
    public static CloudApiClient instance = new CloudApiClient();

    public static CloudApiClient getInstance() {
        return instance;
    }

    @Override
    public void init(HttpClientBuilderParams builderParams) {
        //设置访问协议
        builderParams.setScheme(Scheme.HTTPS);
        builderParams.setHost("gateway.example");
        // The gateway is the server the app's base URLs point at when one is set.
        if (App.apiHost != null) {
            // Any scheme other than "https" becomes HTTP, and getRawAuthority keeps a port
            // together with the host, as in "host:8080".
            URI server = URI.create(App.apiHost);
            builderParams.setScheme("https".equals(server.getScheme()) ? Scheme.HTTPS : Scheme.HTTP);
            builderParams.setHost(server.getRawAuthority());
        }
        // Set before super.init so the SDK builds its client with this 30000 ms timeout.
        builderParams.setConnectionTimeout(30000L);
        super.init(builderParams);
    }

    public void sendRequest(final String tag, ApiRequest request, final ApiCallback callback) {
        //设置渠道名称参数 (a GET request carries no body, and a form field would take the place of a body request's
        // own body (POST_BODY): its channel name goes in the query)
        request.addParam("market", App.channelName,
                "GET".equals(request.getMethod().getValue()) || request.getBody() != null ? ParamPosition.QUERY : ParamPosition.BODY, false);

        if (WechatConfig.followEnabled) {
            AppLog.logPost(tag + "  示例新版接口API  request  ", "https://:" + request.getPath() + "\n" + request.getFormParams().toString());
        }

        //测试环境
        if (App.isUpgrading) {
            request.addHeader("X-Ca-Stage", "test");
        }

        //预发布环境
        if (App.isPlayerReady) {
            request.addHeader("X-Ca-Stage", "pre");
        }

        //设置输出格式
        request.addHeader("accept", "application/json; charset=utf-8");

        sendAsyncRequest(request, callback);
    }

    public static String formatResponse(String tag, ApiResponse response, ApiRequest request) throws IOException{
        StringBuilder requestForm = new StringBuilder();
        // A non-200 code puts the X-Ca-Error-Message header and a blank line ahead of the body,
        // and also logs the code.
        if (response.getCode() != 200) {
            requestForm.append("示例新版接口API错误原因：").append(response.getHeaders().get("X-Ca-Error-Message")).append("\n").append("\n");
            AppLog.logPost(tag + "  阿里云示例新版接口API  错误码  ", response.getCode() + "");
        }

        // The body bytes are decoded with the SDK's CLOUDAPI_ENCODING and always follow a newline.
        requestForm.append("\n").append(new String(response.getBody(), SdkConstant.CLOUDAPI_ENCODING));

        AppLog.logPost(tag + "  阿里云示例新版接口API  response  ", "https://:" + request.getPath() + "\n" + requestForm.toString());

        return requestForm.toString();
    }

    public void sendWithCallback(final String tag, ApiRequest request, final ApiCallback userCallback) {
        // A null userCallback is allowed. An exception thrown by its onResponse is caught and
        // printed here rather than reaching the SDK.
        sendRequest(tag, request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                if (userCallback != null) {
                    userCallback.onFailure(request, e);
                }
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    if (userCallback != null) {
                        userCallback.onResponse(request, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses the request path as the log tag.
     */
    public void sendRequest(ApiRequest request, ApiCallback callback) {
        sendRequest(request.getPath(), request, callback);
    }

    /**
     * Same as formatResponse, with the request path as the tag.
     */
    public static String readResponse(ApiResponse response, ApiRequest request) throws IOException {
        return formatResponse(request.getPath(), response, request);
    }

}
