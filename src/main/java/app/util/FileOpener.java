package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文件类型跳转帮助类
 */
public class FileOpener {

    /**
     * Keys are lowercase extensions with their leading dot. The map is filled in place by
     * getMimeTypeMap rather than at class load.
     */
    public final static HashMap<String, String> MIME_TYPES = new HashMap<>();

    public static HashMap<String, String> getMimeTypeMap() {
        // The size check means the entries are put only once; later calls return the same filled
        // map.
        if (MIME_TYPES.size() == 0) {
            MIME_TYPES.put(".3gp", "video/3gpp");
            MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
            MIME_TYPES.put(".asf", "video/x-ms-asf");
            MIME_TYPES.put(".avi", "video/x-msvideo");
            MIME_TYPES.put(".bin", "application/octet-stream");
            MIME_TYPES.put(".bmp", "image/bmp");
            MIME_TYPES.put(".c", "text/plain");
            MIME_TYPES.put(".chm", "application/x-chm");
            MIME_TYPES.put(".class", "application/octet-stream");
            MIME_TYPES.put(".conf", "text/plain");
            MIME_TYPES.put(".cpp", "text/plain");
            MIME_TYPES.put(".doc", "application/msword");
            MIME_TYPES.put(".docx", "application/msword");
            MIME_TYPES.put(".exe", "application/octet-stream");
            MIME_TYPES.put(".gif", "image/gif");
            MIME_TYPES.put(".gtar", "application/x-gtar");
            MIME_TYPES.put(".gz", "application/x-gzip");
            MIME_TYPES.put(".h", "text/plain");
            MIME_TYPES.put(".htm", "text/html");
            MIME_TYPES.put(".html", "text/html");
            MIME_TYPES.put(".jar", "application/java-archive");
            MIME_TYPES.put(".java", "text/plain");
            MIME_TYPES.put(".jpeg", "image/jpeg");
            MIME_TYPES.put(".jpg", "image/jpeg");
            MIME_TYPES.put(".js", "application/x-javascript");
            MIME_TYPES.put(".log", "text/plain");
            MIME_TYPES.put(".m3u", "audio/x-mpegurl");
            MIME_TYPES.put(".m4a", "audio/mp4a-latm");
            MIME_TYPES.put(".m4b", "audio/mp4a-latm");
            MIME_TYPES.put(".m4p", "audio/mp4a-latm");
            MIME_TYPES.put(".m4u", "video/vnd.mpegurl");
            MIME_TYPES.put(".m4v", "video/x-m4v");
            MIME_TYPES.put(".mov", "video/quicktime");
            MIME_TYPES.put(".mp2", "audio/x-mpeg");
            MIME_TYPES.put(".mp3", "audio/x-mpeg");
            MIME_TYPES.put(".mp4", "video/mp4");
            MIME_TYPES.put(".mpc", "application/vnd.mpohun.certificate");
            MIME_TYPES.put(".mpe", "video/mpeg");
            MIME_TYPES.put(".mpeg", "video/mpeg");
            MIME_TYPES.put(".mpg", "video/mpeg");
            MIME_TYPES.put(".mpg4", "video/mp4");
            MIME_TYPES.put(".mpga", "audio/mpeg");
            MIME_TYPES.put(".msg", "application/vnd.ms-outlook");
            MIME_TYPES.put(".ogg", "audio/ogg");
            MIME_TYPES.put(".pdf", "application/pdf");
            MIME_TYPES.put(".png", "image/png");
            MIME_TYPES.put(".pps", "application/vnd.ms-powerpoint");
            MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
            MIME_TYPES.put(".pptx", "application/vnd.ms-powerpoint");
            MIME_TYPES.put(".prop", "text/plain");
            MIME_TYPES.put(".rar", "application/x-rar-compressed");
            MIME_TYPES.put(".rc", "text/plain");
            MIME_TYPES.put(".rmvb", "audio/x-pn-realaudio");
            MIME_TYPES.put(".rtf", "application/rtf");
            MIME_TYPES.put(".sh", "text/plain");
            MIME_TYPES.put(".tar", "application/x-tar");
            MIME_TYPES.put(".tgz", "application/x-compressed");
            MIME_TYPES.put(".txt", "text/plain");
            MIME_TYPES.put(".wav", "audio/x-wav");
            MIME_TYPES.put(".wma", "audio/x-ms-wma");
            MIME_TYPES.put(".wmv", "audio/x-ms-wmv");
            MIME_TYPES.put(".wps", "application/vnd.ms-works");
            MIME_TYPES.put(".xml", "text/plain");
            MIME_TYPES.put(".xls", "application/vnd.ms-excel");
            MIME_TYPES.put(".xlsx", "application/vnd.ms-excel");
            MIME_TYPES.put(".z", "application/x-compress");
            MIME_TYPES.put(".zip", "application/zip");
            MIME_TYPES.put("", "*/*");
        }
        return MIME_TYPES;
    }

    public static String getMimeType(File file) {
        String mime = "*/*";
        String filename = file.getName();
        // lastIndexOf makes only the final extension count: "data.tar.gz" yields ".gz", which maps
        // to application/x-gzip.
        int dot = filename.lastIndexOf(".");

        if (dot > 0) {
            String fileExtension = filename.substring(dot, filename.length())
                    .toLowerCase(Locale.getDefault());
            HashMap<String, String> mimeTypes = getMimeTypeMap();

            if (!TextUtils.isEmpty(fileExtension)
                    && mimeTypes.keySet().contains(fileExtension)) {
                mime = mimeTypes.get(fileExtension);
            }
        }
        return mime;
    }

    /**
     * 内置多种文档类型的打开
     *
     * @param context 上下文
     * @param file    文件
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The read grant lets the receiving app open the content URI, which it could not reach
        // through a plain file path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this authority, or if no provider with this authority is declared.
        Uri uri = FileProvider.getUriForFile(context, "cn.talnono.fileProvider", file);
        // NEW_TASK is required when context is not an Activity. Without it, startActivity from an
        // application context fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, FileOpener.getMimeType(file));
        // If no installed app handles the type, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }
}
