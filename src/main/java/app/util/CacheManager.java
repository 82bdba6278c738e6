/*
 * Clears and measures the app's cache areas: the internal cache directory, the external cache
 * directory when storage is mounted, and a pdf folder under the external files directory.
 * clearAppCache deletes all three through deleteRecursively. getCacheSize adds up the same three
 * with getFolderSize and turns the byte total into text with formatSize. deleteDirectory and
 * deleteFile do the same kind of deletion from path strings.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    public static void clearAppCache(Context context) {
        File cacheDir = context.getCacheDir();
        // deleteRecursively removes the cache directory itself as well as its contents, and it
        // stops at the first entry it cannot delete; the result is ignored here.
        deleteRecursively(cacheDir);

        //pdf文件存放路径，清除此路径下的文件夹
        File externalFilesDir = new File(context.getExternalFilesDir("") + "/bkkt/pdf/");
        // The pdf folder is built by joining strings onto the external files directory, and it is
        // deleted only when it exists.
        if (externalFilesDir.exists()) {
            deleteRecursively(externalFilesDir);
        }

        // sd卡上的cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The external cache is touched only when the storage state is exactly MEDIA_MOUNTED.
            File externalCacheDir = context.getExternalCacheDir();
            deleteRecursively(externalCacheDir);
        }
    }

    /**
     * 递归删除
     *
     * @param fileOrDirectory
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete removes only empty
        // directories. The first failing child returns false and leaves the rest in place. A null
        // argument never reaches delete.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursively(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        // A null argument returns false here.
        return fileOrDirectory != null && fileOrDirectory.delete();
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Files go through deleteFile and subdirectories recurse. The first failure breaks the
        // loop, so the directory and any entries not yet visited remain.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only an existing regular file is deleted. A directory or a missing path returns false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 获取文件夹大小
     *
     * @param f
     * @return
     */

    public static long getFolderSize(File f) throws Exception {
        // Adds up the lengths of regular files at every depth; directory entries count as zero.
        // For example, a folder with files of 100 and 300 bytes and a subfolder holding 50 bytes
        // gives 450. An exception during the walk is printed and the partial sum is returned.
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    public static String formatSize(double size) {
        // Each step divides by 1024 and stops at the first unit whose value is at least 1,
        // rounding half up to two places. 1536 bytes gives kilo 1.5, mega about 0.0015, so the
        // result is "1.50K". 5242880 gives mega 5, so "5.00M". Anything under 1 KB still shows in
        // K, for example 512 gives "0.50K".
        double kiloByte = size / 1024;

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString keeps the short decimal form instead of
            // the double's full binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    /**
     * 获取缓存文件及 PDF 文件的大小
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static String getCacheSize(Context context) throws Exception {

        // Sums the same three locations that clearAppCache deletes, so the figure shown matches
        // what clearing removes.
        long fileSize = 0;

        File filesDir = context.getCacheDir();
        fileSize += getFolderSize(filesDir);
        File externalFilesDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalFilesDir = context.getExternalCacheDir();
            fileSize += getFolderSize(externalFilesDir);
        }

        externalFilesDir = new File(context.getExternalFilesDir("") + "/bkkt/pdf/");
        if (externalFilesDir.exists()) {
            fileSize += getFolderSize(externalFilesDir);
        }

        return formatSize(fileSize);
    }

    public static boolean isFileExists(String fileName) {
        File file = new File(fileName);
        // True only for a path that exists and is a regular file.
        return file.isFile() && file.exists();
    }
}
