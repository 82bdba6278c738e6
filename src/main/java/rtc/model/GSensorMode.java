/*
 * Three gravity-sensor layout modes with no numeric codes, so each is identified only by its name
 * or its ordinal, 0 to 2.
 */
package rtc.model;

public enum  GSensorMode {
    /**
    * 不适配
    */
    BRTC_GSENSOR_MODE_DISABLE,
    /**
    * UI自动适配，SDK内部自动调整本地预览和远端画面的角度
    */
    BRTC_GSENSOR_MODE_UIAUTOLAYOUT,
    /**
    * UI固定适配，以最后的生效的角度为准，调整远端面面的显示角度
    */
    BRTC_GSENSOR_MODE_UIFIXLAYOUT
}
