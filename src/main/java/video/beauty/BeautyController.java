/*
 * Setters for beautify strength, whiteness and on/off, implemented by BeautyFrameProcessor.
 */
package video.beauty;

public interface BeautyController {
    void setBeautyLevel(float value);

    void setEnabled(boolean enabled);

    void setWhitenessLevel(float value);
}
