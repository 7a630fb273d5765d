package net.zenvevik.android.widget.inputs;

/**
 * A view that holds a value of type T which bindings can read and write.
 */
public interface ValueInputBase<T> {

    T getValue();

    void setValue(T value);
}
