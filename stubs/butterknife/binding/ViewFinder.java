// Stand-in for the generated bindings' view finder: ButterKnife's butterknife.internal.Utils lookups under
// the names some *_ViewBinding classes call.
package binding;

import android.view.View;

import java.util.List;

import butterknife.internal.Utils;

public final class ViewFinder {
    private ViewFinder() {
    }

    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static <T> T castParam(Object value, String from, int fromPos, String to, int toPos, Class<T> cls) {
        return Utils.castParam(value, from, fromPos, to, toPos, cls);
    }

    public static <T> T findClickedViewAsType(Object value, String from, int fromPos, String to, int toPos, Class<T> cls) {
        return Utils.castParam(value, from, fromPos, to, toPos, cls);
    }

    @SafeVarargs
    public static <T> List<T> filteringNull(T... views) {
        return Utils.listFilteringNull(views);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... views) {
        return Utils.listFilteringNull(views);
    }
}
