/*
 * Shows a list of strings, each row with an optional image and a checkmark, and keeps a set of
 * selected row positions that controls which checkmarks are visible. Callers change the selection
 * through setSelectedPosition or emptySelected, and both of these drive the next redraw. getView
 * reuses recycled rows and resets every per-row attribute on each call.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterio.solleno.R;

import java.util.ArrayList;

public class SelectedAdapterWithImages extends ArrayAdapter<String>{

	ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	ArrayList<Drawable> images;
	Context context;
	
	public SelectedAdapterWithImages(Context context, int textViewResourceId,
			ArrayList<String> objects, ArrayList<Drawable> images) {
		super(context, textViewResourceId, objects);
		this.images = images;
		this.context = context;
	}
	
	public void emptySelected(){
		selectedPositions = new ArrayList<Integer>();
	}
	
	/**
	 * Toggles pos in the selection and redraws; a removal is refused while pos is the only
	 * selected entry, so after the first selection at least one row stays checked until
	 * emptySelected runs. The boxed Integer makes remove match by value rather than by index.
	 */
	public void setSelectedPosition(int pos){
		if (selectedPositions.contains(pos)){
			if ( selectedPositions.size() > 1)
				selectedPositions.remove(Integer.valueOf(pos));
		}
		else {
			selectedPositions.add(pos);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Integer> getSelectedPosition(){
		return selectedPositions;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
		LayoutInflater vi =
		     (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           v = vi.inflate(R.layout.cell_selected, null);
		
		}
       
        // Background alternates (even rows white, odd rows cyan) and is set on every call, because
        // a recycled view carries its previous row's colour.
        if (position % 2 == 0)
        	v.setBackgroundColor(context.getResources().getColor(R.color.white));
        else
        	v.setBackgroundColor(context.getResources().getColor(R.color.cyan));
		  ImageView image = (ImageView) v.findViewById(R.id.iv_cell_selected_image);
          TextView label = (TextView) v.findViewById(R.id.tv_picker_half_textItem);
          ImageView iv = (ImageView) v.findViewById( R.id.iv_picker_half_checkmark);
          iv.setVisibility(View.GONE);
          if ( selectedPositions.contains(position))
          	iv.setVisibility(View.VISIBLE);
          else
          	iv.setVisibility(View.GONE);
          
          // images is indexed by the same position as the strings, so it must be at least as long
          // as the adapter's item list.
          if ( images != null )
        	  image.setImageDrawable(images.get(position));
          
        
          label.setText(getItem(position).toString());
          
          return v;
		}
}
