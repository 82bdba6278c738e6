/*
 * Empty observer type passed to native code when a client is created.
 */
package org.jaltavia.webrtc.sdk;

public class VloudClientObserver {
}
