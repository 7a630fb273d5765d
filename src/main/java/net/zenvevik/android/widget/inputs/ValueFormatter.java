package net.zenvevik.android.widget.inputs;

/**
 * Turns a value into the text an input shows.
 */
public interface ValueFormatter<T> {

    CharSequence toString(T object);
}
