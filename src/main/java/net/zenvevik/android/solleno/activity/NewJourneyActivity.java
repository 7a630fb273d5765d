/*
 * Screen for creating a journey for a car or editing an existing one. The journey being worked on
 * lives in DataStore.getInstance().journey, which this screen shares with the expense and fuel
 * screens it launches; their totals are summed again each time it resumes. doAfter either fills
 * the fields from the stored journey (edit mode) or replaces it with a new Journey, then sets date
 * bounds and listeners. The action bar save runs validateInput, then getFieldsContent copies the
 * fields into the shared journey and adds or updates it in the database. It then either closes or
 * goes through updateCarKilometers, which may ask whether to push the odometer reading to the car
 * before closing.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Expense;
import net.zenvevik.android.solleno.database.v2.models.FuelSupply;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.widget.inputs.DateInput;

@EActivity(R.layout._new_journey_activity)
public class NewJourneyActivity extends ActivityBaseWhite {

    /**
     * Prompt body for the kilometer dialog, used by both branches of updateCarKilometers.
     */
    private String ALERT_MESSAGE = "KM introdusi sunt mai mari decat ultima valoare salvata in Masina mea.\nVrei sa actualizezi km cu aceasta valoare si in Masina mea? ";

    /**
     * Button labels for that same dialog; the delete dialog uses string resources instead.
     */
    private static String YES = "Da";
    private static String NO = "Nu";

    /**
     * Car the journey belongs to. In edit mode doAfter overwrites it from the stored journey, so
     * the extra only matters for new journeys.
     */
    @Extra
    protected long carID;

    /**
     * Selects the edit path in doAfter and getFieldsContent, shows the delete button, and enables
     * the extra end-km checks in validateInput.
     */
    @Extra
    boolean onEditMode = false;

    @ViewById(R.id.NewJourney_Notes)
    protected EditText notes;

    @ViewById(R.id.NewJourney_Title)
    protected EditText title;

    @ViewById(R.id.NewJourney_BegDate)
    protected DateInput begDate;

    @ViewById(R.id.NewJourney_EndDate)
    protected DateInput endDate;

    @ViewById(R.id.NewJourney_BegKm)
    protected EditText begKm;

    @ViewById(R.id.NewJourney_EndKm)
    protected EditText endKm;

    @ViewById(R.id.NewJourney_FuelCost)
    protected TextView fuelCost;

    @ViewById(R.id.NewJourney_OtherExpensesCost)
    protected TextView otherExpensesCost;

    /**
     * Created on first use by getErrorUtils.
     */
    private Utils.Errors errorUtils;

    /**
     * Labels flagged by the last validation, kept so resetErrors can restore exactly those before
     * the next run.
     */
    private List<TextView> errorLabels = new ArrayList<TextView>();
    /**
     * Set by validateInput when end km is below begin km, so commandDispatched can add a specific
     * toast.
     */
    private boolean kmContradiction = false;

    @Click(R.id.NewJourney_OtherExpenses_Add)
    public void onOtherExpensesClick() {
        // Whatever that screen changes is picked up when this one resumes, because onResume
        // recomputes the cost totals.
        AddExpenseActivity_.intent(this).start();
    }

    @Click(R.id.NewJourney_Fuel_Add)
    public void onFuelClick() {
        FuelSupplyActivity_.intent(this).start();
    }

    @Click(R.id.NewJourney_Date_Less)
    public void dateOrder() {
        // Only warns when no begin date is set; it never changes either date.
        if (begDate.getValue() == null)
            Utils.showToast(this, getResources().getString(R.string.Journey_DateConflictMessage));
    }

    @Click(R.id.NewJourney_deleteJourneyButton)
    public void deleteJourneyButton() {
        // The ID comes from the shared journey, which in edit mode is the one loaded by
        // loadEditData.
        long journeyID  = DataStore.getInstance().journey.ID;
        confirmDeleteJourney(journeyID);
    }

    @AttachVisibility(R.id.NewJourney_deleteJourneyButton)
    public int getDeleteJourneyVisibility() {
        // Shown only in edit mode, since a new journey has nothing stored to delete.
        return onEditMode ? View.VISIBLE : View.GONE;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so input enabling and totals reflect changes made in
        // the launched screens.
        verifyDates();
        setCosts();
    }

    /**
     * A zero total shows an empty field rather than a zero amount; for example expenses of 50 and
     * 30 show "80" followed by the currency string.
     */
    private void setCosts() {
        long expensesCost = 0;
        for (Expense e : DataStore.getInstance().journey.expenseList)
            expensesCost += e.cost;

        if (expensesCost != 0)
            otherExpensesCost.setText(String.valueOf(expensesCost) + " " + getResources().getString(R.string.RON));
        else
            otherExpensesCost.setText("");


        long fuelTotalCost = 0;
        for (FuelSupply e : DataStore.getInstance().journey.fuelSupplyList)
            fuelTotalCost += e.totalCost;

        if (fuelTotalCost != 0)
            fuelCost.setText(String.valueOf(fuelTotalCost) + " " + getResources().getString(R.string.RON));
        else
            fuelCost.setText("");
    }

    @AfterViews
    public void doAfter() {

        // In edit mode the caller has already put the journey in DataStore; its carID replaces the
        // extra.
        if (onEditMode) {
            loadEditData();
            setTitle(getResources().getString(R.string.JourneyTitle_Edit));
            carID = DataStore.getInstance().journey.carID;
            analyticsUtils.trackUiAction("jurnal_calatorii_edit");
        } else {
            // New mode discards whatever journey was stored, so the expense and fuel lists start
            // from a fresh Journey.
            DataStore.getInstance().journey = new Journey();
            setTitle(getResources().getString(R.string.JourneyTitle_Add));
        }

        // Both date inputs share a fixed earliest date and a latest date two years from today.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.DATE, 1);
        minDate.set(Calendar.MONTH, Calendar.FEBRUARY);
        minDate.set(Calendar.YEAR, 2013);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 2);

        begDate.setMinDate(minDate);
        begDate.setMaxDate(maxDate);
        // Registering this activity routes date changes to propertyChanged.
        begDate.addListener(this);

        endDate.setMinDate(minDate);
        endDate.setMaxDate(maxDate);
        endDate.addListener(this);
        // Only the end date gets canReset(true); the begin date is required by validateInput.
        endDate.canReset(true);

        attachData();
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    @Override
    public void commandDispatched(Command command) {
        // Only the save button is handled here; every other command goes to the base class.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            if (validateInput()) {
                // Saving may leave the screen open until the kilometer dialog is answered.
                getFieldsContent();
                Utils.showToast(this, getResources().getString(R.string.SuccesSaveMessage));
            } else {
                Utils.showToast(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage));
                // This toast follows the general failure message, so both appear.
                if (kmContradiction)
                    Utils.showToast(this, getResources().getString(R.string.Journey_KMConflictMessage));
            }
        } else
            super.commandDispatched(command);
    }

    private void loadEditData() {
        Journey j = DataStore.getInstance().journey;
        title.setText(j.title);
        begDate.setValue(j.beginningDate);
        endDate.setValue(j.endDate);

        // Zero is treated as "not entered" and shown as an empty field; getFieldsContent writes km
        // only from non-empty fields.
        if (j.beginningKm != 0)
            begKm.setText(String.valueOf(j.beginningKm));
        else
            begKm.setText("");

        if (j.endKm != 0)
            endKm.setText(String.valueOf(j.endKm));
        else
            endKm.setText("");

        notes.setText(j.notes);

        // An incomplete journey gets its end-km label flagged as soon as it is opened.
        if (!j.isCompleted())
            getErrorUtils().setInError((TextView) getBindingHelper().getViewById(R.id.NewJourney_tvEndKm));
    }

    /**
     * The end date is editable only once a begin date exists. End km is editable only when an end
     * date is set and is not before the begin date.
     */
    private void verifyDates() {
        if (!(begDate.getValue() == null)) {
            endDate.setEnabled(true);
            endDate.setFocusable(true);
        } else {
            endDate.setEnabled(false);
            endDate.setFocusable(false);
        }

        if (!(endDate.getValue() == null)) {
            if (!endDate.getValue().before(begDate.getValue())) {
                endKm.setEnabled(true);
                endKm.setFocusable(true);
                endKm.setFocusableInTouchMode(true);
            } else {
                endKm.setEnabled(false);
                endKm.setFocusable(false);
            }
        } else {
            endKm.setEnabled(false);
            endKm.setFocusable(false);
        }
    }

    private boolean validateInput() {
        // Previous highlights are cleared first, so each save attempt reflects only the current
        // input.
        resetErrors();

        if (title.getText().toString().isEmpty())
            errorLabels.add((TextView) findViewById(R.id.NewJourney_tvTitle));

        // Begin km is required only when the begin date is today or earlier. A journey starting
        // tomorrow may be saved without it.
        if (!(begDate.getValue() == null) && !begDate.getValue().after(Calendar.getInstance())) {
            if (begKm.getText().toString().isEmpty())
                errorLabels.add((TextView) findViewById(R.id.NewJourney_tvBegKm));
        }

        // A missing begin date flags its label. Otherwise an end date earlier than the begin date
        // flags both date labels.
        if (begDate.getValue() == null)
            errorLabels.add((TextView) findViewById(R.id.NewJourney_tvBegDate));
        else
        if (!(endDate.getValue() == null) && endDate.getValue().before(begDate.getValue())) {
            errorLabels.add((TextView) findViewById(R.id.NewJourney_tvBegDate));
            errorLabels.add((TextView) findViewById(R.id.NewJourney_tvEndDate));
        }

        // The km values are compared only when both fields are filled; for example begin 1200 and
        // end 1150 flags both labels and sets kmContradiction.
        if (!endKm.getText().toString().isEmpty() && !begKm.getText().toString().isEmpty()) {
            if (Integer.valueOf(endKm.getText().toString()) < Integer.valueOf(begKm.getText().toString())) {
                errorLabels.add((TextView) findViewById(R.id.NewJourney_tvEndKm));
                errorLabels.add((TextView) findViewById(R.id.NewJourney_tvBegKm));
                kmContradiction = true;
            }
        }

        // Extra edit-mode rules: with end km filled, the km order is rechecked for past end dates.
        // With end km empty, a past end date flags end km, because a journey that has already
        // ended needs its final reading.
        if (onEditMode) {
            if (!(endDate.getValue() == null) && !endKm.getText().toString().isEmpty()) {
                if (!begKm.getText().toString().isEmpty() &&
                        Integer.valueOf(endKm.getText().toString()) < Integer.valueOf(begKm.getText().toString()) &&
                        endDate.getValue().before(Calendar.getInstance())) {
                    errorLabels.add((TextView) findViewById(R.id.NewJourney_tvEndKm));
                    errorLabels.add((TextView) findViewById(R.id.NewJourney_tvBegKm));
                }
            } else {
                if (!(endDate.getValue() == null) && endDate.getValue().before(Calendar.getInstance())) {
                    errorLabels.add((TextView) findViewById(R.id.NewJourney_tvEndKm));
                }
            }
        }

        // Input is valid only when no label was collected; every collected label is highlighted.
        boolean isValid = true;
        if (errorLabels.size() > 0) {
            isValid = false;
            for (TextView tv : errorLabels) {
                getErrorUtils().setInError(tv);
            }
        }

        return isValid;
    }

    private void getFieldsContent() {
        DataStore dataStore = DataStore.getInstance();

        // carID is written on each save, so a journey always carries the car resolved in doAfter.
        dataStore.journey.carID = carID;
        dataStore.journey.title = title.getText().toString();
        dataStore.journey.beginningDate = begDate.getValue();

        // Empty km fields and a null end date leave the journey's existing values: zero for a new
        // journey, the loaded values in edit mode.
        if (!begKm.getText().toString().isEmpty())
            dataStore.journey.beginningKm = Integer.valueOf(begKm.getText().toString());

        if (!(endDate.getValue() == null)) {
            dataStore.journey.endDate = endDate.getValue();
        }

        if (!endKm.getText().toString().isEmpty())
            dataStore.journey.endKm = Integer.valueOf(endKm.getText().toString());

        // Empty notes are stored as an empty string.
        if (!notes.getText().toString().isEmpty())
            dataStore.journey.notes = notes.getText().toString();
        else
            dataStore.journey.notes = "";

        // Both calls run before the database write below.
        dataStore.journey.setKm();
        dataStore.journey.setCost();

        if (onEditMode) {
            DBJourney dbj = new DBJourney();
            dbj.update(dataStore.journey);
        } else {
            DBJourney dbj = new DBJourney();
            dbj.add(dataStore.journey);
        }

        // The end km is used when set, otherwise the begin km. For begin 1200 and end 1350, 1350
        // is passed on. With neither set, the screen closes at once.
        if (dataStore.journey.endKm != 0)
            updateCarKilometers(dataStore.journey.endKm);
        else if (dataStore.journey.beginningKm != 0)
            updateCarKilometers(dataStore.journey.beginningKm);
        else
            finish();

        // The shared journey is replaced right away. The dialog callbacks use only the captured
        // value and carID, not the journey.
        dataStore.journey = new Journey();

        analyticsUtils.trackUiAction("jurnal_calatorii_save");
    }

    /**
     * With no km updates for the car it always asks. Otherwise it compares against the first entry
     * of the list and asks only when the new value is larger. Each path ends in finish, either
     * directly or from a dialog button.
     */
    private void updateCarKilometers(final long value) {
        DBUpdateKM dbk = new DBUpdateKM();
        List<KilometersUpdate> kmlist = dbk.getList(carID);
        if (kmlist.size() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            // Not cancelable, so the dialog closes only through a button, and each button calls
            // finish.
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Update km");
            alertDialog.setMessage(ALERT_MESSAGE);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, YES, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes records a new kilometer update dated now, writes the value into the
                    // car's km_no, then closes.
                    KilometersUpdate kmUpdate = new KilometersUpdate();
                    kmUpdate.value = value;
                    kmUpdate.carID = carID;
                    kmUpdate.date = Calendar.getInstance();
                    DBUpdateKM dbUpdateKM = new DBUpdateKM();
                    dbUpdateKM.add(kmUpdate);

                    DBMasina dbMasina = new DBMasina();
                    Masina m = dbMasina.get(carID);
                    m.usage_info.km_no = value;
                    dbMasina.update(m);
                    finish();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, NO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            alertDialog.show();
        } else {
            KilometersUpdate kmUpdate = kmlist.get(0);
            // For example, with 50000 in the first entry, 50120 opens the dialog while 49900
            // closes without asking.
            if (value > kmUpdate.value) {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Update km");
                alertDialog.setMessage(ALERT_MESSAGE);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, YES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KilometersUpdate kmUpdate = new KilometersUpdate();
                        kmUpdate.value = value;
                        kmUpdate.carID = carID;
                        kmUpdate.date = Calendar.getInstance();
                        DBUpdateKM dbUpdateKM = new DBUpdateKM();
                        dbUpdateKM.add(kmUpdate);

                        DBMasina dbMasina = new DBMasina();
                        Masina m = dbMasina.get(carID);
                        m.usage_info.km_no = value;
                        dbMasina.update(m);
                        finish();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                alertDialog.show();

            } else finish();
        }
    }

    /**
     * Created on first use so the activity context is available.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Only labels flagged by the last validation are restored; the list and the km flag are then
     * cleared for the next run.
     */
    private void resetErrors() {
        for (TextView tv : errorLabels) {
            getErrorUtils().restoreFromError(tv);
        }
        errorLabels.clear();
        kmContradiction = false;
    }

    /**
     * One listener serves both buttons by checking which. Positive logs the action, deletes the
     * journey by ID and closes; negative only dismisses the dialog.
     */
    private void confirmDeleteJourney(final long journeyID) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        analyticsUtils.trackUiAction("jurnal_calatorii_delete");

                        DBJourney dbj = new DBJourney();
                        dbj.delete(journeyID);

                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ConfirmDeleteMessage)).setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
    }

    @Override
    public void propertyChanged(PropertyChange event) {
        // The base class handles the event first; after that, only changes from the two date
        // inputs re-run verifyDates.
        super.propertyChanged(event);
        if (event.confirmIssuer(endDate) || event.confirmIssuer(begDate))
            verifyDates();
    }
}
