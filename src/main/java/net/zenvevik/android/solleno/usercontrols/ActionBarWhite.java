/*
 * ActionBar variant that uses the white layout and binds to an ActivityBaseWhite. It declares its
 * own thisViewWrapper, activityBase and inner wrapper class, which hide the parent's same-named
 * members. The overridden getActionBarViewWrapper and refresh therefore work on this class's
 * copies. Construction passes through ActionBar's constructor first, so the activity must pass
 * both the ActivityBase and the ActivityBaseWhite casts.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.baseclasses.IMRActivityBase;
import net.zenvevik.android.bindings.annotations.attach.AttachText;

public class ActionBarWhite extends ActionBar
{
	/**
	 * Separate from ActionBar's private field of the same name. Only the override below assigns
	 * it, and refresh needs that to have run.
	 */
	private ThisViewWrapper thisViewWrapper;
	protected ActivityBaseWhite activityBase;

	public static ActionBarWhite make(IMRActivityBase activity) {
		ActionBarWhite result = new ActionBarWhite(activity);
		result.onFinishInflate();
		return result;
	}

	public ActionBarWhite(IMRActivityBase activityBase) {
		super(activityBase);
		// Hides the parent's activityBase; the inner wrapper below reads this one.
		this.activityBase = (ActivityBaseWhite) activityBase;
	}
	
	@Override
	protected ActionBarViewWrapper getActionBarViewWrapper() {
		thisViewWrapper = new ThisViewWrapper();
		return thisViewWrapper;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout._action_bar_white;
	}
	
	@Override
	public void refresh() {
		thisViewWrapper.attachData(thisViewWrapper.getObject());
	}
	
	@Override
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
			// Resolves to this class's ActivityBaseWhite field, not the parent's.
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
