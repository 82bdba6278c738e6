// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer, not served): told why a document failed
// to load.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
