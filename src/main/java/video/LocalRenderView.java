package video;

import android.view.View;

/**
 * The view a screen share shows while it runs (the engine's floating view); may be null.
 */
public class LocalRenderView {
    public View view;
}
