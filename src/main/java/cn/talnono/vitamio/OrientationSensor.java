package cn.talnono.vitamio;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * The device's orientation for the players: turns the sensor's angle into the four screen orientations and tells
 * its listener when the orientation changes, so a player can follow the phone into or out of fullscreen.
 */
public class OrientationSensor {

    public enum Orientation {
        PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE
    }

    public interface OrientationListener {
        void onOrientationChanged(int angle, Orientation orientation);
    }

    private final OrientationEventListener sensor;
    private OrientationListener listener;
    private Orientation current;

    public OrientationSensor(Context context) {
        sensor = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int angle) {
                Orientation orientation = toOrientation(angle);
                if (orientation == null || orientation == current) {
                    return;
                }
                current = orientation;
                if (listener != null) {
                    listener.onOrientationChanged(angle, orientation);
                }
            }
        };
    }

    /** The orientation of a sensor angle, or null when the phone lies flat or sits between two. */
    static Orientation toOrientation(int angle) {
        if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return null;
        }
        if (angle >= 330 || angle <= 30) {
            return Orientation.PORTRAIT;
        } else if (angle >= 60 && angle <= 120) {
            return Orientation.REVERSE_LANDSCAPE;
        } else if (angle >= 150 && angle <= 210) {
            return Orientation.REVERSE_PORTRAIT;
        } else if (angle >= 240 && angle <= 300) {
            return Orientation.LANDSCAPE;
        }
        return null;
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void start() {
        current = null;
        if (sensor.canDetectOrientation()) {
            sensor.enable();
        }
    }

    public void stop() {
        sensor.disable();
    }
}
