package app.binding;

/**
 * Abstract base with three type parameters.
 */
public abstract class GenericTypes<C, T, A> {
}
