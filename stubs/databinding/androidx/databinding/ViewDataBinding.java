// Stand-in for AndroidX data binding's runtime ViewDataBinding (androidx.databinding:databinding-runtime,
// not served): the base of generated bindings, each tied to the root view it binds; getBinding(view) finds
// the binding of a bound root view.
package androidx.databinding;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private final View root;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        synchronized (BINDINGS) {
            BINDINGS.put(root, this);
        }
    }

    public View getRoot() {
        return root;
    }

    public static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        synchronized (BINDINGS) {
            return BINDINGS.get(view);
        }
    }
}
