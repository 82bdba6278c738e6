// Stand-in for ButterKnife's butterknife.ButterKnife: bind(target, view) finds the target class's
// <Name>_ViewBinding class (walking up the superclasses) and constructs it with (target, view).
package butterknife;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ButterKnife {
    private ButterKnife() {
    }

    public static Unbinder bind(Object target, View source) {
        // The binding class is looked up by reflection on every call, unlike ButterKnife, which
        // caches the binding constructor it finds for each class.
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) {
                break;
            }
            Class<?> bindingClass;
            try {
                bindingClass = Class.forName(name + "_ViewBinding", true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Constructor<?> constructor = bindingClass.getConstructor(cls, View.class);
                return (Unbinder) constructor.newInstance(target, source);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException e) {
                throw new RuntimeException("Unable to create binding " + bindingClass.getName(), e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException("Unable to create binding " + bindingClass.getName(), cause);
            }
        }
        return Unbinder.EMPTY;
    }
}
