/*
 * Binds morning-reading items to numbered rows whose number badge and header background cycle
 * through three colours. Each item's content is rendered from HTML with an image getter. Every
 * convert call derives the number and both colour indexes from the holder's position minus the
 * header count, so a row's look depends only on its position.
 */
package app.adapter;

import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 晨读彩色列表Adapter
 */
public class MorningColorAdapter extends BaseQuickAdapter<MorningBean.MorningListBean.ListBean, BaseViewHolder> {
    public int[] colorIcons = new int[]{
            R.mipmap.y_orange,
            R.mipmap.y_blue,
            R.mipmap.y_red,
    };
    public int[] colorBackgrounds = new int[]{
            R.drawable.mor_ractangle_yellow,
            R.drawable.mor_ractangle_blue,
            R.drawable.mor_ractangle_red,
    };

    /**
     * The counters are set from the holder position at the start of each convert call, so numbers
     * and colors follow position, not bind order.
     */
    public int number = 1;
    public int colorIndex = 0;
    public int backgroundIndex = 0;

    public MorningColorAdapter() {
        super(R.layout.item_moring_child_color_content);
    }

    @Override
    public void convert(BaseViewHolder holder, MorningBean.MorningListBean.ListBean item) {
        TextView textView = holder.getView(R.id.mNum);
        LinearLayout mColorHeader = holder.getView(R.id.mColorHeaderBg);
        // Header rows count toward the layout position, so they are subtracted. The first data row
        // gets position 0 and number 1.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        number = position + 1;
        // For example, the fifth data row has position 4 and number 5, and 4 % 3 = 1 picks the
        // blue icon and blue background.
        colorIndex = position % colorIcons.length;
        backgroundIndex = position % colorBackgrounds.length;
        textView.setText(number + "");
        textView.setBackgroundResource(nextColorIcon());
        mColorHeader.setBackgroundResource(nextBackground());
        TextView mText = holder.getView(R.id.mText);
        mText.setText(item.getTitle());
        TextView mContent = holder.getView(R.id.mContent);
        // Html.fromHtml parses the content with app.util.HtmlImageGetter supplying images for img
        // tags and no custom tag handler.
        mContent.setText(Html.fromHtml(item.getContent(), new app.util.HtmlImageGetter(holder.itemView.getContext(), mContent), null));
        number = number + 1;
        colorIndex = colorIndex + 1;
        backgroundIndex = backgroundIndex + 1;
    }

    /**
     * Resets an index that has reached the array length back to 0 before the lookup. Values
     * already below the length pass through unchanged.
     */
    public final int nextColorIcon() {
        if (colorIndex == colorIcons.length)
            colorIndex = 0;
        return colorIcons[colorIndex];
    }

    /**
     * Works like nextColorIcon, but on the background array and its own index.
     */
    public final int nextBackground() {
        if (backgroundIndex == colorBackgrounds.length)
            backgroundIndex = 0;
        return colorBackgrounds[backgroundIndex];
    }

}
