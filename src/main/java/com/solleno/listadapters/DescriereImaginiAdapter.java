/*
 * Supplies gallery cells, each showing one image by url through an ImageLoaderV3 with a progress
 * bar. The view for each position is built once, kept in viewCache, and returned again on later
 * calls, ignoring the recycled convertView.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaterio.solleno.DescriereVehiculActivity;
import com.quaterio.solleno.GalerieFotoActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;

public class DescriereImaginiAdapter extends ArrayAdapter<String>
{   
	private LayoutInflater inflater = null;
	private ArrayList<String> list;
	private GalerieFotoActivity activity;
	private boolean isNumberOfPictureavailable;    
	
	public ImageLoaderV3 imageLoader;
	/**
	 * Sized to the list at construction, so the list must not grow afterwards, and getView must
	 * not run after clearCache sets this to null.
	 */
	private View viewCache[];
	
	/**
	 * Stops the loader's threads and drops the loader and the cached views so they can be
	 * collected.
	 */
	public void clearCache(){
		if (imageLoader != null)
		{
			imageLoader.stopThreadsAndClean();
			imageLoader = null;
		}
		
		viewCache = null;
		System.gc();
	}
	
	@Override  
 	public View getView(int position, View convertView, ViewGroup parent)
 	{          
	 	final ViewHolder holder; 
	 	Anunt = list.get(position);

	 	View view = viewCache[position];
	 	if (view == null)
	 	{    
	 		// The flag picks viewitem, or viewitem2 stretched to fill the gallery cell.
	 		if(isNumberOfPictureavailable==true){
	 		 view = inflater.inflate(R.layout.viewitem, null); 
	 		}else{
	 			Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
	 		view = inflater.inflate(R.layout.viewitem2, null); 
	 		view.setLayoutParams(lp);
	 		}
	 		holder = new ViewHolder();  
	 		holder.iv_cell_rezultate_poza = (ImageView)view.findViewById(R.id.iv_spinner);
	 		holder.pb_cell_rezultate_loadingImage = (ProgressBar)view.findViewById(R.id.progress_bar);
	 		holder.layout = view;    
	 		view.setTag(holder);  
	 		viewCache[position] = view;
	 	}
	 	else  
	 		holder = (ViewHolder) view.getTag();
            
	 	try 
	 	{
			if(Anunt!=null)
			{      
				// The url is also set as the image view's tag before the loader is asked to show
				// it.
				holder.iv_cell_rezultate_poza.setTag(Anunt);
				holder.iv_cell_rezultate_poza.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageLoader.displayImage(Anunt, holder.iv_cell_rezultate_poza,holder.pb_cell_rezultate_loadingImage, position);
			}
		} 
	 	catch (Exception e) 
	 	{
		}
  
	 // Runs on every call, so a cached view is passed to DescriereVehiculActivity.views.add each
	 // time it is shown.
	 DescriereVehiculActivity.views.add(view);
	 	return view;
	}    
    
 	public class ViewHolder  
 	{
 		public int pos;
 		public View layout;
 		public ImageView iv_cell_rezultate_poza;
 		public ProgressBar pb_cell_rezultate_loadingImage;
 	}
  
 	String Anunt;
 
 	public DescriereImaginiAdapter(GalerieFotoActivity activity, ArrayList<String> list, boolean isNumberOfPictureavailable)
 	{
 		super(activity, R.layout.rezultatecautare, list);  
 		this.activity = activity;
 		this.list = list;
	 	this.isNumberOfPictureavailable = isNumberOfPictureavailable;
	 	inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 	imageLoader = new ImageLoaderV3(activity);
	 	viewCache = new View[list.size()];
 	}
}
