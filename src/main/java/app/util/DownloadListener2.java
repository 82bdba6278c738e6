package app.util;

import java.io.File;

import cn.talnono.ResultCallback;

/**
 * What a {@link FileDownloader} reports: the file once saved, the progress, or why it failed. The screens
 * implement it under several names; each report goes to all the names of its kind, and those a screen does not
 * implement stay empty.
 */
public interface DownloadListener2 extends ResultCallback {

    default void onSuccess(File file) {
    }

    default void onFinished(File file) {
    }

    default void onDownloadSuccess(File file) {
    }

    default void onProgress(int progress) {
    }

    default void onDownloadProgress(int progress) {
    }

    default void onError(String message) {
    }

    default void onFailure(String message) {
    }

    default void onFailed(String message) {
    }

    default void onDownloadFailed(String message) {
    }

    @Override
    default void onFile(File file) {
        onSuccess(file);
        onFinished(file);
        onDownloadSuccess(file);
    }

    @Override
    default void onIndex(int index) {
        onProgress(index);
        onDownloadProgress(index);
    }

    @Override
    default void onText(String text) {
        onError(text);
        onFailure(text);
        onFailed(text);
        onDownloadFailed(text);
    }
}
