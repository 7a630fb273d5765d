package net.zenvevik.android.components;

/**
 * An object whose property changes listeners can follow.
 */
public interface NotifyPropertyChange {

    void addListener(PropertyChangeListener listener);

    void removeListener(PropertyChangeListener listener);
}
