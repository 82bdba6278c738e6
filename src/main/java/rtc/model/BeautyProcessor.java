package rtc.model;

/**
 * 美颜效果Manager
 */
public interface BeautyProcessor {

    /**
     * 设置美颜级别
     *
     * @param beautyLevel 美颜级别
     */
    void setBeautyLevel(float beautyLevel);

    /**
     * 设置美白级别
     *
     * @param whitenessLevel 美白级别
     */
    void setWhitenessLevel(float whitenessLevel);
}
