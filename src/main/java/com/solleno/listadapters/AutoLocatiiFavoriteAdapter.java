/*
 * Binds a list of saved favourite locations to cells: getView reuses or inflates a cell for each
 * LocatieDetalii and fills in its title, address, id, a price rating built from repeated "$"
 * pieces, a five-star review row, a direction arrow aimed at the location's coordinates, the image
 * through ImageLoader and an optional promotion label. Each newly inflated cell adds its arrow to
 * a shared list, so closeSensors and reopenSensors can stop and restart every arrow's sensor at
 * once. Tapping a cell opens DescriereLocatieActivity with the location id and the activity's
 * current position. When delete mode is on, a delete button asks for confirmation, then removes
 * the record from the activity's database and the item from the list, and refreshes the cells.
 */
package com.solleno.listadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.serviceObjects.Promotie;
import com.solleno.utils.ArrowDirectionLinearLayout;
import com.solleno.utils.MyDialog;
import com.solleno.utils.StringUtils;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.DescriereLocatieActivity;
import com.quaterio.solleno.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AutoLocatiiFavoriteAdapter extends ArrayAdapter<LocatieDetalii> {
    /**
     * Item of the most recent getView call, overwritten on every call, so the listeners capture
     * the item or its id instead of reading this field later.
     */
    LocatieDetalii Locatie;
    private LayoutInflater inflater = null;
    /**
     * Matched against each location's id in getView; the constructor replaces this empty list with
     * the one it is given.
     */
    ArrayList<Promotie> availablePromotii = new ArrayList<Promotie>();
    /**
     * One arrow per inflated cell; recycled cells keep their arrow, so the list grows only when a
     * new view is inflated and nothing here removes entries.
     */
    private ArrayList<ArrowDirectionLinearLayout> arrows;
    /**
     * setDeleteVisible does not refresh the list itself, so cells already on screen change only
     * when they are bound again.
     */
    private boolean isDeleteVisible = false;

    /**
     * The same list passed to the ArrayAdapter superclass, so removing from it in the delete
     * dialog changes what the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList<LocatieDetalii> list;
    private BaseActivity activity;
    public ImageLoader imageLoader;

    public AutoLocatiiFavoriteAdapter(final BaseActivity activity, ArrayList<LocatieDetalii> keywords, ArrayList<Promotie> promotii) {
        super(activity, R.layout.services, keywords);

        this.activity = activity;
        this.list = keywords;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arrows = new ArrayList<ArrowDirectionLinearLayout>();
        imageLoader = new ImageLoader(activity);
        this.availablePromotii = promotii;
    }

    public  void clearCache(){
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
    }

    /**
     * Covers every arrow created so far, including those of cells now off screen; reopenSensors
     * restarts the same set.
     */
    public void closeSensors(){
        if (arrows != null && arrows.size() > 0) {
            for (int i = 0; i < arrows.size(); i++) {
                arrows.get(i).closeSensor();
            }
        }
    }

    public void reopenSensors(){
        if (arrows != null && arrows.size() > 0) {
            for (int i = 0; i < arrows.size(); i++) {
                arrows.get(i).reopenSensor();
            }
        }
    }

    /**
     * The double is converted to BigDecimal exactly, so binary representation errors survive the
     * rounding: new BigDecimal(1.005) is slightly below 1.005, so round(1.005, 2,
     * BigDecimal.ROUND_HALF_UP) returns 1.0, not 1.01.
     */
    static public double round(double unrounded, int precision, int roundingMode)
    {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }

    /**
     * Cached child views of one cell, stored as the cell's tag so a recycled view skips the
     * findViewById lookups.
     */
    public class ViewHolder {
        public View layout;
        public TextView title;
        public TextView tv_locatii_categorii_adress;
        public ArrowDirectionLinearLayout directionArrow;
        public WebView webview;
        public ProgressBar pb_cell_locatii_categorii_loadingImage;
        public ImageView iv_imagine;
        public TextView id;
        public LinearLayout ll_sageata;
        public LinearLayout ll_recenzii;
        public TextView tv_cell_locatii_categorii_rating_price;
        public RelativeLayout rl_aux;
        public TextView tv_cell_locatii_categorii_distanta;
        public int pos;
        public ImageView btn_delete;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Kept in the field rather than a local; the listeners created below receive the item or
        // its id so that later calls don't change what they act on.
        Locatie = list.get(position);
        ViewHolder holder;
        // Only a freshly inflated cell gets a holder and a new arrow, which is why the arrows list
        // grows only on this path.
        if (view == null) {
            // inflate the layout
            view = inflater.inflate(R.layout.cell_locatii_categorii, null);
            holder = new ViewHolder();
            holder.webview = (WebView) view.findViewById(R.id.cell_locatii_categorii_webView);
            holder.rl_aux = (RelativeLayout) view.findViewById(R.id.rl_aux);
            holder.ll_recenzii = (LinearLayout) view.findViewById(R.id.ll_cell_locatii_categorii_recenzii);
            holder.tv_cell_locatii_categorii_rating_price = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_rating_price);
            holder.btn_delete=(ImageView) view.findViewById(R.id.btn_delete);
            holder.tv_cell_locatii_categorii_distanta = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_distanta);
            holder.tv_cell_locatii_categorii_distanta.setVisibility(View.GONE);
            holder.title = (TextView) view.findViewById(R.id.tv_locatii_categorii_titlu);
            holder.tv_locatii_categorii_adress = (TextView) view.findViewById(R.id.tv_locatii_categorii_subtitlu);
            holder.id = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_id);
            holder.iv_imagine = (ImageView) view.findViewById(R.id.iv_cell_locatii_categorii_poza);
            holder.pb_cell_locatii_categorii_loadingImage = (ProgressBar) view.findViewById(R.id.pb_cell_locatii_categorii_loadingImage);
            holder.ll_sageata = (LinearLayout) view.findViewById(R.id.ll_sageata);
            holder.directionArrow = new ArrowDirectionLinearLayout(activity);
            arrows.add(holder.directionArrow);
            holder.layout = view;
            holder.ll_sageata.addView(holder.directionArrow);
            view.setTag(holder);
        }

        // An exception while binding, such as a rating, comment count, coordinate or id that
        // doesn't parse as a number, is printed and shown in an error dialog, and the partly bound
        // view is still returned.
        try
        {
            if (Locatie != null) {
                // Read from the tag here because the recycled path never assigned holder above.
                holder = (ViewHolder) view.getTag();
                // Old listeners are cleared first so a recycled cell keeps no listener from the
                // item it showed before, even if binding throws further down.
                holder.btn_delete.setOnClickListener(null);
                holder.layout.setOnClickListener(null);
                holder.rl_aux.setVisibility(View.VISIBLE);
                holder.webview.setVisibility(View.GONE);
                holder.layout.setBackgroundResource(R.drawable.background_selected);
                // One StringUtils.PackDateGray("$") piece is appended per rating point, so a
                // rating of 3 joins three pieces before FormatEventText; a rating of 0 blanks and
                // hides the view.
                if (Locatie.getRating_pret() != 0){
                    holder.tv_cell_locatii_categorii_rating_price.setVisibility(View.VISIBLE);
                    String dolari = "";
                    for(int j=0;j<Locatie.getRating_pret();j++){
                        dolari+=StringUtils.PackDateGray("$");
                    }
                    holder.tv_cell_locatii_categorii_rating_price.setText(StringUtils.FormatEventText(dolari));
                }
                else {
                    holder.tv_cell_locatii_categorii_rating_price.setText("");
                    holder.tv_cell_locatii_categorii_rating_price.setVisibility(View.GONE);
                }
                boolean halfiSVisible = false;
                // The star row is rebuilt from scratch on every bind, so the previous item's stars
                // are removed first.
                holder.ll_recenzii.removeAllViews();
                // Only when the rating and the comment count both parse to 0 are the empty stars
                // and "fara recenzii" shown; a 0 rating that has comments goes to the loop below
                // and gets five gray stars.
                if (Double.parseDouble(Locatie.getRating()) == 0 && Integer.parseInt(Locatie.getTotal_comentarii()) == 0){
                    for(int i=0;i<5;i++){
                        ImageView img = new ImageView(activity);
                        img.setImageResource(R.drawable.star_no_rating);
                        holder.ll_recenzii.addView(img);
                    }
                    TextView tv_recenzii = new TextView(activity);
                    tv_recenzii.setText("  fara recenzii");
                    tv_recenzii.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.recenzii_text_size));
                    holder.ll_recenzii.addView(tv_recenzii);
                }
                else {
                    // Slots below the integer part are full; the first slot after them is half if
                    // the fraction is in (0, 0.5] or full if above 0.5, and halfiSVisible stops
                    // any later fractional star; the rest are gray. E.g. 3.4 gives full, full,
                    // full, half, gray; 3.7 gives four full, one gray; 3.0 gives three full, two
                    // gray.
                    for(int i=0;i<5;i++){
                        if ((int)Double.parseDouble(Locatie.getRating()) > i){
                            ImageView img = new ImageView(activity);
                            img.setImageResource(R.drawable.star_full);
                            holder.ll_recenzii.addView(img);
                        }
                        else{
                            if (!halfiSVisible)
                                if(Double.parseDouble(Locatie.getRating()) - (int)Double.parseDouble(Locatie.getRating()) > 0){
                                    if (Double.parseDouble(Locatie.getRating()) - (int)Double.parseDouble(Locatie.getRating()) <= 0.5){
                                        ImageView img = new ImageView(activity);
                                        img.setImageResource(R.drawable.star_half_rated);
                                        holder.ll_recenzii.addView(img);
                                        halfiSVisible = true;
                                    }
                                    else {
                                        ImageView img = new ImageView(activity);
                                        img.setImageResource(R.drawable.star_full);
                                        holder.ll_recenzii.addView(img);
                                        halfiSVisible = true;
                                    }
                                }
                                else{
                                    ImageView img = new ImageView(activity);
                                    img.setImageResource(R.drawable.star_gray);
                                    holder.ll_recenzii.addView(img);
                                }
                            else{
                                ImageView img = new ImageView(activity);
                                img.setImageResource(R.drawable.star_gray);
                                holder.ll_recenzii.addView(img);
                            }
                        }
                    }
                    TextView tv_nr_recenzii = new TextView(activity);
                    tv_nr_recenzii.setText("  " + Locatie.getTotal_comentarii() + " recenzii");
                    tv_nr_recenzii.setGravity(Gravity.TOP);
                    tv_nr_recenzii.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.recenzii_text_size));
                    holder.ll_recenzii.addView(tv_nr_recenzii);
                }
                if (Locatie.getTitle() != null) {
                    holder.title.setText(Locatie.getTitle());
                }
                if (Locatie.getAddress() != null) {
                    holder.tv_locatii_categorii_adress.setText(Locatie.getAddress());
                }
                if (Locatie.getId() != null) {
                    holder.id.setText(Locatie.getId());
                }
                holder.directionArrow.setLocation(Double.parseDouble(Locatie.getLatitude()), Double.parseDouble(Locatie.getLongitude()));
                // The tag is set to this item's image URL on every bind, so on a recycled cell it
                // always matches the current item.
                holder.iv_imagine.setTag(Locatie.getImage());
                // Only a display_image_v2 of exactly 1 loads an image; any other value hides both
                // the image and its spinner.
                if (Locatie.getDisplay_image_v2() == 1){
                    imageLoader.DisplayImage(Locatie.getImage(), activity, holder.iv_imagine, holder.pb_cell_locatii_categorii_loadingImage);
                }
                else{
                    holder.pb_cell_locatii_categorii_loadingImage.setVisibility(View.GONE);
                    holder.iv_imagine.setVisibility(View.GONE);
                }
                if(isDeleteVisible){
                    holder.btn_delete.setVisibility(View.VISIBLE);
                    // The item and its position are captured now; the dialog later removes the
                    // list entry at that position.
                    holder.btn_delete.setOnClickListener(new DeleteOnClickListener(Locatie,position));
                }
                else{
                    holder.btn_delete.setVisibility(View.GONE);
                }
                // Compares the location ids as integers, so "07" matches "7". The first match
                // shows "Promotie " plus its short title and stops the loop, and each non-match
                // before it hides the label. With no promotions the label is left untouched.
                if (availablePromotii.size() > 0){
                    for (int j = 0; j < availablePromotii.size(); j++) {
                        TextView promotieLayoutText =(TextView) holder.layout.findViewById(R.id.cell_promotie_layout);
                        if(Integer.parseInt(availablePromotii.get(j).getId_location()) == Integer.parseInt(Locatie.getId())){
                            promotieLayoutText.setVisibility(View.VISIBLE);
                            promotieLayoutText.setText("Promotie " + availablePromotii.get(j).getShort_title());
                            break;
                        }
                        else{
                            promotieLayoutText.setVisibility(View.GONE);
                        }
                    }
                }
                // The id string is parsed in the listener's constructor, so a non-numeric id
                // throws here and the cell keeps the null listener set above.
                holder.layout.setOnClickListener(new OnCellClickListner(Locatie.getId()));
            }
        }
        catch(Exception e) { e.printStackTrace(); MyDialog.showError(activity,e); }

        return view;
    }
    /**
     * Holds the location id parsed once at bind time, so a click does no parsing.
     */
    class OnCellClickListner implements View.OnClickListener{
        private int id;

        public OnCellClickListner(String cellID) {
            id = Integer.parseInt(cellID);
        }
        public void onClick(View v) 
        {	
            Intent intent = new Intent(activity, DescriereLocatieActivity.class);
            intent.putExtra("locatieid", id);
            // The activity's lat and lon are sent as strings, however they are stored.
            String currentLat = String.valueOf(activity.lat);
            String currentLon = String.valueOf(activity.lon);
            // A static field, so it keeps referring to this activity after the new screen starts,
            // until something overwrites it.
            DescriereLocatieActivity.activity = activity;
            intent.putExtra("yourPositionLatitude", currentLat);
            intent.putExtra("yourPositionLongitude", currentLon);
            activity.startActivity(intent);
        }				
    }

    public boolean isDeleteVisible() {
        return isDeleteVisible;
    }

    public void setDeleteVisible(boolean isDeleteVisible) {
        this.isDeleteVisible = isDeleteVisible;
    }

    /**
     * Asks for confirmation. On Ok it deletes the saved location by numeric id through the
     * activity's db, removes the captured position from the shared list and refreshes the cells;
     * Cancel only closes the dialog.
     */
    private class DeleteOnClickListener implements View.OnClickListener {
        private LocatieDetalii locatie;
        int position;

        public DeleteOnClickListener(LocatieDetalii locatie, int position) {
            this.locatie = locatie;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle("Atentie!")
                    .setMessage("Esti sigur ca vrei sa stergi din favorite acesta salvare:\n" + locatie.getTitle() + "\n" + locatie.getAddress() + "?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((BaseActivity) activity).db.deleteLocatiiSalvateByID(Integer.parseInt(locatie.getId()));
                            // position is the index from when the cell was last bound;
                            // notifyDataSetChanged rebinds the visible cells, so their delete
                            // listeners get fresh positions after each removal.
                            AutoLocatiiFavoriteAdapter.this.list.remove(position);
                            notifyDataSetChanged();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
            ab.show();
        }
    }
}
