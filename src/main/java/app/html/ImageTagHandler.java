/*
 * Makes inline images tappable. After an img tag, the image span on the output's last character
 * also gets an ImageClickSpan, which opens ImageViewActivity when that image's cached file exists.
 * The intent carries no extras, so the path reaches the activity only through the static
 * lastImagePath.
 */
package app.html;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.prisavan.model.ImageViewActivity;

import java.io.File;

import org.xml.sax.XMLReader;

public class ImageTagHandler implements Html.TagHandler {

    public Context context;

    public ImageTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

        // Runs for both opening and closing calls. It expects an ImageSpan to already cover the
        // final character and takes the first one found.
        if (tag.toLowerCase().equals("img")) {
            int len = output.length();
            ImageSpan[] images = output.getSpans(len-1, len, ImageSpan.class);
            String imgURL = images[0].getSource();
            output.setSpan(new ImageClickSpan(context, imgURL), len-1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    public static String lastImagePath;

    public class ImageClickSpan extends ClickableSpan {

        public Context context;
        public String source;

        public ImageClickSpan(Context context, String source) {
            this.context = context;
            this.source = source;
        }

        @Override
        public void onClick(View widget) {

            String encrypt = Md5Util.md5(source);
            String fileSystemPath = context.getExternalFilesDir("").toString();// 图书件外部缓存路径，随程序包删除而删除
            String[] split = source.split("\\.");
            String fileType = split[split.length-1];
            // Built the same way as in HtmlImageGetter.getDrawable, so it names the file that the
            // download wrote.
            String picPath = fileSystemPath + "/." + context.getPackageName() + "/" + encrypt + "." + fileType;

            File localFile = new File(picPath);
            // Tapping an image that is not cached yet does nothing.
            if (localFile.exists()) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                lastImagePath = picPath;
                context.startActivity(intent);
            }

        }
    }

}
