/*
 * Lists the service records for one car. Each onResume refreshes the action bar, rebinds the list
 * through attachData (which calls loadData), and sets the title to the screen name followed by the
 * car's registration number. Commands carrying a Service payload open its details or ask before
 * deleting it. The action-bar button opens AddServiceActivity for the same car.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._service_history_activity)
public class ServiceHistoryActivity extends ActivityBaseWhite {

    /**
     * The dialog buttons, the delete prompt and the title use these fixed strings, not resources.
     */
    private static String NO = "Nu";
    private static String YES = "Da";
    private static String CONFIRMDELETEMESSAGE = "Sunteti sigur ca vreti sa stergeti service-ul ?";
    private static String NAME = "Istoric Service";

    @Extra
    protected long carID;

    @Override
    protected void onResume() {
        super.onResume();
        refreshActionBar();
        attachData();
        DBMasina masina = new DBMasina();
        // The car is looked up on every resume, so a changed registration number appears in the
        // title.
        setTitle(NAME + " " + masina.get(carID).registration_number);
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_add_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("view service")) {
            ServiceDetailsActivity_
                    .intent(this)
                    .serviceID((command.extractPayload(Service.class)).ID)
                    .carID(carID)
                    .start();
        } else if (command.checkName("delete service")) {
            confirmDeleteService(command.extractPayload(Service.class));
        } else if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            AddServiceActivity_.intent(this)
                    .carID(carID)
                    .start();
        } else {
            super.commandDispatched(command);
        }
    }

    @AttachListClone(R.id.servicehistoryListView)
    public List<net.zenvevik.android.solleno.database.v2.models.Service> loadData() {
        // The query runs on every attachData call, so additions and deletions appear as soon as
        // the list is rebound.
        DBService serviceList = new DBService();
        return serviceList.getList(carID);
    }

    private void confirmDeleteService(final Service currentService)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        analyticsUtils.trackUiAction("service_delete");
                        // Only the positive button deletes. attachData then re-runs loadData so
                        // the removed row disappears, while the negative button just closes the
                        // dialog.
                        new DBService().delete(currentService.ID);
                        attachData();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(CONFIRMDELETEMESSAGE).setPositiveButton(YES, dialogClickListener)
                .setNegativeButton(NO, dialogClickListener).show();
    }
}
