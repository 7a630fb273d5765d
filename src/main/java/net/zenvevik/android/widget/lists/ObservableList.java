/*
 * Wraps an ArrayList so that every List call works on one backing list, and each mutating method
 * of this class fires a change through a single PropertyChangedHelper that listeners join via
 * addListener. Reads, iterators and subList go straight to the backing list without firing
 * anything. clone replaces the whole content in one step and fires at most once.
 */
package net.zenvevik.android.widget.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public class ObservableList<T> implements List<T>, NotifyPropertyChange {
	/**
	 * Holds the elements. All storage and index rules, including IndexOutOfBoundsException on a
	 * bad location, come from ArrayList.
	 */
	private ArrayList<T> backend = new ArrayList<T>();

	/**
	 * Starts with the given items in order and fires no event; calling ObservableList() gives an
	 * empty list. Field initializers, including the helper below, run before this body whatever
	 * their textual order.
	 */
	public ObservableList(T... params) {
		this.backend.addAll(Arrays.asList(params));
	}

	private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(
			this);

	@Override
	public void add(int location, T object) {
		// ArrayList either inserts or throws, so reaching the fire call means the list did change.
		backend.add(location, object);
		propertyChangedHelper.firePropertyChanged();
	}

	@Override
	public boolean add(T object) {
		boolean result = backend.add(object);

		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		boolean result = backend.addAll(location, collection);

		// addAll reports false for an empty collection, so nothing is fired in that case.
		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean result = backend.addAll(collection);

		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public void clear() {
		backend.clear();
		propertyChangedHelper.firePropertyChanged();
	}

	@Override
	public boolean contains(Object object) {
		return backend.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return backend.containsAll(collection);
	}

	@Override
	public T get(int location) {
		return backend.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return backend.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return backend.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return backend.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return backend.lastIndexOf(object);
	}

	@Override
	public ListIterator<T> listIterator() {
		return backend.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(int location) {
		return backend.listIterator(location);
	}

	@Override
	public T remove(int location) {
		T result = backend.remove(location);

		propertyChangedHelper.firePropertyChanged();

		return result;
	}

	@Override
	public boolean remove(Object object) {
		boolean result = backend.remove(object);

		// remove(Object) reports false when no equal element exists, and then nothing is fired.
		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean result = backend.removeAll(collection);

		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean result = backend.retainAll(collection);

		if (result) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public T set(int location, T object) {
		T result = backend.set(location, object);

		// Fires even when the new element equals the one it replaced.
		propertyChangedHelper.firePropertyChanged();

		return result;
	}

	@Override
	public int size() {
		return backend.size();
	}

	@Override
	public List<T> subList(int start, int end) {
		return backend.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return backend.toArray();
	}

	@Override
	public <T1> T1[] toArray(T1[] array) {
		return backend.toArray(array);
	}

	/**
	 * Replaces the content with the collection and returns true only if something was added, yet
	 * fires when the list had items or gained any. Example: [a, b] cloned from an empty collection
	 * gives hadItems true and result false, so one event fires and false is returned; an empty
	 * list cloned from an empty one fires nothing. A null collection throws from addAll after the
	 * list has already been cleared.
	 */
	public boolean clone(Collection<? extends T> collection) {
		boolean hadItems = !backend.isEmpty();
		backend.clear();
		boolean result = backend.addAll(collection);

		if (result || hadItems) {
			propertyChangedHelper.firePropertyChanged();
		}

		return result;
	}

	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

}
