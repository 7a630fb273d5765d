/*
 * Shows the service location of the offer held in CSMDataStore on a Google map with one star
 * marker, and titles the screen with the location's title. onCreate parses the location's latitude
 * and longitude strings, then centres and zooms the map on the marker. onResume sets the title
 * again and rebinds the views. When the location has a non-empty title and showRoute is set, a
 * route button appears in the action bar. Its command opens a maps directions URL with the
 * location as destination.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solleno.maps.HelloItemizedOverlay;
import com.solleno.serviceObjects.LocatieDetalii;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.quaterio.solleno.R;
import com.quaterio.solleno.Road;

import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.baseclasses.MapActivityBase;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.services.LocationDetector;
import net.zenvevik.android.utils.Logger;

public class LocationActivity extends MapActivityBase
{

    MapView mapView;
    LinearLayout linearLayout;
    GeoPoint point;
    /**
     * Parsed coordinates: the from fields hold the service location. The to fields start equal to
     * it and take the device's position when one is known.
     */
    double toLat;
    double toLon;
    double fromLat;
    double fromLon;
    /**
     * Both string pairs hold the location's latitude and longitude; lata and lona also place the
     * marker.
     */
    String lat;
    String lon;
    String lata;
    String lona;
    private Road mRoad;

    @Override
    public int getActinobarRightLayoutID()
    {
        // Gives the route button layout only when a location exists, its title is non-empty and
        // showRoute is set; otherwise 0.
        return CSMDataStore.getInstance().detailedOffer.location != null &&
                !CSMDataStore.getInstance()
                            .detailedOffer.location.getTitle()
                                                   .isEmpty() &&
                CSMDataStore.getInstance().showRoute ? R.layout.actionbar_ruta_button : 0;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (CSMDataStore.getInstance().detailedOffer.location != null &&
                !CSMDataStore.getInstance().detailedOffer.location.getTitle().isEmpty())
        {
            setTitle(CSMDataStore.getInstance().detailedOffer.location.getTitle());
        }

        // Rebinds the views on each resume.
        getBindingHelper().bind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The detector is initialised before getInstance is read. A null instance leaves
        // myLocation null.
        LocationDetector.init(getContext());
        Location myLocation = LocationDetector.getInstance() != null ? LocationDetector
                .getInstance().getLocation() : null;

        if (CSMDataStore.getInstance().detailedOffer.location != null &&
                !CSMDataStore.getInstance().detailedOffer.location.getTitle().isEmpty())
        {
            setTitle(CSMDataStore.getInstance().detailedOffer.location.getTitle());
        }
        setContentView(R.layout.mr_car_service_marketplace__location_activity);

        //Map View
        mapView = (MapView) findViewById(R.id.csm_oferta_mapview);
        mapView.setBuiltInZoomControls(true);
        if (CSMDataStore.getInstance().detailedOffer.location != null)
        {
            LocatieDetalii oferta = CSMDataStore.getInstance().detailedOffer.location;
            lat = oferta.getLatitude();
            lon = oferta.getLongitude();
            lata = oferta.getLatitude();
            lona = oferta.getLongitude();



            try
            {
                // A coordinate string that does not parse puts fixed fallback numbers into all
                // four fields.
                fromLat = Double.parseDouble(lata);
                fromLon = Double.parseDouble(lona);
                toLat = Double.parseDouble(lat);
                toLon = Double.parseDouble(lon);
            } catch ( NumberFormatException e)
            {
                Logger.e(e);
                fromLat = 44254079.0;
                fromLon = 26678200.0;
                toLat = 44254079.0;
                toLon = 26678200.0;
            }

            if (myLocation != null)
            {
                // With a device position, the destination coordinates switch to the user's
                // location.
                toLat = myLocation.getLatitude();
                toLon = myLocation.getLongitude();
            }


            Drawable drawable = this.getResources().getDrawable(R.drawable.star);
            HelloItemizedOverlay itemizedOverlay =
                    new HelloItemizedOverlay(drawable, this, lata, lona, lat, lon);
            // The marker cannot be clicked.
            itemizedOverlay.isClikable = false;
            try
            {
                // GeoPoint takes integer microdegrees, e.g. "44.5" becomes 44500000. A string that
                // does not parse uses a fixed fallback point.
                point = new GeoPoint((int) (Double.parseDouble(lata) * 1E6),
                        (int) (Double.parseDouble(lona) * 1E6));
            } catch (NumberFormatException e)
            {
                Logger.e(e);
                point = new GeoPoint(44254079, 26678200);
            }
            OverlayItem overlayItem = new OverlayItem(point, "Service", "");
            itemizedOverlay.addOverlay(overlayItem);
            List<Overlay> listOfOverlays = mapView.getOverlays();
            // Existing overlays are cleared so the map shows only this marker.
            listOfOverlays.clear();

            listOfOverlays.add(itemizedOverlay);

            MapController mc = mapView.getController();
            // Centres on the marker at zoom level 12 and redraws the map.
            mc.animateTo(point);
            mc.setZoom(12);
            mapView.invalidate();
        }

    }

    @Override
    public void commandDispatched(Command command)
    {
        // The route button dispatches ACTIONBAR_RIGHT_BUTTON. It starts an ACTION_VIEW intent for
        // a maps URL whose daddr is the location's coordinates, and other commands go to the base
        // class.
        if (command.getCommandName().equals("ACTIONBAR_RIGHT_BUTTON"))
        {
            LocatieDetalii oferta = CSMDataStore.getInstance().detailedOffer.location;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?&daddr=" + oferta.getLatitude() + "," +
                            oferta.getLongitude()));
            getContext().startActivity(intent);
        } else
            super.commandDispatched(command);
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // MapActivity requires this override; this map draws no route.
        return false;
    }


}
