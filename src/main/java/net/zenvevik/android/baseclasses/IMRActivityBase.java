/*
 * Contract shared by the activity bases: it joins data binding, property and command notification
 * and network connection callbacks with access to the context, the custom action bar and an
 * optional sliding menu.
 */
package net.zenvevik.android.baseclasses;

import android.content.Context;

import com.novoda.merlin.registerable.bind.Bindable;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import net.zenvevik.android.bindings.BindingTarget;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;

public interface IMRActivityBase extends BindingTarget, PropertyChangeListener, CommandListener, NotifyPropertyChange, Connectable, Disconnectable, Bindable {
	
	/**
	 * Property name fired by the activity bases whenever setTitle runs.
	 */
	public static final String ACTIVITY_TITLE = "net.zenvevik.android.baseclasses.MRActivityBase.ACTIVITY_TITLE";
	/**
	 * Command name that makes the activity bases open their sliding menu.
	 */
	public static final String SHOW_SLIDING_MENU = "net.zenvevik.android.SHOW_SLIDING_MENU";
	
	public Context getContext();
	
	public abstract ActionBarBase getMRActionBar();
	
	public void setActionBarVisibility(boolean visibility);

	public boolean hasMRActionBar();

	public boolean hasMRSlidingMenu();
	
	public SlidingMenuBase getMRSlidingMenu();
	
	public boolean hasUp();
}
