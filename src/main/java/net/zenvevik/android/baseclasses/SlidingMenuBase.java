/*
 * Sliding menu tied to an IMRActivityBase activity. The constructor applies the shared Options,
 * creates the subclass's view wrapper and listens to it, so commands from the wrapper are
 * forwarded to the activity's commandDispatched. onFinishInflate inflates the menu layout and sets
 * it as the menu on its first call only, and attachToActivity attaches the menu to the activity.
 */
package net.zenvevik.android.baseclasses;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.CommandListener;
import net.zenvevik.android.components.NotifyCommand;
import net.zenvevik.android.helpers.components.CommandHelper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public abstract class SlidingMenuBase<TActivityBase extends IMRActivityBase> extends SlidingMenu implements NotifyCommand, CommandListener {

	protected CommandHelper commandHelper = new CommandHelper(this);
	protected ViewWrapper viewWrapper;
	/**
	 * Guards onFinishInflate so the menu layout is inflated and set only on the first call.
	 */
	private boolean mAlreadyInflated_ = false;
	private IMRActivityBase mActivityBase;	
	
	public SlidingMenuBase(TActivityBase activityBase) {
		super(activityBase.getContext(), null);
		mActivityBase = activityBase;
		// Options are applied before the wrapper exists; createViewWrapper runs before the
		// subclass constructor body, so subclass fields are still unset there.
		setOptions();
		viewWrapper = createViewWrapper();
		viewWrapper.addListener(this);
	}

	protected abstract int getLayoutId();
	
	@Override
	protected void onFinishInflate() {
		if (!mAlreadyInflated_) {
			mAlreadyInflated_ = true;
			View v = inflate(getContext(), getLayoutId(), null);
			super.onFinishInflate();
			viewWrapper.initComponents(v);
			setMenu(v);
		} else {
			super.onFinishInflate();
		}
	}

	protected abstract ViewWrapper createViewWrapper();

	@Override
	public void addListener(CommandListener listener) {
		commandHelper.addListener(listener);
	}

	@Override
	public void removeListener(CommandListener listener) {
		commandHelper.removeListener(listener);
	}

	protected void setOptions() {

		// customize the SlidingMenu
		this.setMode(Options.menuMode);

		this.setTouchModeAbove(Options.touchAbove);

		// The behind touch mode is always margin, independent of Options.
		this.setTouchModeBehind(Options.TOUCHMODE_MARGIN);

		this.setFadeDegree(Options.fadePercent);

		// Otherwise the fixed Options.behindOffset is used as a pixel offset.
		if (Options.behindOffsetMode == Options.MODE_AUTO) {
			// in auto mode the offset is 15% of the screen width
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Computed in floating point so the width is not truncated before scaling: 1079 px
			// gives 161.85.
			float behindOffset = dm.widthPixels * 15 / 100f;
			this.setBehindOffset((int) behindOffset);
		} else
			this.setBehindOffset(Options.behindOffset);

	}

	public void attachToActivity() {
		// The cast requires the IMRActivityBase passed to the constructor to be an Activity.
		this.attachToActivity((Activity) mActivityBase, Options.attachMode);
	}

	/**
	 * Static, mutable settings shared by every instance; changes take effect only for menus
	 * constructed afterwards.
	 */
	public static class Options
	{
		public static int MODE_AUTO = 1;

		public static int TOUCHMODE_FULLSCREEN = 1;
		public static int TOUCHMODE_MARGIN = 0;
		public static int TOUCHMODE_NONE = 2;

		public static int MENU_LEFT = 0;
		public static int MENU_RIGHT = 1;

		public static int SLIDING_WINDOW = 0;
		public static int SLIDING_CONTENT = 1;

		public static int menuMode = MENU_LEFT;
		public static int touchAbove = TOUCHMODE_MARGIN;

		public static float fadePercent = 0.6f;

		public static int behindOffsetMode = MODE_AUTO;
		public static int behindOffset = 15;

		public static int attachMode = SLIDING_CONTENT;

	}

	@Override
	public void commandDispatched(Command command) {
		mActivityBase.commandDispatched(command);
	}

}
