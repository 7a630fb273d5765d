package net.zenvevik.android.widget.inputs;

/**
 * Turns a value into the text an input shows, and that text back into a value.
 */
public interface TwoWayValueFormatter<T> {

    CharSequence toString(T object);

    T fromString(CharSequence stringObject);
}
