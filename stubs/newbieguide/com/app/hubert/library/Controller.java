// Stand-in for NewbieGuide 1.x: puts the guide's pages over the activity's content one at a time (a tap on
// a page, or on one of its dismiss ids, moves to the next) and records the label as shown once the guide
// has been put up, so it is not shown again unless the builder said alwaysShow.
package com.app.hubert.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private final SharedPreferences prefs;
    private FrameLayout guideLayout;
    private int index;

    Controller(Builder builder) {
        this.builder = builder;
        this.prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getLabel() {
        return builder.label;
    }

    /** Returns 1 when the guide was put up, -1 when it was not (already shown, or nothing to show). */
    public int show() {
        if (!builder.alwaysShow && prefs.getBoolean(builder.label, false)) {
            return -1;
        }
        if (builder.pages.isEmpty() || guideLayout != null) {
            return -1;
        }
        final ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        index = 0;
        guideLayout = new FrameLayout(builder.activity);
        decor.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showPage();
        prefs.edit().putBoolean(builder.label, true).apply();
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
        return 1;
    }

    public void remove() {
        if (guideLayout == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) guideLayout.getParent();
        if (parent != null) {
            parent.removeView(guideLayout);
        }
        guideLayout = null;
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    public void resetLabel() {
        prefs.edit().putBoolean(builder.label, false).apply();
    }

    private void showPage() {
        guideLayout.removeAllViews();
        Builder.Page page = builder.pages.get(index);
        // Every highlighted view is cut out of the mask as a plain rectangle in this stub, unlike
        // NewbieGuide, which also offers circle, oval and rounded-rectangle highlights.
        HighLightView mask = new HighLightView(builder.activity, page.highLights, builder.backgroundColor);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        guideLayout.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (page.layoutResId != 0) {
            View explanation = LayoutInflater.from(builder.activity).inflate(page.layoutResId, guideLayout, false);
            guideLayout.addView(explanation);
            for (int id : page.clickToDismissIds) {
                View target = explanation.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            next();
                        }
                    });
                }
            }
        }
        if (builder.onPageChangedListener != null) {
            builder.onPageChangedListener.onPageChanged(index);
        }
    }

    private void next() {
        if (guideLayout == null) {
            return;
        }
        if (index < builder.pages.size() - 1) {
            index++;
            showPage();
        } else {
            remove();
        }
    }

    /** The page's dimmed background with the highlighted views left clear. */
    static class HighLightView extends View {
        private final List<View> highLights;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] self = new int[2];
        private final int[] other = new int[2];

        HighLightView(Activity activity, List<View> highLights, int color) {
            super(activity);
            this.highLights = highLights;
            paint.setColor(color);
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            getLocationInWindow(self);
            for (View view : highLights) {
                if (view == null || view.getWidth() == 0) {
                    continue;
                }
                view.getLocationInWindow(other);
                Rect rect = new Rect(other[0] - self[0], other[1] - self[1],
                        other[0] - self[0] + view.getWidth(), other[1] - self[1] + view.getHeight());
                path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
