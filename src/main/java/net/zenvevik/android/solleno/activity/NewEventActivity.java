/*
 * Screen for creating or editing one event tied to a vehicle: either a free-titled memo or a typed
 * event whose name comes from its type. When the views are ready, doAfter checks that eventType
 * was passed, then attachData sets up the date, alert and recurrence inputs. When eventID is
 * positive, attachData loads the stored event into receivedEvent before calling
 * super.attachData(). The @Attach* providers all read receivedEvent to pre-fill fields and to show
 * the delete button. The action bar save button runs validatedInput, which marks the labels of bad
 * fields. On success, saveEvent builds a new Event, removes the previously stored one, inserts the
 * new one and closes the screen.
 */
package net.zenvevik.android.solleno.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

@EActivity(R.layout._new_event_activity)
public class NewEventActivity extends ActivityBaseWhite
{

	/**
	 * Vehicle the event belongs to; a value of zero or less is replaced in saveEvent by the
	 * current vehicle from Preferences.
	 */
	@Extra
	protected long carID;
	/**
	 * A positive id puts the screen in edit mode by loading that event in attachData; zero or less
	 * means a new event.
	 */
	@Extra
	public long eventID;


	/**
	 * Required: when null the activity logs and finishes at once. MEMO gets an editable title, any
	 * other type uses its own text as the fixed name.
	 */
	@Extra
	public Event.Type eventType;

	@ViewById(R.id.NewMemo_title_memo)
	EditText titleForMemo;
	@ViewById(R.id.NewMemo_title_event)
	TextView titleForEvent;

	@ViewById(R.id.NewMemo_dueDate)
	DateInput dpDueDate;
	@ViewById(R.id.NewMemo_Description)
	EditText etDetalii;

	/**
	 * spAlerta and tvAlertType are injected from the same view id, so they refer to the same
	 * widget.
	 */
	@ViewById(R.id.NewMemo_Alert)
	EnumOptionInput spAlerta;
	@ViewById(R.id.NewMemo_Alert)
	EnumOptionInput tvAlertType;
	@ViewById(R.id.NewMemo_Recurrent)
	EnumOptionInput spRecurrent;

	private Utils.Errors errorUtils;
	private Event receivedEvent;
	private Preferences prefs;

	@AfterViews
	public void doAfter()
	{
		prefs = new Preferences(this);
		// Exit before attachData, which dereferences eventType and would throw on null.
		if (eventType == null)
		{
			Logger.e("eventType is null !");
			finish();
			return;
		}
		attachData();
	}

	@Override
	protected void attachData()
	{
		dpDueDate.setDateFormat("dd.MM.yyyy");
		dpDueDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each input clears the error mark on its label when touched, since validatedInput
				// itself clears only the title label.
				restoreFromError(R.id.NewMemo_tvDateLabel);
			}
		});

		// Non-memo events show the type's text in a read-only title, and the same text is also set
		// on the alert widget.
		if (eventType != Event.Type.MEMO)
		{
			tvAlertType.setText(eventType.getText());
			titleForMemo.setVisibility(View.GONE);
			titleForEvent.setText(eventType.getText());
			titleForEvent.setVisibility(View.VISIBLE);
		}
		else
		{
			titleForMemo.setText("");
			titleForEvent.setVisibility(View.GONE);
			titleForMemo.setVisibility(View.VISIBLE);
		}

		spAlerta.setContent(Event.AlertPreTime.class, Event.AlertPreTime.values(), new ValueFormatter<Event.AlertPreTime>()
		{
			@Override
			public String toString(Event.AlertPreTime value)
			{
				return value.getText();
			}
		});
		spAlerta.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				restoreFromError(R.id.NewMemo_tvAlertTimeLabel);
			}
		});

		spRecurrent.setContent(Event.AlertRecurrence.class, Event.AlertRecurrence.values(), new ValueFormatter<Event.AlertRecurrence>()
		{
			@Override
			public String toString(Event.AlertRecurrence value)
			{
				return value.getText();
			}
		});
		spRecurrent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				restoreFromError(R.id.NewMemo_tvRecurrenceLabel);
			}
		});

		// Loading happens before super.attachData() below, because the @Attach* providers return
		// blanks while receivedEvent is still null.
		if (eventID > 0)
		{
			DBEvent dbe = new DBEvent();
			receivedEvent = dbe.get(eventID);
			analyticsUtils.trackUiAction("mycar_edit_memo");
		}

		super.attachData();
	}

	@AttachText(R.id.NewMemo_title_memo)
	public String setMemoName()
	{
		return (receivedEvent != null && eventType == Event.Type.MEMO ? receivedEvent.name : "");
	}

	@AttachText(R.id.NewMemo_title)
	public String setMemoTitle()
	{
		return (receivedEvent != null ? receivedEvent.name : "");
	}

	@AttachText(R.id.NewMemo_Description)
	public String setMemoDescription()
	{
		return (receivedEvent != null ? receivedEvent.description : "");
	}

	@AttachInputValue(R.id.NewMemo_dueDate)
	public Object setDueDate()
	{
		return (receivedEvent != null ? receivedEvent.dueDate : null);
	}

	@AttachText(R.id.NewMemo_tvTimePicker)
	public String setDueHourMinute()
	{
		// Hour and minute are joined without zero padding, so 9:05 shows as "9:5". The same format
		// is used in onTimeSet.
		return (receivedEvent != null ? receivedEvent.dueDate.get(Calendar.HOUR_OF_DAY) + ":" + receivedEvent.dueDate.get(Calendar.MINUTE) : "");
	}

	@AttachInputValue(R.id.NewMemo_Recurrent)
	public Object setRecurrentValue()
	{
		return (receivedEvent != null ? receivedEvent.alertRecurrence : null);
	}

	@AttachInputValue(R.id.NewMemo_Alert)
	public Object setAlertValue()
	{
		return (receivedEvent != null ? receivedEvent.alertPreTime : null);
	}

	@Click(R.id.NewMemo_btnDeleteEvent)
	public void btnStergeEveniment()
	{
		confirmDeleteEventDefinition();
	}

	@AttachVisibility(R.id.NewMemo_btnDeleteEvent)
	public int showBtnStergeEveniment()
	{
		// The delete button appears only in edit mode, which keeps deleteEvent from running with a
		// null receivedEvent.
		return receivedEvent != null ? View.VISIBLE : View.GONE;
	}

	@Click(R.id.NewMemo_tvTimePicker)
	public void showTimePicker()
	{
		restoreFromError(R.id.NewMemo_tvTimePicker);

		// The picker defaults to the current time unless an existing event supplies one.
		Calendar mcurrentTime = Calendar.getInstance();
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
		{
			@Override
			public void onTimeSet(TimePicker tp, int selectedHour, int selectedMinute)
			{
				TextView timePickerField = (TextView) findViewById(R.id.NewMemo_tvTimePicker);
				timePickerField.setText(selectedHour + ":" + selectedMinute);
				// Choosing a time before a date fills the date with today, so the time always has
				// a Calendar to land on.
				if (dpDueDate.getValue() == null)
					dpDueDate.setValue(Calendar.getInstance());
				dpDueDate.getValue().set(Calendar.HOUR_OF_DAY, selectedHour);
				dpDueDate.getValue().set(Calendar.MINUTE, selectedMinute);
			}
		};

		TimePickerDialog timePickerDialog;
		// Hour 0 counts as "no time set": an existing event due at 00:30 opens the picker at the
		// current time instead of 00:30.
		if (receivedEvent != null && receivedEvent.dueDate.get(Calendar.HOUR_OF_DAY) != 0)
		{
			timePickerDialog = new TimePickerDialog(this, onTimeSetListener, receivedEvent.dueDate.get(Calendar.HOUR_OF_DAY), receivedEvent.dueDate.get(Calendar.MINUTE), true);
		}
		else
		{
			timePickerDialog = new TimePickerDialog(this, onTimeSetListener, hour, minute, true);
		}

		timePickerDialog.show();
	}

	/**
	 * Returns true regardless of the answer; deletion happens only inside the listener passed for
	 * the positive choice.
	 */
	private boolean confirmDeleteEventDefinition()
	{
		DialogUtils.showYesNoDialog(this, "Doriti sa stergeti acest eveniment?",
			"Da", "Nu",
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					deleteEvent();
				}
			}
		);
		return true;
	}

	private void deleteEvent()
	{
		DBEvent dbEvent = new DBEvent();
		dbEvent.delete(receivedEvent);
		analyticsUtils.trackUiAction("mycar_delete_memo");
		finish();
	}

	private void restoreFromError(int id)
	{
		getErrorUtils().restoreFromError((TextView) findViewById(id));
	}

	/**
	 * Runs only from the action bar save command. On invalid input it stays open and shows a
	 * toast.
	 */
	private void saveEvent()
	{
		if (validatedInput())
		{
			Event event = new Event();

			if (carID <= 0)
			{
				carID = prefs.getCurrentVehicleID();
			}

			// The memo name comes from the title field; other types store the type's text,
			// matching the read-only title shown.
			if (eventType != Event.Type.MEMO)
				event.name = eventType.getText();
			else
				event.name = titleForMemo.getText().toString();

			event.type = eventType;
			event.dueDate = dpDueDate.getValue();

			event.alertPreTime = (Event.AlertPreTime) spAlerta.getValue();
			event.alertRecurrence = (Event.AlertRecurrence) spRecurrent.getValue();
			event.description = etDetalii.getText().toString();
			event.isDone = false;
			// event is newly constructed here, so this picks carID unless the Event constructor
			// already set a positive vehicleID.
			event.vehicleID = event.vehicleID > 0 ? event.vehicleID : carID;

			DBEvent dbEvent = new DBEvent();
			// Editing replaces the stored event with a new row rather than updating it in place.
			if (receivedEvent != null) //delete old event definition from DB
			{
				dbEvent.delete(receivedEvent);
			}

			dbEvent.add(event);
			analyticsUtils.trackUiAction("mycar_save_memo");
			finish();
		}
		else
		{
			Toast.makeText(NewEventActivity.this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
		}
	}

	private boolean validatedInput()
	{
		boolean isValid = true;
		// Scrolls to the top so the first marked labels are in view.
		findViewById(R.id.root_view).scrollTo(0, 0);
		List<TextView> errorsTextViews = new ArrayList<TextView>();

		// A title is required only for memos; otherwise any earlier title error is cleared.
		if (eventType == Event.Type.MEMO && titleForMemo.getText().length() == 0)
		{
			errorsTextViews.add((TextView) findViewById(R.id.NewMemo_tvTitle));
		}
		else
		{
			getErrorUtils().restoreFromError((TextView) findViewById(R.id.NewMemo_tvTitle));
		}

		if (dpDueDate.getValue() == null)
		{
			errorsTextViews.add((TextView) findViewById(R.id.NewMemo_tvDateLabel));
		}
		else if (dpDueDate.getValue().compareTo(DateUtils.getCurrentDate()) < 0)
		{
			errorsTextViews.add((TextView) findViewById(R.id.NewMemo_tvDateLabel));
			Toast notice = Toast.makeText(this, getResources().getString(R.string.Error_EventDateMustBeFutureDate), Toast.LENGTH_LONG);
			notice.show();
		}

		if (spAlerta.getValue() == null)
		{
			errorsTextViews.add((TextView) findViewById(R.id.NewMemo_tvAlertTimeLabel));
		}

		if (spRecurrent.getValue() == null)
		{
			errorsTextViews.add((TextView) findViewById(R.id.NewMemo_tvRecurrenceLabel));
		}

		// Every failing label is marked together, so the user sees all missing fields at once
		// rather than one per attempt.
		if (errorsTextViews.size() > 0)
		{
			for (TextView etError : errorsTextViews)
			{
				getErrorUtils().setInError(etError);
			}
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Created lazily on first use and reused afterwards, so every marking and clearing goes
	 * through one instance.
	 */
	private Utils.Errors getErrorUtils()
	{
		if (errorUtils == null)
			errorUtils = new Utils.Errors(this);

		return errorUtils;
	}

	@Override
	public void commandDispatched(Command command)
	{
		// Only the right action bar button saves; every other command goes to the base class.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
		{
			saveEvent();
		}
		else
			super.commandDispatched(command);
	}

	/**
	 * Supplies the save button layout that sends the ACTIONBAR_RIGHT_BUTTON command.
	 */
	@Override
	public int getActinobarRightLayoutID()
	{
		return R.layout._actionbar_save_button;
	}
}
