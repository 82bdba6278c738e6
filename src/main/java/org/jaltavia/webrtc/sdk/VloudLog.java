/*
 * Keeps process-wide logging and field-trial settings in static fields and pushes them into
 * WebRTC's Logging class and the native client. Callers first set fields or call injectLoggable,
 * setDebugSeverity and the add helpers. Then applyLogConfig installs debug output, a rotating file
 * sink when logDirectory is set, and any injected Loggable on both the Java and native sides.
 * getFieldTrialString puts two fixed trials ahead of the added ones. reset disposes the file sink,
 * removes the injected logger from both sides and clears the trial list, but leaves severities and
 * the directory as they were.
 */
package org.jaltavia.webrtc.sdk;

import org.webrtc.CallSessionFileRotatingLogSink;
import org.webrtc.JNILogging;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.Logging.Severity;

import java.util.LinkedList;
import java.util.List;

import org.jaltavia.webrtc.sdk.VloudClient.DegradationPreference;

import trials.FieldTrialRegistry;

public class VloudLog {
    public static boolean enabled = true;
    /**
     * Each entry is appended verbatim by getFieldTrialString, so it must carry its own trailing
     * slash, as addOpusRedundancy and addDegradationPreference do.
     */
    public static List<String> fieldTrials = new LinkedList<>();

    public static Severity debugSeverity = Severity.LS_ERROR;
    public static String logDirectory = null;
    public static int maxLogFileSize = 0;
    public static Severity fileSeverity = Severity.LS_ERROR;
    public static CallSessionFileRotatingLogSink fileLogSink = null;
    public static Loggable injectedLoggable = null;
    public static Severity injectedSeverity = Severity.LS_ERROR;
    public static final FieldTrialRegistry trialRegistry = new FieldTrialRegistry();

    public static String getFieldTrialString() {
        StringBuilder builder = new StringBuilder();

        builder.append("WebRTC-MediaTekH264/");
        builder.append("Enabled/");

        builder.append("WebRTC-SpsPpsIdrIsH264Keyframe/");
        builder.append("Enabled/");

        // Added trials follow the two fixed ones in insertion order, and duplicates are appended
        // again as they are.
        for(String str : fieldTrials) {
            builder.append(str);
        }

        return builder.toString();
    }

    public static void applyLogConfig() {
        // Debug output is switched on only when no Loggable has been injected; otherwise the
        // injected one takes its place further down.
        if(injectedLoggable == null) {
            Logging.enableLogToDebugOutput(debugSeverity);
        }

        if(logDirectory != null){
            Logging.enableLogTimeStamps();
            Logging.enableLogThreads();
            // The earlier sink is disposed before it is replaced, so calling applyLogConfig again
            // does not leave a second sink open.
            if(fileLogSink != null) {
                fileLogSink.dispose();
            }
            fileLogSink = new CallSessionFileRotatingLogSink(logDirectory, maxLogFileSize, fileSeverity);
        }

        if(injectedLoggable != null) {
            Logging.injectLoggable(injectedLoggable, injectedSeverity);
            // The native side gets the severity as the enum's ordinal, so it depends on the
            // declaration order of Severity.
            VloudClient.nativeInjectLoggable(new JNILogging(injectedLoggable), injectedSeverity.ordinal());
        }
    }


    /**
     * Only stores the values; nothing takes effect until the next applyLogConfig.
     */
    public static void injectLoggable(Loggable loggable, Severity severity) {
        injectedLoggable = loggable;
        injectedSeverity = severity;
    }

    public static void reset() {
        if(fileLogSink != null) {
            fileLogSink.dispose();
            fileLogSink = null;
        }

        // The native loggable is deleted only when one was injected on the Java side.
        if(injectedLoggable != null) {
            injectedLoggable = null;
            Logging.deleteInjectedLoggable();
            VloudClient.nativeDeleteLoggable();
        }

        fieldTrials.clear();
        enabled = true;
    }

    public static void addFieldTrial(String fieldTrial) {
        fieldTrials.add(fieldTrial);
    }

    public static void addOpusRedundancy(float redundancy) {
        // For example, 0.5f gives "Vloud-OpusEncodeRedundancy/0.5/".
        fieldTrials.add("Vloud-OpusEncodeRedundancy/" + redundancy + "/");
    }
    public static void addDegradationPreference(DegradationPreference type) {
        // Uses the constant's name(), so renaming a DegradationPreference constant changes the
        // trial text.
        fieldTrials.add("Vloud-DegradationPreference/" + type.name() + "/");
    }

    public static FieldTrialRegistry getTrialRegistry() {
        return VloudLog.trialRegistry;
    }

    public static boolean isEnabled() {
        return VloudLog.enabled;
    }

    public static void setDebugSeverity(Severity severity) {
        debugSeverity = severity;
    }
}
