/*
 * Edits the fuel-supply list of the journey held in DataStore, the same list the screen's list
 * view shows through loadData. Saving from the action bar validates the inputs, builds a new
 * FuelSupply and either appends it or, in edit mode, puts it back at fuelPos, then sorts the list
 * and clears the form. Commands from list items open an edit or delete choice. Choosing edit fills
 * the form, sets onEditMode and records the entry's index in fuelPos. getFieldsContent and the
 * delete handler both read and update that flag and index.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.FuelSupply;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.BindingHelper;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.inputs.DateInput;

@EActivity(R.layout._fuel_supply_activity)
public class FuelSupplyActivity extends ActivityBaseWhite
{

    @ViewById(R.id.FuelSupply_Date)
    protected DateInput fuelDate;
    @ViewById(R.id.FuelSupply_Location)
    protected EditText fuelLocation;
    @ViewById(R.id.FuelSupply_Price)
    protected EditText fuelPrice;
    @ViewById(R.id.FuelSupply_Quantity)
    protected EditText fuelQuantity;

    /**
     * Replaced with a fresh object on every save. The edit and delete methods take their own
     * parameter of the same name.
     */
    private FuelSupply fuelSupply;
    /**
     * Labels marked as in error by the last validation. resetErrors restores and empties them
     * before each new check, so a field corrected since then stops showing the error.
     */
    private List<TextView> errorLabels = new ArrayList<>();
    private Utils.Errors errorUtils;
    /**
     * True from choosing Edit on an entry until the next successful save, or until that same entry
     * is deleted. It decides whether a save replaces the entry at fuelPos or appends a new one.
     */
    private boolean onEditMode = false;
    /**
     * Index of the edited entry in DataStore's fuel list. It is meaningful only while onEditMode
     * is true.
     */
    private int fuelPos;

    @Override
    protected void onResume()
    {
        super.onResume();

        // The title follows onEditMode, so returning to the screen during an edit still shows the
        // edit title.
        if (onEditMode)
            setTitle(getResources().getString(R.string.FuelTitle_Edit));
        else
            setTitle(getResources().getString(R.string.FuelTitle_Add));

        refreshActionBar();
        attachData();
    }

    @AttachListClone(R.id.JourneyReport_lvFuelList)
    public List<FuelSupply> loadData()
    {
        // getFieldsContent and the delete handler change this same list directly, so each
        // attachData shows their adds, removals and sorting.
        return DataStore.getInstance().journey.fuelSupplyList;
    }

    @Override
    public int getActinobarRightLayoutID()
    {
        return R.layout._actionbar_save_button;
    }

    @Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            // The keyboard is closed first, whether or not the input passes.
            hideKeyboard();
            if (validateInput())
            {
                // Runs only after validation passed. It stores the entry, leaves edit mode and
                // clears the form, which is why the add title is restored right after.
                getFieldsContent();
                setTitle(getResources().getString(R.string.FuelTitle_Add));
                refreshActionBar();

                AlertDialog alertDialog = new AlertDialog.Builder(
                        getContext()).create();

                // Setting Dialog Message
                alertDialog.setMessage("Alimentare salvata cu succes");

                // A final reference so the negative-button listener can dismiss the dialog it
                // belongs to.
                final AlertDialog successDialog = alertDialog;

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Intoarce-te in Jurnal Calatorie",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // The entry is already in the shared list, so leaving the screen
                                // here loses nothing.
                                onBackPressed();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Adauga alta alimentare",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Closing the dialog leaves the cleared form ready for another
                                // entry.
                                successDialog.dismiss();
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
            }

            else
            {
                Utils.showToast(this,
                        getResources().getString(R.string.FieldsIncorrectCompletedMessage));
            }
        } else if (command.checkName("edit fuel supply"))
        {

            AlertDialog alertDialog = new AlertDialog.Builder(
                    getContext()).create();

            // Setting Dialog Message
            alertDialog.setMessage("Alegeti actiunea dorita:");

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Editare",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {

                            analyticsUtils.trackUiAction("jurnal_calatorii_alimentare_edit");
                            // The payload is the tapped list entry. Its index is found by equality
                            // through indexOf, which gives -1 if no equal element is in the list.
                            editFuelSupply(command.extractPayload(FuelSupply.class));
                            fuelPos = DataStore.getInstance().journey.fuelSupplyList.indexOf(
                                    command.extractPayload(FuelSupply.class));
                            new BindingHelper(FuelSupplyActivity.this).bind();
                            fuelQuantity.requestFocus();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Stergere",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            confirmDeleteFuelSupply(command.extractPayload(FuelSupply.class));
                        }
                    });

            // Showing Alert Message
            alertDialog.show();
        } else if (command.checkName("delete fuel supply"))
        {
            // A delete command skips the choice dialog and goes straight to confirmation.
            confirmDeleteFuelSupply(command.extractPayload(FuelSupply.class));
        } else
            super.commandDispatched(command);
    }

    /**
     * Date is required and must be strictly in the past. Price and quantity must parse as
     * numbers, and location is optional. getFieldsContent parses price and quantity with
     * Double.valueOf, which throws on text that is not a number.
     */
    private boolean validateInput()
    {
        boolean correct = true;

        // Clears the marks from the previous attempt before collecting new ones.
        resetErrors();

        // A missing date and a date not before the current moment both flag the same date label.
        if (fuelDate.getValue() == null)
        {
            errorLabels.add(((TextView) findViewById(R.id.FuelSupply_tvDate)));
        } else if (!isFromPast(fuelDate.getValue()))
            errorLabels.add(((TextView) findViewById(R.id.FuelSupply_tvDate)));

        // isNumber accepts whatever Double.valueOf parses. An empty field fails, while text such
        // as "12.5" or "1e3" passes.
        if (!isNumber(fuelPrice.getText().toString()))
            errorLabels.add(((TextView) findViewById(R.id.FuelSupply_tvPrice)));

        if (!isNumber(fuelQuantity.getText().toString()))
            errorLabels.add(((TextView) findViewById(R.id.FuelSupply_tvQuantity)));

        // Every collected label is marked, so the user sees all bad fields at once.
        if (errorLabels.size() > 0)
        {
            correct = false;

            for (TextView et : errorLabels)
                getErrorUtils().setInError(et);
        }

        return correct;
    }

    private boolean isNumber(String text)
    {
        try
        {
            // The parsed value is discarded; only whether parsing throws matters.
            Double.valueOf(text);
            return true;
        } catch (NumberFormatException e)
        {
            return false;
        }
    }

    private Utils.Errors getErrorUtils()
    {
        // Created lazily, once, and reused for marking and restoring labels.
        if (errorUtils == null)
        {
            errorUtils = new Utils.Errors(this);
        }

        return errorUtils;
    }

    private void resetErrors()
    {
        for (TextView et : errorLabels)
            getErrorUtils().restoreFromError(et);

        errorLabels.clear();
    }

    private boolean isFromPast(Calendar date)
    {
        boolean isFromPast = true;

        // Calendar.before compares instants against a fresh "now", so a date equal to or later
        // than the current moment fails.
        if (!date.before(Calendar.getInstance()))
        {
            isFromPast = false;
        }

        return isFromPast;
    }

    private void getFieldsContent()
    {
        // A new object on each save, so an edited entry is replaced in the list rather than
        // changed in place.
        fuelSupply = new FuelSupply();
        fuelSupply.date = fuelDate.getValue();
        fuelSupply.location = fuelLocation.getText().toString();
        fuelSupply.quantity = Double.valueOf(fuelQuantity.getText().toString());
        fuelSupply.totalCost = Double.valueOf(fuelPrice.getText().toString());

        if (onEditMode)
        {
            // Removes by index and inserts at the same index, so the list size is unchanged before
            // sorting.
            DataStore.getInstance().journey.fuelSupplyList.remove(fuelPos);
            DataStore.getInstance().journey.fuelSupplyList.add(fuelPos, fuelSupply);
            onEditMode = false;
        } else
            DataStore.getInstance().journey.fuelSupplyList.add(fuelSupply);

        // Sorts by FuelSupply's natural ordering, so the position kept above holds only until this
        // line.
        Collections.sort(DataStore.getInstance().journey.fuelSupplyList);

        // Clears the form for the next entry.
        fuelDate.setValue(null);
        fuelPrice.setText("");
        fuelQuantity.setText("");
        fuelLocation.setText("");

        analyticsUtils.trackUiAction("jurnal_calatorii_alimentare_save");

        // Refreshes the bound views so the list shows the new or replaced entry.
        attachData();
    }

    private void editFuelSupply(FuelSupply fuelSupply)
    {
        fuelDate.setValue(fuelSupply.date);
        fuelLocation.setText(fuelSupply.location);
        // String.valueOf on a double gives text such as "40.0" or "12.5", which passes isNumber
        // again on the next save.
        fuelPrice.setText(String.valueOf(fuelSupply.totalCost));
        fuelQuantity.setText(String.valueOf(fuelSupply.quantity));
        onEditMode = true;
        setTitle(getResources().getString(R.string.FuelTitle_Edit));
        refreshActionBar();
    }

    private void confirmDeleteFuelSupply(final FuelSupply fuelSupply)
    {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        analyticsUtils.trackUiAction("jurnal_calatorii_alimentare_delete");
                        // The index is read before removal so the check below can compare the
                        // removed entry's old position with fuelPos. For example, while editing
                        // index 3, deleting index 1 moves fuelPos to 2.
                        int removedPos = DataStore.getInstance().journey.fuelSupplyList.indexOf(fuelSupply);
                        // remove(Object) drops the first element equal to the confirmed entry.
                        DataStore.getInstance().journey.fuelSupplyList.remove(fuelSupply);
                        attachData();
                        // Leave edit mode only if the edited entry itself was deleted; otherwise
                        // keep fuelPos pointing at the edited entry.
                        if (removedPos == fuelPos)
                            onEditMode = false;
                        else if (removedPos >= 0 && removedPos < fuelPos)
                            fuelPos--;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Choosing No leaves the list and the edit state unchanged.
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ConfirmDeleteMessage)).setPositiveButton(
                getResources().getString(R.string.Yes), dialogClickListener).setNegativeButton(
                getResources().getString(R.string.No), dialogClickListener).show();
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // getCurrentFocus can return null, and a null token is passed in that case.
        imm.hideSoftInputFromWindow(view == null ? null : view.getWindowToken(), 0);
    }

}
