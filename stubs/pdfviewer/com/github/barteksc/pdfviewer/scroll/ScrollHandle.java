// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer, not served): the scroll handle type that
// a Configurator accepts (the callers pass none).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
