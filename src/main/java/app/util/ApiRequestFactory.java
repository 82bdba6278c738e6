package app.util;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

/** 网关接口的表单请求 */
public class ApiRequestFactory {

    public static ApiRequest create(String path) {
        return new ApiRequest(HttpMethod.POST_FORM, path);
    }
}
