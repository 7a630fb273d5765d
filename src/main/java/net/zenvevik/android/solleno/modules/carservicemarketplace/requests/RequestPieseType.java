/*
 * Lets the user choose one of three parts types using radio buttons whose labels come from the
 * parts catalogue. The continue button checks that one is selected, then returns the selected
 * button's label text under EXTRA_PIESA_TYPE with RESULT_OK. The caller maps that name back to a
 * catalogue id.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.requests;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Piesa;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.components.Command;

/**
 * Activity that lets the user choose the type of car parts he needs
 */
@EActivity(R.layout.mr_car_service_marketplace__request_piese_type)
public class RequestPieseType extends ActivityBaseWhite {

    /**
     * The extra key under which the caller reads the chosen name.
     */
    public static String EXTRA_PIESA_TYPE = "piesa_type";

    ArrayList<Piesa> piese = new ArrayList<>();


    @AfterViews
    public void doAfter() {
        setTitle("Alege tip piese dorit");
        getPieseAsync();
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    /**
     * Checks if the client selected a parts type
     */
    public boolean valid() {
        RadioGroup pieseButtons = (RadioGroup) findViewById(R.id.piese_radio_group);
        // -1 means no radio button is checked.
        if (pieseButtons.getCheckedRadioButtonId() == -1)
            return false;
        return true;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            if (valid()) {
                RadioGroup pieseButtons = (RadioGroup) findViewById(R.id.piese_radio_group);
                // The launching intent is reused as the result data.
                Intent intent = getIntent();
                // This returns the label text rather than an id, so the labels must match
                // catalogue names for the caller's name lookup to work.
                intent.putExtra(EXTRA_PIESA_TYPE, ((RadioButton) findViewById(pieseButtons.getCheckedRadioButtonId())).getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.piese_error), Toast.LENGTH_LONG).show();
            }
        } else super.commandDispatched(command);
    }

    public void getPieseAsync() {
        showProgress();
        // The cached list in the data store is used when present, otherwise the catalogue is
        // fetched from CSMDataStore.getPiese.
        if (CSMDataStore.getInstance().pieseList != null)
            piese = CSMDataStore.getInstance().pieseList;
        else
            piese = CSMDataStore.getPiese();
        for (Piesa piesa : piese) {
            // Catalogue ids 1, 2 and 3 set the labels of three fixed buttons, and any other id is
            // ignored.
            if (piesa.id == 1) ((RadioButton)findViewById(R.id.piese_sh)).setText(piesa.name);
            else if (piesa.id == 2) ((RadioButton)findViewById(R.id.piese_noi)).setText(piesa.name);
            else if (piesa.id == 3) ((RadioButton)findViewById(R.id.piese_ambele)).setText(piesa.name);
        }
        attachData();
        hideProgress();
    }
}
