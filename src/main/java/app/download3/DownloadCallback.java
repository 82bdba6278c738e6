package app.download3;

import com.prisavan.download.DownloadInfo;

import java.io.File;

import org.xutils.common.Callback;

/**
 * The manager does not use this class. It hands DownloadCallbackImpl instances to x.http().get
 * instead.
 */
public abstract class DownloadCallback {
    public DownloadInfo info;

    public final DownloadInfo getInfo() {
        return info;
    }

    /**
     * 成功的抽象方法
     *
     * @param result 下载完成的文件
     */
    public abstract void onSuccess(File result);

    /**
     * 等待下载的抽象方法
     */
    public abstract void onWaiting();

    /**
     * 下载的抽象方法
     * 注意真正开始更新下载的回调
     */
    public abstract void onStarted();

    /**
     * 下载中的抽象方法
     *
     * @param total   总大小
     * @param current 已下载大小
     */
    public abstract void onLoading(long total, long current);

    /**
     * 下载失败的抽象方法
     *
     * @param ex           错误
     * @param isOnCallback 是否在回调中出错
     */
    public abstract void onError(Throwable ex, boolean isOnCallback);

    /**
     * 下载取消的抽象方法
     *
     * @param cex 取消异常
     */
    public abstract void onCancelled(Callback.CancelledException cex);
}
