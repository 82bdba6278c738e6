/*
 * Holds a video frame's size, transform matrix, EGL contexts, handler and YUV converter, and can
 * be copied through clone.
 */
package rtc.model;

import android.graphics.Matrix;
import android.os.Handler;

import org.webrtc.YuvConverter;

import javax.microedition.khronos.egl.EGLContext;

public class FrameConfig implements Cloneable {
    public int width;
    public int height;
    public Matrix transformMatrix;
    public EGLContext eglContext;
    public Handler handler;
    public YuvConverter yuvConverter;
    public android.opengl.EGLContext glContext;

    @Override
    public Object clone() throws CloneNotSupportedException {
        FrameConfig obj = null;
        try {
            // Object.clone makes a shallow copy, so the matrix, contexts, handler and converter
            // objects are shared with the original.
            obj = (FrameConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
