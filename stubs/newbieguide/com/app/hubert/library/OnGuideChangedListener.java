// Stand-in for NewbieGuide 1.x: told when the guide overlay is added and removed.
package com.app.hubert.library;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
