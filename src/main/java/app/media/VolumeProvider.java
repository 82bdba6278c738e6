/*
 * An abstract type whose nested callback is told which provider's volume changed.
 */
package app.media;

public abstract class VolumeProvider {

    public static abstract class Callback2 {
        public abstract void onVolumeChanged(VolumeProvider p);
    }

}
