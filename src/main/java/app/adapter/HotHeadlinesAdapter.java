/*
 * Binds a RecyclerView of headline cards, where each HotHeadLinesData item fills one card with a
 * styled header and up to four article rows. onCreateViewHolder inflates the card and records the
 * parent's Context in the shared context field. onBindViewHolder and openArticle both read that
 * field later, so they only work once at least one holder has been created. onBindViewHolder
 * chooses the header style and the "look more" category from the item's state, then shows or hides
 * each of the four rows from the item's article list. A row click calls openArticle, which looks
 * the article up again in hotHeadlines by card index and row index and starts the article screen
 * with its fields as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.ExaminationEncyclopediaContentHomeActivity;
import com.prisavan.activities.ExaminationInformationActivity;
import com.prisavan.bean.HotHeadLinesData;

import java.util.List;

public class HotHeadlinesAdapter extends RecyclerView.Adapter<HotHeadlinesAdapter.HotHeadlinesViewHolder> {

    /**
     * Overwritten on every onCreateViewHolder and null until the first one runs. The click
     * handlers and openArticle use it to read resources and start activities.
     */
    public Context context;
    /**
     * setHeadlines stores the caller's list reference. A null list gives zero items, and each
     * element supplies one card.
     */
    public List<HotHeadLinesData> hotHeadlines;

    @Override
    public HotHeadlinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the item view itself. The parent
        // is passed only so the layout's root parameters are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_test_information, parent, false);
        return new HotHeadlinesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotHeadlinesViewHolder holder, final int position) {
        // A null element skips all binding, so a recycled holder keeps whatever the previous item
        // drew into it.
        final HotHeadLinesData hotHeadLinesData = hotHeadlines.get(position);
        if (hotHeadLinesData != null) {
            // State 0 shows the three images and badgeFour, hides the four text labels and uses
            // the hot-headlines background and colours. Any other state does the opposite. Both
            // branches set every one of these views, so a recycled holder never keeps the other
            // style.
            if (hotHeadLinesData.getState() == 0) {
                HotHeadlinesViewHolder.getImageOne(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getImageTwo(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getImageThree(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getBadgeFour(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTextOne(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getTextTwo(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getTextThree(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getTextFour(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getRowTop(holder).setBackgroundResource(R.mipmap.hot_headlines_bg);
                HotHeadlinesViewHolder.getLookMoreView(holder).setTextColor(context.getResources().getColor(R.color.gf64e30));
                HotHeadlinesViewHolder.getLookMoreView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.hot_headlines_next), null);
                // The listener is replaced on each bind, so the category flag always matches the
                // branch just taken. In this branch "look more" sends categorystat "1".
                HotHeadlinesViewHolder.getLookMoreView(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent(context, ExaminationInformationActivity.class);
                        intent.putExtra("categorystat", "1");
                        // The category id is read from App.loadSelectedCategory() when the click
                        // happens, not at bind time, so it follows any category change made after
                        // the card was drawn.
                        intent.putExtra("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        context.startActivity(intent);
                    }
                });
            } else {
                HotHeadlinesViewHolder.getImageOne(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getImageTwo(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getImageThree(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getBadgeFour(holder).setVisibility(View.GONE);
                HotHeadlinesViewHolder.getTextOne(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTextTwo(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTextThree(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTextFour(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getRowTop(holder).setBackgroundResource(R.mipmap.prepare_for_bg);
                HotHeadlinesViewHolder.getLookMoreView(holder).setTextColor(context.getResources().getColor(R.color.g106bc8));
                HotHeadlinesViewHolder.getLookMoreView(holder).setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.prepare_for_next), null);
                // Same target screen as the state-0 branch, but it sends categorystat "2".
                HotHeadlinesViewHolder.getLookMoreView(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        Intent intent = new Intent(context, ExaminationInformationActivity.class);
                        intent.putExtra("categorystat", "2");
                        intent.putExtra("categoryId", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        context.startActivity(intent);
                    }
                });
            }
            // Row one appears only when the list exists, has an element at index 0, and that
            // element has both a title and an insert date. Otherwise the row is made INVISIBLE
            // rather than GONE, so the card keeps its height. An invisible row receives no clicks,
            // so its old listener can stay attached.
            if (hotHeadLinesData.getList() != null &&
                    hotHeadLinesData.getList().size() >= 1 &&
                    hotHeadLinesData.getList().get(0) != null &&
                    hotHeadLinesData.getList().get(0).getTitle() != null &&
                    hotHeadLinesData.getList().get(0).getInsertdate() != null) {
                HotHeadlinesViewHolder.getContentOne(holder).setText(hotHeadLinesData.getList().get(0).getTitle());
                HotHeadlinesViewHolder.getRowOne(holder).setVisibility(View.VISIBLE);
                // The insert date must be at least ten characters long or substring throws. For
                // text shaped "yyyy-MM-dd ...", characters 5 to 9 give the "MM-dd" part.
                HotHeadlinesViewHolder.getTimeOne(holder).setText(hotHeadLinesData.getList().get(0).getInsertdate().substring(5, 10));
                HotHeadlinesViewHolder.getRowOne(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // position is the card index captured at bind time. openArticle uses it to
                        // index hotHeadlines again when the click happens.
                        openArticle(position, 0);
                    }
                });
            } else {
                HotHeadlinesViewHolder.getRowOne(holder).setVisibility(View.INVISIBLE);
            }
            // Same rule as row one, applied to index 1, so the list needs at least two elements.
            if (hotHeadLinesData.getList() != null &&
                    hotHeadLinesData.getList().size() >= 2 &&
                    hotHeadLinesData.getList().get(1) != null &&
                    hotHeadLinesData.getList().get(1).getTitle() != null &&
                    hotHeadLinesData.getList().get(1).getInsertdate() != null) {
                HotHeadlinesViewHolder.getContentTwo(holder).setText(hotHeadLinesData.getList().get(1).getTitle());
                HotHeadlinesViewHolder.getRowTwo(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTimeTwo(holder).setText(hotHeadLinesData.getList().get(1).getInsertdate().substring(5, 10));
                HotHeadlinesViewHolder.getRowTwo(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        openArticle(position, 1);
                    }
                });
            } else {
                HotHeadlinesViewHolder.getRowTwo(holder).setVisibility(View.INVISIBLE);
            }
            // Same rule applied to index 2. A list of two articles leaves this row and row four
            // invisible.
            if (hotHeadLinesData.getList() != null &&
                    hotHeadLinesData.getList().size() >= 3 &&
                    hotHeadLinesData.getList().get(2) != null &&
                    hotHeadLinesData.getList().get(2).getTitle() != null &&
                    hotHeadLinesData.getList().get(2).getInsertdate() != null) {
                HotHeadlinesViewHolder.getContentThree(holder).setText(hotHeadLinesData.getList().get(2).getTitle());
                HotHeadlinesViewHolder.getRowThree(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTimeThree(holder).setText(hotHeadLinesData.getList().get(2).getInsertdate().substring(5, 10));
                HotHeadlinesViewHolder.getRowThree(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        openArticle(position, 2);
                    }
                });
            } else {
                HotHeadlinesViewHolder.getRowThree(holder).setVisibility(View.INVISIBLE);
            }
            // Same rule applied to index 3. Any articles past the fourth are never shown.
            if (hotHeadLinesData.getList() != null &&
                    hotHeadLinesData.getList().size() >= 4 &&
                    hotHeadLinesData.getList().get(3) != null &&
                    hotHeadLinesData.getList().get(3).getTitle() != null &&
                    hotHeadLinesData.getList().get(3).getInsertdate() != null) {
                HotHeadlinesViewHolder.getContentFour(holder).setText(hotHeadLinesData.getList().get(3).getTitle());
                HotHeadlinesViewHolder.getRowFour(holder).setVisibility(View.VISIBLE);
                HotHeadlinesViewHolder.getTimeFour(holder).setText(hotHeadLinesData.getList().get(3).getInsertdate().substring(5, 10));
                HotHeadlinesViewHolder.getRowFour(holder).setOnClickListener(new app.util.DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        openArticle(position, 3);
                    }
                });
            } else {
                HotHeadlinesViewHolder.getRowFour(holder).setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound before setHeadlines supplies data.
        return hotHeadlines == null ? 0 : hotHeadlines.size();
    }

    public void setHeadlines(List<HotHeadLinesData> headlines) {
        hotHeadlines = headlines;
        // Rebinds every visible card, because the list may have changed anywhere.
        notifyDataSetChanged();
    }

    // 打开对应的文章
    public final void openArticle(int rootPosition, int position) {
        // Reads the article at hotHeadlines[rootPosition].getList()[position] from the list as it
        // stands at click time, and copies each field into a named extra. For example, the third
        // row of the second card arrives here as (1, 2).
        Intent intent = new Intent(context, ExaminationEncyclopediaContentHomeActivity.class);

        intent.putExtra("mHomeTitle", hotHeadlines.get(rootPosition).getList().get(position).getTypelevel3name());
        intent.putExtra("mInfoTitle", hotHeadlines.get(rootPosition).getList().get(position).getTitle());
        intent.putExtra("mVisitNum", hotHeadlines.get(rootPosition).getList().get(position).getVisitnum());// 阅读量
        intent.putExtra("mInsertDate", hotHeadlines.get(rootPosition).getList().get(position).getInsertdate());// 时间
        intent.putExtra("mHeadImg", hotHeadlines.get(rootPosition).getList().get(position).getHeadimg());// 头图
        intent.putExtra("mArticleContent",
                hotHeadlines.get(rootPosition).getList().get(position).getArticlecontent());
        intent.putExtra("mid", hotHeadlines.get(rootPosition).getList().get(position).getTypelevel3id());
        intent.putExtra("mTypeLevelUrlName", hotHeadlines.get(rootPosition).getList().get(position).getTypelevel3urlname());
        intent.putExtra("mArticleId", hotHeadlines.get(rootPosition).getList().get(position).getId());
        // mColumnId1 is always sent as an empty string. Only mColumnId2 carries a value from the
        // article.
        intent.putExtra("mColumnId1", "");
        intent.putExtra("mColumnId2", hotHeadlines.get(rootPosition).getList().get(position).getColumnid2());
        context.startActivity(intent);
    }

    /**
     * Holds every view of a card, looked up once in the constructor. The static accessors take the
     * holder explicitly and return its fields.
     */
    public class HotHeadlinesViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rowOne;
        public RelativeLayout rowTwo;
        public RelativeLayout rowThree;
        public RelativeLayout rowFour;
        public LinearLayout rowTop;

        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        /**
         * badgeFour is a TextView, but its visibility is switched together with the three images,
         * as the fourth badge of the state-0 style.
         */
        public TextView badgeFour;

        /**
         * textOne to textFour are shown only when the state is not 0, in place of the image
         * badges.
         */
        public TextView textOne;
        public TextView textTwo;
        public TextView textThree;
        public TextView textFour;

        public TextView contentOne;
        public TextView contentTwo;
        public TextView contentThree;
        public TextView contentFour;
        public TextView timeOne;
        public TextView timeTwo;
        public TextView timeThree;
        public TextView timeFour;
        public TextView lookMoreView;

        public static TextView getContentFour(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.contentFour;
        }

        public static TextView getContentOne(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.contentOne;
        }

        public static TextView getContentThree(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.contentThree;
        }

        public static TextView getContentTwo(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.contentTwo;
        }

        public static TextView getBadgeFour(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.badgeFour;
        }

        public static ImageView getImageOne(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.imageOne;
        }

        public static ImageView getImageThree(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.imageThree;
        }

        public static ImageView getImageTwo(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.imageTwo;
        }

        public static TextView getLookMoreView(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.lookMoreView;
        }

        public static RelativeLayout getRowFour(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.rowFour;
        }

        public static RelativeLayout getRowOne(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.rowOne;
        }

        public static RelativeLayout getRowThree(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.rowThree;
        }

        public static LinearLayout getRowTop(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.rowTop;
        }

        public static RelativeLayout getRowTwo(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.rowTwo;
        }

        public static TextView getTimeFour(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.timeFour;
        }

        public static TextView getTimeOne(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.timeOne;
        }

        public static TextView getTimeThree(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.timeThree;
        }

        public static TextView getTimeTwo(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.timeTwo;
        }

        public static TextView getTextFour(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.textFour;
        }

        public static TextView getTextOne(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.textOne;
        }

        public static TextView getTextThree(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.textThree;
        }

        public static TextView getTextTwo(HotHeadlinesViewHolder hotHeadlinesViewHolder) {
            return hotHeadlinesViewHolder.textTwo;
        }

        public HotHeadlinesViewHolder(final View itemView) {
            super(itemView);
            // Each view is found once per holder, so every later bind reuses these references
            // instead of searching the view tree again.
            lookMoreView = (TextView) itemView.findViewById(R.id.id_tv_look_more);

            contentOne = (TextView) itemView.findViewById(R.id.id_content_one);
            contentTwo = (TextView) itemView.findViewById(R.id.id_content_two);
            contentThree = (TextView) itemView.findViewById(R.id.id_content_three);
            contentFour = (TextView) itemView.findViewById(R.id.id_content_four);

            timeOne = (TextView) itemView.findViewById(R.id.id_time_one);
            timeTwo = (TextView) itemView.findViewById(R.id.id_time_two);
            timeThree = (TextView) itemView.findViewById(R.id.id_time_three);
            timeFour = (TextView) itemView.findViewById(R.id.id_time_four);

            rowOne = (RelativeLayout) itemView.findViewById(R.id.id_rl_one);
            rowTwo = (RelativeLayout) itemView.findViewById(R.id.id_rl_two);
            rowThree = (RelativeLayout) itemView.findViewById(R.id.id_rl_three);
            rowFour = (RelativeLayout) itemView.findViewById(R.id.id_rl_four);

            // The views from here on use the generic findViewById, so the target type is inferred
            // from the field instead of being cast.
            rowTop = itemView.findViewById(R.id.id_rl_top);

            imageOne = itemView.findViewById(R.id.id_image_one);
            imageTwo = itemView.findViewById(R.id.id_image_two);
            imageThree = itemView.findViewById(R.id.id_image_three);
            badgeFour = itemView.findViewById(R.id.id_image_four);

            textOne = itemView.findViewById(R.id.id_tv_one);
            textTwo = itemView.findViewById(R.id.id_tv_two);
            textThree = itemView.findViewById(R.id.id_tv_three);
            textFour = itemView.findViewById(R.id.id_tv_four);
        }
    }


}
