package net.zenvevik.android.widget.inputs;

import net.zenvevik.android.utils.Delegates;

/**
 * An input that shows its value through a formatter and checks it with a validator.
 */
public interface ValueInput<T> extends ValueInputBase<T> {

    boolean isValid();

    void setFormatter(ValueFormatter<T> formatter);

    void setFormatter(TwoWayValueFormatter<T> formatter);

    void setValidator(Delegates.Function1<T, Boolean> validator);
}
