package app.adapter;

import cn.talnono.R;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Shows one morning-list entry as a single title text. The layout comes from the superclass
 * constructor.
 */
public class MorningChildAdapter extends b7.a_2<MorningBean.MorningListBean.ListBean, BaseViewHolder> {



    public MorningChildAdapter() {
        super(R.layout.item_moring_header_child_content);
    }

    @Override
    public void E(BaseViewHolder baseViewHolder, MorningBean.MorningListBean.ListBean listBean) {
        baseViewHolder.setText(R.id.mText,listBean.getTitle());
    }
}
