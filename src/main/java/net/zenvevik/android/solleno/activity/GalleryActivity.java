/*
 * Shows a picture gallery for a car or for one of its services, selected by the extras the
 * activity was started with. After the views are injected, init loads the list of picture strings
 * from the database and hands it to the Gallery widget.
 */
package net.zenvevik.android.solleno.activity;

import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.solleno.usercontrols.gallery.Gallery;

@EActivity(R.layout.gallery_activity)
public class GalleryActivity extends ActivityBaseWhite {
    static String LOG_TAG = "logGallery";

    @Extra
    protected long masinaID = 0;
    /**
     * -1 marks an unset service or offer ID, while masinaID defaults to 0.
     */
    @Extra
    protected long serviceID = -1;
    @Extra
    protected long csmOfferID = -1;

    private Masina masina;
    private Service service;

    private List<String> pictureList = new ArrayList<>();

    @ViewById(R.id.gallery_activity_gallery)
    Gallery gallery;

    @AfterViews
    protected void init() {
        loadData();
        // loadData replaces pictureList, so the list passed here is the one just loaded.
        gallery.attachData(pictureList);
        setTitle("Galerie");

    }

    private void loadData() {
        Log.i(LOG_TAG, "loading data from DB...");
        // The branches are checked in order. Without a service ID, the car's pictures load even if
        // csmOfferID is set. With a service ID and no offer ID, the service's pictures load. With
        // both IDs set, the list stays empty.
        if (serviceID == -1) // no service given: show the car's pictures
        {
            DBMasina dbMasina = new DBMasina();
            masina = dbMasina.get(masinaID);

            DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
            pictureList = dbMasinaPictures.getAll(masinaID);
        } else if(csmOfferID == -1)
        {
            DBService dbService = new DBService();
            service = dbService.get(serviceID);

            DBServicePictures dbServicePictures = new DBServicePictures();
            pictureList = dbServicePictures.getAll(serviceID);
        }
        else pictureList = new ArrayList<>(); //if it's a csm Offer, don't do anything for the moment
    }

}
