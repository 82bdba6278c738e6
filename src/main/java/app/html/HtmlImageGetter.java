/*
 * Renders an HTML string into a TextView and supplies its images, either from a file cache on
 * external storage or by downloading them in the background. render escapes stray "<" characters,
 * keeps the escaped text in htmlSource and parses it. Parsing calls getDrawable once per image,
 * and a missing file yields a placeholder and starts an ImageLoadTask. When a download succeeds,
 * onPostExecute parses htmlSource again, and getDrawable then finds the file. The static
 * imageCache marks each URL as loading, error or complete, so a second task for the same URL waits
 * for the first one's download.
 */
package app.html;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import app.util.DensityUtil2;

public class HtmlImageGetter implements Html.ImageGetter {

    public Context context;
    public TextView textView;
    public String html;
    public String htmlSource;
    public boolean centered;
    public static final Map<String, String> imageCache = new HashMap<>();
    public ImageTagHandler tagHandler;
    public StringBuilder tagBuilder;
    public boolean largeText;
    /**
     * The five-argument constructor leaves this at 0, and render and onPostExecute turn 0 into a
     * 16sp size unless largeText is set.
     */
    public float textSize;

    /**
     * All fields are assigned before render runs, because render reads every one of them, textSize
     * included.
     */
    public HtmlImageGetter(Context context, TextView textView, String html, boolean centered, boolean largeText, float textSize ) {
        this.textSize = textSize;
        this.context = context;
        this.textView = textView;
        this.html = html;
        this.centered = centered;
        this.largeText = largeText;
        render();
    }

    public HtmlImageGetter(Context context, TextView textView, String html, boolean centered, boolean largeText ) {
        this.context = context;
        this.textView = textView;
        this.html = html;
        this.centered = centered;
        this.largeText = largeText;
        render();
    }

    /**
     * 判断富文本编辑器中是否为文本标签
     */
    public final boolean isPlainTag(String tag) {
        // Only the name before the first space is tested, so "font color=red" becomes "font". A
        // tag that starts with a space is kept whole.
        if  (tag.contains(" ") && tag.indexOf(" ") != 0) {
            tag = tag.substring(0, tag.indexOf(" "));
        }
        if (tag.isEmpty()) {
            return false;
        }
        String strTag = tag.substring(0, 1);
        // Closing tags, and names containing one of the listed words, count as recognised. Any
        // other name must be letters only, so "b" passes while "1" or "a1" fails.
        if (!strTag.equals("/") && !tag.contains("size") && !tag.contains("width")
                && !tag.contains("color") && !tag.contains("style") && !tag.contains("align")
                && !tag.contains("img") && !tag.contains("src") && !tag.contains("font")
                && !tag.contains("href") && !tag.contains("name") && !tag.contains("o:p")) {
            Pattern pattern = Pattern.compile("[a-zA-Z]+");
            Matcher matcher = pattern.matcher(tag);
            if (matcher.matches()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(String source) {
        // 本地缓存路径
        String encrypt = Md5Util.md5(source);
        String fileSystemPath = context.getExternalFilesDir("").toString();// 图书件外部缓存路径，随程序包删除而删除
        String[] split = source.split("\\.");
        // The extension is the text after the last dot of the whole source, so a URL ending in
        // "a.png" gives "png".
        String fileType = split[split.length-1];
        // ImageClickSpan.onClick rebuilds this same path, so both formulas must stay in step for a
        // tap to find the cached file.
        String picPath = fileSystemPath + "/." + context.getPackageName() + "/" + encrypt + "." + fileType;

        // 查询该文件是否存在本地
        File localFile = new File(picPath);
        if (localFile.exists()) {
            return loadScaledDrawable(picPath);
        }

        // 若文件不存在则从网络读取
        Resources localResources = context.getResources();
        Drawable localDrawable = localResources.getDrawable(R.mipmap.accountants);
        PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(localDrawable);
        // The task receives the file path first and the URL second, matching params[0] and
        // params[1] in doInBackground.
        new ImageLoadTask(placeholderDrawable).execute(picPath, source);
        // This placeholder stays in the text until onPostExecute parses the HTML again.
        return placeholderDrawable;
    }

    // 将不属于可识别标签的 "<" 转义为 " &#60 "
    public final String escapeTags(String src) {
        // Each "<" is copied, then the text up to the next ">" is checked. A "<" with no later
        // ">", or one whose tag fails isPlainTag, becomes " &#60 ". For example, "a<b>c<1" gives
        // "a<b>c &#60 1".
        if (!src.contains("<")) return src;
        // The builder is reused and cleared first, so earlier output never leaks into this result.
        if (tagBuilder == null) {
            tagBuilder = new StringBuilder();
        } else {
            tagBuilder.setLength(0);
        }
        String tag;
        while (src.contains("<")) {
            tagBuilder.append(src.substring(0, src.indexOf("<")  + 1));
            src = src.substring(src.indexOf("<") + 1);
            if (src.contains(">")) {
                tag = src.substring(0, src.indexOf(">"));
                if (!isPlainTag(tag)) {
                    // Removes the "<" that was just appended.
                    tagBuilder.deleteCharAt(tagBuilder.toString().length() - 1);
                    tagBuilder.append(" &#60 ");
                }
            } else {
                tagBuilder.deleteCharAt(tagBuilder.toString().length() - 1);
                tagBuilder.append(" &#60 ");
            }
        }
        tagBuilder.append(src);
        return tagBuilder.toString();
    }

    /**
     * Downloads one image to its cache file off the main thread, then triggers a re-render on
     * success.
     */
    public class ImageLoadTask extends AsyncTask<String, Integer, Drawable> {

        public PlaceholderDrawable placeholder;

        public ImageLoadTask(PlaceholderDrawable placeholderDrawable) {
            this.placeholder = placeholderDrawable;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable doInBackground(String... params) {

            String picPath = params[0];
            String url = params[1];

            // Another task has already claimed this URL.
            if (imageCache.containsKey(url)) {
                // 若图片正在被加载则等待直到加载完成
                while (TextUtils.equals(imageCache.get(url), "loading")) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {}
                }
                // 判断加载完成图片是否有效，无效则返回占位的普通drawable,有效则读取文件
                if (TextUtils.equals(imageCache.get(url), "error")) {
                    return placeholder;
                } else {
                    // This branch is reached on "complete", and also when the entry was evicted
                    // during the wait. Both cases read the file.
                    return loadScaledDrawable(picPath);
                }
            }

            // 设置缓存列表
            imageCache.put(url, "loading");
            // Evicts the first "complete" entry found, and the break ends iteration right after
            // the removal. Each new download adds one entry and removes at most one.
            for (String key : imageCache.keySet()) {
                if (TextUtils.equals(imageCache.get(key), "complete")) {
                    imageCache.remove(key);
                    break;
                }
            }

            // 网络连接
            InputStream is = null;
            try {
                HttpGet getRequest = new HttpGet(url);
                HttpResponse getResponse = new DefaultHttpClient().execute(getRequest);
                // Buffers the full response body in memory before the stream is read.
                BufferedHttpEntity getResponseEntity = new BufferedHttpEntity(getResponse.getEntity());
                is = getResponseEntity.getContent();
            } catch (Exception e) {}

            // 若网络连接失败
            if (is == null) {
                // Marking "error" lets waiting tasks stop polling and return their own
                // placeholder.
                imageCache.put(url, "error");
                return placeholder;
            }

            // 本地创建文件并写入数据
            try {
                File localFile = new File(picPath);
                String localFilePath = localFile.getParent();
                File parent = new File(localFilePath);
                // Creates the hidden package directory the first time it is needed.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                localFile.createNewFile();

                // 本地创建文件并写入数据
                FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                // Without this delete, a partly written file would pass getDrawable's exists check
                // and be treated as cached.
                new File(picPath).delete();
                imageCache.put(url, "error");
                return placeholder;
            }

            // 写入成功,标记为成功
            imageCache.put(url, "complete");
            return loadScaledDrawable(picPath);
        }

        /**
         * 修改文本
         */
        @Override
        public void onPostExecute(Drawable result) {
            super.onPostExecute(result);

            // On failure the placeholder simply stays.
            if (result instanceof PlaceholderDrawable) {
                return;
            }

            textView.setText("");
            Spanned htmlSpan;
            // Parsing htmlSource again calls getDrawable for each image, and this file is now
            // found on disk.
            htmlSpan = Html.fromHtml(HtmlImageGetter.this.htmlSource, HtmlImageGetter.this, getTagHandler());
            SpannableString spannable = new SpannableString(htmlSpan);
            // Same rule as render: largeText gives 18, and a textSize of 0 gives 16.
            float textSize = largeText ? 18f : HtmlImageGetter.this.textSize == 0 ? 16f : HtmlImageGetter.this.textSize;
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil2.spToPx(context, textSize)), 0, htmlSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        }
    }

    /**
     * Wraps a resource drawable and draws it at that drawable's intrinsic size, so the image span
     * reserves that much room until the real image arrives.
     */
    public class PlaceholderDrawable extends BitmapDrawable {

        @SuppressWarnings("deprecation")
        public PlaceholderDrawable(Drawable localDrawable) {
            setDrawable(localDrawable);
        }

        public Drawable drawable;

        @SuppressWarnings("deprecation")
        public final void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            // The wrapper and the wrapped drawable get identical bounds, because the span measures
            // the wrapper while draw forwards to the wrapped one.
            int i = drawable.getIntrinsicWidth();
            int j = i;
            int k = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, j, k);
            this.setBounds(0, 0, j, k);
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }

    /**
     * 按比例缩放获取相应的drawable对象
     */
    public Drawable loadScaledDrawable(String picPath) {
        // The first decode reads only the image size. Width and height are then multiplied by
        // MainActivity.screenDensity.
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inPreferredConfig =  Bitmap.Config.ARGB_4444;
        bfOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath,bfOptions);
        int imgHeight = bfOptions.outHeight;
        int imgWidth = (int) (bfOptions.outWidth * MainActivity.screenDensity);
        imgHeight = (int) (imgHeight * MainActivity.screenDensity);
        bfOptions.inSampleSize = 2;
        bfOptions.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(picPath,bfOptions);

        Drawable drawable = Drawable.createFromPath(picPath);
        if (drawable != null) {
            // The context must be an Activity, or this cast throws.
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            // Images within 30 px of the screen width, or wider, shrink to 90% of it and keep
            // their aspect ratio. On a 1080 px screen, 1600x1200 becomes 972x729.
            if(imgWidth >= width-30){
                imgHeight = imgHeight * width * 9 / (imgWidth * 10);
                imgWidth = width * 9 / 10;
            }
            drawable.setBounds(0, 0, imgWidth, imgHeight);
        }

        // The result is null when createFromPath cannot decode the file.
        return drawable;
    }

    public ImageTagHandler getTagHandler() {
        return tagHandler;
    }

    /**
     * A new tag handler is made on each call. Empty or null html leaves the TextView untouched.
     */
    public void render() {
        tagHandler = new ImageTagHandler(context);
        if (!TextUtils.isEmpty(html)) {
            html = escapeTags(html);
            // Stored already escaped, so the re-render in onPostExecute skips escaping.
            htmlSource = html;
            Spanned htmlSpan;
            htmlSpan = Html.fromHtml(html, HtmlImageGetter.this, getTagHandler());
            SpannableString spannable = new SpannableString(htmlSpan);
            float l = largeText ? 18f : textSize == 0 ? 16f : textSize;
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil2.spToPx(context, l)), 0, htmlSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
            // Lets the view pass taps to clickable spans such as ImageClickSpan.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
