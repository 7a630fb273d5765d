/*
 * Records odometer readings for one car, given by the carID extra, and keeps the car's stored
 * kilometre count equal to the latest reading. The list, the empty-list message and validation
 * each re-read the readings from DBUpdateKM, and treat element 0 as the newest. Only that first
 * reading can be edited or deleted. Choosing edit sets onEditMode and updateID, which the next
 * save uses to update instead of add. Saving or deleting then writes the current value back to the
 * car through DBMasina.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._kilometers_update_activity)
public class KilometersUpdateActivity extends ActivityBaseWhite
{
    @ViewById(R.id.KilometersUpdate_Value)
    protected EditText tvValue;

    @Extra
    protected long carID;

    /**
     * True from choosing Edit until the next save or delete.
     */
    private boolean onEditMode;
    /**
     * Set only by editKmUpdate, and copied onto every reading that getFielsContent saves.
     */
    private long updateID;

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @AfterViews
    public void doAfter()
    {
        DBMasina dbMasina = new DBMasina();
        Masina Masina = dbMasina.get(carID);

        // Uses the car's name when it is non-empty, otherwise its registration number.
        if (Masina.name.length() > 0)
            setTitle(getResources().getString(R.string.WindowTitle_KmUpdate) + " " + Masina.name);
        else
            setTitle(getResources().getString(R.string.WindowTitle_KmUpdate) + " "
                    + Masina.registration_number);

        attachData();
    }

    @Click(R.id.KilometersUpdate_btnSave)
    public void saveData()
    {
        hideKeyboard();

        if (validateInput())
            getFielsContent();
        else
        {
            Toast toast = Toast.makeText(this, getResources().getString(
                    R.string.KilometersUpdate_ConflictMessage), Toast.LENGTH_LONG);
            View view = toast.getView();
            view.setBackgroundResource(R.color.blue_title);
            TextView text = (TextView) view.findViewById(android.R.id.message);
            // An empty field gets its own message; any other failure keeps the conflict message.
            if (tvValue.getText().length() == 0)
                text.setText(R.string.KilometersUpdate_EmptyMessage);

            toast.show();
        }
    }

    @AttachVisibility(R.id.KilometersUpdate_Message)
    public int messageVisibility()
    {
        int visibility = View.GONE;
        List<KilometersUpdate> kmList;

        kmList = new DBUpdateKM().getList(carID);

        // The hint shows only when the car has no readings.
        if (kmList.isEmpty())
            visibility = View.VISIBLE;

        return visibility;
    }

    @AttachListClone(R.id.KilometersUpdate_lvData)
    public List<KilometersUpdate> loadData()
    {
        return new DBUpdateKM().getList(carID);
    }

    public boolean validateInput()
    {
        boolean correct = true;
        long value;
        List<KilometersUpdate> kms;

        if (tvValue.getText().toString().isEmpty())
            correct = false;
        else
        {
            value = Long.valueOf(tvValue.getText().toString());
            kms = new DBUpdateKM().getList(carID);

            // A new reading must exceed the newest one. For example, with 15000 stored, 15000 is
            // rejected and 15001 accepted. When editing, element 0 is the reading being replaced,
            // so the value is checked against element 1. With a single reading, any value passes.
            if (!onEditMode)
            {
                if (!kms.isEmpty())
                    if (kms.get(0).value >= value)
                        correct = false;
            }

            else
            {
                if (kms.size() > 1)
                    if (kms.get(1).value >= value)
                        correct = false;
            }
        }

        return correct;
    }

    public void getFielsContent()
    {
        long value;
        KilometersUpdate kmUpdate;

        value = Long.valueOf(tvValue.getText().toString());

        kmUpdate = new KilometersUpdate();
        // The date is set to now on every save, including edits.
        kmUpdate.date = Calendar.getInstance();
        kmUpdate.value = value;
        kmUpdate.carID = carID;
        kmUpdate.ID = updateID;

        if (onEditMode)
            // editing
            new DBUpdateKM().update(kmUpdate);
        else
            new DBUpdateKM().add(kmUpdate);

        // Any save ends edit mode and clears the field before the list is refreshed.
        onEditMode = false;
        tvValue.setText("");
        attachData();

        // update current km of car
        DBMasina dbMasina = new DBMasina();
        Masina car = dbMasina.get(carID);
        // The car's current kilometres become the value just saved.
        car.usage_info.km_no = value;
        dbMasina.update(car);

        analyticsUtils.trackUiAction("kilometri_save");
        Toast.makeText(this, getResources().getString(R.string.SuccesSaveMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void commandDispatched(Command command)
    {
        if (command.checkName("edit km update"))
        {
            KilometersUpdate kmUpdate;

            kmUpdate = command.extractPayload(KilometersUpdate.class);

            DBUpdateKM dbUpdateKM = new DBUpdateKM();
            // Only a tap on the reading at index 0 of this list opens the options; taps on any
            // other reading are ignored.
            List<KilometersUpdate> kmUpdateList = dbUpdateKM.getList(carID);

            // if you can edit (is the first element)
            if (kmUpdate.ID == kmUpdateList.get(0).ID)
                showOptions(kmUpdate);
        } else
            super.commandDispatched(command);
    }

    private void editKmUpdate(KilometersUpdate kmUpdate)
    {
        onEditMode = true;
        updateID = kmUpdate.ID;
        // Clearing and then appending puts the cursor after the value. The selection below then
        // covers the whole number, so typing replaces it.
        tvValue.setText("");
        tvValue.append(String.valueOf(kmUpdate.value));

        tvValue.requestFocus();
        tvValue.setSelection(0, tvValue.getText().toString().length());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the selected value.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void showOptions(final KilometersUpdate kmUpdate)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        analyticsUtils.trackUiAction("kilometri_edit");
                        editKmUpdate(kmUpdate);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        analyticsUtils.trackUiAction("kilometri_delete");
                        // Deleting also ends any edit in progress.
                        onEditMode = false;

                        DBUpdateKM dbUpdateKM = new DBUpdateKM();
                        dbUpdateKM.delete(kmUpdate.ID);

                        // update car's current km
                        DBMasina dbMasina = new DBMasina();
                        Masina Masina = dbMasina.get(carID);
                        // After a delete, the car's kilometres fall back to the newest remaining
                        // reading, or 0 if none remain.
                        if (dbUpdateKM.getList(carID).isEmpty())
                            Masina.usage_info.km_no = 0;

                        else
                            Masina.usage_info.km_no = dbUpdateKM.getList(carID).get(0).value;
                        dbMasina.update(Masina);

                        attachData();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.SelectAction)).setPositiveButton(
                getResources().getString(R.string.KilometersUpdate_Edit), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.KilometersUpdate_Delete),
                        dialogClickListener).show();
    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // getCurrentFocus can return null, and a null token is passed in that case.
        imm.hideSoftInputFromWindow(view == null ? null : view.getWindowToken(), 0);
    }

}
