/*
 * Serializable holder for one public value of type T, which is set by the constructor or left null
 * by the no-argument constructor.
 */
package app.binding;

import java.io.Serializable;

/**
 * A value holder
 */
public class ValueHolder<T> extends BaseHolder implements Serializable   {
    public T value;

    public static final long serialVersionUID = 1L;

    public ValueHolder(T value) {
        this.value = value;
    }

    public ValueHolder() {
    }

    public T getValue() {
        return this.value;
    }
}
