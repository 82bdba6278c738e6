/*
 * Empty class with no fields or methods.
 */
package org.jaltavia.webrtc.sdk;

public class VloudMusicObserver {
}
