package com.solleno.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.quaterio.solleno.R;

import java.util.ArrayList;

/**
 * A class that implements an adapter to support selected items when displayed
 * in a list or grid.
 * <p>
 * This class supports setting a filter. When set, only the items accepted by
 * the filter are displayed and returned by {@link #getItem(int)}.
 * <p>
 * This class supports the idea of selection. One object may be "selected" at a
 * time and its row shows a checkmark when displayed.
 */
public class SelectedAdapter extends BaseAdapter {

    /**
     * baseObjects is the full data. objects is either the same instance, when no filter is set, or
     * a filtered copy.
     */
    private ArrayList<String> baseObjects;
    private ArrayList<String> objects;
    private LayoutInflater layoutInflater;

    /** The selected position within the displayed (possibly filtered) items. */
    private int selectedPosition = -1;
    
    /** The selected position within the unfiltered items. */
    private int baseSelectedPosition = -1;
    /** Tracks if a filter is being used. */
    private boolean isFiltered = false;

    public SelectedAdapter(Context context, ArrayList<String> objects) {
        
        

    	// The caller's list is not copied, so outside changes to it appear in both fields.
    	this.baseObjects = objects;
        this.objects = objects;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Given a new position it recomputes the position base on the given objects. */
    private int recomputeSelection(int selectedPosition, ArrayList<String> objects,ArrayList<String> objectsToComputeFor) {
        int recomputedSelection = selectedPosition;
        if ((selectedPosition >= 0) && (selectedPosition < objects.size())) {
            if (isFiltered) {
                recomputedSelection = -1;
                for (int i = 0; i < objectsToComputeFor.size(); i++) {
                    if (objectsToComputeFor.get(i).equals(
                            objects.get(selectedPosition))) {
                        recomputedSelection = i;
                    }
                }
            }
        }
        return recomputedSelection;
    }

    /**
     * Sets the index of the item in the displayed items that is selected.
     * @param pos index of the displayed item to be selected
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        baseSelectedPosition = recomputeSelection(selectedPosition, objects,baseObjects);
        notifyDataSetChanged();
    }

    /** Retrieves the index of the item in the data set that is currently selected.
     * @return index of currently selected item in data set or -1 if no item selected
     */
    public int getSelectedPosition() {
        return baseSelectedPosition;
    }

    /**
     * Sets a filter. The filter is applied to each item of the unfiltered data
     * set. If the filter returns true then the item will be displayed. If the
     * filter returns false then the item will be hidden. A null filter shows
     * all items.
     * @param filter the filter object to use
     */
    public void setFilter(Predicate<String> filter) {
        if (filter == null) {
            this.isFiltered = false;
            this.objects = baseObjects;
        } else {
            this.isFiltered = true;
            // Each filter builds a fresh copy, and baseObjects is never modified.
            this.objects = new ArrayList<String>(baseObjects.size());

            for (int i = 0; i < baseObjects.size(); i++) {
                    
                    if (filter.apply(baseObjects.get(i))) {
                        objects.add(baseObjects.get(i));
                    }
            }
        }
        // isFiltered is already updated here, so a selected item that the filter hides maps to -1
        // and no row shows a checkmark.
        this.selectedPosition = recomputeSelection(baseSelectedPosition, baseObjects,objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects != null ? objects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return objects != null ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the displayed position, so it changes whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        

    	View v = convertView;
        if (v == null) {
            v = layoutInflater.inflate(R.layout.cell_picker_half, null);
        }
        TextView label = (TextView) v.findViewById(R.id.tv_picker_half_textItem);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_picker_half_checkmark);
        iv.setVisibility(View.GONE);
        
        // The checkmark is set on every bind because rows are recycled.
        if (position == selectedPosition) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        
       
        
        // Calls toString on the item, so a null item would throw here.
        label.setText(getItem(position).toString());
       
        return v;
    }
}
