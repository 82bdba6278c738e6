package app.util;

import java.util.Map;

/** Another name the screens use for {@link JsonToMapUtil}. */
public class JsonUtil extends JsonToMapUtil {

    public static Map<String, Object> jsonToMap(String content) {
        return jsonStringToMap(content);
    }
}
