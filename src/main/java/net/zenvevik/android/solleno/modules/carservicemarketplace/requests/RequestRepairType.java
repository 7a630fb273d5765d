/*
 * Lets the user pick repair operations from a checkable list and hands the choice back through the
 * shared CSMDataStore singleton rather than the result intent. The list bound in attachList comes,
 * in order of preference, from a copy saved in onPause, from the store's repairsList, or from
 * CSMDataStore.getRepairs(). Continue finishes with RESULT_OK only once at least one item is
 * checked, after storing the widget's list in the store.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.content.Intent;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.RepairTypeList;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;

@EActivity(R.layout.mr_car_service_marketplace__request_repair)
public class RequestRepairType extends ActivityBaseWhite {
	public static String REPAIR_LIST = "repair_list";
	private ArrayList<RepairType> repairs;

	@AfterViews
	public void doAfter() {
		setTitle("Alege operatii");
		attachData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds on every resume; after a pause the selection made on this screen is kept.
		attachData();
	}

	@Override
	protected void onPause() {
		RepairTypeList repairTypeList = (RepairTypeList)findViewById(R.id.repair_type_list);
		if(repairTypeList != null)
			repairs = new ArrayList<RepairType>(repairTypeList.getList());
		super.onPause();
	}

	@AttachListClone(R.id.repair_type_list)
	public ArrayList<RepairType> attachList() {
		// The selection taken at the last pause is bound again when present.
		if(repairs != null)
			return repairs;
		// A stored list is reused only if it is non-empty and its first entry has a nonzero id;
		// otherwise the default list from getRepairs is bound.
		if(CSMDataStore.getInstance().repairsList != null && CSMDataStore.getInstance().repairsList.size() > 0 && CSMDataStore.getInstance().repairsList.get(0).id != 0)
			return CSMDataStore.getInstance().repairsList;
		return CSMDataStore.getRepairs();
	}
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_continue_button;
	}

	@Override
	public void commandDispatched(Command command) {
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			RepairTypeList repairTypeList = (RepairTypeList)findViewById(R.id.repair_type_list);
			ArrayList<RepairType> list = repairTypeList.getList();
			// Example: with three items and only the second checked, ok becomes true and the
			// screen closes; with none checked a repair_error toast is shown and the screen stays
			// open.
			boolean ok = false;
			for(RepairType r:list)
				if(r.checked) ok = true;
			if(ok) {
				// The launching intent is returned unchanged; the chosen list travels through the
				// store.
				Intent data = getIntent();
				CSMDataStore.getInstance().repairsList = list;
				setResult(RESULT_OK, data);
				finish();
			} else
				Toast.makeText(getContext(), getResources().getString(R.string.repair_error), Toast.LENGTH_LONG).show();
		} else
			super.commandDispatched(command);
	}
}
