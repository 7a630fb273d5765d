/*
 * Binds location entries into list rows and can insert one HTML banner row at BANNER_POSITION. The
 * banner row is shown only when the banner has content and the list has at least BANNER_POSITION
 * entries. getView maps each adapter position back to a list index around the banner, fills a
 * cached ViewHolder with price, star rating, distance, direction arrow, image and promotion, and
 * attaches a click handler that opens the detail screen. Every inflated row adds its direction
 * arrow to arrows, so closeSensors and reopenSensors can reach all of them. When a downward scroll
 * reaches the row that sits padding rows before the end, getView calls the registered
 * OnDownDetectListener. notifyDataSetChanged(int,int) then uses the first visible position saved
 * by getView to restore the scroll position.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleno.serviceObjects.Banner;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.serviceObjects.Promotie;
import com.solleno.utils.ArrowDirectionLinearLayout;
import com.solleno.utils.MyDialog;
import com.solleno.utils.StringUtils;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.DescriereLocatieActivity;
import com.quaterio.solleno.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ServiceInAreaAdapter extends ArrayAdapter<LocatieDinCategorie> {

	private BaseActivity activity;
	public ArrayList<LocatieDinCategorie> list;
	private LayoutInflater inflater = null;
	public ListView listview;
	public ImageLoader imageLoader; 
	public String titleCateg;
	/**
	 * Number of rows before the end of list at which detectPercentageDown fires.
	 */
	private double padding = 0;
	/**
	 * Position passed to the previous getView call; detectPercentageDown compares against it to
	 * tell a downward scroll.
	 */
	private int  lastPosition = 0;
	private int firstPosition = 0;
	LocatieDinCategorie Locatie;
	private OnDownDetectListener odd;
	/**
	 * Every arrow created so far, one per inflated row; recycled rows reuse their arrow, so this
	 * list does not grow while scrolling.
	 */
	private ArrayList<ArrowDirectionLinearLayout> arrows ;
	private Banner banner;
	static int BANNER_POSITION = 2 ;
	
	public static long time = System.currentTimeMillis(); 
	
	public ServiceInAreaAdapter(BaseActivity activity,
						 ArrayList<LocatieDinCategorie> list,
						 String titleCateg,
						 ListView listview,
						 int padding,
						 ArrayList<Promotie> promotii,
						 Banner banner) {     
		
		super(activity, R.layout.services_in_area, list);
		this.activity=activity;
		this.arrows = new ArrayList<ArrowDirectionLinearLayout>();
		imageLoader=new ImageLoader(this.activity);
		this.list = list;
		this.listview = listview;
		this.titleCateg = titleCateg;
		this.padding = padding;
		this.banner = banner;
		
		// inflar la celula
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnTopDetect( OnTopDetectListener otd) {
	}
	
	public void setOnDownDetect ( OnDownDetectListener odd) {
		this.odd = odd;
	}
	
	@Override
	public int getCount() {
		if (list == null)
			return 0;
		// Example: with banner content and 5 entries the count is 6, and with 1 entry the count
		// stays 1 because no banner is shown.
		if (this.banner != null && this.banner.getContent() != null && list.size() >= BANNER_POSITION)
			return list.size() + 1;
		return list.size();
	}
	
	@Override
	public LocatieDinCategorie getItem(int position) {
		return list.get(position);
	}
    
    @Override
	public long getItemId(int position) {
		// Ids are stored as strings, so a non-numeric id throws NumberFormatException here.
		return Long.parseLong( list.get(position).getId() );
	}

    public void clearCache(){
		if ( imageLoader != null )
    		imageLoader.clearCache();
    }
    
    /**
     * Calls closeSensor on each arrow; reopenSensors below is its counterpart.
     */
    public void closeSensors (){
		if (this.arrows != null && this.arrows.size() > 0 ){
				for (int i = 0; i < this.arrows.size(); i++)
					this.arrows.get(i).closeSensor();
			}
		}
	
	public void reopenSensors() {
		if (this.arrows != null && this.arrows.size() > 0 ){
			for (int i = 0; i < this.arrows.size(); i++)
				this.arrows.get(i).reopenSensor();
		}
	}
	
	/**
	 * BigDecimal(double) uses the exact binary value, so for example round(2.25, 1,
	 * ROUND_HALF_EVEN) gives 2.2, while 1.26 gives 1.3; getView uses this for the distance label
	 * in km.
	 */
	public static double round(double unrounded, int precision, int roundingMode)
	{
	    BigDecimal bd = new BigDecimal(unrounded);
	    BigDecimal rounded = bd.setScale(precision, roundingMode);
	    return rounded.doubleValue();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=convertView;
		// Positions after the banner shift back by one, for example position 3 reads list index 2.
		// At the banner position Locatie is left as set by the previous call, and the banner
		// branch below only needs it to be non-null.
		if (this.banner != null && this.banner.getContent() != null){
			if (position < BANNER_POSITION)
				Locatie = list.get(position);
			else {
				if (position > BANNER_POSITION)
					Locatie = list.get(position - 1);
			}
		} else 
			Locatie = list.get(position);
						
		// A fresh row gets a holder whose views are looked up once, plus a new arrow that is added
		// both to the row and to arrows.
		if (view==null)	{
			view=inflater.inflate(R.layout.cell_locatii_categorii, null);
			ViewHolder holder=new ViewHolder();
			holder.webview = (WebView) view.findViewById ( R.id.cell_locatii_categorii_webView);
			holder.rl_aux = (RelativeLayout) view.findViewById(R.id.rl_aux);
			holder.ll_recenzii = (LinearLayout) view.findViewById(R.id.ll_cell_locatii_categorii_recenzii);
			holder.tv_cell_locatii_categorii_rating_price = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_rating_price);			
			holder.tv_cell_locatii_categorii_distanta = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_distanta);
			holder.title=(TextView)view.findViewById(R.id.tv_locatii_categorii_titlu);
			holder.tv_locatii_categorii_adress=(TextView)view.findViewById(R.id.tv_locatii_categorii_subtitlu);
			holder.id= (TextView) view.findViewById( R.id.tv_cell_locatii_categorii_id);
			holder.iv_imagine = (ImageView) view.findViewById( R.id.iv_cell_locatii_categorii_poza);
			holder.pb_cell_locatii_categorii_loadingImage = (ProgressBar) view.findViewById ( R.id.pb_cell_locatii_categorii_loadingImage);
			holder.ll_sageata = (LinearLayout) view.findViewById ( R.id.ll_sageata);
			holder.directionArrow = new ArrowDirectionLinearLayout(this.activity);
			this.arrows.add(holder.directionArrow);
			holder.layout = view;
			holder.ll_sageata.addView(holder.directionArrow);
			view.setTag(holder);
		 	}

		 	try {
			 if ( Locatie != null ){
				ViewHolder holder=(ViewHolder)view.getTag();
				// Clears the listener left by the row's previous use, so a recycled row that now
				// shows the banner does not open an old location.
				holder.layout.setOnClickListener(null);
				if (this.banner != null && this.banner.getContent() != null && position == BANNER_POSITION) {
					
					// With a null encoding, loadData treats '%' as an escape, so each one is
					// replaced by its HTML entity; the entity holds no '%', so repeating this on
					// later calls changes nothing.
					this.banner.setContent(banner.getContent().replace("%","&#37;"));
					holder.webview.setHorizontalScrollBarEnabled(false);
					holder.webview.setVerticalScrollBarEnabled(false);
					holder.rl_aux.setVisibility(View.GONE);
					holder.webview.setVisibility(View.VISIBLE);
					// Links tapped in the banner open in an external viewer through ACTION_VIEW,
					// and returning true keeps the WebView from loading them itself.
					holder.webview.setWebViewClient(new WebViewClient() {
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {

				            Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse(url));
				            activity.startActivity(browserIntent);

				            return true;
				        }
				    });
					holder.webview.loadData(this.banner.getContent(), "text/html; charset=UTF-8", null);
					
				} else {
					holder.rl_aux.setVisibility(View.VISIBLE);
					holder.webview.setVisibility(View.GONE);
					// DACA ESTE PROMOVATA SETEAZA imaginea de fundal 
					if ( Integer.parseInt(Locatie.getPromovat()) == 1)
						holder.layout.setBackgroundResource(R.drawable.selector_promoted);
					else
						holder.layout.setBackgroundResource(R.drawable.background_selected);
					// RATING PRETURI 
					if ( Locatie.getRating_pret() != 0){
						// One grey "$" per price level, for example rating_pret 3 gives "$$$".
						String dolari = "";
						for ( int j = 0; j < Locatie.getRating_pret(); j ++ )
							dolari = dolari + StringUtils.PackDateGray("$");
						holder.tv_cell_locatii_categorii_rating_price.setText( StringUtils.FormatEventText(dolari));
					}else
						holder.tv_cell_locatii_categorii_rating_price.setText("");
					
					// RATING STELUTE
					holder.ll_recenzii.removeAllViews();
					// With rating 0 and no comments the row shows five empty stars and a "no
					// reviews" label; the counts arrive as strings and are parsed here.
					if ( Double.parseDouble(Locatie.getRating()) == 0 && Integer.parseInt(Locatie.getTotal_comentarii()) == 0){
						for ( int i =0;i < 5; i++){
							ImageView img = new ImageView(activity);
							img.setImageResource(R.drawable.star_no_rating);
							holder.ll_recenzii.addView(img);
						}
						
						TextView tv_recenzii = new TextView(activity);
						tv_recenzii.setText("  fara recenzii");
						tv_recenzii.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.recenzii_text_size) );
						holder.ll_recenzii.addView(tv_recenzii);
					}
					else {
						// Draws five stars in total: full stars for the integer part, then at most
						// one star for the fraction (half when the fraction is 0.5 or less, full
						// when it is above), then grey stars. For example 3.4 gives 3 full, 1 half
						// and 1 grey, and 3.7 gives 4 full and 1 grey.
						boolean halfiSVisible = false;
						for ( int i =0;i < 5; i++){
							if ((int) Double.parseDouble(Locatie.getRating()) > i) {
								ImageView img=new ImageView(activity);
								img.setImageResource(R.drawable.star_full);
								holder.ll_recenzii.addView(img);
							}
							else
							if (!halfiSVisible && Double.parseDouble(Locatie.getRating()) - (int) Double.parseDouble(Locatie.getRating())  > 0){	// partea fractionara: stea pe jumatate sau plina
								// first optiune
								if ( Double.parseDouble(Locatie.getRating()) - (int) Double.parseDouble(Locatie.getRating()) <= 0.5){
									ImageView img1 = new ImageView(activity);
									img1.setImageResource(R.drawable.star_half_rated);
									holder.ll_recenzii.addView(img1);
									halfiSVisible = true;
								}
								else {
									// second optiune
									ImageView img = new ImageView(activity);
									img.setImageResource(R.drawable.star_full);
									holder.ll_recenzii.addView(img);
									halfiSVisible = true;
								}
							}
							else {
								ImageView img = new ImageView(activity);
								img.setImageResource(R.drawable.star_gray);
								holder.ll_recenzii.addView(img);

							}
						}
					
						TextView tv_nr_recenzii = new TextView(activity);
						tv_nr_recenzii.setText("  " +  Locatie.getTotal_comentarii() + " recenzii");
						tv_nr_recenzii.setGravity(Gravity.TOP);
						tv_nr_recenzii.setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.recenzii_text_size) );
						holder.ll_recenzii.addView(tv_nr_recenzii);
					}
					
					// DISTANTA 
					if ( Locatie.getDistance() != null )
						holder.tv_cell_locatii_categorii_distanta.setText ( round ( ( Double.parseDouble(Locatie.getDistance()) ), 1, BigDecimal.ROUND_HALF_EVEN ) + " km");
					// TITLU
					if ( Locatie.getTitle() != null )
				 		holder.title.setText(Locatie.getTitle() );
				 	// adresa
					if ( Locatie.getAddress() != null)
						holder.tv_locatii_categorii_adress.setText( Locatie.getAddress() ); 
				 	// ID 
				 	if ( Locatie.getId() != null )
				 		holder.id.setText(Locatie.getId() );
				 
				 	// Coordinates arrive as strings; a missing or malformed value throws and lands
				 	// in the catch below.
				 	holder.directionArrow.setLocation(Double.parseDouble(Locatie.getLatitude()), Double.parseDouble(Locatie.getLongitude()));
				 
				 	holder.iv_imagine.setTag(Locatie.getImage() );
				 	// Only entries flagged 1 load an image; otherwise both the image and its
				 	// progress bar are hidden.
				 	if ( Locatie.getDisplay_image_v2()== 1){
				 		imageLoader.DisplayImage(Locatie.getImage(), activity, holder.iv_imagine,holder.pb_cell_locatii_categorii_loadingImage);
				 	}
					else {
						holder.pb_cell_locatii_categorii_loadingImage.setVisibility(View.GONE);
						holder.iv_imagine.setVisibility(View.GONE);
					}

				 //AFISAREA PROMOTIILOR
					if ( Locatie.getHas_promotion() == 1 && Locatie.getPromotion_title() != null && Locatie.getPromotion_title().length() > 1){
			        	// A promotion label needs the promotion flag and a title longer than one
			        	// character.
			        	TextView promotieLayoutText = (TextView) holder.layout.findViewById(R.id.cell_promotie_layout);
			        	promotieLayoutText.setVisibility(View.VISIBLE);
			        	promotieLayoutText.setText(Locatie.getPromotion_title ());
			        }
					else {
						TextView promotieLayoutText = (TextView) holder.layout.findViewById(R.id.cell_promotie_layout);
			        	promotieLayoutText.setVisibility(View.GONE);
					}
						
				 	// The listener parses the id at construction, so a non-numeric id fails here
				 	// and is caught below.
				 	holder.layout.setOnClickListener(new OnCellClickListner(Locatie.getId(), Locatie.getDistance() ));
				}
				
			} 
		
		} 	catch ( Exception e) {
			// Any parse or binding failure is printed and reported in a dialog, and the partly
			// filled row is still returned.
			e.printStackTrace();
			MyDialog.showError(activity, e) ;
		}
		
		if (detectPercentageDown(position) && this.odd != null)
			this.odd.onDownDetect();
		
		// Saved for notifyDataSetChanged(int,int).
		this.firstPosition = this.listview.getFirstVisiblePosition();
		this.lastPosition = position;
		
		return view;
	}

	
	/**
	 * Example: with 20 entries and padding 5 this is true only for position 15, and only when the
	 * previous call had a lower position, that is, while scrolling down. The tolerance is there
	 * because padding is a double.
	 */
	private boolean detectPercentageDown ( int position ) {
		int size = list.size();
		if ( Math.abs(position - (size-this.padding)) < 0.00000001 && position > lastPosition )
			return true;
		else
			return false;
	}

	class OnCellClickListner implements View.OnClickListener{		

		private int id;			
		private String distance;
		public OnCellClickListner(String cellID, String distance) {
			this.id = Integer.parseInt(cellID);
			this.distance = distance;
		}		

		@Override
		public void onClick(View v) {
			// Passes the location id, distance, category title and the activity's current
			// coordinates, and also sets a static reference to this activity on the detail screen.
			Intent intent = new Intent(activity, DescriereLocatieActivity.class); 
			intent.putExtra("locatieid", this.id); 
			intent.putExtra("distaceTo", this.distance);
			intent.putExtra("titleCateg", titleCateg);
			String currentLat = String.valueOf(activity.lat);
			String currentLon = String.valueOf(activity.lon);
			DescriereLocatieActivity.activity = activity;
			intent.putExtra("yourPositionLatitude", currentLat);			
			intent.putExtra("yourPositionLongitude", currentLon);
			activity.startActivity(intent);
		}		
	}

	/**
	 * Caches one row's views via setTag so that recycled rows skip findViewById.
	 */
	public class ViewHolder { 
    	public ArrowDirectionLinearLayout directionArrow;
    	public TextView title;
    	public TextView tv_locatii_categorii_adress;
    	public TextView id;
    	public ImageView iv_imagine;
    	public ProgressBar pb_cell_locatii_categorii_loadingImage;
    	public View layout;
    	public int pos;
    	public LinearLayout ll_sageata;
    	public TextView tv_cell_locatii_categorii_distanta;
    	public LinearLayout ll_recenzii;
    	public RelativeLayout rl_aux;
    	public TextView tv_cell_locatii_categorii_rating_price;
    	public WebView webview;
    }

	
	/**
	 * Redraws, then scrolls to (sizeNew - sizeOld + firstPosition) - 1 at the top; for example
	 * going from 20 to 30 entries with firstPosition 12 selects row 21.
	 */
	public void notifyDataSetChanged( int sizeOld, int sizeNew ) {
		super.notifyDataSetChanged();
		listview.setSelectionFromTop( (sizeNew - sizeOld + this.firstPosition ) - 1, 0);
	}
	
	public interface OnTopDetectListener { 
		 public abstract void onTopDetect();	
	}
	
	public interface OnDownDetectListener {
		public abstract void onDownDetect();
	}
	
	
}
