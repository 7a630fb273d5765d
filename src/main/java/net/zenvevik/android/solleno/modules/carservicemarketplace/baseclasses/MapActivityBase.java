package net.zenvevik.android.solleno.modules.carservicemarketplace.baseclasses;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;

import com.solleno.storage.LocationVariabliles;

import net.zenvevik.android.baseclasses.MRActivityBaseMap;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.services.LocationDetector;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.ActionBarMap;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

/**
 * Base of the marketplace map screens (offer detail, service location): a map activity with the
 * map action bar (title, home button, optional right-hand layout), analytics, and the magnetic
 * declination and stored position the direction arrow reads.
 */
public abstract class MapActivityBase extends MRActivityBaseMap {
    protected AnalyticsUtils analyticsUtils = new AnalyticsUtils();
    protected ActionBarMap actionBar;
    /**
     * Declination at the last known position, read by ArrowDirectionLinearLayout; null until a
     * position is known.
     */
    public GeomagneticField geoField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsUtils.trackActivityCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Location location = LocationDetector.getInstance() != null ? LocationDetector.getInstance().getLocation() : null;
        if (location != null) {
            LocationVariabliles.storedLocation = location;
            geoField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), System.currentTimeMillis());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        analyticsUtils.trackActivityStopped(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ViewUtils.hideSoftKeyboard(this);
    }

    @Override
    public ActionBarMap getMRActionBar() {
        actionBar = ActionBarMap.make(this);
        return actionBar;
    }

    public void refreshActionBar() {
        actionBar.refresh();
    }

    /**
     * Layout shown on the right of the action bar; 0 shows none.
     */
    public int getActinobarRightLayoutID() {
        return 0;
    }

    public void onHomePress() {
        finish();
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_HOME_BUTTON"))
            onHomePress();
        else
            super.commandDispatched(command);
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public boolean hasUp() {
        return true;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
