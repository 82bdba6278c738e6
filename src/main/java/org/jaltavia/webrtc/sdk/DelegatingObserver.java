/*
 * Holds a replaceable stream observer behind a lock, so one fixed holder can be registered
 * natively while its target changes.
 */
package org.jaltavia.webrtc.sdk;

public class DelegatingObserver extends VloudStreamObserver {
    public VloudStreamObserver observer;
    public final Object lock = new Object();

    public void setObserver(VloudStreamObserver observer) {
        synchronized (lock) {
            this.observer = observer;
        }
    }

}
