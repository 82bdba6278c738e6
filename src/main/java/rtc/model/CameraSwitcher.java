/*
 * Single-method contract for switching between front and back cameras, implemented by
 * CameraController.
 */
package rtc.model;

public interface CameraSwitcher {
    int switchCamera(boolean frontCamera);
}
