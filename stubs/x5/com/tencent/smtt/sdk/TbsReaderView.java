// Stand-in for Tencent X5's TbsReaderView (com.tencent.smtt, not served): the document reader of the X5
// engine, which is not rebuilt. Without the X5 core no file type can be opened, so preOpen answers false
// (as the reader does before its core is installed) and the caller shows nothing.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    private final ReaderCallback callback;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether the reader core can open files with this extension; no core is present here. */
    public boolean preOpen(String fileExtension, boolean checkOnly) {
        return false;
    }

    /** Opens nothing: preOpen never allows a type, and there is no core to render with. */
    public void openFile(Bundle params) {
    }

    public void onStop() {
    }
}
