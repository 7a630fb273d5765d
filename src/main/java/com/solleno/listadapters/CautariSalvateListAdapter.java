/*
 * Fills each row of the saved-search list from a ParametriCautare: a title and a one-line Romanian
 * summary built from the search's set fields, plus a delete icon shown only while the hosting
 * CautariSalvateActivity is in edit mode. Searches with no budget get a summary of make, model,
 * price, km, year, fuel, body and origin. Searches with a budget get a fixed title with maximum
 * price, body and sort wish. Tapping the row opens RezultateCautareActivity for that search's id.
 * Tapping the icon opens a confirmation dialog that receives this adapter, the id, the position
 * and the search token.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleno.holders.ParametriCautare;
import com.solleno.utils.MyDialog;
import com.solleno.utils.OkCancelDialog;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.CautariSalvateActivity;
import com.quaterio.solleno.R;
import com.quaterio.solleno.RezultateCautareActivity;

import java.util.ArrayList;

public class CautariSalvateListAdapter extends ArrayAdapter<ParametriCautare>
{   
    private LayoutInflater inflater = null;
    /**
     * The same list handed to ArrayAdapter in the constructor; getView reads each row's search
     * from it by position.
     */
    public ArrayList<ParametriCautare> list;
    private BaseActivity activity;
    String putere;
    
 @Override  
 public View getView(int position, View convertView, ViewGroup parent)
 {          
  ViewHolder holder; 
  View view = convertView;
  
  // Anunt is a field, not a local, so every call overwrites it; the listeners below take the
  // object as a constructor argument so each row keeps its own search.
  Anunt = list.get(position);

  if (view == null)
  {    
      // A row is built only when there is no recycled view; its ViewHolder is stored in the tag so
      // later binds skip findViewById.
      view = inflater.inflate(R.layout.cell_cautari_salvate, null);    
      holder = new ViewHolder();  
      holder.btn_delete = (ImageView)view.findViewById(R.id.btn_delete);
      holder.tv_cell_cautari_salvate_titlu = (TextView)view.findViewById(R.id.tv_cell_cautari_salvate_titlu);
      holder.tv_cell_cautari_salvate_subtitlu = (TextView)view.findViewById(R.id.tv_cell_cautari_salvate_subtitlu);                                                                  
      holder.layout = view;    
      // The activity given to the constructor must be a CautariSalvateActivity, because its
      // editIsClicked flag decides whether the delete icon shows.
      if(((CautariSalvateActivity)activity).editIsClicked)
  		{
    	  	holder.btn_delete.setVisibility(View.VISIBLE);  		
  		}
  	  	else
  		{
  		  	holder.btn_delete.setVisibility(View.GONE);
  		}
      view.setTag(holder);     
  }
                 
  try 
  {
   
   if(Anunt!=null)
   {      
    holder = (ViewHolder) view.getTag();    
    
    // A recycled row still carries the previous search's listeners and subtitle, so they are
    // cleared before this search is bound.
    holder.btn_delete.setOnClickListener(null);
    holder.layout.setOnClickListener(null);
    holder.tv_cell_cautari_salvate_subtitlu.setText("");
    
    // Checked again on every bind, not only on creation, so recycled rows follow the current edit
    // mode.
    if(((CautariSalvateActivity)activity).editIsClicked)
	{
  	  	holder.btn_delete.setVisibility(View.VISIBLE);  		
	}
	else
	{
		holder.btn_delete.setVisibility(View.GONE);
	}        
    
    // Searches without a budget are summarised field by field; those with one take the else branch
    // below.
    if(Anunt.getBuget()==null)
    {
	    String title="";
	    
	    if(Anunt.getMarca_name()!=null)
	    {
	    	// The model is added only after a make, so a search with a model but no make is still
	    	// titled as all models.
	    	title = title.concat(Anunt.getMarca_name()+" ");
	    	
		    if(Anunt.getModel_name()!=null)
		    {
		    	title = title.concat(Anunt.getModel_name());
		    }
		    
		    holder.tv_cell_cautari_salvate_titlu.setText(title);
	    }
	    else
	    {
	    	holder.tv_cell_cautari_salvate_titlu.setText("Toate modelele");
	    }
	    
	    String fuel = "";
	    
	    if(Anunt.getFuel()!=null)
	    {
	    	// Only fuel codes 1, 2, 5 and 7 get a label; any other number leaves fuel empty, and a
	    	// non-numeric value throws, which the catch below reports.
	    	if(Integer.parseInt(Anunt.getFuel())==1)
	    	{
	    		fuel="Benzina";
	    	}
	    	if(Integer.parseInt(Anunt.getFuel())==2)
	    	{
	    		fuel="Diesel";
	    	}
	    	if(Integer.parseInt(Anunt.getFuel())==5)
	    	{
	    		fuel="GPL";
	    	}
	    	if(Integer.parseInt(Anunt.getFuel())==7)
	    	{
	    		fuel="Altul";
	    	}
	    }
	    
	    String textSubtitle = "";
	    
	    // Price part, e.g. min 1000 and max 5000 gives "De la 1000 € pana la 5000 € .", while only
	    // max 5000 gives "Pana la 5000 € .".
	    if(Anunt.getPrice_min()!=null||Anunt.getPrice_max()!=null)
	    {
	    	if(Anunt.getPrice_min()!=null)
	    	{
		    	textSubtitle = textSubtitle.concat("De la "+Anunt.getPrice_min()+" \u20ac ");
		    	
		    	if(Anunt.getPrice_max()!=null)
		    	{
		    		textSubtitle = textSubtitle.concat("pana la "+Anunt.getPrice_max()+" \u20ac .");
		    	}
		    	else
		    	{
		    		if(!textSubtitle.endsWith("."))
		    		{
		    			textSubtitle = textSubtitle.concat(".");
		    		}
		    	}
	    	}
	    	else
	    	{
	    		if(Anunt.getPrice_max()!=null)
	    		{
	    			textSubtitle = textSubtitle.concat("Pana la "+Anunt.getPrice_max()+" \u20ac .");
	    		}
	    		else
	    		{
	    			if(!textSubtitle.endsWith("."))
	        		{
	        			textSubtitle = textSubtitle.concat(".");
	        		}
	    		} 
	    	}
	    }
	    
	    // A missing bound becomes "oricati"; e.g. only max 100000 gives "Intre oricati si 100000
	    // km.".
	    if(Anunt.getKm_min()!=null||Anunt.getKm_max()!=null)
	    {
	    	if(Anunt.getKm_min()!=null)
	    	{
	    		textSubtitle = textSubtitle.concat("Intre "+Anunt.getKm_min()+" km si ");
	    	}
	    	else
	    	{
	    		textSubtitle = textSubtitle.concat("Intre oricati si ");
	    	}
	    	
	    	if(Anunt.getKm_max()!=null)
	    	{
	    	    textSubtitle = textSubtitle.concat(Anunt.getKm_max()+" km.");
	    	}
	    	else
	    	{
	    		textSubtitle = textSubtitle.concat("oricati km.");
	    	}
	    }
	    // With only a maximum year the part starts with a space, as in " pana in 2015."; with only
	    // a minimum, a period is added after it.
	    if(Anunt.getYear_min()!=null||Anunt.getYear_max()!=null)
	    {
	    	if(Anunt.getYear_min()!=null)
	    	{
	    		textSubtitle = textSubtitle.concat("Din "+Anunt.getYear_min());
	    	}	    	
	    	
	    	if(Anunt.getYear_max()!=null)
	    	{
	    	    textSubtitle = textSubtitle.concat(" pana in "+Anunt.getYear_max()+".");
	    	}
	    	else
	    	{
	    		if(!textSubtitle.endsWith("."))
	    		{
	    			textSubtitle = textSubtitle.concat(".");
	    		}
	    	}
	    }
	    // Every price, km and year part ends the text with a period, so fuel follows as its own part.
	    if(fuel!="")
	    {
	    	textSubtitle = textSubtitle.concat(fuel+".");
	    }
	    if(Anunt.getCaroserie()!=null)
	    {
	    	textSubtitle = textSubtitle.concat(Anunt.getCaroserie()+".");
	    }
	    // Each digit found adds its own label, so body2 "13" appends "Autobuz.Moto.".
	    if(Anunt.getBody2()!=null)
	    {
	    	if(Anunt.getBody2().contains("1"))
	    	{
	    		textSubtitle = textSubtitle.concat("Autobuz.");
	    	}
	    	if(Anunt.getBody2().contains("2"))
	    	{
	    		textSubtitle = textSubtitle.concat("Auto.");
	    	}
	    	if(Anunt.getBody2().contains("3"))
	    	{
	    		textSubtitle = textSubtitle.concat("Moto.");
	    	}
	    	if(Anunt.getBody2().contains("4"))
	    	{
	    		textSubtitle = textSubtitle.concat("Camion.");
	    	}
	    	
	    	
	    }
	    if(Anunt.getCountryOfOrigin()!=null)
	    {
	    	// Only an origin containing "2" is shown; any other value adds nothing.
	    	if( Anunt.getCountryOfOrigin().contains("2"))
	    		textSubtitle = textSubtitle.concat("Din Germania.");
	    }
	    
	    holder.tv_cell_cautari_salvate_subtitlu.setText(textSubtitle);
	    
	    // The finished summary goes to the delete listener so the confirmation dialog can quote
	    // it.
	    holder.btn_delete.setOnClickListener(new DeleteOnClickListener (Anunt,position,textSubtitle));
    }
    else
    {
    	holder.tv_cell_cautari_salvate_titlu.setText("Toate modelele");
    	// Budget example: max price 8000, caroserie "Sedan" and tip_sort "2" give "pret maxim 8000
    	// €, Sedan, masina trebuie sa fie cat mai ieftina"; several sort digits put their phrases
    	// side by side with no separator.
    	String subtitle = "pret maxim "+Anunt.getPrice_max()+" \u20ac, ";
    	
    	if(Anunt.getCaroserie()!=null)
	    {
	    	subtitle = subtitle.concat(Anunt.getCaroserie()+", ");
	    }
	    if(Anunt.getTip_sort().contains("1"))
	    {
	    	subtitle = subtitle.concat("masina trebuie sa fie cat mai noua");
	    }
	    if(Anunt.getTip_sort().contains("2"))
	    {
	    	subtitle = subtitle.concat("masina trebuie sa fie cat mai ieftina");
	    }
	    if(Anunt.getTip_sort().contains("3"))
	    {
	    	subtitle = subtitle.concat("masina trebuie sa fie cat mai putin rulata");
	    }
    	
    	holder.tv_cell_cautari_salvate_subtitlu.setText(subtitle);
	    
    	holder.btn_delete.setOnClickListener(new DeleteOnClickListener(Anunt,position,subtitle));
    }

    // The row tap is bound in both branches and opens the results screen for this search.
    holder.layout.setOnClickListener(new AnuntOnClickListener(Anunt)); 

   }

  } 
  catch (Exception e) 
  {
   // Any failure while binding, such as a non-numeric fuel or a null tip_sort, is shown to the
   // user, and the row is still returned.
   e.printStackTrace();
   MyDialog.showError(activity, e);
  }
  
  return view;
 }    
    
 public class ViewHolder  
 {
     public int pos;
     public View layout;
     public TextView tv_cell_cautari_salvate_titlu, tv_cell_cautari_salvate_subtitlu;
	 public ImageView btn_delete;
 }
  
 ParametriCautare Anunt;
 
 public CautariSalvateListAdapter(BaseActivity activity, ArrayList<ParametriCautare> list)
 {
  super(activity, R.layout.cautari_salvate, list);  
  this.activity = activity;
  this.list = list;
  inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);      
  
 }
 private class DeleteOnClickListener implements OnClickListener 
	{
		private ParametriCautare Anunt;
		private int position;
		private String text;
		
		public DeleteOnClickListener(ParametriCautare Anunt,int position,String text)
		{
			this.Anunt = Anunt;
			this.position = position;
			this.text = text;
		}
		

		@Override
		public void onClick(View v) 
		{
			// The question is followed by the summary on a new line; the id, position and search
			// token go to OkCancelDialog along with this adapter.
			OkCancelDialog.showMessage(activity, "Esti sigur ca vrei sa stergi din favorite acesta salvare:"+"\n"+text,CautariSalvateListAdapter.this,Anunt.getId(),position,Anunt.getToken_search());
			
		}
		
	}
	 private class AnuntOnClickListener implements OnClickListener 
		{
			private ParametriCautare Anunt;
			
			public AnuntOnClickListener(ParametriCautare Anunt)
			{
				this.Anunt = Anunt;
			}

			@Override
			public void onClick(View v) 
			{
				Intent myIntent = new Intent(activity, RezultateCautareActivity.class);
				// The results screen receives only the search id, under "parametriId".
				myIntent.putExtra("parametriId", Anunt.getId());
    		activity.startActivity(myIntent);
			}
			
		}
 
}
