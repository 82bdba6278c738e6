/*
 * Shows MorningBean.MorningListBean.ListBean entries through BaseQuickAdapter. It inflates
 * item_moring_header_child_content for each row and writes the entry's title into the mText view.
 */
package app.adapter;

import cn.talnono.R;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class MorningChildAdapter extends BaseQuickAdapter<MorningBean.MorningListBean.ListBean, BaseViewHolder> {



    public MorningChildAdapter() {
        super(R.layout.item_moring_header_child_content);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, MorningBean.MorningListBean.ListBean listBean) {
        baseViewHolder.setText(R.id.mText,listBean.getTitle());
    }
}
