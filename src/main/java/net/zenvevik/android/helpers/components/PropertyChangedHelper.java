/*
 * Keeps weak references to property-change listeners for one issuer and notifies those still
 * reachable whenever a property changes. Unlike the command helper, adding ignores a listener
 * already present, so each live listener is called at most once per change. Each fire first prunes
 * collected references, then builds a new PropertyChange for every listener, carrying the issuer,
 * the property name and the old and new values.
 */
package net.zenvevik.android.helpers.components;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;

public class PropertyChangedHelper {

    private List<WeakReference<PropertyChangeListener>> propertyChangeListeners = new ArrayList<WeakReference<PropertyChangeListener>>();
    private NotifyPropertyChange issuer;

    public PropertyChangedHelper(NotifyPropertyChange object) {
        this.issuer = object;
    }

    public void addListener(PropertyChangeListener listener) {
        // Identity scan; a listener already held returns early instead of getting a second
        // reference.
        for (WeakReference<PropertyChangeListener> listenerReference : propertyChangeListeners) {
            PropertyChangeListener existingListener = listenerReference.get();
            if (existingListener == listener)
                return;
        }

        propertyChangeListeners.add(new WeakReference<PropertyChangeListener>(listener));
    }

    public void removeListener(PropertyChangeListener listener) {
        cleanListeners(listener);
    }

    /**
     * Rebuilds rather than edits the list, keeping references whose target differs from the
     * argument; passing null drops only references already cleared by the garbage collector.
     */
    private void cleanListeners(PropertyChangeListener listener) {
        List<WeakReference<PropertyChangeListener>> oldPropertyChangeListeners = propertyChangeListeners;
        propertyChangeListeners = new ArrayList<WeakReference<PropertyChangeListener>>();

        for (WeakReference<PropertyChangeListener> listenerReference : oldPropertyChangeListeners) {
            PropertyChangeListener existingListener = listenerReference.get();
            if (existingListener != listener)
                propertyChangeListeners.add(listenerReference);
        }
    }

    public <T> void firePropertyChanged(String propertyName, T oldValue, T newValue) {
        cleanListeners(null);

        // Iterates a snapshot, so a listener that adds or removes listeners during the callback
        // changes the field, not the loop.
        List<WeakReference<PropertyChangeListener>> propertyChangeListenersThreadSafe = new ArrayList<WeakReference<PropertyChangeListener>>();
        propertyChangeListenersThreadSafe.addAll(propertyChangeListeners);

        for (WeakReference<PropertyChangeListener> listenerReference : propertyChangeListenersThreadSafe) {
            PropertyChangeListener listener = listenerReference.get();
            if (listener != null) {
                // Each listener gets its own PropertyChange instance rather than a shared one.
                listener.propertyChanged(new PropertyChange(issuer, propertyName, oldValue, newValue));
            }
        }
    }

    /**
     * Fires with both values null, for when only the changed property's name matters.
     */
    public void firePropertyChanged(String propertyName) {
        firePropertyChanged(propertyName, null, null);
    }

    /**
     * Fires with a null property name as well.
     */
    public void firePropertyChanged() {
        firePropertyChanged(null, null, null);
    }
}
