package app.ui;

import android.content.Context;
import android.widget.TextView;

import app.html.HtmlImageGetter;

/** Another name the screens use for {@link HtmlImageGetter}: shows HTML with its images in a TextView. */
public class HtmlTextLoader extends HtmlImageGetter {

    public HtmlTextLoader(Context context, TextView textView, String html, boolean centered, boolean largeText) {
        super(context, textView, html, centered, largeText);
    }
}
