// Stand-in for NewbieGuide 1.x: collects the guide's label, colour, listeners and pages (highlighted views
// plus an explanation layout); asPage() closes the current page and starts the next.
package com.app.hubert.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects settings and pages for a Controller. asPage() files the current page only if it has a
 * highlight or a layout. build() needs a label, closes the last page and hands this builder to the
 * Controller.
 */
public class Builder {
    final Activity activity;
    String label;
    int backgroundColor = 0xb2000000;
    boolean alwaysShow;
    OnGuideChangedListener onGuideChangedListener;
    OnPageChangedListener onPageChangedListener;
    final List<Page> pages = new ArrayList<>();
    private Page current = new Page();

    static class Page {
        final List<View> highLights = new ArrayList<>();
        int layoutResId;
        int[] clickToDismissIds = new int[0];

        boolean isEmpty() {
            return highLights.isEmpty() && layoutResId == 0;
        }
    }

    Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.onGuideChangedListener = listener;
        return this;
    }

    public Builder setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
        return this;
    }

    public Builder addHighLight(View view) {
        current.highLights.add(view);
        return this;
    }

    public Builder setLayoutRes(int layoutResId, int... id) {
        current.layoutResId = layoutResId;
        current.clickToDismissIds = id == null ? new int[0] : id;
        return this;
    }

    public Builder asPage() {
        if (!current.isEmpty()) {
            pages.add(current);
        }
        current = new Page();
        return this;
    }

    public Controller build() {
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("the param 'label' is missing, please call setLabel()");
        }
        asPage();
        return new Controller(this);
    }

    public Controller show() {
        Controller controller = build();
        controller.show();
        return controller;
    }
}
