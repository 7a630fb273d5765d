/*
 * Right-side sliding menu that lists cars from DBMasina through a binding-driven view wrapper and
 * routes menu commands. Selecting a car goes to the base handler and closes the menu. "add car",
 * mapped from the SlidingMenu_AddCar view, opens AddCarActivity_ and closes the menu. Other
 * commands pass to the base class. refresh rebinds, which queries the car list again.
 */
package net.zenvevik.android.solleno.widget;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.activity.AddCarActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.baseclasses.SlidingMenuBase;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class SlidingMenu extends SlidingMenuBase {

	private ThisViewWrapper thisViewWrapper;
	
	/**
	 * The menu is built in code rather than inflated from XML, so onFinishInflate is called by
	 * hand before the first bind.
	 */
	public static SlidingMenu make(ActivityBase activityBase) {
		SlidingMenu result = new SlidingMenu(activityBase);
		result.onFinishInflate();
		result.viewWrapper.getBindingHelper().bind();
		return result;
	}
	
	public void refresh() {
		// thisViewWrapper is assigned only in createViewWrapper, so refresh needs the base class
		// to have called that first.
		thisViewWrapper.getBindingHelper().bind();
	}
	
	public SlidingMenu(ActivityBase activityBase) {
		super(activityBase);
	}
	
	@Override
	protected void setOptions() {
		super.setOptions();
		// Runs after super.setOptions so the right-side mode overrides the base defaults.
		setMode(Options.MENU_RIGHT);
	}
	
	@Override
	protected ViewWrapper createViewWrapper() {
		thisViewWrapper = new ThisViewWrapper();
		return thisViewWrapper;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout._sliding_menu;
	}
	
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("select car")) {
			super.commandDispatched(command);
			toggle();
		} else if (command.checkName("add car")) {
			AddCarActivity_.intent(getContext()).start();
			toggle();
		} else {
			super.commandDispatched(command);
		}
	}
	
	private class ThisViewWrapper extends ViewWrapper {
		
		@AttachListClone(R.id._list)
		public List<Masina> getCars() {
			return new DBMasina().getList();
		}

		@Override
		protected List<CommandTrigger> getCommandTriggers() {
			return Arrays.asList(
					new CommandTrigger(R.id.SlidingMenu_AddCar, "add car")
				);
		}
	}
}
