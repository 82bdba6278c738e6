// Stand-in for NewbieGuide 1.x: told the index of each guide page as it is shown.
package com.app.hubert.library;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}
