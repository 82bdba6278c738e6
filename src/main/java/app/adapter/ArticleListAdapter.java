/*
 * Shows a news-style article list in a RecyclerView with one extra footer row for pull-up loading.
 * The adapter keeps the caller's list by reference and reports one more row than that list holds,
 * and the last position becomes the footer. The footer's text and spinner follow loadState, which
 * the caller sets before refreshing. Article rows show the title, read count, a shortened release
 * time, and either a network cover image or a rotating default picture. Tapping a row, subject to
 * ClickThrottle, starts the detail activity with the article's fields as Intent extras, and
 * formatDate shares its last result through formattedDate.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaContentHomeGoneActivity;
import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.prisavan.view.HomePageViewImageView;

import app.util.ClickThrottle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 资讯列表
 */

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by reference with whoever built the adapter, so changes to it appear only after a
     * notify call.
     */
    public List<ExaminationEncyclopediaContentHomeRyTools> items;
    /**
     * Captured from the parent in onCreateViewHolder, and openArticle relies on it to build and
     * start the Intent.
     */
    public Context context;
    // 当前加载状态，默认为0
    public int loadState = 0;
    /**
     * Holds the last successfully formatted date, and formatDate returns it unchanged when parsing
     * fails.
     */
    public String formattedDate;
    /**
     * Fallback covers are picked by position % 3, so position 4 gives index 1, the second entry.
     */
    public int[] defaultIcons = {R.mipmap.default_zx_one_icon, R.mipmap.default_zx_three_icon, R.mipmap.default_zx_two_icon};
    public int iconIndex = 0;

    public ArticleListAdapter(List<ExaminationEncyclopediaContentHomeRyTools> items) {
        this.items = items;
    }

    /**
     * The position equal to items.size() is the footer: with 10 items, positions 0 to 9 are type 0
     * and position 10 is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项分配为上拉加载
        if (position == items.size()) {
            return 1;
        }
        return 0;
    }

    /**
     * The count is never below 1, because an empty list still yields the footer row alone.
     */
    @Override
    public int getItemCount() {
        // 加1是为了处理上拉加载，将items多添一条数据
        return items.size() + 1;
    }

    /**
     * Chooses the layout by the type from getItemViewType, and any type other than 0 gets the
     * footer layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Stored on every creation so later clicks have a Context, even though the constructor
        // receives none.
        context = parent.getContext();
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout
                    .examination_encyclopedia_home_ry, parent, false);
            return new ArticleViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.examination_encyclopedia_home_ry_refresh, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // Only type 0 rows get an ArticleViewHolder, so position here is always below
            // items.size().
            String title = items.get(position).getmTitle();
            String readCount = items.get(position).getmVisitNum();
            String releaseDate = items.get(position).getmInsertDate();
            String coverUrl = items.get(position).getmHeadImg();
            // The read suffix is appended directly to the count string, with no number parsing.
            articleViewHolder.getReadText().setText(readCount + "阅读");
            articleViewHolder.getTitleText().setText(title);
            // Only a non-null date goes through formatDate, and a null one is set as-is on the
            // text view.
            if (releaseDate != null) {
                articleViewHolder.getDateText().setText(formatDate(releaseDate));
            } else {
                articleViewHolder.getDateText().setText(releaseDate);
            }
            // 判断封面图片url是否有值
            if (!TextUtils.isEmpty(coverUrl)) {
                // 背景图设置网络图片
                articleViewHolder.getBackgroundImage().setImageUrl(coverUrl, App.imageLoader);
            } else {
                // url为空则设置默认图片
                articleViewHolder.getBackgroundImage().
                        setBackgroundResource(defaultIcons[(position % 3)]);
            }
            // 资讯点击事件
            articleViewHolder.getJumpLayout().setOnClickListener(v -> {
                // position is the value captured when this row was bound, so the click uses that
                // index into items.
                openArticle(position, v);
            });
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            // 列表内容不超过3条时隐藏上拉更多
            if (items.size() <= 3) {
                // With 3 or fewer articles the footer layout is hidden, but loadState is still
                // applied to its children below.
                loadMoreViewHolder.getLoadMoreLayout().setVisibility(View.GONE);
            }
            // 不同状态,不同显示
            switch (loadState) {
                // State 1 shows the loading text together with the spinner.
                case 1:
                    loadMoreViewHolder.getLoadMoreText().setText("正加载更多...");
                    loadMoreViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                    break;
                // State 2 hides both text and spinner, and values other than 0, 1 and 2 leave the
                // footer as last bound.
                case 2:
                    loadMoreViewHolder.getLoadMoreText().setVisibility(View.GONE);
                    loadMoreViewHolder.getProgressBar().setVisibility(View.GONE);
                    break;
                // State 0, the default, shows the pull-up hint without a spinner.
                case 0:
                    loadMoreViewHolder.getLoadMoreText().setText("上拉加载更多...");
                    loadMoreViewHolder.getProgressBar().setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Caches the article row's views, looked up once per inflated layout, and the binding above
     * draws the cover into backgroundImage.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder{
        public ImageView coverImage;
        public TextView titleText;
        public TextView readText;
        public TextView dateText;
        public HomePageViewImageView backgroundImage;
        public LinearLayout jumpLayout;
        public ArticleViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.examination_encyclopedia_home_ry_top);
            titleText = itemView.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readText = itemView.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateText = itemView.findViewById(R.id.examination_encyclopedia_home_ry_date);
            backgroundImage = itemView.findViewById(R.id.examination_encyclopedia_home_ry_background);
            jumpLayout = itemView.findViewById(R.id.examination_encyclopedia_home_ry_jump);
        }

        public HomePageViewImageView getBackgroundImage() {
            return backgroundImage;
        }

        public TextView getDateText() {
            return dateText;
        }

        public LinearLayout getJumpLayout() {
            return jumpLayout;
        }

        public TextView getReadText() {
            return readText;
        }

        public TextView getTitleText() {
            return titleText;
        }
    }

    /**
     * Caches the footer's spinner, text and outer layout so onBindViewHolder can switch them per
     * loadState.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView loadMoreText;
        public LinearLayout loadMoreLayout;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_progress);
            loadMoreText = itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_more);
            loadMoreLayout = itemView.findViewById(R.id.examination_encyclopedia_home_ry_refresh_layout);
        }

        public LinearLayout getLoadMoreLayout() {
            return loadMoreLayout;
        }

        public TextView getLoadMoreText() {
            return loadMoreText;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    /**
     * 格式化时间
     */
    public final String formatDate(String old) {
        // Parses with the pattern "yyyy-MM-dd HH:mm:ss" in the default locale and reformats as
        // "MM-dd HH:mm" in Locale.US, dropping the year and seconds: month 03, day 07 at 14:05:09
        // gives "03-07 14:05". A null input, or text that fails to parse, returns formattedDate as
        // the previous call left it, which is null before any success.
        if (old != null){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(old);
                formattedDate = (new SimpleDateFormat("MM-dd HH:mm", Locale.US)).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    /**
     * 跳转到资讯详情内容页
     */
    private void openArticle(int position, View v) {
        // Returns without doing anything unless ClickThrottle reports that the 2000 interval has
        // passed, so rapid repeat taps open the detail page only once.
        if (!ClickThrottle.isIntervalElapsed(2000)) {
            return;
        }
        Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeGoneActivity.class);
        intent.putExtra("mInfoTitle", items.get(position).getmTitle()); //标题
        intent.putExtra("mVisitNum", items.get(position).getmVisitNum());//阅读量
        // The date extra is passed through formatDate, so the detail page gets the short form, or
        // the last cached value if parsing fails.
        intent.putExtra("mInsertDate", formatDate(items.get(position).getmInsertDate()));//发布时间
        intent.putExtra("mHeadImg", items.get(position).getmHeadImg());//图片
        intent.putExtra("mArticleContent", items.get(position).getmArticleContent());//内容

        intent.putExtra("mTypeLevelUrlName", items.get(position).getmUrlName());
        intent.putExtra("mArticleId", items.get(position).getmArticleId());

        // This list always sends the string "1" for this extra.
        intent.putExtra("mHide", "1");
        intent.putExtra("username", items.get(position).getUsername());
        context.startActivity(intent);
    }
}
