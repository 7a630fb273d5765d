/*
 * FragmentActivity base that shares the activity bases' layout handling: setContentView places a
 * custom action bar above the supplied layout and can attach a sliding menu, setTitle notifies
 * property listeners, and the SHOW_SLIDING_MENU command opens the menu. It has no network monitor,
 * so the connection callbacks inherited from IMRActivityBase must be implemented by concrete
 * subclasses.
 */
package net.zenvevik.android.baseclasses;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public abstract class MRFragmentActivityBase extends FragmentActivity
		implements IMRActivityBase {

	protected PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(
			this);
	protected BindingHelper bindingHelper = new BindingHelper(this);
	/**
	 * Assigned in setContentView; null before that or when hasMRActionBar is false.
	 */
	protected ActionBarBase actionBar;
	protected SlidingMenuBase mSlidingMenu;

	@Override
	public BindingHelper getBindingHelper() {
		return bindingHelper;
	}

	/**
	 * A no-op while the action bar has not been created.
	 */
	@Override
	public void setActionBarVisibility(boolean visibility) {
		if (actionBar != null) {
			if (visibility == false) {
				actionBar.setVisibility(View.GONE);
			} else {
				actionBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean hasMRActionBar() {
		return true;
	}

	/**
	 * Returning true requires a non-null getMRSlidingMenu, which setContentView attaches
	 * immediately.
	 */
	@Override
	public boolean hasMRSlidingMenu() {
		return false;
	}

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
		// The bar goes in first and the layout is inflated into the same vertical container, so it
		// appears beneath the bar.
		if (hasMRActionBar()) {
			LinearLayout linearLayoutContainer = new LinearLayout(this);
			linearLayoutContainer.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

			// Whatever getMRActionBar returns on this call replaces any earlier bar in the field.
			actionBar = getMRActionBar();
			actionBar.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayoutContainer.addView(actionBar);

			getLayoutInflater().inflate(layoutResID, linearLayoutContainer);
			super.setContentView(linearLayoutContainer);
		} else {
			super.setContentView(layoutResID);
		}
		if (hasMRSlidingMenu()) {
			mSlidingMenu = getMRSlidingMenu();
			mSlidingMenu.attachToActivity();

		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		propertyChangedHelper.firePropertyChanged(ACTIVITY_TITLE);
	}

	/**
	 * Subclasses call this to run the bindings; nothing in this class calls it.
	 */
	protected void attachData() {
		bindingHelper.bind();
	}

	@Override
	public void propertyChanged(PropertyChange event) {
	}

	/**
	 * new Handler() attaches to the calling thread's Looper, so post and postDelayed belong on a
	 * thread with one.
	 */
	protected void post(Runnable runnable) {
		Handler handler = new Handler();
		handler.post(runnable);
	}

	protected void postDelayed(Runnable runnable, long delayMillis) {
		Handler handler = new Handler();
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Schedules finish after delay milliseconds through postDelayed.
	 */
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
		if (command.checkName(SHOW_SLIDING_MENU))
			showSlidingMenu();
	}

	protected void showSlidingMenu() {
		if (mSlidingMenu != null)
			mSlidingMenu.showMenu();
	}

	@Override
	public Context getContext() {
		return this;
	}

}
