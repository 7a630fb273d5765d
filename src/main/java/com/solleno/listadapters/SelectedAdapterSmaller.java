/*
 * Shows strings in rows with alternating white and cyan backgrounds and a checkmark on the row at
 * the selected position, if any. The selection is a raw index set by the caller and is not shifted
 * when items are added or removed.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterio.solleno.R;

import java.util.ArrayList;

public class SelectedAdapterSmaller extends ArrayAdapter<String> {

    /**
     * -1 means no row is selected. Any index outside the current rows also shows no checkmark.
     */
    private int selectedPos = -1;
    Context c;

    public SelectedAdapterSmaller(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        c=context;
    }

    /**
     * Redrawing the list clears the checkmark from the previously selected row.
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View returned must already exist (convertView) or be inflated from
        // XML (R.layout.cell_selected_smaller).
        View v = convertView;

        // v will be loaded if no recycled View object (convertView) is
        // available.
        if (v == null) {
            // The inflater comes from the adapter's context, the same one stored in c.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.cell_selected_smaller, null);
           
        }
        
        
        // The colour is set on every bind because a recycled row may come from the other parity.
        // Row 0 is white, row 1 cyan, row 2 white.
        if(position%2==0)
        	v.setBackgroundColor(c.getResources().getColor(R.color.white) );
        else v.setBackgroundColor(c.getResources().getColor(R.color.cyan) );
       
        TextView label = (TextView) v.findViewById(R.id.tv_picker_half_textItem);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_picker_half_checkmark);
        iv.setVisibility(View.GONE);
        if (selectedPos == position)
        {
        	iv.setVisibility(View.VISIBLE);
        }
        	
        else iv.setVisibility(View.GONE); 

        
        label.setText(getItem(position).toString());

        return v;
    }
    
    
}
