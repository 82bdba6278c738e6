/*
 * Binds each morning group as a title above a nested RecyclerView of its child items, using
 * BaseQuickAdapter. The title is cut to its first four characters. A tap on a child is reported to
 * the listener set through setListener, with the group position, child position, both views and a
 * vertical offset.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import cn.talnono.R;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class MorningHeaderAdapter extends BaseQuickAdapter<MorningBean.MorningListBean, BaseViewHolder> {
    public OnMorningChildClickListener listener;
    /**
     * Holds only the label of the group bound most recently, because every convert overwrites it.
     */
    public String label;

    public MorningHeaderAdapter() {
        super(R.layout.item_moring_header_child);
    }

    @Override
    public void convert(final BaseViewHolder helper, final MorningBean.MorningListBean item) {
        RecyclerView mRecyclerView = helper.getView(R.id.mRecyclerView);
        // A label of six characters such as "ABCDEF" becomes "ABCD", while shorter labels are kept
        // whole. A null label throws here.
        if (item.getLabel().length() > 4) {
            label = item.getLabel().substring(0, 4);
        } else {
            label = item.getLabel();
        }
        helper.setText(R.id.mTitle, label);
        // A fresh child adapter is created and attached on every bind, so a recycled row's nested
        // list always shows this group's items.
        BaseQuickAdapter<MorningBean.MorningListBean.ListBean, BaseViewHolder> mAdapter = new MorningChildAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setList(item.getList());
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener is optional, and taps are ignored until setListener is called.
                if (listener != null) {
                    // The offset adds the group row's top in its parent to the tapped child's top
                    // in its own parent. For example, 300 + 40 gives 340.
                    listener.onChildClick(helper.getAdapterPosition(), position,
                            helper.itemView,
                            view, helper.itemView.getTop() + view.getTop());
                }
            }
        });
    }

    public void setListener(OnMorningChildClickListener listener) {
        this.listener = listener;
    }

    public interface OnMorningChildClickListener {
        void onChildClick(int groupPosition, int childPosition, View groupView, View childView, int scrollY);
    }
}
