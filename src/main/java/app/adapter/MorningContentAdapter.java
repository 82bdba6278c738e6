/*
 * Binds morning-content items in a BaseQuickAdapter. Each row shows its HTML content, and its
 * title too when the adapter was built with a count above 1.
 */
package app.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;

import app.util.HtmlImageGetter;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class MorningContentAdapter extends BaseQuickAdapter<MorningBean.MorningListBean.ListBean, BaseViewHolder> {

    public int mDegree;

    public MorningContentAdapter(int itemcount) {
        super(R.layout.item_moring_child_content);
        // The count passed to the constructor is fixed for the adapter's lifetime.
        mDegree =itemcount;
    }

    @Override
    public void convert(BaseViewHolder helper, MorningBean.MorningListBean.ListBean item) {
        TextView text = helper.getView(R.id.mText);
        text.setText(item.getTitle());
        // A count of 1 or less hides each row's title.
        if (mDegree > 1) {
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        TextView view =helper.getView(R.id.mContent);
        // Renders the HTML content. HtmlImageGetter is given the target TextView so it can supply
        // the inline images.
        view.setText(Html.fromHtml(item.getContent(), new HtmlImageGetter(helper.itemView.getContext(), view), null));
    }
}
