/*
 * Empty base type for stream callbacks, which DelegatingObserver extends.
 */
package org.jaltavia.webrtc.sdk;

public class VloudStreamObserver {
}
