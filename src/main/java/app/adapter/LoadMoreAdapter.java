/*
 * Wraps another RecyclerView adapter and adds one footer item after all of its items. Every
 * position before the footer is passed to innerAdapter unchanged, and footerState picks how the
 * footer's tip looks. The nested LoadMoreScrollListener calls onLoadMore when the user scrolls
 * down and stops with the last item fully visible. The owner then loads data and reports the
 * outcome through setFooterState, which rebinds the list.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Its view types must differ from typeFooter (1), because onCreateViewHolder gives any item of
     * type 1 the footer layout.
     */
    public RecyclerView.Adapter innerAdapter;

    //two types of wrapped view
    public final int typeNormal = 0;
    public final int typeFooter = 1;

    /**
     * 1   正在加载
     * 2   没有更多数据，底部刷新的尾部不显示
     * 3   加载失败了
     * 4   展开尾部
     */
    public int footerState;
    public final int stateLoading = 1;
    public final int stateNoMore = 2;
    public final int stateError = 3;
    public final int stateEnd = 4;


    public LoadMoreAdapter(RecyclerView.Adapter innerAdapter) {
        // The wrapper starts in the loading state, so the footer tip shows before the first load
        // finishes.
        footerState = stateLoading;
        this.innerAdapter = innerAdapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            // Under a grid, the footer spans the full row and every other item spans one column.
            // With 3 spans, the footer takes 3 and each item takes 1. This replaces any span
            // lookup already set on the manager.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //if item is last,return span count
                    //if not last,return 1
                    boolean isFullSpan = getItemViewType(position) == typeFooter;
                    return isFullSpan ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TipsViewHolder) {
            TipsViewHolder tipsVH = (TipsViewHolder) holder;
            switch (footerState) {
                // An error collapses the footer item to zero size instead of hiding it.
                case stateError:
                    tipsVH.setTipsVisible(false);
                    break;
                case stateLoading:
                    tipsVH.setTipsVisible(true);
                    // Restores the footer's size first, because an earlier error state may have
                    // shrunk it to zero.
                    tipsVH.layoutTips.setVisibility(View.VISIBLE);
                    tipsVH.tipsView.setVisibility(View.VISIBLE);
                    break;
                case stateNoMore:
                    // Only the tip layout and text are hidden; the item keeps whatever size it had
                    // before.
                    tipsVH.layoutTips.setVisibility(View.GONE);
                    tipsVH.tipsView.setVisibility(View.GONE);
                    break;
                case stateEnd:
                    // Restores the full size but leaves the tip layout's and text's visibility as
                    // an earlier bind set them.
                    tipsVH.setTipsVisible(true);
                    break;
            }

        } else {
            // The footer sits after all inner items, so adapter positions and inner positions are
            // the same here.
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == typeFooter) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_drop_down_refresh, parent, false);
            vh = new TipsViewHolder(view);
        } else {
            vh = innerAdapter.onCreateViewHolder(parent, viewType);
        }
        return vh;
    }


    public void setFooterState(int footerState) {
        this.footerState = footerState;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, so an empty inner adapter still gives one item: the footer
        // at position 0.
        return innerAdapter.getItemCount() + 1;
    }

    /**
     * 最后一项为尾部类型
     */
    @Override
    public int getItemViewType(int position) {
        // With 5 inner items the count is 6, so position 5 is the footer and positions 0 to 4 keep
        // their inner view types.
        return position + 1 == getItemCount() ? typeFooter : innerAdapter.getItemViewType(position);
    }


    public class TipsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutTips;
        public TextView tipsView;

        public TipsViewHolder(View view) {
            super(view);
            layoutTips = (LinearLayout) view.findViewById(R.id.layoutTips);
            tipsView = (TextView) view.findViewById(R.id.tips);
        }

        /**
         * Changes the item's layout params instead of its visibility, so a hidden footer takes no
         * space. It relies on the params set when the view was inflated against its parent.
         */
        public final void setTipsVisible(boolean visible) {
            if (visible) {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = 0;
                lp.width = 0;
                itemView.setLayoutParams(lp);
            }
        }
    }


    /**
     * Subclasses supply onLoadMore. The layout manager must be a LinearLayoutManager, which
     * includes GridLayoutManager, because of the cast.
     */
    public static abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        public boolean scrolledDown = false;


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //check touch in the bottom, not up
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrolledDown) {
                    onLoadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records only the direction of the latest scroll step. A zero dy counts as not
            // scrolling down.
            if (dy > 0) {
                scrolledDown = true;
            } else {
                scrolledDown = false;
            }
        }


        public abstract void onLoadMore();


    }
}
