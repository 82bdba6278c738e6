/*
 * Decrypts and unpacks one archive into a target folder on a background thread, tracking progress
 * in the state field and reporting the outcome through UnzipListener. start3 spawns the worker,
 * which calls SupZipTool. On success it deletes the archive and calls onSuccess; on a nonzero
 * result it records the error state and calls onError with the tool's message.
 */
package app.download4;

import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.util.SupZipTool;

import java.io.File;

/**
 * 压缩包解压
 */
public class UnzipTask
{

    public static int STATE_IDLE = 10;          // 初始状态
    public static int STATE_UNZIPPING = 11;     // 解压中
    public static int STATE_FINISHED = 12;      // 解压完成
    public static int STATE_ERROR = 13;         // 解压出错

    public UnzipListener listener; // 回调
    public File zipFile;           // 需要解压的压缩包
    public String targetDir;       // 解压的文件存放目录

    /**
     * Only the worker thread writes this field; it stays STATE_IDLE until that thread runs, so it
     * may still read idle right after start3 returns.
     */
    public int state = STATE_IDLE;
    public Thread thread;

    public UnzipTask(UnzipListener listener, File zipFile, String targetDir)
    {
        this.listener = listener;
        this.zipFile = zipFile;
        this.targetDir = targetDir;
    }

    /**
     * 执行解压缩
     *
     */
    public void start3() {
        // A call made while the worker is still alive is ignored; once the worker has finished, a
        // new call runs the whole unzip again.
        if (this.thread != null && this.thread.isAlive()) {
            return;
        }

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                state = STATE_UNZIPPING;
                ELog.i("UnZiper",""+zipFile.getAbsolutePath());
                ELog.i("UnZiper",""+targetDir);

                //1.解密并解压文件
                int result = SupZipTool.decompressZipDecAndSplitFile(zipFile.getAbsolutePath(), targetDir);
                // Zero means success; any other code is passed to onError together with its text
                // from getResultMessage.
                if (result != 0) {
                    state = STATE_ERROR;
                    if (listener != null) { 
                        listener.onError(result, SupZipTool.getResultMessage(result));
                    }

                } else {
                    //2.删除压缩包
                    zipFile.delete();

                    state = STATE_FINISHED;
                    // Both callbacks run on the worker thread, so listeners that touch the UI have
                    // to switch threads themselves.
                    if(listener != null)
                        listener.onSuccess();
                }

                
            }
        });
        this.thread.start();
    }




    public static interface UnzipListener
    {
        public void onSuccess();

        public void onError(int result, String resultMessage);
    }
}
