package com.quaterio.solleno;

import android.app.Activity;

import com.solleno.utils.ArrowDirectionLinearLayout;

import java.util.Set;

/**
 * Interface for Activity containing a List and ability to notify list adapter changes
 *
 */
public interface IListNotifyableActivity {

	public Activity getActivity();
	public Set<ArrowDirectionLinearLayout> getSetVisible();
	/**
	 * Asks the implementing activity to refresh its list adapter after data changes.
	 */
	public void NotifyAdapter();

}
