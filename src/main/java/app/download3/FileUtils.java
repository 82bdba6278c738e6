/*
 * Static helpers that format byte counts for display, read the free space on the data partition,
 * and strip the extension from a file path.
 */
package app.download3;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
    public static DecimalFormat INTEGER_FORMAT = new DecimalFormat("#0");
    public static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.#");


    /**
     * Uses binary units and one decimal place unless isInteger is set. For example, 1536 becomes
     * 1536/1024 = 1.5, giving "1.5K", or "2K" in integer mode. Zero or a negative size skips the
     * byte branch, so 0 gives "0K".
     */
    public static String formatSize(long size, boolean isInteger) {
        DecimalFormat df = isInteger ? INTEGER_FORMAT : DECIMAL_FORMAT;
        if (size < 1024 && size > 0) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "M";
        } else {
            return df.format((double) size / (1024 * 1024 * 1024)) + "G";
        }
    }

    public static long getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is bytes; for example, 1000 blocks × 4096 = 4,096,000.
        return availableBlocks * blockSize;
    }

    public static String getPathWithoutExtension(File file) {
        String fileName = file.getName();
        StringBuilder sb = new StringBuilder();
        sb.append(file.getParent()).append("/");
        // Cuts at the first dot, so "/d/a.b.mp4" becomes "/d/a". A dotfile like "/d/.x" becomes
        // "/d/".
        int index = fileName.indexOf(".");
        if (index == -1) {
            sb.append(fileName);
        } else {
            sb.append(fileName.substring(0, index));
        }

        return sb.toString();
    }
}
