/*
 * Keeps beauty and whitening levels between 0 and 1 and forwards them to whichever engine target
 * is attached: a TXBeautyManager taken from a TrtcEngine, or a BeautyRenderer taken from a
 * BRTCImpl. setEngine records the engine kind and its target, then applyBeauty pushes the cached
 * levels, so levels set before attaching still take effect. The two setters clamp their input and
 * send it straight to the target that matches the current engine kind.
 */
package rtc.model;

import beauty.BeautyRenderer;
import com.tencent.liteav.beauty.TXBeautyManager;
import app.jaltavia.EngineAdapter;
import org.jaltavia.sdk.adapter.vloudcore.BRTCImpl;
import app.trtc.TrtcEngine;

public class BeautyController implements BeautyProcessor {

    public EngineAdapter.RtcType engine = EngineAdapter.RtcType.BRTC;
    public TXBeautyManager beautyManager;
    public BeautyRenderer beautyRenderer;

    public boolean beautyEnabled = false;
    public float beautyLevel = 0.0f;
    public float whitenessLevel = 0.0f;

    /**
     * An engine of neither kind leaves every field unchanged. Targets from an earlier engine are
     * not cleared, so applyBeauty writes to each one that is still non-null.
     */
    public void setEngine(final EngineAdapter engine) {
        if (engine instanceof TrtcEngine) {
            this.engine = EngineAdapter.RtcType.TRTC;
            beautyManager = ((TrtcEngine) engine).getBeautyManager();
        } else if (engine instanceof BRTCImpl) {
            this.engine = EngineAdapter.RtcType.BRTC;
            BRTCImpl impl = (BRTCImpl) engine;
            beautyRenderer = impl.getBeautyRenderer();
        }
        applyBeauty();
    }

    public final void updateBeautyState() {
        beautyEnabled = beautyLevel > 0 || whitenessLevel > 0;
        if (beautyRenderer != null) {
            beautyRenderer.setBeautyEnabled(beautyEnabled);
        }
    }

    public final void applyBeauty() {
        beautyEnabled = beautyLevel > 0 || whitenessLevel > 0;
        if (beautyManager != null) {
            beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
            // The manager takes integer steps: a level of 0.25 becomes (int) 2.5 = 2, and 0.5
            // becomes 5. When both levels are 0, it gets 0 for each.
            beautyManager.setBeautyLevel(beautyEnabled ? (int)(10 * beautyLevel) : 0);
            beautyManager.setWhitenessLevel(beautyEnabled ? (int)(10 * whitenessLevel) : 0);
        }

        if (beautyRenderer != null) {
            beautyRenderer.setBeautyEnabled(beautyEnabled);
            // sets beauty level in range [0,1]
            beautyRenderer.setBeautyLevel(beautyLevel);
            // sets whiteness level in range [0,1]
            beautyRenderer.setWhitenessLevel(whitenessLevel);
        }
    }

    /**
     * @brief 美颜级别
     *
     * @param level 美颜级别：取值范围 0 - 1.0；0表示关闭，1表示效果最明显。
     */
    @Override
    public void setBeautyLevel(float level) {
        level = Math.min(1.0f, Math.max(0.f, level));
        this.beautyLevel = level;

        if (engine == EngineAdapter.RtcType.TRTC && beautyManager != null) {
            // On TRTC the stored level is capped at 0.9 before scaling, so a later applyBeauty
            // uses the capped value too. beautyEnabled is not recomputed on this branch.
            this.beautyLevel = Math.min(0.9f, this.beautyLevel);
            beautyManager.setBeautyLevel((int) (this.beautyLevel * 10));
        } else if (engine == EngineAdapter.RtcType.BRTC && beautyRenderer != null) {
            // Refreshes beautyEnabled from both levels, so the renderer is switched on or off
            // before it receives the new level.
            updateBeautyState();
            beautyRenderer.setBeautyLevel(level);
        }
    }

    /**
     * @brief 美白级别
     *
     * @param level 美白级别：取值范围 0 - 1.0；0表示关闭，1表示效果最明显。
     */
    @Override
    public void setWhitenessLevel(float level) {
        level = Math.min(1.0f, Math.max(0.f, level));
        whitenessLevel = level;

        if (engine == EngineAdapter.RtcType.TRTC && beautyManager != null) {
            whitenessLevel = Math.min(0.9f, whitenessLevel);
            beautyManager.setWhitenessLevel((int) (whitenessLevel * 10));
        } else if (engine == EngineAdapter.RtcType.BRTC && beautyRenderer != null) {
            updateBeautyState();
            beautyRenderer.setWhitenessLevel(level);
        }
    }

}
