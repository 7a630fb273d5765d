/*
 * Shows the detail screen for one vehicle ad. It resolves the ad id from the launching Intent,
 * either directly or, when opened from a notification, through a saved-ad token looked up in the
 * local database. It then fetches the ad through GetAnunturiService on a worker thread and applies
 * the result on the main thread: header, photos, feature and accessory rows, description and
 * seller contact. onCreate chains database thread, mHandler, fetch thread and mHandler again, so
 * the fetched data reaches the views on the thread that created mHandler. initialize binds the
 * view fields, setAction attaches click handlers that read the shared anunt and idAnunt fields,
 * and saving an ad registers it remotely before recording it locally.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.FaceBookItem;
import com.solleno.listadapters.ImageLoader;
import com.solleno.serviceObjects.Anunt;
import com.solleno.services.CriteriiCautareService;
import com.solleno.services.GetAnunturiService;
import com.solleno.storage.Storage;
import com.solleno.utils.MyDialog;

import java.io.IOException;
import java.util.ArrayList;

import net.zenvevik.android.solleno.activity.CalculatorFinanciar_;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DescriereVehiculActivity extends BaseActivity {

	ImageButton  bt_descriere_recomanda, bt_descriere_salveaza;
	private Button bt_descriere_suna, bt_descriere_email, bt_descriere_recomanda_btnEmail,
			bt_descriere_recomanda_btnFacebook, bt_descriere_recomanda_btnSms,
			bt_descriere_vehicul_vezi_pe_harta, bt_descriere_vehicul_toate_anunturile, bt_descriere_back;
	private ImageView iv_descriere_flag_ger, iv_descriere_top_image, iv_descriere_vehicul_contact_icon;
	private TextView tv_descriere_auto_din_germania, tv_descriere_top_negociabil, tv_descriere_date,
			tv_descriere_top_pret, tv_descriere_top_descriere, tv_descriere_top_name, tv_descriere_textdescriere,
			tv_descriere_detalii_contact_text , txt_mareste_nr_pics, tv_descriere_vehicul_contact_title,
			tv_descriere_vehicul_contact_address;

	/**
	 * Stays hidden until a banner with content arrives; links tapped inside it open in an external
	 * browser.
	 */
	private WebView webview_banner;
	private LinearLayout  ll_descriere_caracteristici,  ll_descriere_dotari,
			 ll_recomanda , ll_descriere_detalii_contact_agentie,
			ll_descriere_descriere, ll_descriere_contact_germania;
	private RelativeLayout rl_descriere_portrait, rl_mareste, ll_continut;

	/**
	 * pb_loading_all covers the whole load, while pb_descriere_top_image_progress is shared by the
	 * main photo and the agency logo.
	 */
	private ProgressBar pb_loading_all, pb_descriere_top_image_progress;
	public static ArrayList<View> views = new ArrayList<View>();
	/**
	 * Created in onCreate on the main thread; worker threads post to it so their results reach the
	 * views on that thread.
	 */
	private Handler mHandler;
	/**
	 * One loader per activity instance, created in onCreate and cleared in onDestroy.
	 */
	public ImageLoader imageLoader;
	/**
	 * Photo URLs, one per ad image, filled once the ad loads; the top image's click handler passes
	 * this list to GalerieFotoActivity.
	 */
	private ArrayList<String> imagesURls;
	/**
	 * Mirrors whether ll_recomanda is shown; the recommend button toggles both together, and
	 * onResume resets both to hidden.
	 */
	private boolean isLLRecomandavisible = false;
	/**
	 * Kept as a field because the runnable posted after the fetch reads its banner once the fetch
	 * thread has finished.
	 */
	GetAnunturiService gas ;
	/**
	 * Token returned by the remote save request; the save worker writes it and the runnable that
	 * worker posts to the main thread reads it.
	 */
	private String search_token;
	/**
	 * Ad id as a string; it must parse as an int, since it goes through Integer.parseInt when the
	 * saved-ad table is checked.
	 */
	private String idAnunt;
	/**
	 * Stays null until the fetch succeeds; the UI-filling runnable checks it and otherwise only
	 * hides the loading spinner.
	 */
	private Anunt anunt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. bt_descriere_salveaza is used a few lines below
		// and is assigned only in initialize, so initialize has to have run against this layout
		// during super.onCreate.
		super.setContentView(R.layout.descriere_vehicul);
		super.onCreate(savedInstanceState);
        super.setActionBarVisibility(false);

		super.setTitle(R.string.descriere);
        this.canShowLocationAlert = false;

        mHandler = new Handler();
		imageLoader = new ImageLoader(this);
		// Kept hidden until the ad has loaded and is known not to be saved already.
		bt_descriere_salveaza.setVisibility(View.GONE);
		// The id lookup may query the local database, so it runs off the main thread.
		Thread databaseThread = new Thread(new Runnable() {
			public void run() {
				// From a notification, the extra holds a saved-ad token, which
				// db.getAnuntSalvatByToken maps back to the ad id; otherwise the extra is the id
				// itself.
				if (isFromNotifications() == false) {
					idAnunt = getIntent().getExtras().getString("idAnunt");
				}else{
					idAnunt= db.getAnuntSalvatByToken(getIntent().getExtras().getString("idAnunt"));
				}
				// Back on the main thread, the fetch is started as a second worker through
				// startThreadAndReconnectOnOk, with pb_loading_all handed along.
				mHandler.post(new Runnable() {
					public void run() {
                        Thread t = new Thread()
                        {
                            @Override
                            public void run() {
                                try {

                                    gas = new GetAnunturiService(DescriereVehiculActivity.this);
                                    // screenResolution is inherited and is sent with the id, so
                                    // the service can pick image sizes for this device.
                                    anunt = gas.startGetAnunturiById(idAnunt, screenResolution);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyDialog.showError(DescriereVehiculActivity.this, e);
                                }

                                // Applies the result on the main thread; the banner is handled
                                // whether or not the ad itself loaded.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (gas.getBanner() != null && gas.getBanner().getContent() != null) {
                                            webview_banner.setHorizontalScrollBarEnabled(false);
                                            webview_banner.setVerticalScrollBarEnabled(false);
                                            webview_banner.setVisibility(View.VISIBLE);
                                            // loadData with a null encoding treats the content as
                                            // URL-encoded, so a bare '%' would start an escape;
                                            // rewriting it as the HTML entity keeps a literal
                                            // percent sign. The rewritten text is also stored back
                                            // into the banner object.
                                            gas.getBanner().setContent(gas.getBanner().getContent().replace("%", "&#37;"));
                                            webview_banner.loadData(gas.getBanner().getContent(),
                                                    "text/html; charset=UTF-8", null);
                                            // Returning true stops the WebView itself from
                                            // navigating, so every link goes to the browser Intent
                                            // instead.
                                            webview_banner.setWebViewClient(new WebViewClient() {
                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(url));
                                                    activity.startActivity(browserIntent);
                                                    return true;
                                                }
                                            });
                                        }
                                        if (anunt != null) {
                                            // An empty environmental tax hides the row, but the
                                            // text is still set below; a value of 250 shows "Taxa
                                            // Mediu: 250 EUR".
                                            if (anunt.getTaxaMediu().isEmpty()) {
                                                findViewById(R.id.taxa_mediu).setVisibility(View.GONE);
                                            }

                                            ((TextView) findViewById(R.id.taxa_mediu)).setText("Taxa Mediu: " + anunt
                                                    .getTaxaMediu() + " EUR");
                                            // The financing calculator receives the price in RON,
                                            // so the conversion-rate request has to succeed before
                                            // the calculator opens.
                                            findViewById(R.id.oferta_servicii_financiare)
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            analyticsUtils.trackUiAction("anunt_vezi_oferte_finantare");
                                                            SollenoApi api = new SollenoApi(DescriereVehiculActivity.this);
                                                            api.getConversionRate(new WebRequest.WebRequestListener() {
                                                                @Override
                                                                public void onRequestSuccessful(WebRequest
                                                                                                        .Response response) {
                                                                    try {
                                                                        // The rate is read from the JSON path response.data.
                                                                        // For example, a price of "5000" and a rate of 4.9
                                                                        // give 24500.0, which is passed as the string
                                                                        // "24500" after truncation to int.
                                                                        Double conversionRate = new JSONObject(response
                                                                                .getContent()).getJSONObject("response")
                                                                                .getDouble("data");
                                                                        double priceRon = Double.valueOf(anunt.getPrice
                                                                                ()) * conversionRate;

                                                                        CalculatorFinanciar_.intent
                                                                                (DescriereVehiculActivity.this)
                                                                                .extraValue(String.valueOf((int)priceRon)).start();
                                                                    } catch (JSONException e) {
                                                                        // A malformed reply is only logged, and the
                                                                        // calculator is not opened.
                                                                        Logger.e("Json exception while parsing currency" +
                                                                                " conversion !", e.getMessage());
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(WebRequest.Response.Status status,
                                                                                    WebRequest.Response response) {

                                                                }
                                                            });

                                                        }
                                                    });
                                            // Shown by default once the ad loads, then hidden
                                            // again by either of the two checks below.
                                            bt_descriere_salveaza.setVisibility(View.VISIBLE);
                                            String id = null;
                                            if (idAnunt != null) {
                                                // Looks the id up in the saved-ad table; if the
                                                // returned id matches, the ad is already saved and
                                                // the save button is hidden.
                                                id = db.getAnuntSalvat(Integer.parseInt(idAnunt));
                                            }
                                            if (id != null && Integer.parseInt(id) == Integer.parseInt(idAnunt)) {
                                                bt_descriere_salveaza.setVisibility(View.GONE);
                                            }
                                            // A caller can pass butonSalveaza=false to suppress
                                            // saving; a missing extra counts as true.
                                            if (getIntent().getBooleanExtra("butonSalveaza", true) == false) {
                                                bt_descriere_salveaza.setVisibility(View.GONE);
                                            }
                                            tv_descriere_top_name.setText(anunt.getTitle());
                                            //overview
                                            if (getIntent().getStringExtra("descriere").length() > 1) {
                                                tv_descriere_top_descriere.setText(getIntent().getStringExtra("descriere"));
                                            } else {
                                                String fuel = null;
                                                // Fuel codes 1, 2, 5 and 7 map to a label; any other
                                                // code leaves fuel null, and the label is dropped
                                                // from the summary.
                                                if (Integer.parseInt(anunt.getFuel()) == 1) {
                                                    fuel = "Benzina";
                                                }
                                                if (Integer.parseInt(anunt.getFuel()) == 2) {
                                                    fuel = "Diesel";
                                                }
                                                if (Integer.parseInt(anunt.getFuel()) == 5) {
                                                    fuel = "GPL";
                                                }
                                                if (Integer.parseInt(anunt.getFuel()) == 7) {
                                                    fuel = "Altul";
                                                }
                                                if (fuel != null) {
                                                    // Power is used only when it is non-null and does
                                                    // not contain the text "null". For example, km
                                                    // 120000, code 2, power 150 and year 2010 give
                                                    // "120000 km, Diesel, 150 CP, An 2010".
                                                    if (anunt.getPower() != null && !anunt.getPower().contains("null")) {
                                                        tv_descriere_top_descriere.setText(anunt.getKm() + " km, "
                                                                + fuel + ", " + anunt.getPower() +
                                                                " CP, An " + anunt.getYear());
                                                    } else {
                                                        tv_descriere_top_descriere.setText(anunt.getKm() + " km, " + fuel + ", An "
                                                                + anunt.getYear());
                                                    }
                                                } else {
                                                    if (anunt.getPower() != null && !anunt.getPower().contains("null")) {
                                                        tv_descriere_top_descriere.setText(anunt.getKm() + " km, "
                                                                + anunt.getPower() + " CP, An "
                                                                + anunt.getYear());
                                                    } else {
                                                        tv_descriere_top_descriere.setText(anunt.getKm() + " km,  An "
                                                                + anunt.getYear());
                                                    }
                                                }
                                            }
                                            // Same threshold as the summary: a date extra of one
                                            // character or less hides the date view.
                                            if (getIntent().getStringExtra("date").length() > 1) {
                                                tv_descriere_date.setText(getIntent().getStringExtra("date"));

                                            } else {
                                                tv_descriere_date.setVisibility(View.GONE);
                                            }
                                            tv_descriere_top_pret.setText(anunt.getPrice());
                                            // Any casing of "true" marks the price negotiable;
                                            // null or any other value clears the label.
                                            if (anunt.getNegotiable_price() != null
                                                    && anunt.getNegotiable_price().toLowerCase().equals("true")) {
                                                tv_descriere_top_negociabil.setText("(negociabil)");

                                            } else {
                                                tv_descriere_top_negociabil.setText("");
                                            }

                                            // The view's tag holds the URL being requested and is
                                            // set before the loader is asked to fill the view.
                                            iv_descriere_top_image.setTag(anunt.getImage().getUrl().toString());
                                            imageLoader.DisplayImage(anunt.getImage().getUrl(),
                                                    activity, iv_descriere_top_image,
                                                    pb_descriere_top_image_progress);

                                            //features
                                            if (anunt.getFeatures().size() > 0) {
                                                for (int i = 0; i < anunt.getFeatures().size(); i++) {

                                                    View celulaCaracteristici = getLayoutInflater().inflate(
                                                            R.layout.cell_descriere_vehicul_caracteristici, null);
                                                    TextView tv_celulaCaracteristici_Name = (TextView) celulaCaracteristici
                                                            .findViewById(R.id.tv_descriere_caracteristici_name);
                                                    TextView tv_celulaCaracteristici_Value = (TextView) celulaCaracteristici
                                                            .findViewById(R.id.tv_descriere_caracteristici_value);
                                                    tv_celulaCaracteristici_Name.setTextColor(getResources().getColor
                                                            (R.color.grey));
                                                    tv_celulaCaracteristici_Name.setText(anunt.getFeatures().get(i).getName());
                                                    tv_celulaCaracteristici_Value.setText(anunt.getFeatures().get(i).getValue());
                                                    ll_descriere_caracteristici.addView(celulaCaracteristici);
                                                }

                                            } else {
                                                ll_descriere_caracteristici.setVisibility(View.GONE);
                                            }

                                            //accessories
                                            if (anunt.getAccessories().size() > 0) {
                                                for (int i = 0; i < anunt.getAccessories().size(); i++) {
                                                    View celulaCaracteristici = getLayoutInflater().inflate(
                                                            R.layout.cell_decriere_dotari, null);
                                                    TextView tv_celulaCaracteristici_Name = (TextView) celulaCaracteristici
                                                            .findViewById(R.id.tv_descriere_caracteristici_name);
                                                    TextView tv_celulaCaracteristici_Value = (TextView) celulaCaracteristici
                                                            .findViewById(R.id.tv_descriere_caracteristici_value);
                                                    tv_celulaCaracteristici_Name.setTextColor(getResources()
                                                            .getColor(R.color.black));
                                                    tv_celulaCaracteristici_Name.setText(anunt.getAccessories().get(i++));
                                                    if (i < anunt.getAccessories().size()) {
                                                        tv_celulaCaracteristici_Value.setText(anunt.getAccessories().get(i));
                                                    }
                                                    ll_descriere_dotari.addView(celulaCaracteristici);
                                                }
                                            } else {
                                                ll_descriere_dotari.setVisibility(View.GONE);
                                            }
                                            //descriere
                                            if (anunt.getDescription() != null && anunt.getDescription().length() > 1
                                                    && !anunt.getDescription().matches("") && !anunt.getDescription().matches("null")) {

                                                tv_descriere_textdescriere.setText(anunt.getDescription());
                                            } else {
                                                ll_descriere_descriere.setVisibility(View.GONE);
                                            }

                                            //calculez dimensiunea screen-ului
                                            Display display = getWindowManager().getDefaultDisplay();
                                            // The photo variant is picked by screen width. Below
                                            // 480 pixels the first variant of each image is used,
                                            // otherwise the second, so at 480 or more every image
                                            // needs at least two variants.
                                            int width = display.getWidth();
                                            // fotografii
                                            imagesURls = new ArrayList<String>();
                                            for (int i = 0; i < anunt.getImages().size(); i++) {
                                                if (width < 480) {
                                                    imagesURls.add(anunt.getImages().get(i).get(0).getUrl());
                                                } else {
                                                    imagesURls.add(anunt.getImages().get(i).get(1)
                                                            .getUrl());

                                                }
                                            }
                                            // With at least one photo, the counter starts at
                                            // "1/N", such as "1/6" for six photos, and tapping the
                                            // top image opens the gallery with the full URL list.
                                            // With none, the enlarge overlay is hidden.
                                            if (imagesURls.size() > 0) {
                                                rl_mareste.setVisibility(View.VISIBLE);
                                                txt_mareste_nr_pics.setText("1/" + imagesURls.size());
                                                iv_descriere_top_image.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(DescriereVehiculActivity.this,
                                                                GalerieFotoActivity.class);
                                                        intent.putStringArrayListExtra("imagesURLS", imagesURls);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                rl_mareste.setVisibility(View.GONE);
                                            }

                                            //contact
                                            if (anunt.getIs_fleet().toLowerCase().contains("true")) {
                                                tv_descriere_detalii_contact_text.setVisibility(View.GONE);
                                                ll_descriere_detalii_contact_agentie.setVisibility(View.VISIBLE);
                                                if (anunt.getFleet() != null) {
                                                    // The map button appears only when the agency
                                                    // latitude is neither null nor contains "null",
                                                    // because the button's handler parses it as a
                                                    // double.
                                                    if (anunt.getFleet().getLatitude() == null
                                                            || anunt.getFleet().getLatitude().contains("null")) {
                                                        bt_descriere_vehicul_vezi_pe_harta.setVisibility(View.GONE);
                                                    } else {
                                                        bt_descriere_vehicul_vezi_pe_harta.setVisibility(View.VISIBLE);
                                                    }
                                                    if (anunt.getFleet().getAddress() != null)
                                                        tv_descriere_vehicul_contact_address.setText(anunt.getFleet().getAddress());
                                                    if (anunt.getFleet().getName() != null)
                                                        tv_descriere_vehicul_contact_title.setText(anunt.getFleet().getName());
                                                    iv_descriere_vehicul_contact_icon.setTag(anunt.getFleet().getImage());
                                                    // The agency logo reuses the main photo's progress
                                                    // bar.
                                                    imageLoader.DisplayImage(anunt.getFleet().getImage(), DescriereVehiculActivity.this,
                                                            iv_descriere_vehicul_contact_icon, pb_descriere_top_image_progress);
                                                }
                                            } else {

                                                tv_descriere_detalii_contact_text.setVisibility(View.VISIBLE);
                                                ll_descriere_detalii_contact_agentie.setVisibility(View.GONE);
                                                // For origin code "1", the county is appended from
                                                // the inherited Judet array, indexed by the numeric
                                                // id minus one, so id "5" reads Judet[4]; the id
                                                // must parse as an int within the array. When the id
                                                // contains "43", the "Judet " prefix is left out.
                                                if (anunt.getCountryOfOrigin().equalsIgnoreCase("1")) {
                                                    if (anunt.getCountry_id().contains("43")) {
                                                        tv_descriere_detalii_contact_text.setText("Vanzator particular " + anunt.getName()
                                                                + ", " + Judet[Integer.parseInt(anunt.getCountry_id()) - 1]);
                                                    } else {
                                                        tv_descriere_detalii_contact_text.setText("Vanzator particular " + anunt.getName()
                                                                + ", Judet " + Judet[Integer.parseInt(anunt.getCountry_id()) - 1]);
                                                    }

                                                } else {
                                                    tv_descriere_detalii_contact_text.setText("Vanzator particular " + anunt.getName());

                                                }
                                            }
                                            // Origin code "2" shows the flag, the label and the
                                            // extra contact block; any other code hides all three.
                                            if (anunt.getCountryOfOrigin().equalsIgnoreCase("2")) {
                                                iv_descriere_flag_ger.setVisibility(View.VISIBLE);
                                                tv_descriere_auto_din_germania.setVisibility(View.VISIBLE);

                                                ll_descriere_contact_germania.setVisibility(View.VISIBLE);
                                            } else {
                                                iv_descriere_flag_ger.setVisibility(View.GONE);
                                                tv_descriere_auto_din_germania.setVisibility(View.GONE);
                                                ll_descriere_contact_germania.setVisibility(View.GONE);

                                            }


                                            // Content is revealed and the spinner hidden only
                                            // after every section has been filled.
                                            rl_descriere_portrait.setVisibility(View.VISIBLE);

                                            pb_loading_all.setVisibility(View.GONE);
                                            ll_continut.setVisibility(View.VISIBLE);
                                        } else {
                                            // If the fetch failed or returned nothing, only the
                                            // spinner is hidden, and the content stays invisible.
                                            pb_loading_all.setVisibility(View.GONE);
                                        }
                                    }

                                });


                            }
                        };
                        DescriereVehiculActivity.this.startThreadAndReconnectOnOk(t,DescriereVehiculActivity.this,pb_loading_all);
					}
				});
			}
		});
		databaseThread.start();

	}
	@Override
	protected boolean trackActivity() {
		return true;
	}

	/**
	 * Dialogs have to be shown on the main thread, so the save worker hands its exception over
	 * through mHandler.
	 */
	private void showSaveError(final Exception e) {
		mHandler.post(new Runnable() {
			public void run() {
				MyDialog.showError(DescriereVehiculActivity.this, e);
			}
		});
	}

	@Override  
	protected void onDestroy(){  
	  imageLoader.clearCache(); 
	   super.onDestroy();  
	}  
	@Override
	protected void onResume(){
		// Resets the share panel to hidden each time the screen returns, keeping the flag and the
		// view in step.
		isLLRecomandavisible = false;
		ll_recomanda.setVisibility(View.GONE);
		super.onResume();
	}
	@Override
	public void initialize() throws Exception  {
		webview_banner = (WebView) findViewById(R.id.webview_banner);
		rl_descriere_portrait = (RelativeLayout) findViewById(R.id.rl_descriere_portrait);
		pb_loading_all = (ProgressBar) findViewById(R.id.pb_loading_all);
		ll_continut = (RelativeLayout) findViewById(R.id.ll_continut);
		tv_descriere_date = (TextView) findViewById(R.id.tv_descriere_date);
		ll_recomanda = (LinearLayout) findViewById(R.id.ll_recomanda);
		bt_descriere_recomanda = (ImageButton) findViewById(R.id.bt_descriere_recomanda);
		iv_descriere_vehicul_contact_icon = (ImageView) findViewById(R.id.iv_descriere_vehicul_contact_icon);
		tv_descriere_vehicul_contact_title = (TextView) findViewById(R.id.tv_descriere_vehicul_contact_title);
		tv_descriere_vehicul_contact_address = (TextView) findViewById(R.id.tv_descriere_vehicul_contact_address);
		ll_descriere_detalii_contact_agentie = (LinearLayout) findViewById(R.id.ll_descriere_detalii_contact_agentie);

		bt_descriere_back = (Button) findViewById(R.id.bt_descriere_back);
		bt_descriere_salveaza = (ImageButton) findViewById(R.id.bt_descriere_salveaza);
		txt_mareste_nr_pics = (TextView) findViewById(R.id.txt_mareste_nr_pics);
		rl_mareste = (RelativeLayout) findViewById(R.id.rl_mareste);
		
		tv_descriere_top_name = (TextView) findViewById(R.id.tv_descriere_top_name);
		tv_descriere_top_descriere = (TextView) findViewById(R.id.tv_descriere_top_descriere);
		tv_descriere_top_pret = (TextView) findViewById(R.id.tv_descriere_top_pret);
		tv_descriere_top_negociabil = (TextView) findViewById(R.id.tv_descriere_top_negociabil);
		
		bt_descriere_suna = (Button) findViewById(R.id.bt_descriere_suna);
		bt_descriere_email = (Button) findViewById(R.id.bt_descriere_email);
		iv_descriere_top_image = (ImageView) findViewById(R.id.iv_descriere_top_image);
		pb_descriere_top_image_progress = (ProgressBar) findViewById(R.id.pb_descriere_top_image_progress);
		
		ll_descriere_caracteristici = (LinearLayout) findViewById(R.id.ll_descriere_caracteristici);
		ll_descriere_dotari = (LinearLayout) findViewById(R.id.ll_descriere_dotari);
		ll_descriere_descriere = (LinearLayout) findViewById(R.id.ll_descriere_descriere);
		
		tv_descriere_textdescriere = (TextView) findViewById(R.id.tv_descriere_textdescriere);
		tv_descriere_detalii_contact_text = (TextView) findViewById(R.id.tv_descriere_detalii_contact_text);
		
		iv_descriere_flag_ger = (ImageView) findViewById(R.id.iv_descriere_flag_ger);
		tv_descriere_auto_din_germania = (TextView) findViewById(R.id.tv_descriere_auto_din_germania);
		ll_descriere_contact_germania = (LinearLayout) findViewById(R.id.ll_descriere_contact_germania);
		bt_descriere_recomanda_btnFacebook = (Button) findViewById(R.id.bt_descriere_recomanda_btnFacebook);
		bt_descriere_recomanda_btnSms = (Button) findViewById(R.id.bt_descriere_recomanda_btnSms);
		bt_descriere_recomanda_btnEmail = (Button) findViewById(R.id.bt_descriere_recomanda_btnEmail);
		bt_descriere_vehicul_vezi_pe_harta = (Button) findViewById(R.id.bt_descriere_vehicul_vezi_pe_harta);
		bt_descriere_vehicul_toate_anunturile = (Button) findViewById(R.id.bt_descriere_vehicul_toate_anunturile);

	}
	@Override 
	public void setAction() throws Exception {

		bt_descriere_vehicul_vezi_pe_harta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// lat and lon are inherited position fields. If neither is positive,
				// goToLocationSettings is called instead of opening the map.
				if(lat > 0.0 || lon > 0.0) {
					Intent intent = new Intent(DescriereVehiculActivity.this, ViewOnMapActivity.class);
					// Agency coordinates are passed as doubles, the user's own position as
					// strings.
					intent.putExtra("latitude", Double.parseDouble(anunt.getFleet().getLatitude()));
					intent.putExtra("longitude", Double.parseDouble(anunt.getFleet().getLongitude()));
					intent.putExtra("myLat", String.valueOf(lat));
					intent.putExtra("myLon", String.valueOf(lon));
					intent.putExtra("title", anunt.getFleet().getName());
					intent.putExtra("address", anunt.getFleet().getAddress());

					startActivity(intent);
				} else {
					canShowLocationAlert = true;
					canFinishActivityOnLocationAlert = false;
					goToLocationSettings();
				}

			}
		});


		bt_descriere_vehicul_toate_anunturile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(DescriereVehiculActivity.this, RezultateCautareActivity.class);
				// The agency id must parse as an int before it is passed to
				// RezultateCautareActivity.
				intent.putExtra("fleetIdfromDescriere", Integer.parseInt(anunt.getFleet().getId()));
				startActivity(intent);
			}
		});
		bt_descriere_recomanda_btnSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty sms: address leaves the recipient to the messaging app, with the ad's
				// prepared text as the body; each share is tracked under a key ending in the ad
				// id.
				Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null));
				smsIntent.putExtra("sms_body", anunt.getSmsBody());
				analyticsUtils.trackUiAction("anunt_share_sms_" + anunt.getId());
				startActivity(smsIntent);
			}
		});
		bt_descriere_recomanda_btnFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad is wrapped in a FaceBookItem and passed to PostToFacebook under the
				// "item" extra.
				Intent facebookIntent = new Intent(DescriereVehiculActivity.this, PostToFacebook.class);
				FaceBookItem item = new FaceBookItem(anunt);
				facebookIntent.putExtra("item", item);
				analyticsUtils.trackUiAction("anunt_share_fb_" + anunt.getId());
				startActivity(facebookIntent);
			}
		});
		bt_descriere_recomanda.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isLLRecomandavisible == false) {
					isLLRecomandavisible = true;
					ll_recomanda.setVisibility(View.VISIBLE);
				} else {
					isLLRecomandavisible = false;
					ll_recomanda.setVisibility(View.GONE);
				}

			}
		});

		bt_descriere_recomanda_btnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends the same prepared text as the SMS option by email, through a chooser so
				// any mail app can handle it.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Am gasit o masina interesanta pe Auto.ro");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, anunt.getSmsBody());
				analyticsUtils.trackUiAction("anunt_share_email_" + anunt.getId());

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		bt_descriere_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the screen was opened from a notification, SolleNoActivity is started
				// before finishing, so that finishing leaves it on screen.
				if (isFromNotifications() == true) {
					Intent intent = new Intent(DescriereVehiculActivity.this, SolleNoActivity.class);
					startActivity(intent);
				}
				finish();

			}
		});

		bt_descriere_salveaza.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // The remote save runs on a worker thread; the local record is written only after
                // the request returns a token, and that write happens on the main thread.
                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        CriteriiCautareService ccs = new CriteriiCautareService(DescriereVehiculActivity.this);
                        try {
                            // If the request throws, an error is shown and the ad is not written
                            // to the local database.
                            search_token = ccs.saveUserSearchCriterion(idAnunt, Storage.C2DM);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            showSaveError(e);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            showSaveError(e);
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseHandler db = new DatabaseHandler(DescriereVehiculActivity.this);
                                // Stores the id, the price and the returned token; the token is
                                // what getAnuntSalvatByToken later maps back to the id when the ad
                                // is opened from a notification.
                                db.addAnuntSalvat(anunt.getId(), anunt.getPrice(), search_token);
                                db.close();
                                analyticsUtils.trackUiAction("anunt_alerta_" + anunt.getId());
                                MyDialog.showMessage(DescriereVehiculActivity.this, "Anuntul a fost salvat");
                                // Hiding the button prevents a second save of the same ad from
                                // this screen.
                                bt_descriere_salveaza.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // Unlike the initial load, no progress bar is passed here.
                DescriereVehiculActivity.this.startThreadAndReconnectOnOk(t,DescriereVehiculActivity.this,null);
			}
		});

		bt_descriere_suna.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_CALL dials directly. A missing or empty phone returns silently, and
					// any exception from starting the call, such as a missing permission or no
					// handling app, is only logged.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					String phone = anunt.getPhone();
					if (phone == null || phone.isEmpty()) {
						return;
					}
					callIntent.setData(Uri.parse("tel:" + phone));
					analyticsUtils.trackUiAction("anunt_suna_" + anunt.getId());
					startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
		});

		bt_descriere_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");

					// With no email on the ad the handler does nothing; otherwise the address is
					// prefilled as the single recipient.
					String email = anunt.getEmail();
					if (email == null || email.isEmpty()) {
						return;
					}

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{anunt.getEmail()});
					analyticsUtils.trackUiAction("anunt_email_" + anunt.getId());

					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
		});

	}
}
