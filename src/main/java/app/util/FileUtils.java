package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    public static String getFileExtension(String path){
        // Matches by substring in a fixed order, not by the final suffix: ".pptx" returns "ppt",
        // ".xlsx" "xls", ".docx" "doc", ".jpeg" "jpeg" only when no ".jpg" occurs; "a.pdf.zip"
        // gives "pdf". No match returns "".
        return path.contains(".pdf")?"pdf":path.contains(".png")?"png":path.contains(".jpg")?"jpg":path.contains(".jpeg")?"jpeg":
                path.contains(".bmp")?"bmp":path.contains(".gif")?"gif":path.contains(".mp4")?"mp4":path.contains(".3gp")?"3gp":
                        path.contains(".mp3")?"mp3":path.contains(".ppt")?"ppt":path.contains(".pptx")?"pptx":path.contains(".xls")?"xls":
                                path.contains(".xlsx")?"xlsx":path.contains(".doc")?"doc":path.contains(".docx")?"docx":
                                        path.contains(".txt")?"txt":path.contains(".rtf")?"rtf":path.contains(".zip")?"zip":
                                                path.contains(".rar")?"rar":"";
    }
    /**
     * Always writes to the same temp.png in the app's files directory, overwriting the previous
     * temp image; returns the file even if writing failed.
     */
    public static File saveTempBitmap(Bitmap bitmap, Context context) {
        // Create a ByteArrayOutputStream to store the bitmap data
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Compress the bitmap to PNG format with quality 50
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);

        // Create a new file instance to store the temporary bitmap
        File tempFile =new File(context.getExternalFilesDir("").getPath()+"/"+"temp"+".png");
        // Convert the byte array to an InputStream
        InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        FileOutputStream fileOutputStream = null;
        try {
            // createNewFile returns false for an existing file; the stream below then truncates
            // it, so old content is replaced.
            tempFile.createNewFile();
            // Create file output stream for writing to the temporary file
            fileOutputStream = new FileOutputStream(tempFile);
            // Allocate a buffer for reading data
            byte[] buffer = new byte[100 * 1024];

            // Loop to read data from input stream and write to file output stream
            int bytesRead;
            // Copies the in-memory PNG bytes in 100 KB chunks; an exception is only logged and the
            // file may be partial or empty.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            // Close the file output stream
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (Exception ignored) { }
            }
        }
        // Return the temporary file
        return tempFile;
    }
    /**
     * Like saveTempBitmap, but the suffix keeps names apart, e.g. suffix "_1" gives temp_1.png, so
     * several temp images can coexist.
     */
    public static File saveTempBitmapWithSuffix(Bitmap bitmap, Context context,String suffix) {
        // Create a ByteArrayOutputStream to store the bitmap data
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Compress the bitmap to PNG format with quality 50
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);

        // Create a new file instance to store the temporary bitmap
        File tempFile =new File(context.getExternalFilesDir("").getPath()+"/temp"+suffix+".png");

        // Convert the byte array to an InputStream
        InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

        FileOutputStream fileOutputStream = null;
        try {
            tempFile.createNewFile();
            // Create file output stream for writing to the temporary file
            fileOutputStream = new FileOutputStream(tempFile);
            // Allocate a buffer for reading data
            byte[] buffer = new byte[100 * 1024];

            // Loop to read data from input stream and write to file output stream
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            // Close the file output stream
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (Exception ignored) { }
            }
        }
        // Return the temporary file
        return tempFile;
    }

    /**
     * Returns "" for null or empty paths instead of calling contains on null.
     */
    public static String getFileExtensionSafe(String path) {
        if(!TextUtils.isEmpty(path)){
            return getFileExtension(path);
        }
        else {
            return "";
        }
    }
}
