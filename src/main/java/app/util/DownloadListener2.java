package app.util;

import java.io.File;

import cn.talnono.ResultCallback;

/**
 * What a {@link FileDownloader} reports: the file once saved, the progress, or why it failed; what a screen does
 * not implement stays empty.
 */
public interface DownloadListener2 extends ResultCallback {

    default void onSuccess(File file) {
    }

    default void onProgress(int progress) {
    }

    default void onError(String message) {
    }

    @Override
    default void onFile(File file) {
        onSuccess(file);
    }

    @Override
    default void onIndex(int index) {
        onProgress(index);
    }

    @Override
    default void onText(String text) {
        onError(text);
    }
}
