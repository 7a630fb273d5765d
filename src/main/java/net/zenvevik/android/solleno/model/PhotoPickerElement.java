/*
 * Holds one photo slot of a picker as public fields: its ID, a location string, an optional
 * thumbnail Bitmap and two loading flags. Writing a field fires nothing. After changing location,
 * callers must call fireLocationChange so the helper fires "photo_grid_view_location_change".
 */
package net.zenvevik.android.solleno.model;

import android.graphics.Bitmap;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public class PhotoPickerElement implements NotifyPropertyChange
{
	private PropertyChangedHelper propertyChangedHelper=new PropertyChangedHelper(this);
	public int ID=0;
	public String location="";
	public Bitmap thumbnail=null;
	public boolean isLoading=false;
	
	public boolean shouldLoad=true;
	
	public PhotoPickerElement(int ID)
	{
		this.ID=ID;
	}
	public void fireLocationChange()
	{
		propertyChangedHelper.firePropertyChanged("photo_grid_view_location_change");
	}

    @Override
    public void addListener(PropertyChangeListener pcl) {
        propertyChangedHelper.addListener(pcl);
    }

    @Override
    public void removeListener(PropertyChangeListener pcl) {
        propertyChangedHelper.removeListener(pcl);
    }
}
