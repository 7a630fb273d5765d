/*
 * Binds each comment row: an alternating background, the content, the title, the author with a
 * reformatted date, a four-mark price rating, and a five-star rating built from ImageViews. Rows
 * are reused through a ViewHolder kept in the view's tag. Any binding failure is shown in an error
 * dialog, and the row is still returned.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleno.serviceObjects.Comentarii;
import com.solleno.utils.MyDialog;
import com.solleno.utils.StringUtils;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComentariiListAdapter extends ArrayAdapter<Comentarii>
{
	private LayoutInflater inflater = null;    
	private ArrayList<Comentarii> list;
	private BaseActivity activity;
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent)
	{          
	 	final ViewHolder holder; 
	 	View view = convertView;
	 	// comment is a field shared by all calls and reset here for each position.
	 	comment = list.get(position);
	  
	 	if (view == null)
	 	{    
	 		view = inflater.inflate(R.layout.cell_comentariu, null);    
	 		holder = new ViewHolder();  
		
		holder.tv_cell_recenzie_titlu = (TextView)view.findViewById(R.id.tv_cell_recenzie_titlu);
		holder.tv_cell_recenzie_subtitlu = (TextView)view.findViewById(R.id.tv_cell_recenzie_subtitlu);
		holder.tv_cell_recenzie_dolari = (TextView)view.findViewById(R.id.tv_cell_recenzie_dolari);
		holder.tv_cell_recenzie_continut = (TextView)view.findViewById(R.id.tv_cell_recenzie_continut);
		holder.tv_cell_recenzie_continut.setVisibility(View.VISIBLE);
		holder.ll_cell_recenzie_stele = (LinearLayout)view.findViewById(R.id.ll_cell_recenzie_stele);
		
		
		holder.layout = view;
		
		view.setTag(holder);     
	 	}
	 	else  
	 		holder = (ViewHolder) view.getTag();
	              
	 	try 
	 	{
     
			if(comment!=null)
			{
				// Even positions are white and odd ones cyan; the colour is set on every bind
				// because rows are recycled.
				if (position % 2 == 0)
		 			view.setBackgroundColor(activity.getResources().getColor(R.color.white));
		 		else
		 			view.setBackgroundColor(activity.getResources().getColor(R.color.cyan));
				
				holder.tv_cell_recenzie_continut.setText(comment.getContent());
				
				// server date "yyyy-MM-dd ..." shown as "dd MMM yyyy" in Romanian
				String commentDate = comment.getDate().substring(0, comment.getDate().indexOf(" "));
			    Locale l = new Locale("ro", "RO");
			    SimpleDateFormat fromUser = new SimpleDateFormat("dd MMM yyyy", l);
				SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", l);
			    String reformattedStr = "";
				
				// The date must contain a space; without one, substring gets -1 and throws, which
				// the outer catch reports. A date that will not parse leaves the text empty, so
				// the subtitle ends in "a scris pe ".
				try {
				    reformattedStr = fromUser.format(myFormat.parse(commentDate));
				} catch (ParseException e) 
				{
				}
			    
			    commentDate = reformattedStr;
        
			    holder.tv_cell_recenzie_subtitlu.setText(comment.getNume()+" a scris pe "+commentDate);
	    	
			    
			    holder.tv_cell_recenzie_titlu.setText(comment.getTitle());
			    String dolari = "";
			    for(int j=0;j<4;j++)
				{
					
					// As many marks as the whole part of rating_pret are yellow and the rest gray,
					// e.g. "2.7" gives two yellow and two gray; 4 or more makes all four yellow.
					if(j<(int)Double.parseDouble(comment.getRating_pret()))
						dolari = dolari + StringUtils.packDateYellow("$");
					else
						dolari = dolari+StringUtils.PackDateGray("$");
				}
			    holder.tv_cell_recenzie_dolari.setText(StringUtils.FormatEventText(dolari));
	    
			    // Old stars are removed first, since a recycled row still holds the previous
			    // comment's stars.
			    holder.ll_cell_recenzie_stele.removeAllViews();
	    
			    // A rating of exactly 0 shows five no-rating stars.
			    if(Double.parseDouble(comment.getRating()) == 0)
			    {
			    	for(int z=0;z<5;z++){
			    		ImageView img = new ImageView(activity); 
			    		img.setImageResource(R.drawable.star_no_rating);
			    		holder.ll_cell_recenzie_stele.addView(img);
							
			    	}
			    	
			    	}
					else
					{
					 // Slots below the whole part of the rating get full stars. If there is a
					 // fraction, the first slot after them gets one more star: half for a fraction
					 // up to 0.5, full above it. The remaining slots are gray. E.g. 3.5 gives
					 // three full, one half and one gray; 3.7 gives four full and one gray.
					 boolean halfiSVisible = false;
					 for(int z=0;z<5;z++)
					 {
						if((int)Double.parseDouble(comment.getRating())> z)
						{
							ImageView img = new ImageView(activity); 
							img.setImageResource(R.drawable.star_full);
							holder.ll_cell_recenzie_stele.addView(img);
							
						}
						else
						{
							  if(halfiSVisible==false && Double.parseDouble(comment.getRating())-(int)Double.parseDouble(comment.getRating())>0)
							  {
								  if(Double.parseDouble(comment.getRating())-(int)Double.parseDouble(comment.getRating())<= 0.5)
								  {
									  ImageView img = new ImageView(activity); 
										img.setImageResource(R.drawable.star_half_rated);
										holder.ll_cell_recenzie_stele.addView(img);
										halfiSVisible = true;
								  }
								  else
								  {
									  	ImageView img = new ImageView(activity); 
										img.setImageResource(R.drawable.star_full);
										holder.ll_cell_recenzie_stele.addView(img);
										halfiSVisible = true;
								  }
							  }
							  else
							  {
									ImageView img = new ImageView(activity); 
									img.setImageResource(R.drawable.star_gray);
									holder.ll_cell_recenzie_stele.addView(img);
							  }
						}
					 }
					}
			}
		} 
	 	catch (Exception e) 
	 	{
			e.printStackTrace();
			MyDialog.showError(activity, e);
	 	}
 
	 	return view;
	}    
    
 	public class ViewHolder  
 	{
 		public int pos;
 		public View layout;
 		public TextView tv_cell_recenzie_titlu,tv_cell_recenzie_subtitlu,tv_cell_recenzie_dolari,tv_cell_recenzie_continut;
 		public LinearLayout ll_cell_recenzie_stele;
 	}
  
 	Comentarii comment;
 
	public ComentariiListAdapter(BaseActivity activity, ArrayList<Comentarii> list)
 	{
	 	super(activity, R.layout.promotii, list);  
	 	this.activity = activity;
	 	this.list = list;
	 	inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	}
 
}
