// Stand-in for the DataBinderMapperImpl class that the data binding compiler generates per app: the map from
// layout ids to generated binding classes. This app's layouts have no <layout> root, so the map is empty.
package androidx.databinding;

import java.util.Collections;
import java.util.Map;

public class DataBinderMapperImpl {
    private final Map<Integer, Class<? extends ViewDataBinding>> bindings = Collections.emptyMap();

    public Class<? extends ViewDataBinding> getBindingClass(int layoutId) {
        return bindings.get(layoutId);
    }
}
