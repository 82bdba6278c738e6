/*
 * Draws a page indicator over a horizontally scrolling RecyclerView: one short rounded line per
 * adapter item, centred in the strip that getItemOffsets reserves below every item. Inactive lines
 * are drawn first in one color, then the active line in another on top, with one shared Paint
 * whose color is switched before each pass. While the list scrolls, the current line shrinks from
 * its left end as the next one grows, both by the interpolated scroll fraction of the first
 * visible item.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import app.adapter.QuesbankPageAdapter;

public class ModuleItemDecoration extends RecyclerView.ItemDecoration {

    public Context context;
    public QuesbankPageAdapter adapter;

    /**
     * Sizes come from the system display density, read once when the class loads; at density 3 the
     * inset is 24 px and each dot 48 px wide with 12 px gaps.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    public final int bottomInset = (int) (8 * density); // 底部缩进
    public final float strokeWidth = 2f * density; // 线条宽度
    public final float dotWidth = 16f * density; // 点的宽度
    public final float dotSpacing = 4f * density; // 点之间的间距
    public final Interpolator interpolator;
    public final Paint paint;


    public ModuleItemDecoration(Context context, QuesbankPageAdapter adapter) {
        interpolator = new AccelerateDecelerateInterpolator();
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, 0, 0, bottomInset); // 设置项目之间的间距
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = adapter.getItemCount();
        // With 3 items at density 2 the dots are 32 px with 8 px gaps, so 3*32 + 2*8 = 112 px, and
        // on a 400 px wide list startX is (400-112)/2 = 144; zero items give width 0 and nothing
        // drawn.
        float dotsCombinedWidth = dotWidth * itemCount + Math.max(0, itemCount - 1) * dotSpacing; // 包括间距的总宽度
        float startX = (parent.getWidth() - dotsCombinedWidth) / 2f; // 计算起始X坐标，确保点居中
        float centerY = parent.getHeight() - bottomInset / 2f; // 计算中心Y坐标

        drawInactiveDots(c, startX, centerY, itemCount);
        // The cast requires a LinearLayoutManager; when no item is visible the position is -1 and
        // only the inactive lines are drawn.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int oneAsCurrentPosition = layoutManager.findFirstVisibleItemPosition();
        if (oneAsCurrentPosition == -1) return;
        View firstVisibleView = layoutManager.findViewByPosition(oneAsCurrentPosition);

        // 计算滚动偏移
        float scrollProgress = (float) (firstVisibleView.getLeft() * -1) / firstVisibleView.getWidth();
        // A first item with left -100 and width 400 gives a scroll fraction of 0.25, which the
        // accelerate-decelerate curve maps to about 0.15.
        float decelerateProgress = interpolator.getInterpolation(scrollProgress);

        drawActiveDot(c, startX, centerY, oneAsCurrentPosition, decelerateProgress, itemCount);
    }

    // 绘制激活状态的点
    @SuppressLint("ResourceAsColor")
    public final void drawActiveDot(Canvas c, float startX, float centerY, int currentPosition, float progress, int itemCount) {
        paint.setColor(context.getResources().getColor(R.color.gf3c617));
        float totalWidth = dotWidth + dotSpacing; // 点的总宽度加上间距

        // At progress 0 the current line is drawn whole; otherwise, continuing the example with
        // position 0 and progress 0.15, the current line runs from about 148.8 to 176 and the next
        // from 184 to about 188.8.
        if (progress == 0f) {
            float firstDotX = startX + totalWidth * currentPosition;
            c.drawLine(firstDotX, centerY, firstDotX + dotWidth, centerY, paint); // 绘制当前点
        } else {
            float prevStartX = startX + currentPosition * totalWidth;
            float prevEndX = prevStartX + progress * dotWidth; // 计算当前点剩余部分的起始位置
            c.drawLine(prevEndX, centerY, prevStartX + dotWidth, centerY, paint); // 绘制当前点剩余部分
            // The last item has no following line to grow into.
            if (currentPosition < itemCount - 1) {
                float nextStartX = prevStartX + totalWidth;
                c.drawLine(nextStartX, centerY, nextStartX + progress * dotWidth, centerY, paint); // 绘制下一个点
            }
        }
    }

    // 绘制未激活状态的点
    @SuppressLint("ResourceAsColor")
    public final void drawInactiveDots(Canvas c, float startX, float centerY, int itemCount) {
        paint.setColor(context.getResources().getColor(R.color.f2f2f2));
        float totalWidth = dotWidth + dotSpacing; // 点的总宽度加上间距
        float startXInactive = startX;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine(startXInactive, centerY, startXInactive + dotWidth, centerY, paint); // 绘制未激活的点
            startXInactive += totalWidth; // 更新起始位置
        }
    }
}
