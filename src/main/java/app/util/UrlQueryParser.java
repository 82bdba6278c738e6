/*
 * Pulls the query part out of a URL and looks up single parameter values, without URL-decoding.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class UrlQueryParser {
    /**
     * 获取url中的查询字符串（即 ? 之后的部分）
     *
     * @param url url
     * @return
     */
    public static String extractQuery(String url) {
        String trimmedUrl = url.trim();
        int hashIndex = trimmedUrl.indexOf('#');
        if (hashIndex >= 0) {
            trimmedUrl = trimmedUrl.substring(0, hashIndex);
        }
        // Splitting on '?' and taking the second piece means "a?x=1?y=2" gives "x=1". A URL ending
        // in "?" gives null, because split drops the trailing empty piece.
        String[] split = trimmedUrl.split("[?]");
        if (trimmedUrl.length() > 1 && split.length > 1 && split[1] != null) {
            return split[1];
        } else {
            return null;
        }
    }

    /**
     * 获取url中指定参数的值
     *
     * @param url          url
     * @param parameterKey 参数名
     * @return
     */
    public static String getQueryParam(String url, String parameterKey) {
        Map<String, String> paramsMap = new HashMap<>();
        String queryStr = extractQuery(url);
        if (queryStr == null) {
            return "";
        }

        String[] paramsArr = queryStr.split("[&]");

        // A repeated key keeps its last value. "k=a=b" stores "a", and a bare "k" or "k=" stores
        // "". Returns null when the key is absent.
        for (String paramKey : paramsArr) {
            String[] keyValue = paramKey.split("[=]");
            if (keyValue.length > 1) {
                paramsMap.put(keyValue[0], keyValue[1]);
            } else {
                if (!keyValue[0].isEmpty()) {
                    paramsMap.put(keyValue[0], "");
                }
            }
        }
        return paramsMap.get(parameterKey);
    }
}
