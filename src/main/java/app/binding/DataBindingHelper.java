package app.binding;

import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBindingHelper {
    /**
     * null by default
     */
    public static DataBindingComponent bindingComponent;

    static {
        // The mapper instance is built and then discarded; only its construction runs here.
        new DataBinderMapperImpl();
        bindingComponent = null;
    }

    // Returns the binding already attached to the view
    public static <T extends ViewDataBinding> T bindView(View view) {
        //noinspection unchecked
        return (T) ViewDataBinding.getBinding(view);
    }
}
