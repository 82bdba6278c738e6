/*
 * Music observer that remembers which audio backend it was bound to. bindEngine picks the backend
 * from the runtime type of the engine it is given. It records that type in engineType, and keeps
 * either the TRTC audio effect manager or the BRTCImpl reference. engineType starts as BRTC before
 * any binding.
 */
package rtc.model;

import com.tencent.liteav.audio.TXAudioEffectManager;

import org.jaltavia.sdk.adapter.vloudcore.BRTCImpl;
import org.jaltavia.webrtc.sdk.VloudMusicObserver;

import app.jaltavia.EngineAdapter;
import app.trtc.TrtcEngine;

public class AudioEngineObserver extends VloudMusicObserver {
    public TXAudioEffectManager effectManager;

    public BRTCImpl vloudEngine;
    public EngineAdapter.RtcType engineType = EngineAdapter.RtcType.BRTC;

    /**
     * 绑定音频引擎
     *
     * @param engine engine adapter
     */
    public void bindEngine(EngineAdapter engine) {
        // Any other engine type changes nothing, and fields from an earlier binding are never
        // cleared.
        if (engine instanceof TrtcEngine) {
            engineType = EngineAdapter.RtcType.TRTC;
            effectManager = ((TrtcEngine) engine).getAudioEffectManager();
        } else if (engine instanceof BRTCImpl) {
            engineType = EngineAdapter.RtcType.BRTC;
            vloudEngine = (BRTCImpl) engine;
        }
    }

}
