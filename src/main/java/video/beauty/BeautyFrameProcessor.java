/*
 * Applies a GPU beautify filter to WebRTC texture frames. Each frame first passes through an
 * optional interceptor; then, if enabled and the buffer is a texture, an OES input filter and the
 * beautify filter draw it into an off-screen framebuffer whose texture is wrapped as a new RGB
 * frame. Filters are built by initFilters at construction and at each capture start, and torn down
 * by release when capture stops. destroy does the same under the lock and also drops the handler
 * and converter, and the lock keeps rendering and destroy from overlapping.
 */
package video.beauty;

import android.opengl.GLES20;
import android.os.Handler;

import org.webrtc.RendererCommon;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;
import com.baijiayun.gpuimage.FrameBuffer;
import com.baijiayun.gpuimage.GPUImageBeautifyFilter;
import com.baijiayun.gpuimage.GPUImageFilterGroup;
import com.baijiayun.gpuimage.GPUImageOesInputFilter;
import com.baijiayun.gpuimage.OpenGlUtils;
import com.baijiayun.gpuimage.TextureRotationUtil;
import com.baijiayun.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.jaltavia.webrtc.sdk.VloudClient;

public class BeautyFrameProcessor implements FrameProcessor, BeautyController {
    /**
     * Held while rendering and while destroying, so a frame is never drawn with filters being
     * freed.
     */
    public final Object lock = new Object();

    public FrameBuffer frameBuffer;
    public GPUImageFilterGroup filterGroup;

    public Handler handler;
    public boolean enabled;
    public int outputWidth;
    public int outputHeight;
    public boolean initialized;
    public YuvConverter yuvConverter;

    public GPUImageOesInputFilter oesInputFilter;
    public GPUImageBeautifyFilter beautifyFilter;

    //缓存buffer
    public final FloatBuffer cubeBuffer;
    public final FloatBuffer textureBuffer;

    public FrameInterceptor frameInterceptor;

    public BeautyFrameProcessor(Handler handler) {
        this.handler = handler;
        // Four bytes per float; position(0) rewinds after put so drawing reads from the start.
        this.cubeBuffer = ByteBuffer
                .allocateDirect(OpenGlUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.cubeBuffer.put(OpenGlUtils.CUBE).position(0);
        this.textureBuffer = ByteBuffer
                .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).
                        order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        this.yuvConverter = new YuvConverter();
        initFilters();
    }

    @Override
    public void setBeautyLevel(float value) {
        LogUtil.d("GPUImageProcessor", "set beauty level: " + value);
        if (beautifyFilter != null) {
            beautifyFilter.setBeautyLevel(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        LogUtil.d("GPUImageProcessor", "set enabled: " + enabled);
        this.enabled = enabled;
    }

    @Override
    public void setWhitenessLevel(float value) {
        LogUtil.d("GPUImageProcessor", "set whiteness level: " + value);
        if (beautifyFilter != null) {
            beautifyFilter.setWhitenessLevel(value);
        }
    }

    @Override
    public VideoFrame processFrame(VideoFrame frame) {
        if(frameInterceptor != null){
            frame = frameInterceptor.transform(frame);
        }
        // Cheap unlocked check first, then again under the lock because destroy may have cleared
        // enabled meanwhile.
        if (!enabled) {
            return frame;
        }
        synchronized (lock) {
            if (!enabled){
                return frame;
            }
            // Only texture buffers can be drawn by the GL filters; other buffers pass through
            // unchanged.
            if (frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
                return renderBeautified(frame);
            } else {
                return frame;
            }
        }
    }

    //每次重新采集时需要调用初始化
    public final void initFilters() {
        if (initialized) {
            return;
        }
        LogUtil.d("GPUImageProcessor", "init");
        this.filterGroup = new GPUImageFilterGroup();
        oesInputFilter = new GPUImageOesInputFilter();
        filterGroup.addFilter(oesInputFilter);
        beautifyFilter = new GPUImageBeautifyFilter();
        filterGroup.addFilter(beautifyFilter);
        // Because this runs again after each release, a capture restart overwrites any earlier
        // setEnabled value.
        this.enabled = VloudClient.k().d();
        initialized = true;
    }

    public final VideoFrame renderBeautified(VideoFrame frame) {
        // Returns null once release has cleared the filters and before initFilters rebuilds them.
        if (filterGroup == null) {
            return null;
        }
        TextureBufferImpl buffer = (TextureBufferImpl) frame.getBuffer();
        // The first frame always enters here since release and construction leave the size at 0;
        // e.g. a switch from 640x480 to 1280x720 resizes the filters and replaces the framebuffer.
        if (outputWidth != buffer.getWidth() || outputHeight != buffer.getHeight()) {
            this.outputWidth = buffer.getWidth();
            this.outputHeight = buffer.getHeight();
            filterGroup.onOutputSizeChanged(outputWidth, outputHeight);
            if (this.frameBuffer != null) {
                this.frameBuffer.destroy();
            }
            this.frameBuffer = new FrameBuffer(outputWidth, outputHeight);
            this.frameBuffer.init();
        }

        filterGroup.setTextureTransform(RendererCommon.convertMatrixFromAndroidGraphicsMatrix(buffer.getTransformMatrix()));
        filterGroup.draw(buffer.getTextureId(), frameBuffer.getFrameBufferId(), cubeBuffer, textureBuffer);
        // Blocks until drawing completes so the texture handed on holds the finished image.
        GLES20.glFinish();
        // Reuses the input transform matrix and passes no release callback, so the shared
        // framebuffer texture stays alive and is overwritten by the next frame.
        TextureBufferImpl outBuffer = new TextureBufferImpl(outputWidth, outputHeight, VideoFrame.TextureBuffer.Type.RGB, frameBuffer.getTextureId(), buffer.getTransformMatrix(), handler, yuvConverter, null);
        return new VideoFrame(outBuffer, frame.getRotation(), frame.getTimestampNs());
    }

    public final void release() {
        LogUtil.d("GPUImageProcessor", "release");
        if (filterGroup != null) {
            filterGroup.destroy();
            filterGroup = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        // Zeroing the size forces the next rendered frame to allocate a new framebuffer.
        outputWidth = 0;
        outputHeight = 0;
        // Lets the next initFilters call build fresh filters.
        initialized = false;
    }

    public void destroy() {
        synchronized (lock) {
            this.enabled = false;
            release();
            handler = null;
            yuvConverter = null;
        }
    }


    @Override
    public void onCapturerStarted(boolean success) {
        // Rebuilds filters if onCapturerStopped released them.
        initFilters();
        if (this.filterGroup != null) {
            this.filterGroup.ifNeedInit();
        }
        if (frameInterceptor != null) {
            frameInterceptor.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        if (frameInterceptor != null) {
            frameInterceptor.onCapturerStopped();
        }
        // Interceptor is told first, then GL resources are freed.
        release();
    }

    public YuvConverter getYuvConverter() {
        return yuvConverter;
    }

    public void setFrameInterceptor(FrameInterceptor frameInterceptor) {
        this.frameInterceptor = frameInterceptor;
    }
}
