/*
 * Keeps one process-wide record of the device's last known location and tells registered listeners
 * when it changes. init builds the single instance, whose constructor picks the best enabled
 * coarse provider and registers itself for updates. The platform then calls onLocationChanged,
 * which goes through setLocation to store the value and fire a change on the location property.
 * Any status or provider change restarts the whole selection, clearing the stored location first.
 * getInstance returns null until init has run.
 */
package net.zenvevik.android.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

/**
 * Provides access to device location.
 * This class needs to be initialized in your {@link android.app.Application} class by calling
 * the following code in your onCreate() method:
 * <p>
 * {@code
 * LocationDetector.init(context); 
 * }
 *
 */
public class LocationDetector implements LocationListener, NotifyPropertyChange 
{
	public static final String LOCATION_PROPERTY = "location";
	public static final String LOCATION_PROVIDER_PROPERTY = "locationprovider";
	/**
	 * Set once by init and never replaced, so later init calls with another context are ignored.
	 */
	private static LocationDetector _instance;
	
	private Location location;
	private Context context;
	private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);
	private String locationProvider;
	
	private LocationDetector(Context context) 
	{
		this.context = context;
		startListeningForLocation();
	}
	
	/**
	 * Called in the Application class, passes in the context. 
	 */
	public static void init(Context context) 
	{
		if(_instance == null){
			_instance = new LocationDetector(context);
		}
  	}
	
	/**
	 * Gets the global instance of LocationDetector.
	 * @return instance
	 */
	public static LocationDetector getInstance() 
	{
		return _instance;
	}
	
	private void startListeningForLocation()
	{
		// Clears the stored location, and so notifies listeners with null, before a provider is
		// chosen again.
		setLocation(null);
		
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		
		// Only enabled providers are considered; null means none is enabled, no updates are
		// requested and areProvidersAvailable reports false.
		locationProvider = locationManager.getBestProvider(criteria, true);
		
		if(locationProvider != null)
		{
			// Updates arrive at most about every 60000 ms and only after the device has moved at
			// least 5 meters.
			locationManager.requestLocationUpdates(locationProvider, 60000, 5, this);
		}
	}
	
	/**
	 * Gets the current location of the device.
	 * @return location
	 */
	public Location getLocation()
	{
		return location;
	}
	
	private void setLocation(Location location)
	{
		Location oldLocation = this.location;
		this.location = location;
		propertyChangedHelper.firePropertyChanged(LOCATION_PROPERTY, oldLocation, location);
	}
	
	public boolean areProvidersAvailable()
	{
		return locationProvider != null;
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		setLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		startListeningForLocation();
	}

	@Override
	public void onProviderEnabled(String locationProvider) 
	{
		startListeningForLocation();
	}

	@Override
	public void onProviderDisabled(String locationProvider) 
	{
		startListeningForLocation();
	}

	@Override
	public void addListener(PropertyChangeListener listener) 
	{
		propertyChangedHelper.addListener(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) 
	{
		propertyChangedHelper.removeListener(listener);
	}
}
