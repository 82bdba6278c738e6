/*
 * Binds each morning-brief section as a numbered title above a nested RecyclerView of its entries,
 * using BaseQuickAdapter with the item_moring_child layout. convert picks the inner adapter by the
 * section label and shows or hides the inner list from the item's isflg flag. Tapping the title
 * toggles both the inner list and that flag, so the state survives rebinding.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.bean.MorningBean;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class MorningAdapter extends BaseQuickAdapter<MorningBean.MorningListBean, BaseViewHolder> {
    public int  showedMain ;
    public MorningAdapter() {
        super(R.layout.item_moring_child);
        showedMain = 0;
    }
    @Override
    public void convert(final BaseViewHolder helper, final MorningBean.MorningListBean item) {
        // The numeral in the title comes from the holder's adapter position, e.g. position 2 gives
        // "二、" followed by the label.
        final int position = helper.getAdapterPosition();
        final RecyclerView recyclerView = helper.getView(R.id.msRecyclerView);
        final ImageView shrinkIcon = helper.getView(R.id.mShrink);
        final LinearLayout titleLayout = helper.getView(R.id.linear);
        helper.setText(R.id.mTitle, String.format("%s、%s", toChineseNumber(position), item.getLabel()));


        // The 资讯快报 section gets MorningColorAdapter and every other label gets
        // MorningChildAdapter. A new inner adapter is built on every bind.
        if (item.getLabel().equals("资讯快报") || item.getLabel()=="资讯快报"){

            MorningColorAdapter morningColorAdapter = new MorningColorAdapter();
            recyclerView.setAdapter(morningColorAdapter);
            morningColorAdapter.setList(item.getList());
        }else {
            MorningChildAdapter morningChildAdapter = new MorningChildAdapter();
            recyclerView.setAdapter(morningChildAdapter);
            morningChildAdapter.setList(item.getList());
        }

        // isflg true means collapsed: the inner list is gone and the icon is jiao_you. False shows
        // the list with jiao_xia.
        recyclerView.setVisibility(item.isflg ? View.GONE : View.VISIBLE);
        shrinkIcon.setImageResource(item.isflg ? R.mipmap.jiao_you : R.mipmap.jiao_xia);

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is toggled on the view itself; bind restores it and the arrow
                // from item.isflg.
                recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                if (item.isflg) {
                    item.isflg = false;
                    shrinkIcon.setImageResource(R.mipmap.jiao_xia);
                } else {
                    item.isflg = true;
                    shrinkIcon.setImageResource(R.mipmap.jiao_you);
                }

            }
        });
    }

    /**
     * Only 1 to 10 have numerals. Any other number, including 0 and negatives, returns "New".
     */
    public String toChineseNumber(int number) {
        switch (number) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            case 10:
                return "十";
            default:
                return "New";
        }
    }
}
