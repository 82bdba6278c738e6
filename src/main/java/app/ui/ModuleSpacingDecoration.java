package app.ui;

import android.content.Context;

import app.adapter.QuesbankPageAdapter;

/** Another name the screens use for {@link ModuleItemDecoration}. */
public class ModuleSpacingDecoration extends ModuleItemDecoration {

    public ModuleSpacingDecoration(Context context, QuesbankPageAdapter adapter) {
        super(context, adapter);
    }
}
