/*
 * Action bar with a home button, a title bound to the activity's title, and a right-hand slot
 * filled with a layout the activity names. make constructs it and calls onFinishInflate to finish
 * setup. The bindings come from the wrapper returned by getActionBarViewWrapper, and refresh
 * re-runs that wrapper's data binding.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.baseclasses.ActionBarBase;
import net.zenvevik.android.baseclasses.IMRActivityBase;
import net.zenvevik.android.bindings.annotations.attach.AttachText;

public class ActionBar extends ActionBarBase
{
	/**
	 * Assigned only in getActionBarViewWrapper, so refresh depends on that call having happened
	 * first.
	 */
	private ThisViewWrapper thisViewWrapper;
	protected ActivityBase activityBase;

	public static ActionBar make(IMRActivityBase activity) {
		ActionBar result = new ActionBar(activity);
		result.onFinishInflate();
		return result;
	}

	public ActionBar(IMRActivityBase activityBase) {
		super(activityBase);
		// The activity must be an ActivityBase; any other IMRActivityBase fails this cast.
		this.activityBase = (ActivityBase) activityBase;
	}

	@Override
	protected ActionBarViewWrapper getActionBarViewWrapper() {
		thisViewWrapper = new ThisViewWrapper();
		return thisViewWrapper;
	}

	@Override
	protected int getLayoutId() {
		return R.layout._action_bar;
	}

	public void refresh() {
		thisViewWrapper.attachData(thisViewWrapper.getObject());
	}

	public void setActionBarVisibility(int visible) {
		setVisibility(visible);
	}

	class ThisViewWrapper extends ActionBarViewWrapper {
		@Override
		protected List<CommandTrigger> getCommandTriggers() {
			return Arrays.asList(
					new CommandTrigger(R.id.btnActionBar_Home, "ACTIONBAR_HOME_BUTTON"),
					new CommandTrigger(R.id.button_view, "ACTIONBAR_RIGHT_BUTTON")
			);
		}

		@AttachText(R.id.tvActionBar_HomeText)
		public String setHomeText() {
			// Read on each bind, so refresh picks up a changed activity title.
			return activityBase.getTitle().toString();
		}

		@Override
		protected void attachDataImpl() {
			super.attachDataImpl();
			((ViewGroup) bindingHelper.getViewById(R.id.button_view)).removeAllViews();			
			if(activityBase.getActinobarRightLayoutID()>0){
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
				inflater.inflate(activityBase.getActinobarRightLayoutID(), (ViewGroup) bindingHelper.getViewById(R.id.button_view));
			}
		}
	}
}
