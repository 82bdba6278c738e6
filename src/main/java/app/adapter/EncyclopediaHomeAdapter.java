/*
 * Feeds a RecyclerView with article rows for the exam encyclopedia home list, plus one trailing
 * footer row that reports load-more progress. getItemCount adds one slot past the list, and
 * getItemViewType marks that last slot as type 1. onCreateViewHolder therefore inflates a footer
 * for that slot and an article row for every other position. Tapping a row opens
 * ExaminationEncyclopediaContentHomeActivity with the article's fields as extras. The host drives
 * the footer through setLoadState, and each footer bind writes the static showMoreFlag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.ExaminationEncyclopediaHomeRyTools;

import java.util.List;

import app.ui.CenteredImageSpan;
import app.util.ClickThrottle;

/** 考试百科首页adapter */
public class EncyclopediaHomeAdapter extends RecyclerView.Adapter{
    /**
     * Static, so every instance shares it. Each footer bind sets it to 0 when the list has fewer
     * than 7 items and to 1 otherwise.
     */
    public static int showMoreFlag;
    /**
     * Read only when the footer binds. Change it through setLoadState so that the footer is
     * redrawn.
     */
    public int loadState =0;// 0.上拉加载更多 1.正在加载更多 2.不显示加载提示
    public List<ExaminationEncyclopediaHomeRyTools> items;
    public Context context;
    public int[]icons={ R.mipmap.default_zx_one_icon,R.mipmap.default_zx_three_icon,R.mipmap.default_zx_two_icon };;
    public int topTwoCount=0;
    /**
     * Keeps the caller's list reference, not a copy, so later changes to that list appear here
     * after a notify.
     */
    public EncyclopediaHomeAdapter(List<ExaminationEncyclopediaHomeRyTools> data){
        this.items =data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured from the parent here and reused by onBindViewHolder and the click listener.
        // Binding therefore relies on a holder having been created first, which RecyclerView
        // always does.
        context=parent.getContext();
        // Type 0 is every article row. Any other type, in practice the 1 returned for the last
        // slot, gets the footer layout.
        if(viewType == 0){
            View v = LayoutInflater.from(context).inflate(R.layout.new_examination_home_item, parent,false);
            return new ItemViewHolder(v);
        }else{
            View v = LayoutInflater.from(context).inflate(R.layout.examination_encyclopedia_home_ry_refresh, parent,false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String title =items.get(position).getmTitle();
            String hot =items.get(position).getmHot();
            String visitNum =items.get(position).getmVisitNum();
            String insertDate =items.get(position).getmInsertDate();
            String headImg =items.get(position).getmHeadImg();

            // The read count is the raw visitNum string followed by the reading label, e.g. "120"
            // becomes "120阅读".
            ItemViewHolder.getReadText(itemViewHolder).setText(visitNum+"阅读");
            // Only hot articles at positions 0, 1 and 2 get the pinned badge. A hot article at
            // position 3 or later, and any non-hot one, shows its plain title.
            if("1".equals(hot)){
                if(position<=2){
                    // Two tab characters are prepended so the image span, which covers only index
                    // 0 to 1, replaces the first tab and none of the title text.
                    String str1="\t\t";
                    String str2=title;
                    SpannableString spannableString = new SpannableString(str1+str2);
                        Drawable drawable = context.getDrawable(R.mipmap.topping_bg_icon);
                        // 设置图片尺寸
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        // 创建ImageSpan对象
                        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                        // 添加图片到文本
                        spannableString.setSpan(imageSpan, 0, 1,  1);
                    ItemViewHolder.getTitleText(itemViewHolder).setText(spannableString);
                }else{
                    ItemViewHolder.getTitleText(itemViewHolder).setText(title);
                }
            }else{
                ItemViewHolder.getTitleText(itemViewHolder).setText(title);
            }

            if (TextUtils.isEmpty(headImg)){
                int iconPos = position % icons.length;
            }


            // The listener captures the bind-time position and looks the item up again on click,
            // so it reads whatever element sits at that index when tapped.
            ItemViewHolder.getJumpLayout(itemViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap is dropped whenever ClickThrottle.isIntervalElapsed(2000) returns
                    // false.
                    if (!ClickThrottle.isIntervalElapsed(2000)) return;
                    Intent intent=new Intent(context , ExaminationEncyclopediaContentHomeActivity.class);
                    intent.putExtra("mHomeTitle",items.get(position).getmTypeLevel3Name());
                    intent.putExtra("mInfoTitle",items.get(position).getmTitle());
                    intent.putExtra("mVisitNum",items.get(position).getmVisitNum());
                    intent.putExtra("mInsertDate",items.get(position).getmInsertDate());
                    intent.putExtra("mHeadImg",items.get(position).getmHeadImg());
                    intent.putExtra("mArticleContent",items.get(position).getmArticleContent());
                    intent.putExtra("mid",items.get(position).getmTypeLevel3Id());
                    intent.putExtra("mTypeLevelUrlName",items.get(position).getmTypeLevelUrlName());
                    intent.putExtra("mArticleId",items.get(position).getmArticleId());
                    // The two column ids come from static fields on
                    // ExaminationEncyclopediaHomeEntity, not from the row, so every row sends the
                    // same values.
                    intent.putExtra("mColumnId1",ExaminationEncyclopediaHomeEntity.mColumnId1);
                    intent.putExtra("mColumnId2",ExaminationEncyclopediaHomeEntity.mColumnId2);
                    intent.putExtra("username",items.get(position).getUsername());
                    context.startActivity(intent);

                }
            });

        }else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Below 7 items the whole load area is hidden. From 7 up it is shown, and the
            // loadState branches below choose its label and spinner.
            if(items.size()<7){
                showMoreFlag=0;
                FooterViewHolder.getLoadLayout(footerViewHolder).setVisibility(View.GONE);
            }else{
                showMoreFlag=1;
                FooterViewHolder.getLoadLayout(footerViewHolder).setVisibility(View.VISIBLE);
            }
            // State 2 hides both the label and the spinner. State 1 sets the loading label and
            // shows the spinner. State 0 sets the pull-up label and hides the spinner. Any other
            // value leaves the recycled footer as it was.
            if(loadState == 2){
                //底部刷新文本隐藏
                FooterViewHolder.getMoreText(footerViewHolder).setVisibility(View.GONE);
                //刷新环形球也隐藏
                FooterViewHolder.getProgressBar(footerViewHolder).setVisibility(View.GONE);

            }else if(loadState == 1){
                FooterViewHolder.getMoreText(footerViewHolder).setText("正加载更多...");
                //设置环形球为显示
                FooterViewHolder.getProgressBar(footerViewHolder).setVisibility(View.VISIBLE);

            }else if(loadState == 0){
                FooterViewHolder.getMoreText(footerViewHolder).setText("上拉加载更多...");
                //设置环形球为隐藏
                FooterViewHolder.getProgressBar(footerViewHolder).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one article row's title, read-count and tap-target views, looked up once per inflated
     * view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView readText;
        public LinearLayout jumpLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText =itemView.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readText =itemView.findViewById(R.id.examination_encyclopedia_home_ry_read);
            jumpLayout =itemView.findViewById(R.id.examination_encyclopedia_home_ry_jump);

        }
        public static LinearLayout getJumpLayout(ItemViewHolder itemViewHolder) {
            return itemViewHolder.jumpLayout;
        }

        public static TextView getReadText(ItemViewHolder itemViewHolder) {
            return itemViewHolder.readText;
        }

        public static TextView getTitleText(ItemViewHolder itemViewHolder) {
            return itemViewHolder.titleText;
        }
    }
    /**
     * Holds the footer's spinner, its label and the outer load area whose visibility follows the
     * item count.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView moreText;
        public LinearLayout loadLayout;
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar =itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_progress);
            moreText =itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_more);
            loadLayout =itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_layout);

        }
        public static LinearLayout getLoadLayout(FooterViewHolder footerViewHolder) {
            return footerViewHolder.loadLayout;
        }

        public static TextView getMoreText(FooterViewHolder footerViewHolder) {
            return footerViewHolder.moreText;
        }

        public static ProgressBar getProgressBar(FooterViewHolder footerViewHolder) {
            return footerViewHolder.progressBar;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot equal to items.size() is one past the last article, which makes it the footer.
        // With 5 items, positions 0 to 4 are articles and 5 is the footer.
        if (position == items.size()){
            return 1;
        }
        else{
            return 0;
        }
    }

    /**
     * Redraws the whole list rather than only the footer, so the new state reaches the footer on
     * its next bind.
     */
    public void setLoadState(int loadState){
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Swaps the list without notifying. The caller must call a notify method afterwards, or
     * RecyclerView keeps the old count.
     */
    public void setItems(List<ExaminationEncyclopediaHomeRyTools> list) {
        items =list;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, so an empty list still binds a footer, whose load area the
        // under-7 rule then hides.
        return items.size()+1;
    }
}
