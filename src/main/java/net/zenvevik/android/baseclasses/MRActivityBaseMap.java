/*
 * MapActivity counterpart of MRActivityBase with the same behaviour: setContentView stacks a
 * custom action bar above the given layout and may attach a sliding menu, setTitle notifies
 * property listeners, and the SHOW_SLIDING_MENU command opens the menu. Connectivity tracking is
 * enabled only by useMerlin; afterwards each onResume binds the monitor and registers this
 * activity, and each onPause unbinds it.
 */
package net.zenvevik.android.baseclasses;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.maps.MapActivity;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.NetworkStatus;
import com.novoda.merlin.registerable.bind.Bindable;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import net.zenvevik.android.application.MRApplicationBase;
import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public abstract class MRActivityBaseMap<TApplication extends MRApplicationBase> extends MapActivity implements
		IMRActivityBase {

	protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	protected BindingHelper bindingHelper = new BindingHelper(this);
	/**
	 * Null until setContentView runs with hasMRActionBar true; setActionBarVisibility ignores
	 * calls while it is null.
	 */
	protected ActionBarBase actionBar; 
	protected SlidingMenuBase mSlidingMenu;
	protected Merlin merlin;
	
	@Override
	public BindingHelper getBindingHelper() {
		return bindingHelper;
	}

	/**
	 * The cast is unchecked, so a wrong application type is not detected inside this method.
	 */
	public TApplication getMRApplication() {
		return (TApplication) getApplication();
	}
	
	@Override
	public void setActionBarVisibility(boolean visibility) {
		if (actionBar != null) {
			if(visibility == false) {
				actionBar.setVisibility(View.GONE);	
			} else {
				actionBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Override to false to skip the container and set the layout directly.
	 */
	@Override
	public boolean hasMRActionBar() {
		return true;
	}
	
	@Override
	public boolean hasMRSlidingMenu() {
		return false;
	}
	
	/**
	 * Must be overridden to return a menu whenever hasMRSlidingMenu returns true, since
	 * setContentView dereferences the result.
	 */
	@Override
	public SlidingMenuBase getMRSlidingMenu() {
		return null;
	}

	@Override
	public abstract ActionBarBase getMRActionBar();
	
	@Override
	public void addListener(PropertyChangeListener listener) {
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		propertyChangedHelper.removeListener(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Resulting hierarchy: a vertical LinearLayout filling the window whose first child is the
		// action bar at its natural height, followed by the inflated layout.
		if(hasMRActionBar()){
			LinearLayout linearLayoutContainer = new LinearLayout(this);
			linearLayoutContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
	
			// getMRActionBar is consulted on every call, and its result replaces the stored bar.
			actionBar = getMRActionBar();
			actionBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayoutContainer.addView(actionBar);
	
			getLayoutInflater().inflate(layoutResID, linearLayoutContainer);
			super.setContentView(linearLayoutContainer);
		}else{
			super.setContentView(layoutResID);	
		}
		if(hasMRSlidingMenu()){
			mSlidingMenu = getMRSlidingMenu();
			mSlidingMenu.attachToActivity();
 
		}
	}

	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Fired after super.setTitle so listeners that read the title see the new value.
		propertyChangedHelper.firePropertyChanged(ACTIVITY_TITLE);
	}

	protected void attachData() {
		bindingHelper.bind();
	}
	@Override
	public void propertyChanged(PropertyChange event) {}
	
	/**
	 * Each call makes a new Handler bound to the current thread's Looper; calling from a thread
	 * without one throws.
	 */
	protected void post(Runnable runnable) {
		Handler handler = new Handler();
		handler.post(runnable);
	}

	protected void postDelayed(Runnable runnable, long delayMillis) {
		Handler handler = new Handler();
		handler.postDelayed(runnable, delayMillis);
	}
	
	protected void delayedFinish(long delay) {
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}		
		}, delay);
	}

	@Override
	public void commandDispatched(Command command) {
		if(command.checkName(SHOW_SLIDING_MENU))
			showSlidingMenu();
	}
	
	protected void showSlidingMenu() {
		if(mSlidingMenu != null)
			mSlidingMenu.showMenu();
	}

	@Override
	public Context getContext() {
		return this;
	}

	
	/**
	 * Registration is skipped when useMerlin has not created the monitor.
	 */
	protected void registerConnectable(Connectable connectable) {
		if(merlin != null)
			merlin.registerConnectable(connectable);
	}

	protected void registerDisconnectable(Disconnectable disconnectable) {
		if(merlin != null)
			merlin.registerDisconnectable(disconnectable);	
	}
	
	protected void registerBindable(Bindable bindable) {
		if(merlin != null)
			merlin.registerBindable(bindable);	
	}
	
	@Override
	public void onBind(NetworkStatus networkStatus) {
		// Covers the case where the network is already down when binding; only that state calls
		// onDisconnect.
		if (networkStatus.getState() == NetworkStatus.State.UNAVAILABLE) {
            onDisconnect();
        }	
	}
	@Override
	protected void onResume() {
	    super.onResume();  
	    // The activity registers itself for all three callback types each time it resumes.
	    if(merlin != null){
	    	merlin.bind();
	    	registerConnectable(this);
	    	registerDisconnectable(this);
	    	registerBindable(this);
	    }                                   
	       
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if(merlin != null){
	    	merlin.unbind();  
	    }
	}
	
	/**
	 * Builds the monitor with connect, disconnect and bind callbacks and logging on; invoke it
	 * before the first onResume.
	 */
	protected void useMerlin() {
		merlin = new Merlin.Builder()
		    .withConnectableCallbacks()
		    .withDisconnectableCallbacks()
		    .withBindableCallbacks()
		    .withLogging(true)
		    .disableComponentEnabledSetting()
		    .build(this);
	     
		}
}
