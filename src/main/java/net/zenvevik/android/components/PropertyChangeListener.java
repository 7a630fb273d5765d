/*
 * Single-method callback that a NotifyPropertyChange object accepts through addListener and
 * removeListener.
 */
package net.zenvevik.android.components;

public interface PropertyChangeListener {

    void propertyChanged(PropertyChange propertyChange);
}
