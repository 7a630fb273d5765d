/*
 * Binds search-result ads to rows showing the title, the price in EUR, a mileage, fuel, power and
 * year summary, an optional add date, a German-origin flag and an image loaded through
 * ImageLoaderV3. When a banner with content is supplied and the list is not empty, getCount
 * reports one extra row, and getView draws the second row as a WebView instead of an ad, shifting
 * later ads down by one. Rows before the hot count get a cyan background. Tapping a row opens the
 * vehicle detail screen. The delete icon, shown only while the saved-ads activity is in edit mode,
 * opens a confirmation dialog that receives this adapter with the ad's id, position and token.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleno.serviceObjects.Anunt;
import com.solleno.serviceObjects.Banner;
import com.solleno.utils.MyDialog;
import com.solleno.utils.OkCancelDialog;
import com.quaterio.solleno.AutoSalvateActivity;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.DescriereVehiculActivity;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RezultateCautareListAdapter extends ArrayAdapter<Anunt> {
	private Banner banner;
public ImageLoaderV3 imageLoader; 
	private BaseActivity activity;
	public ArrayList<Anunt> list;
	/**
	 * hot is compared with the row position, and that position counts the banner row too.
	 */
	int hot;

	private LayoutInflater inflater = null;
	/**
	 * This shared field is overwritten on each bind, except on the banner row, where it keeps the
	 * ad from the previous call.
	 */
	Anunt Anunt;
	/**
	 * Forwarded unchanged to the detail screen as "butonSalveaza".
	 */
	public boolean salveaza;
	public  RezultateCautareListAdapter(BaseActivity a, ArrayList<Anunt> list,  boolean isSalveazaVisible,int hot,Banner banner) {
		super(a, R.layout.rezultatecautare,list);
		activity = a;
		this.list =list;
		this.hot=hot;
		this.banner=banner;
		salveaza=isSalveazaVisible;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	   	 imageLoader=new ImageLoaderV3(activity, 25,true);

	 
	   
	}
	
	public void clearCache() {
		if (imageLoader != null)imageLoader.stopThreadsAndClean();
	}

	@Override
	public int getCount() {
		// the banner row is added on top of the ads
		if(banner!=null&&banner.getContent()!=null&&!list.isEmpty()) return list.size()+1;
		return super.getCount();
	}



	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		

	   // with a banner, row 1 shows the banner and the following rows are shifted by one
	   if(banner!=null&&banner.getContent()!=null) {
	    // Example with 3 ads: rows 0 to 3 show ad0, the banner, ad1 and ad2. Position 1 does not
	    // reassign the field, and the banner branch below runs only while that field is non-null.
	    if(position==0) Anunt=list.get(position);
		if(position>1) Anunt=list.get(position-1);
	   }
		else
			Anunt=list.get(position);
		
		View view = convertView;
		ViewHolder viewHolder=null;
		if(view==null)
		{    view = inflater.inflate(R.layout.cell_rezultate, null);
		
		viewHolder = new ViewHolder(); 
		viewHolder.tv_cell_rezultate_date=(TextView) view.findViewById(R.id.tv_cell_rezultate_date);
		viewHolder.tv_cell_rezultate_titlu_masina =(TextView) view.findViewById(R.id.tv_cell_rezultate_titlu_masina);
		viewHolder.tv_cell_rezultate_pret=(TextView) view.findViewById(R.id.tv_cell_rezultate_pret);
		viewHolder.btn_delete=(ImageView) view.findViewById(R.id.btn_delete);
		viewHolder.iv_cell_rezultate_poza=(ImageView) view.findViewById(R.id.iv_cell_rezultate_poza);
		viewHolder.tv_cell_rezultate_descriere=(TextView) view.findViewById(R.id.tv_cell_rezultate_descriere);
		viewHolder.pb_cell_rezultate_loadingImage=(ProgressBar) view.findViewById(R.id.pb_cell_rezultate_loadingImage);
		viewHolder.webview_cell_rezultate=(WebView) view.findViewById(R.id.webview_cell_rezultate);
		viewHolder.cell_rezultate_all=(RelativeLayout)view.findViewById(R.id.cell_rezultate_all);
		// The image tag is set here only when an ad is already known at inflation time. It is set
		// again on every ad bind.
		if(Anunt!=null) viewHolder.iv_cell_rezultate_poza.setTag(Anunt.getImage().getUrl().toString());
		viewHolder.iv_cell_rezultate_flag_ger=(ImageView)view.findViewById(R.id.iv_cell_rezultate_flag_ger);
		viewHolder.tv_cell_rezultate_auto_germania=(TextView) view.findViewById(R.id.tv_cell_rezultate_auto_germania);
		
		viewHolder.layout=(View) view;
		
		
		view.setTag(viewHolder);
		
		}
	   else{
	    	viewHolder = (ViewHolder) view.getTag();   	
	    }
		
		try {		
		if(Anunt != null){
		
		if(banner!=null&&banner.getContent()!=null&&position==1){
			// WebView.loadData treats "%" as the start of an escape, so each one is turned into
			// the HTML entity "&#37;". The result is stored back into the banner. Because the
			// entity has no "%", repeating the replacement on later binds changes nothing.
			banner.setContent(banner.getContent().replace("%", "&#37;"));
		    viewHolder.webview_cell_rezultate.setHorizontalScrollBarEnabled(false);
			 viewHolder.webview_cell_rezultate.setVerticalScrollBarEnabled(false);
			 viewHolder.webview_cell_rezultate.loadData(banner.getContent(),"text/html; charset=UTF-8", null); 
			viewHolder.cell_rezultate_all.setVisibility(View.GONE);
			viewHolder.webview_cell_rezultate.setVisibility(View.VISIBLE);
			// Links tapped inside the banner open in an external browser through ACTION_VIEW.
			// Returning true stops the WebView from loading them itself.
			viewHolder.webview_cell_rezultate.setWebViewClient(new WebViewClient() {
				@Override
			     public boolean shouldOverrideUrlLoading(WebView view, String url) {
					 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					 activity.startActivity(browserIntent);
			         return true;
			     }
				});	
			}else
			{
				viewHolder.cell_rezultate_all.setVisibility(View.VISIBLE);
				viewHolder.webview_cell_rezultate.setVisibility(View.GONE);
				
				try {	
					// The cast throws in any activity other than AutoSalvateActivity. The
					// exception is swallowed there, so the delete icon keeps the visibility it
					// already had.
					if(((AutoSalvateActivity)activity).editIsClicked)viewHolder.btn_delete.setVisibility(View.VISIBLE);
						else viewHolder.btn_delete.setVisibility(View.GONE);
					} catch (Exception e) {}
					
					// Example with hot 2 and a banner: rows 0 and 1 are cyan. Those are the first
					// ad and the banner row, so the second ad is white.
					if(position<hot)
					viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.cyan));
					else
					viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.white));					
					
					viewHolder.tv_cell_rezultate_titlu_masina.setText(Anunt.getTitle());
			        String date="";
					// On the saved-ads screen, date stays empty and the date view is left
					// untouched.
					if(!(activity instanceof AutoSalvateActivity)){
						// The add date is skipped when it is null, contains the text "null", or is
						// empty or only whitespace.
						if(Anunt.getAdd_date()!=null&&!Anunt.getAdd_date().contains("null")&&!Anunt.getAdd_date().matches("(\\s)*"))
			            {
						 viewHolder.tv_cell_rezultate_date.setVisibility(View.VISIBLE);
						 // Only the text before the first space is kept. It is parsed as
						 // yyyy-MM-dd and shown as dd MMM yyyy with Romanian month abbreviations.
						 // If there is no space or the parse fails, the outer catch runs, shows an
						 // error dialog and leaves the rest of the row unbound.
						 String data= Anunt.getAdd_date().substring(0,Anunt.getAdd_date().indexOf(" "));
						 Locale l=new Locale("ro","RO");	
						 SimpleDateFormat fromUser = new SimpleDateFormat("dd MMM yyyy", l);
						 SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", l);
						 String reformattedStr = fromUser.format(myFormat.parse(data));
						 date=reformattedStr;
						 viewHolder.tv_cell_rezultate_date.setText(reformattedStr);
						}else  viewHolder.tv_cell_rezultate_date.setVisibility(View.GONE);
					}
					viewHolder.tv_cell_rezultate_pret.setText(Anunt.getPrice()+" EUR");
					String fuel = null;
					// Only fuel codes 1, 2, 5 and 7 have names. Any other code leaves fuel null,
					// and the summary then leaves out the fuel part. Example: 120000 km, code 2,
					// power 150 gives "120000 km, Diesel, 150 CP, An " followed by the year.
					if(Integer.parseInt(Anunt.getFuel())==1) fuel="Benzina";
					if(Integer.parseInt(Anunt.getFuel())==2) fuel="Diesel";
					if(Integer.parseInt(Anunt.getFuel())==5) fuel="GPL";
					if(Integer.parseInt(Anunt.getFuel())==7) fuel="Altul";
					if(fuel!=null)
					{
						if(Anunt.getPower()==null || Anunt.getPower().contains("null"))viewHolder.tv_cell_rezultate_descriere.setText(Anunt.getKm()+" km, "+fuel+", An "+Anunt.getYear());	
						else
						viewHolder.tv_cell_rezultate_descriere.setText(Anunt.getKm()+" km, "+fuel+", "+Anunt.getPower()+" CP, An "+Anunt.getYear());
					
					}
					else if(Anunt.getPower()==null || Anunt.getPower().contains("null"))viewHolder.tv_cell_rezultate_descriere.setText(Anunt.getKm()+" km,  An "+Anunt.getYear());	
					else viewHolder.tv_cell_rezultate_descriere.setText(Anunt.getKm()+" km, "+Anunt.getPower()+" CP, An "+Anunt.getYear());		
				
					// Country code "2", compared without case, shows the German label and flag.
					// Any other code hides both.
					if(Anunt.getCountryOfOrigin().equalsIgnoreCase("2"))
					{viewHolder.tv_cell_rezultate_auto_germania.setVisibility(View.VISIBLE);viewHolder.iv_cell_rezultate_flag_ger.setVisibility(View.VISIBLE);}
					else
					{viewHolder.tv_cell_rezultate_auto_germania.setVisibility(View.GONE);viewHolder.iv_cell_rezultate_flag_ger.setVisibility(View.GONE);}	
						
					
					// The listener receives the description exactly as displayed and the formatted
					// date, so the detail screen gets the same text as the row.
					viewHolder.layout.setOnClickListener(new AnuntOnClickListener(Anunt,viewHolder.tv_cell_rezultate_descriere.getText().toString(),date));
		
					// The position passed on is the row position, which counts the banner row when
					// there is one.
					viewHolder.btn_delete.setOnClickListener(new DeleteOnClickListener(Anunt,position));
					viewHolder.iv_cell_rezultate_poza.setTag(Anunt.getImage().getUrl().toString());
					imageLoader.displayImage(Anunt.getImage().getUrl(), viewHolder.iv_cell_rezultate_poza, viewHolder.pb_cell_rezultate_loadingImage,position);
			}
	}
		} catch (Exception e) {
			e.printStackTrace();
			MyDialog.showError(activity,e);
		} 
		
		return view;
	}

	public class ViewHolder {

		public TextView tv_cell_rezultate_date;
		public TextView tv_cell_rezultate_titlu_masina ;
		public TextView tv_cell_rezultate_pret;
		public ImageView btn_delete;
		public TextView tv_cell_rezultate_descriere;
		public WebView webview_cell_rezultate;
		public ProgressBar  pb_cell_rezultate_loadingImage;
		public ImageView iv_cell_rezultate_poza;
		public TextView tv_cell_rezultate_auto_germania;
		public ImageView iv_cell_rezultate_flag_ger;
		public View layout;
		public RelativeLayout cell_rezultate_all;
		public int pos;
		
		}

	private class DeleteOnClickListener implements View.OnClickListener{

		private Anunt Anunt;
		private int position;
		public DeleteOnClickListener(Anunt a,int position){
			Anunt=a;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			String fuel = null;
			// These are the same fuel codes as in the row summary. For an unmapped code, fuel is
			// null and string concatenation prints "null" in the message.
			if(Integer.parseInt(Anunt.getFuel())==1) fuel="Benzina";
			if(Integer.parseInt(Anunt.getFuel())==2) fuel="Diesel";
			if(Integer.parseInt(Anunt.getFuel())==5) fuel="GPL";
			if(Integer.parseInt(Anunt.getFuel())==7) fuel="Altul";
			OkCancelDialog.showMessage(activity, "Esti sigur ca vrei sa stergi din favorite acesta salvare:\n"+Anunt.getTitle()+" "+Anunt.getKm()+" km,"+fuel+", "+Anunt.getYear(),RezultateCautareListAdapter.this,Anunt.getId(),position,Anunt.getToken());
			
		}

	}	

	
	
	private class AnuntOnClickListener implements View.OnClickListener{

		private Anunt Anunt;
		private String descriere;
		private String date;
		public AnuntOnClickListener(Anunt a,String descriere,String date){
			Anunt=a;
			this.descriere=descriere;
			this.date=date;
			
		}
		
		@Override
		public void onClick(View v) {
			
			Intent myIntent = new Intent(activity,DescriereVehiculActivity.class);
            // Along with the ad id, the detail screen receives the row's description, the
            // save-button flag and the formatted date, which is empty on the saved-ads screen.
            myIntent.putExtra("idAnunt", Anunt.getId());
			
			myIntent.putExtra("descriere", descriere);
			myIntent.putExtra("butonSalveaza", salveaza);
			myIntent.putExtra("date", date);
			activity.startActivity(myIntent);
		}

	}		
	
}
