/*
 * Action bar widget built from an IMRActivityBase activity's context with no XML attributes; its
 * attached data is that activity, and its view wrapper is whatever the subclass returns from
 * getActionBarViewWrapper.
 */
package net.zenvevik.android.baseclasses;

import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public abstract class ActionBarBase<TActivityBase extends IMRActivityBase>
		extends WidgetBase<TActivityBase> {
		

	@SuppressWarnings("unchecked")
	public ActionBarBase(TActivityBase activityBase) {
		super(activityBase.getContext(),null);
	}

	@Override
	protected TActivityBase getAttachedData() {
		return (TActivityBase) getActivityBase();
	}

	@Override
	protected final ViewWrapper createViewWrapper() {
		return getActionBarViewWrapper();
		}

	protected abstract ActionBarViewWrapper getActionBarViewWrapper();
	
	public abstract class ActionBarViewWrapper extends ViewWrapper<TActivityBase> {
		protected ActionBarViewWrapper() {}
	}
}
