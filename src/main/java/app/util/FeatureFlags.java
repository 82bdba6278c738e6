package app.util;

/** Another name the screens use for {@link WxFunctionUtil}. */
public class FeatureFlags extends WxFunctionUtil {
}
