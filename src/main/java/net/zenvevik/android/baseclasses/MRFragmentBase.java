/*
 * Fragment base that inflates the layout named by getLayout as its root view, resolves
 * findViewById against that view, and offers property change notification, data binding through
 * attachData and an empty command handler.
 */
package net.zenvevik.android.baseclasses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.bindings.BindingTarget;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public class MRFragmentBase extends Fragment
	implements BindingTarget, PropertyChangeListener, CommandListener, NotifyPropertyChange {

	protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	protected BindingHelper bindingHelper = new BindingHelper(this);

	public View rootView = null;
	
	/**
	 * Subclasses override this; the default 0 is not a layout resource, so inflation in
	 * onCreateView would fail.
	 */
	public int getLayout() {
		return 0;
	}
	
	/**
	 * rootView is null until onCreateView runs, so calling this earlier throws a
	 * NullPointerException.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(getLayout(), container, false);
		return rootView;
	}
	
	@Override
	public BindingHelper getBindingHelper() {
		return bindingHelper;
	}

	@Override
	public void commandDispatched(Command command) {}

	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

	@Override
	public void propertyChanged(PropertyChange event) {}

	protected void attachData() {
		bindingHelper.bind();
	}
}
