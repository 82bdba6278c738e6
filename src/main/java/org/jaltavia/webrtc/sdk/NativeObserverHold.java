/*
 * Empty type that the native client-creation call returns.
 */
package org.jaltavia.webrtc.sdk;

public class NativeObserverHold {
}
