package app.listener;

/**
 * What the CC player controllers ask of their screen: lay out video and document for full screen
 * or not (setLayoutForScreen), swap which of the two is on top (layoutVideo), and the share text.
 */
public interface CCLiveControllerListener {

    void setLayoutForScreen(boolean isFullscreen, boolean isVideoOnTop);

    void layoutVideo(boolean isVideoOnTop, boolean isFullscreen);

    /** The offline replay shares nothing. */
    default String[] getShareData() {
        return null;
    }
}
