/*
 * Shows the search parameter sets saved in the local database as a list and lets the action bar's
 * right button toggle an edit mode. onCreate reads every set once through DatabaseHandler and
 * hands the sets to CautariSalvateListAdapter together with this activity.
 */
package com.quaterio.solleno;

import android.os.Bundle;
import android.widget.ListView;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.ParametriCautare;
import com.solleno.listadapters.CautariSalvateListAdapter;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

public class CautariSalvateActivity extends BaseActivity {

	private ListView lv_cautari_salvate_list;
	
	/**
	 * Public and flipped by the right action bar button, so code holding this activity can read
	 * the current mode.
	 */
	public boolean editIsClicked = false;	
	private DatabaseHandler db;
	
	public CautariSalvateListAdapter csla;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cautari_salvate);
		super.onCreate(savedInstanceState);
		setTitle(R.string.cautari_salvate);
		
		try {
			setAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		db = new DatabaseHandler(this);
		
		
		ArrayList<ParametriCautare> parametriSets = db.getAllSetsParameters();
		
		csla = new CautariSalvateListAdapter(this, parametriSets);
		
		// lv_cautari_salvate_list is assigned only in initialize, which therefore must have run
		// before this line.
		lv_cautari_salvate_list.setAdapter(csla);
	}
	
	@Override
	public void initialize() throws Exception {
		lv_cautari_salvate_list = (ListView) findViewById(R.id.lv_cautari_salvate_list);
		// A zero cache color hint makes the hint transparent, so the list background stays visible
		// while scrolling.
		lv_cautari_salvate_list.setCacheColorHint(0);
	}
	
	@Override
	public void setAction() throws Exception {	
	}
	
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_edit2_button;
	}
	
	@Override
	public void commandDispatched(Command command) {
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")){ 
			if(editIsClicked == false){
				editIsClicked = true;
				
			} else{
				editIsClicked = false;
				
			}
			 
			// The adapter is notified after every toggle so the visible rows are rebuilt for the
			// new mode.
			csla.notifyDataSetChanged();
		}else if(command.checkName("ACTIONBAR_HOME_BUTTON")){ 
			finish();			
		}else super.commandDispatched(command);
	}
}
