/*
 * Shows one service record, chosen by serviceID. Each onResume reloads the record and its picture
 * paths from the database and calls attachData. attachData fills the views through the annotated
 * methods below, and every one of them reads the service field. The action-bar button opens
 * AddServiceActivity for this record and closes the details screen. A photo click opens the
 * gallery only when pictures are stored for this record.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._service_details_activity)
public class ServiceDetailsActivity extends ActivityBaseWhite {

    @Extra
    protected long carID;

    @Extra
    protected long serviceID;

    private DBService serviceProvider = new DBService();

    private DBServicePictures dbServicePictures = new DBServicePictures();

    private List<String> pictureList = new ArrayList<>();

    private Service service;


    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on every resume, so changes made in other screens show up on
        // return. This load must come before attachData, because the attach methods dereference
        // service.
        service = serviceProvider.get(serviceID);
        pictureList = dbServicePictures.getAll(serviceID);
        attachData();
    }

    @AttachListClone(R.id.servicedetailsPhotoList)
    public List<String> attachPictureList() {
        return pictureList;
    }

    @AttachText(R.id.servicedetailsType)
    public String setServiceType() {
        return service.type.toString();
    }
    @AttachText(R.id.servicedetailsDate)
    public String setServiceDate()
    {
        // The date pattern comes from resources, and a new formatter is built on each call.
        Format formatter = new SimpleDateFormat(getResources().getString(R.string.DateFormat));
        return formatter.format(service.doneDate.getTime());
    }
    @AttachText(R.id.servicedetailsKM)
    public String setKilometers(){
        // The unit string is appended directly with no separator, for example 12000 followed by
        // the KM resource text.
        return Long.toString(service.kilometers) + getResources().getString(R.string.KM);
    }

    @AttachText(R.id.servicedetailsCost)
    public String setCost() {
        return Long.toString(service.cost) + getResources().getString(R.string.RON);
    }

    @AttachText(R.id.servicedetailsOperations)
    public String setOperations() {
        return service.actions;
    }

    @AttachText(R.id.servicedetailsOtherDetails)
    public String setOtherDetails() {
        return service.otherDetails;
    }

    @AttachText(R.id.servicedetailsLocation)
    public String setLocation(){
        return service.location;
    }

    @AttachText(R.id.servicedetailsMechanicsName)
    public String setMechanicName()
    {
        return service.mechanicName;
    }
    @AttachText(R.id.servicedetailsMechanicsRating)
    public String setRating()
    {
        // The EMPTY rating is shown as blank text instead of its name.
        return service.rating != Service.RatingType.EMPTY ? service.rating.toString() : "";
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_edit_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            // The record's own ID is passed so that AddServiceActivity opens this service for
            // editing, not a new one.
            AddServiceActivity_.intent(this).serviceID(service.ID).carID(carID).start();
            finish();
        } else if (command.checkName("PhotoClick")) {
            // The table is queried again instead of using pictureList, so the check reflects the
            // current database.
            DBServicePictures pictureTable = new DBServicePictures();
            if (!pictureTable.getAll(serviceID).isEmpty())
                GalleryActivity_.intent(this).serviceID(serviceID).start();
        } else
            super.commandDispatched(command);

    }

}
