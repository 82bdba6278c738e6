/*
 * Converts an Android bitmap into an I420 buffer, and center-crops an I420 buffer to a requested
 * aspect ratio before scaling it to that size. The buffer made by bitmapToI420 is the input that
 * cropToAspect expects.
 */
package devicemetrics;

import android.graphics.Bitmap;

import com.baijiayun.JavaI420Buffer;
import com.baijiayun.VideoFrame;
import com.baijiayun.YuvHelper;

import java.nio.ByteBuffer;

public class BitmapConverter {
    public static JavaI420Buffer bitmapToI420(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(byteBuffer);

        byte [] srcData = byteBuffer.array();
        byte [] destDataY = new byte[width * height];
        // Each chroma plane is half size in both directions, rounded up, so a 5x3 bitmap gives 3x2
        // = 6 bytes per plane.
        byte [] destDataU = new byte[((width + 1) / 2) * ((height + 1) / 2)];
        byte [] destDataV = new byte[((width + 1) / 2) * ((height + 1) / 2)];

        YuvHelper.ABGRToI420(srcData, width*4, width, height,
                destDataY, width, destDataU, (width + 1)/2,
                destDataV, (width + 1) / 2);

        JavaI420Buffer b = JavaI420Buffer.allocate(width, height);
        b.getDataY().put(destDataY);
        b.getDataU().put(destDataU);
        b.getDataV().put(destDataV);
        return b;

    }

    public static VideoFrame.Buffer cropToAspect(JavaI420Buffer i420Buffer, int width, int height) {

        // Example: a 640x480 buffer with a 320x180 target. Crop width is min(640, 480*320/180=853)
        // = 640 and crop height is min(480, 640*180/320=360) = 360. That makes yPadding 60, and
        // the middle band is scaled to 320x180.
        int targetCropWidth = Math.min(i420Buffer.getWidth(), (i420Buffer.getHeight() * width / height));
        int targetCropHeight = Math.min(i420Buffer.getHeight(), (i420Buffer.getWidth() * height / width));

        int xPadding = (i420Buffer.getWidth() - targetCropWidth) / 2;
        int yPadding = (i420Buffer.getHeight() - targetCropHeight) / 2;

        return i420Buffer.cropAndScale(xPadding, yPadding, targetCropWidth, targetCropHeight, width, height);
    }

}
