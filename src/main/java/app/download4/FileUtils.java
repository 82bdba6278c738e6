/*
 * Static helpers for downloads: deleting a file by path, turning a byte count into a readable
 * size, taking a frame from a video, checking that external storage is writable, and building the
 * download folder path.
 */
package app.download4;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件管理Util类
 */
public class FileUtils {

    /**
     * 删除Uri对应的文件
     * 若该Uri为文件且存在
     *
     * @param uri 文件的Uri
     * @return true：删除成功，false：删除失败
     */
    public static boolean deleteFile(String uri) {
        File file = new File(uri);
        // A directory or a missing path returns false without any attempt to delete.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }


    /**
     * 根据文件大小生成相应字符串
     *
     * @param size 文件大小
     * @return 文件大小字符串
     */
    public static String formatFileSize(double size) {
        // Zero and negative sizes return the fixed text "0KB", which has no space before the unit,
        // unlike the other results.
        if (size <= 0) {
            return "0KB";
        }
        String[] mDefaultSuffixNames = {"B", "KB", "MB", "GB", "TB"};
        // The exponent is the base-1024 logarithm truncated to an int, and it picks the suffix
        // index; 1536 gives about 1.06, so index 1, and 1536/1024 formats as "1.5 KB". Sizes below
        // 1 truncate to index 0 and stay in bytes.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + mDefaultSuffixNames[digitGroups];
    }


    /**
     * 根据视频URL获取视频的第一帧图片
     *
     * @param videoPath 视频URL
     * @return 第一帧图片
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Any RuntimeException from an unreadable source or a failed extraction becomes a null
            // return; the finally block releases the retriever in every case.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                // Ignore failures while cleaning up.
            }
        }


    }

    /**
     * 外部存储是否可用(存在且具有读写权限)
     *
     * @return true : 可用
     */
    public static Boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted read-write state counts; read-only and every other state return
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // 只读状态不可用
            return false;
        }
        return false;
    }

    /**
     * @MethodName:getDownloadDirectory
     * @Description:取得下载目录
     */
    public static String getDownloadDirectory(Context mContext) {
        // Appends a fixed subpath ending in a slash to the app-specific external files directory,
        // so callers can add file names directly.
        return mContext.getExternalFilesDir("") + "/bkkt/download/";
    }
}
