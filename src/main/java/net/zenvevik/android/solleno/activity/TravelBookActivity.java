/*
 * Lists the journeys recorded for one car, picks out the journey in progress and shows it in a
 * separate header, and routes taps and list commands to the journey form or the report screen.
 * getJourneyList loads rows from DBJourney, sets currentJourney and emptyList, and drops the
 * current journey from the list it returns. The header getters then read those two fields.
 * Journeys are handed to the next screen through the DataStore singleton, so its journey field is
 * set before each start call that edits or views one. Deletion goes through a confirmation dialog
 * whose Yes button deletes the row and rebinds.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._travel_book_activity)
public class TravelBookActivity extends ActivityBaseWhite {

	/**
	 * Filled from the launching intent by AndroidAnnotations; it selects which car's journeys
	 * DBJourney loads and is forwarded as carID to the journey form.
	 */
	@Extra
	protected long masinaID;

	/**
	 * True when DBJourney returned no rows at all; it is set before the current journey is
	 * removed, so a car whose only journey is in progress does not count as empty.
	 */
	private boolean emptyList;
	 /**
	  * The journey isACurrentJourney accepted during the latest list load, or null when none
	  * matched.
	  */
	 private Journey currentJourney = null;
	/**
	 * The product is computed in int arithmetic and stays well below Integer.MAX_VALUE before it
	 * is widened to long.
	 */
	private long DAY_IN_MILIS = 24 * 60 * 60 * 1000; //86400000 milliseconds / day
	@Override
	protected void onResume() {
		super.onResume();
		this.bindingHelper.bind();
		// Runs on every return to the foreground, so changes saved in NewJourneyActivity are
		// picked up when the user comes back.
		attachData();
	}




	@Click(R.id.item_current_journey)
	public void editCurrentJourney() {
		// With a journey in progress, it is passed through DataStore and the form opens in edit
		// mode; otherwise the same header tap opens an empty form for this car.
		if (currentJourney != null) {
			DataStore.getInstance().journey = currentJourney;
			NewJourneyActivity_.intent(TravelBookActivity.this).carID(this.masinaID).onEditMode(true).start();
		}
		else
			NewJourneyActivity_.intent(TravelBookActivity.this).carID(this.masinaID)
			.start();
	}


	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_add_button;
	}

	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			NewJourneyActivity_.intent(TravelBookActivity.this).carID(this.masinaID)
			.start();
		} else if (command.checkName("delete journey")) {
			this.analyticsUtils.trackUiAction("jurnal_calatorii_delete");
			// show() returns at once, so the attachData below runs before the user answers; the
			// dialog's Yes branch rebinds again after the row is deleted.
			confirmDeleteJourney(command.<Journey> extractPayload(Journey.class).ID);
			attachData();
		} else if(command.checkName("edit journey"))
		{
			DataStore.getInstance().journey = command.<Journey> extractPayload(Journey.class);
			NewJourneyActivity_.intent(TravelBookActivity.this)
			.carID(this.masinaID).onEditMode(true).start();
		}
		else if(command.checkName("view journey"))
		{
			Journey thisJourney = command.<Journey> extractPayload(Journey.class);
			DataStore.getInstance().journey = thisJourney;

			// Journeys in progress, or starting now or later, open in the edit form; only journeys
			// that started in the past and are no longer current reach the check below. Example: a
			// journey that started last week with endDate three days ago is past the one-day grace
			// and falls through.
			if(isACurrentJourney(DataStore.getInstance().journey) || !DataStore.getInstance().journey.beginningDate.before(Calendar.getInstance()))
			{
				NewJourneyActivity_.intent(TravelBookActivity.this).onEditMode(true).start();
				return;
			}

			// Remaining journeys that report isCompleted or isFromFuture go to the report screen;
			// any others reopen in edit mode.
			if (thisJourney.isCompleted() || thisJourney.isFromFuture())
				JourneyReportActivity_.intent(TravelBookActivity.this).start();
			else
				NewJourneyActivity_.intent(TravelBookActivity.this).onEditMode(true).start();
		}
		else
			super.commandDispatched(command);
	}

	@AttachListClone(R.id.travel_book_list)
	public List<Journey> attachJourneyList() {
		this.bindingHelper.bind();
		return this.getJourneyList();
	}

	@AttachText(R.id.item_current_journey_active)
	public String setCurrentJourneyActive()
	{
		// Three states: a journey in progress, no journeys at all, or journeys with none in
		// progress.
		return currentJourney != null? getResources().getString(R.string.ActiveJourney) : (emptyList ? getResources().getString(R.string.MessageAddJourney) : getResources().getString(R.string.NoActiveJourney));
	}

	@AttachText(R.id.item_current_journey_title)
	public String setCurrentJourneyTitle()
	{
		return currentJourney != null ? currentJourney.title : " ";
	}

	@AttachVisibility(R.id.item_current_journey_car_image)
	public int setGreenCarVisibility()
	{
		return currentJourney != null? View.VISIBLE : View.GONE;
	}

	@AttachText(R.id.item_current_journey_start_date)
	public String setCurrentJourneyStartDate()
	{
		if (currentJourney == null)
			return " ";
		// The date pattern comes from a string resource, so the layout follows the app's localized
		// resources.
		Format formatter = new SimpleDateFormat(getResources().getString(R.string.DateFormat));
		return formatter.format(currentJourney.beginningDate.getTime());
	}

	@AttachText(R.id.item_current_journey_note)
	public String setCurrentJourneyNotes()
	{
		// When a current journey has null notes, a placeholder resource string is shown instead.
		return currentJourney != null? (currentJourney.notes != null ? currentJourney.notes : getResources().getString(R.string.travel_notes)) : " ";
	}

	@AfterViews
	public void init() {
		// Loads the list once views are injected; onResume repeats this on later returns.
		attachData();

	}

	/**
	 * Current means the start is in the past, and either there is no end date, or endKm is still 0
	 * and the end date is in the future or passed less than a day ago. Example: started yesterday,
	 * endKm 0, endDate two hours ago gives 7,200,000 ms past the end, under 86,400,000, so it is
	 * current; with endKm 120 it is not.
	 */
	private boolean isACurrentJourney(Journey journey)
	{
		// Read once so every comparison below uses the same instant.
		Calendar now = Calendar.getInstance();
		return ((journey.beginningDate.before(now) ||
				(now.getTimeInMillis() - journey.beginningDate.getTimeInMillis() < DAY_IN_MILIS &&
				now.getTimeInMillis() - journey.beginningDate.getTimeInMillis() >0))
				&&
				(journey.endDate == null ||
				(journey.endKm == 0 &&
				(journey.endDate.after(now) || (journey.endDate.before(now)
						&&now.getTimeInMillis() - journey.endDate.getTimeInMillis()<DAY_IN_MILIS))))
				);
	}

	private List<Journey> getJourneyList() {
		List<Journey> list = new DBJourney().getList(masinaID);
		currentJourney = null;
		Calendar now = Calendar.getInstance();
		for(Journey journey: list)
		{
			// No break, so when several journeys match, the one latest in the list wins.
			if(isACurrentJourney(journey))
				currentJourney = journey;
		}


		if (list.size() == 0)
			emptyList = true;
		else
			emptyList = false;
		setCurrentJourneyActive();

		//delete current journey from list
		list.remove(currentJourney);

		return list;
	}




	private void confirmDeleteJourney(final long journeyID) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Deletes by ID, then reloads so the list and header reflect the removal.
					new DBJourney().delete(journeyID);
					attachData();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.ConfirmDeleteMessage)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
		.setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
	}
}
