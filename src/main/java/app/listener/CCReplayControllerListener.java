package app.listener;

/**
 * The replay controllers' (online and offline) listener: the layout calls of the live controller,
 * plus the screen lock, the play state the network leaves and the download button. The offline
 * controller calls only the lock and the layout.
 */
public interface CCReplayControllerListener extends CCLiveControllerListener {

    default void onLockChanged(boolean locked) {
    }

    default void onPlayingChanged(boolean playing) {
    }

    default void onDownloadClicked(boolean playing) {
    }

    default void onRequestPermissions() {
    }
}
