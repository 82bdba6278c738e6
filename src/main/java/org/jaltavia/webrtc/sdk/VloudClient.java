/*
 * Process-wide setup and teardown for the native media engine behind the abstract client
 * instances. loadNativeLibrary brings the native library up once. initGlobals then builds the
 * audio device module and the video codec factories from the static flags, limits and field
 * trials, and hands them to the native engine. uninitGlobals destroys every registered client
 * before closing that engine. The hardware audio flags and decoder limits are read only during
 * initGlobals, so they must be set before it; concrete subclasses implement the session methods.
 */
package org.jaltavia.webrtc.sdk;

import android.content.Context;

import org.webrtc.BuiltinAudioDecoderFactoryFactory;
import org.webrtc.BuiltinAudioEncoderFactoryFactory;
import org.webrtc.ContextUtils;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.JNILogging;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.NativeLibrary;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jaltavia.webrtc.sdk.bean.JoinConfig;

public abstract class VloudClient {
    /**
     * Set at the end of initGlobals and cleared by uninitGlobals; it stops a repeated initGlobals
     * from rebuilding the audio module and codec factories.
     */
    public static boolean initialized = false;

    /**
     * Registry of live clients: destroyClient only tears down clients found here, and
     * uninitGlobals drains it. A LinkedList is not thread-safe, so access goes through the
     * synchronized static methods.
     */
    public static List<VloudClient> clients = new LinkedList<>();
    /**
     * Filled lazily by getEglBase; it stays null when both EGL versions fail, so the next call
     * tries again.
     */
    public static EglBase eglBase = null;
    /**
     * Built once per initialization by initGlobals; only its native pointer is passed to the
     * engine.
     */
    public static AudioDeviceModule audioDeviceModule = null;

    /**
     * Single aggregator instances given to the audio module builder; the add methods register
     * callbacks on these rather than on the module itself.
     */
    public static audio.AudioErrorCallbacks audioErrorCallbacks = new audio.AudioErrorCallbacks();
    public static audio.AudioStateCallbacks audioStateCallbacks = new audio.AudioStateCallbacks();
    /**
     * Per-MIME-type caps copied into the decoder factory only on the hardware path of initGlobals,
     * so entries added afterwards do nothing until a later initialization.
     */
    public static ConcurrentHashMap<String, Integer> hardwareDecoderLimits = new ConcurrentHashMap<>();
    /**
     * Read by createAudioDeviceModule: hardware echo cancelling is off and noise suppression and
     * gain control are on unless changed before the module is built.
     */
    public static boolean useHardwareAec = false;
    public static boolean useHardwareNs = true;
    public static boolean useHardwareAgc = true;
    public static boolean useVoiceCommunicationSource = false;
    /**
     * Compared exactly against android.os.Build.MODEL in initGlobals; a match forces the
     * voice-communication audio source.
     */
    public static List<String> lowEndModels = new ArrayList<>(Arrays.asList("SM-G9500", "SM-G9810", "SM-T720"));

    /**
     * Starts null; getClientGlobals creates it on first use, so reading the field directly can
     * give null.
     */
    public static beauty.BeautyRenderer clientGlobals;

    public abstract void setDevice(VloudDevice device);

    public abstract void join(JoinConfig config, String token);

    public abstract void setUserId(String id);

    public abstract void setMaxBitrate(int bitrate);

    public abstract void publishStream(VloudStream stream);

    public abstract void subscribeStream(VloudStream stream);

    public abstract void setAudioEnabled(boolean enabled);

    public abstract void onError(int code, String description, String detail);

    public abstract void leave();

    public abstract void close();

    public abstract void updateNetworkState(boolean isConnected, int connectionType, int connectionSubtype);

    /**
     * Acts only after a completed initGlobals; repeated calls do nothing until initGlobals runs
     * again.
     */
    public static synchronized void uninitGlobals() {
        if (initialized) {
            LogUtil.i("VloudClient", "uninitGlobals, current clients count: " + clients.size());

            // destroy if there are clients in the list.
            while (!clients.isEmpty()) {
                // destroyClient removes the head on each pass, so the loop ends once the list is
                // empty; the class lock is reentrant, so this nested synchronized call does not
                // block.
                destroyClient(clients.get(0));
            }

            VloudLog.reset();

            LogUtil.i("VloudClient", "close native");
            nativeClose();

            // Cleared last so a later initGlobals builds the audio module and codec factories
            // again.
            initialized = false;
        }
    }

    /**
     * ConcurrentHashMap rejects a null mimeType with a NullPointerException, and a repeated
     * mimeType overwrites the earlier cap.
     */
    public static void setHardwareDecoderLimit(String mimeType, int value) {
        ConcurrentHashMap<String, Integer> m = hardwareDecoderLimits;
        if (m != null) m.put(mimeType, value);
    }

    public static synchronized VloudClient createClient(String sdkInfo, VloudClientObserver observer) {
        nativeCreate(sdkInfo, observer);
        throw null;
    }

    /**
     * Reads the static audio flags at call time, so changing them after initGlobals has no effect
     * on the module already built. Both error callbacks go to one aggregator and both state
     * callbacks to the other.
     */
    public static AudioDeviceModule createAudioDeviceModule() {
        return JavaAudioDeviceModule.builder(ContextUtils.getApplicationContext())
                // 1 = MIC, 7 = VOICE_COMMUNICATION
                .setAudioSource(useVoiceCommunicationSource ? 7 : 1)
                .setSamplesReadyCallback(VloudLog.getTrialRegistry())
                .setAudioRecordErrorCallback(audioErrorCallbacks)
                .setAudioTrackErrorCallback(audioErrorCallbacks)
                .setAudioTrackStateCallback(audioStateCallbacks)
                .setAudioRecordStateCallback(audioStateCallbacks)
                .setUseHardwareAcousticEchoCanceler(useHardwareAec)
                .setUseHardwareNoiseSuppressor(useHardwareNs)
                .setUseHardwareAutomaticGainControl(useHardwareAgc)
                .createAudioDeviceModule();
    }

    /**
     * Removing first makes the call idempotent: a client not in the registry, including one
     * already destroyed, is ignored. The native side is destroyed before close() runs on the Java
     * object.
     */
    public static synchronized void destroyClient(VloudClient cobj) {
        if (clients.remove(cobj)) {
            nativeDestroy(cobj);
            cobj.close();
        }
    }

    /**
     * Tries EGL 1.4 first and falls back to EGL 1.0 only if that attempt threw. The local variable
     * shadows the cached field, which is written only on success.
     */
    public static synchronized EglBase getEglBase() {
        if (eglBase == null) {
            int[] attributes = EglBase.CONFIG_PLAIN;
            EglBase eglBase = null;
            RuntimeException error = null;
            try {
                eglBase = EglBase.createEgl14(attributes);
            } catch (RuntimeException e) {
                error = e;
            }
            if (eglBase == null) {
                try {
                    eglBase = EglBase.createEgl10(attributes);
                    // Clears the earlier EGL 1.4 failure so that a working fallback is cached
                    // instead of logged.
                    error = null;
                } catch (RuntimeException e) {
                    error = e;
                }
            }
            if (error != null) {
                LogUtil.e("VloudClient", "Failed to create EglBase", error);
            } else {
                VloudClient.eglBase = eglBase;
            }
        }
        // Outside the if block this is the static field, so null comes back after a failed
        // attempt.
        return eglBase;
    }

    /**
     * The class lock makes concurrent first callers share one instance.
     */
    public static synchronized beauty.BeautyRenderer getClientGlobals() {
        if (clientGlobals == null) {
            clientGlobals = new beauty.BeautyRenderer();
        }
        return clientGlobals;
    }

    /**
     * Loads the library and applies log settings without building the engine; a null context is
     * ignored. A later initGlobals still works, and its own load step then does nothing.
     */
    public static synchronized void preloadNative(Context context) {
        if (context != null) {
            loadNativeLibrary(context);
            VloudLog.applyLogConfig();
        }
    }

    /**
     * Returns silently on a null context or a failed load. The status line is logged on every
     * call, but the engine is built only while initialized is false.
     */
    public static synchronized void initGlobals(Context context) {
        if (context == null) return;
        if (!loadNativeLibrary(context)) return;

        String fieldTrials = VloudLog.getFieldTrialString();

        LogUtil.i("VloudClient", "initGlobals(" + initialized
                + "), use hardware accelerate: " + VloudLog.isEnabled()
                + ", hw aec: " + JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported()
                + ", hw ns: " + JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported()
                + ", field trials: " + fieldTrials
                + ", version: 1.14.3012");

        if (!initialized) {
            // For a listed model this overrides any earlier setUseVoiceCommunicationSource(false),
            // because the flag is set before createAudioDeviceModule reads it.
            if (VloudClient.lowEndModels.contains(android.os.Build.MODEL)) {
                useVoiceCommunicationSource = true;
            }

            audioDeviceModule = createAudioDeviceModule();
            VideoEncoderFactory videoEncoderFactory;
            VideoDecoderFactory videoDecoderFactory;
            // On the hardware path the codec factories share the cached EGL context, which is null
            // if EGL creation failed. In WebRTC's DefaultVideoEncoderFactory the two true flags
            // enable the Intel VP8 encoder and H.264 High Profile.
            if (VloudLog.isEnabled()) {
                EglBase eglBase = getEglBase();
                EglBase.Context eglBaseContext = eglBase == null ? null : eglBase.getEglBaseContext();
                videoEncoderFactory = new DefaultVideoEncoderFactory(eglBaseContext, true, true);
                DefaultVideoDecoderFactory factory = new DefaultVideoDecoderFactory(eglBaseContext);
                videoDecoderFactory = factory;
                // Limits are applied to the decoder factory before the factory reaches the native
                // engine.
                for (Map.Entry<String, Integer> entry : hardwareDecoderLimits.entrySet()) {
                    factory.setMaxHardwareDecoderLimit(entry.getKey(), entry.getValue());
                }
            } else {
                // On the software path no EGL context is created.
                videoEncoderFactory = new SoftwareVideoEncoderFactory();
                videoDecoderFactory = new SoftwareVideoDecoderFactory();
            }

            // Field trials must reach the native side before nativeInit so that the engine is
            // built with them in effect.
            nativeInitializeFieldTrials(fieldTrials);

            // Passes raw pointers for the audio module and the built-in audio codec factories
            // along with the Java video factories; the five trailing long arguments are all 0.
            nativeInit(audioDeviceModule.getNativeAudioDeviceModulePointer(),
                    new BuiltinAudioEncoderFactoryFactory().createNativeAudioEncoderFactory(),
                    new BuiltinAudioDecoderFactoryFactory().createNativeAudioDecoderFactory(),
                    videoEncoderFactory,
                    videoDecoderFactory,
                    0,
                    0,
                    0,
                    0,
                    0
            );

            VloudLog.applyLogConfig();

            initialized = true;
        }

    }

    /**
     * Loads only once. ContextUtils gets the context first, because createAudioDeviceModule later
     * reads the application context from it, and the native Android globals are set up right after
     * loading. The return value tells initGlobals whether to go on.
     */
    public static boolean loadNativeLibrary(Context context) {
        if (!NativeLibrary.isLoaded()) {
            ContextUtils.initialize(context);
            NativeLibrary.initialize(new NativeLibrary.DefaultLoader(), "vloud_so");
            nativeInitializeAndroidGlobals();
        }
        return NativeLibrary.isLoaded();
    }

    /**
     * Adds to the shared aggregator that createAudioDeviceModule hands to the audio module.
     */
    public static void addAudioRecordStateCallback(JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback) {
        audioStateCallbacks.addRecordStateCallback(audioRecordStateCallback);
    }

    /**
     * Read only when the audio module is built, and a listed low-end model forces it to true
     * anyway.
     */
    public static void setUseVoiceCommunicationSource(boolean enabled) {
        useVoiceCommunicationSource = enabled;
    }

    public static void addAudioTrackErrorCallback(JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback) {
        audioErrorCallbacks.addTrackErrorCallback(audioTrackErrorCallback);
    }

    public static void addAudioTrackStateCallback(JavaAudioDeviceModule.AudioTrackStateCallback audioTrackStateCallback) {
        audioStateCallbacks.addTrackStateCallback(audioTrackStateCallback);
    }

    public static void setDegradationPreference(DegradationPreference degradationPreference) {
        VloudLog.addDegradationPreference(degradationPreference);
    }

    /**
     * Stored through VloudLog; initGlobals passes VloudLog's field-trial string to native before
     * nativeInit.
     */
    public static void setFieldTrials(String configStr) {
        VloudLog.addFieldTrial(configStr);
    }

    public static enum DegradationPreference {
        DISABLED,
        FRAMERATE,
        RESOLUTION,
        BALANCED
    }

    private native static void nativeClose();

    private native static NativeObserverHold nativeCreate(String sdkInfo, VloudClientObserver observer);

    private native static void nativeDestroy(VloudClient client);

    private native static void nativeInit(long nativeAudioDeviceModule, long defaultAudioEncoderFactory, long defaultAudioDecoderFactory, VideoEncoderFactory vloudVideoEncoderFactory, VideoDecoderFactory vloudVideoDecoderFactory, long nativeZegoVideoEncoderFactory, long nativeZegoVideoDecoderFactory, long nativeAudioProcessing, long appid, long appsign);

    private native static void nativeInitializeAndroidGlobals();

    private native static void nativeInitializeFieldTrials(String fieldTrials);

    public static native void nativeDeleteLoggable();

    public static native void nativeInjectLoggable(JNILogging injectedLoggable, int level);

    /**
     * Like the other hardware audio flags, takes effect only when the audio module is next built.
     */
    public static void setUseHardwareAec(boolean b) {
        useHardwareAec = b;
    }

    public static void setUseHardwareAgc(boolean b) {
        useHardwareAgc = b;
    }

    /**
     * Logging state lives in VloudLog; initGlobals and preloadNative re-apply its configuration.
     */
    public static void setLoggable(Loggable loggable, Logging.Severity severity) {
        VloudLog.injectLoggable(loggable, severity);
    }

    public static void setLogSeverity(Logging.Severity severity) {
        VloudLog.setDebugSeverity(severity);
    }

    public static void setUseHardwareNs(boolean b) {
        useHardwareNs = b;
    }

    public static void setAudioScale(float scale) {
        VloudLog.addOpusRedundancy(scale);
    }

    public static void addAudioRecordErrorCallback(JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback) {
        audioErrorCallbacks.addRecordErrorCallback(audioRecordErrorCallback);
    }


}
