/*
 * Small static UI helpers: trimming a region name to its province part, styling a TabLayout tab's
 * custom view, and building a SpannableString with a centered inline icon. They keep no state and
 * change only the text or views passed in.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.google.android.material.tabs.TabLayout;

import app.ui.CenteredImageSpan;

public class UiHelper {

    /**
     * Cuts the text at the first "省" or "市". When "区" comes first, only the first two characters
     * are kept, except when the text so far starts with "内蒙古", which gives "内蒙古". For example,
     * "北京朝阳区" gives "北京", "广东省广州市" gives "广东", and "内蒙古自治区" gives "内蒙古". A null value throws.
     */
    public static String truncateToProvince(String value) {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < value.length(); index++) {
            if (value.charAt(index) == '省' || value.charAt(index) == '市') {
                break;
            }
            if (value.charAt(index) == '区') {
                if (buffer.toString().startsWith("内蒙古")) {
                    return "内蒙古";
                } else {
                    // 北京+朝阳区、上海+浦东新区
                    buffer.delete(2, buffer.toString().length());
                }
                break;
            }
            buffer.append(value.charAt(index));
        }
        return buffer.toString();
    }

    /**
     * Does nothing for tabs without a custom view; textColor must be a string Color.parseColor
     * accepts, such as #RRGGBB, or it throws IllegalArgumentException.
     */
    public static void setTabTextBackground(TabLayout.Tab tab, int backgroundResId, String textColor) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView textView = customView.findViewById(R.id.tab_item_text);
            textView.setBackgroundResource(backgroundResId);
            textView.setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * Unlike setTabTextBackground, this needs a custom view containing both ids. A backgroundResId
     * of 0 clears the image background, and fake bold changes only the paint, not the typeface.
     */
    public static void setTabBold(TabLayout.Tab tab, int backgroundResId, boolean isSelected) {
        TextView textView = tab.getCustomView().findViewById(R.id.tab_item_text);
        ImageView imageView = tab.getCustomView().findViewById(R.id.examination_encyclopedia_home_fragment_item);
        if (backgroundResId != 0) {
            imageView.setBackgroundResource(backgroundResId);
        } else {
            imageView.setBackground(null);
        }
        textView.getPaint().setFakeBoldText(isSelected);
    }

    public static SpannableString buildIconSpan(Context context, String text, int iconResId, int start, int end) {
        SpannableString str = new SpannableString(text);
        // Bounds use the drawable's minimum size; the icon span covers characters start to end, so
        // text must be long enough to contain that range.
        Drawable drawable = context.getDrawable(iconResId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        str.setSpan(new CenteredImageSpan(drawable), start, end, 1);
        return str;
    }

}
