/*
 * Holds one video frame, as raw bytes or a ByteBuffer, with its stride, format, size, rotation,
 * timestamp and FrameConfig.
 */
package rtc.model;

import java.nio.ByteBuffer;

public class FrameBuffer2 implements Cloneable {
    public byte[] data;
    public ByteBuffer buffer;
    public int stride;
    public int format;
    public int width;
    public int height;
    public int rotation;
    public long timestamp;
    public FrameConfig metadata;

    @Override
    public Object clone() throws CloneNotSupportedException {
        FrameBuffer2 frameBuffer2 = null;
        try {
            // Object.clone copies fields one by one, so the clone shares the same data array and
            // ByteBuffer. Only metadata is replaced, by its own clone.
            frameBuffer2 = (FrameBuffer2) super.clone();
            frameBuffer2.metadata = (FrameConfig) frameBuffer2.metadata.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return frameBuffer2;
    }
}
