/*
 * Routes a front/back camera switch to the engine last attached through setEngine: either a
 * BRTCImpl directly, or the TXDeviceManager taken from a TrtcEngine. The engine field picks the
 * branch, and the stored reference for that branch must be non-null for the call to reach it.
 */
package rtc.model;

import com.tencent.liteav.device.TXDeviceManager;
import app.jaltavia.EngineAdapter;
import org.jaltavia.sdk.adapter.vloudcore.BRTCImpl;
import app.trtc.TrtcEngine;

public class CameraController implements CameraSwitcher {

    public EngineAdapter.RtcType engine = EngineAdapter.RtcType.BRTC;
    public TXDeviceManager txDeviceManager;
    public BRTCImpl brtcEngine;

    /**
     * Any other engine type leaves the previous kind and references in place.
     */
    public void setEngine(final EngineAdapter engine) {
        if (engine instanceof TrtcEngine) {
            this.engine = EngineAdapter.RtcType.TRTC;
            this.txDeviceManager = ((TrtcEngine) engine).getDeviceManager();
        } else if (engine instanceof BRTCImpl) {
            this.engine = EngineAdapter.RtcType.BRTC;
            this.brtcEngine = (BRTCImpl) engine;
        }
    }

    /**
     * 切换前/后置摄像头
     *
     * @param frontCamera     前置摄像头
     * @return int	     底层引擎的返回值，无可用引擎时为 0
     */
    @Override
    public int switchCamera(boolean frontCamera) {
        // The default kind is BRTC, so before setEngine is called this falls through to 0.
        if (engine == EngineAdapter.RtcType.BRTC && brtcEngine != null) {
            return brtcEngine.switchCamera(frontCamera);
        } else if (engine == EngineAdapter.RtcType.TRTC && txDeviceManager != null) {
            return txDeviceManager.switchCamera(frontCamera);
        } else {
            return 0;
        }
    }
}
