package net.zenvevik.android.bindings;

/**
 * An object whose annotated methods the Binder binds to views.
 */
public interface BindingTarget {

    BindingHelper getBindingHelper();
}
