package app.frame;

import com.tencent.trtc.TRTCCloudDef;

import rtc.model.FrameBuffer2;
import rtc.model.FrameConfig;

/**
 * Copies a TRTC video frame into the engine's FrameBuffer2 and back. Pixel data and buffers are
 * shared, not copied; a texture frame's GL contexts travel in the metadata.
 */
public class FrameConverter {

    public static FrameBuffer2 fromSdk(TRTCCloudDef.TRTCVideoFrame frame) {
        FrameBuffer2 buffer = new FrameBuffer2();
        buffer.data = frame.data;
        buffer.buffer = frame.buffer;
        buffer.format = frame.pixelFormat;
        buffer.width = frame.width;
        buffer.height = frame.height;
        buffer.stride = frame.width;
        buffer.rotation = frame.rotation;
        buffer.timestamp = frame.timestamp;
        FrameConfig metadata = new FrameConfig();
        metadata.width = frame.width;
        metadata.height = frame.height;
        if (frame.texture != null) {
            metadata.eglContext = frame.texture.eglContext10;
            metadata.glContext = frame.texture.eglContext14;
        }
        buffer.metadata = metadata;
        return buffer;
    }

    public static void copyToSdk(FrameBuffer2 buffer, TRTCCloudDef.TRTCVideoFrame frame) {
        frame.data = buffer.data;
        frame.buffer = buffer.buffer;
        frame.width = buffer.width;
        frame.height = buffer.height;
        frame.rotation = buffer.rotation;
        frame.timestamp = buffer.timestamp;
    }
}
