/*
 * Lets the user pick an insured amount, browse the travel insurance offers for it, and pass the
 * chosen offer on to the confirmation screen. On creation it asks the server for the insured
 * amounts, builds one selectable cell per amount, preselects the last one and loads that amount's
 * offers. Offers are cached per amount in allOffers and reused while the cached list is non-empty.
 * Insurer logos are tracked per insurer ID in insurersLogoList and fetched by a background task,
 * which refreshes the list as each logo arrives. Choosing an offer writes it and the selected
 * amount into SollenoApplication.travelInsurance, then starts TravelInsuranceConfirmationActivity.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.TravelInsuranceOfferObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * offerListData is the adapter's backing list, and every change to it in this class is followed by
 * notifyDataSetChanged; getView, the click handlers and the web callbacks all read these same
 * fields.
 */
public class TravelInsuranceOffersActivity extends ActivityBaseWhite {
	
	/**
	 * Caps how many amount cells share the screen width; with fewer amounts, each cell gets a
	 * larger share.
	 */
	final static int CATEGORY_LIST_VISIBLE_ITEMS_SIZE = 3;
	static final String TAG = "";
	
	/**
	 * Holds one insurer logo: its URL, the decoded bitmap, and whether a fetch has been attempted.
	 * getView shows the bitmap only once downloaded is true.
	 */
	class DownloadableFile {
		public String url = "";
		public Bitmap image = null;
		public boolean downloaded = false;
	}
	
	/**
	 * Index into categoryListData of the highlighted amount; it stays -1 until loadCategoryList
	 * has built the cells.
	 */
	int selectedCategoryIdx = -1;
	LinearLayout categoryList;
	ListView offerList;
	ArrayList<String> categoryListData;
	ArrayList<TravelInsuranceOfferObject> offerListData;
	/**
	 * Offer lists keyed by the amount string; an empty list means not yet loaded or failed, and
	 * loadOffers then requests that amount again.
	 */
	HashMap<String, ArrayList<TravelInsuranceOfferObject>> allOffers;
	ArrayAdapter<TravelInsuranceOfferObject> offerListAdapter;
	/**
	 * Logo entries keyed by insurer ID and shared by all amounts, so each insurer's logo is
	 * fetched once. getOffers and the download task lock on the map itself when touching it.
	 */
	HashMap<String, DownloadableFile> insurersLogoList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.travel_insurance_offers_activity);
		AnalyticsUtils.sendEvent("ui_action",
                "/application/calatorie/Oferte", null, null);
		
		setTitle("Oferte");
		
		categoryList = (LinearLayout)findViewById(R.id.categoryList);
		offerList = (ListView)findViewById(R.id.offerList);
		categoryListData = new ArrayList<>();
		offerListData = new ArrayList<>();
		allOffers = new HashMap<>();
		insurersLogoList = new HashMap<>();
		
		offerListAdapter = new ArrayAdapter<TravelInsuranceOfferObject>(getApplicationContext(), R.layout.travel_insurance_offer_list_item, offerListData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				// Rows are recycled; a fresh one is inflated only when the ListView has none to
				// reuse.
				if (row==null) row = getLayoutInflater().inflate(R.layout.travel_insurance_offer_list_item, null);
				
				TravelInsuranceOfferObject offer = offerListData.get(position);
				
				RelativeLayout logoContainer = (RelativeLayout)row.findViewById(R.id.logoContainer);
				ImageView logo = (ImageView)row.findViewById(R.id.insurerLogo);
				TextView logoText = (TextView)row.findViewById(R.id.benefits);
				TextView price = (TextView)row.findViewById(R.id.price);
				
				Button buyBtn = (Button)row.findViewById(R.id.buyBtn);
				ProgressBar spinner = (ProgressBar)row.findViewById(R.id.spinner);
				
				TextView insurerName = (TextView)row.findViewById(R.id.insurerName);
				
				RelativeLayout priceContainer = (RelativeLayout)row.findViewById(R.id.priceContainer);
				
				insurerName.setText(offer.insurerName);
				logoText.setText(offer.getDisplayBenefits());
				// An empty price shows as a dash, so "" with currency "EUR" gives "- EUR".
				price.setText((offer.price.length() > 0 ? offer.price : "-")+" "+offer.currency);
				
				// With no entry for the insurer, the logo and spinner are left as the layout or
				// the recycled row had them. With an entry not yet downloaded, the spinner is
				// shown.
				if (insurersLogoList.containsKey(offer.insurerID)) {
					DownloadableFile file = insurersLogoList.get(offer.insurerID);
					if (file!=null && file.downloaded) {
						spinner.setVisibility(View.GONE);
						logo.setImageBitmap(file.image);
						
						RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)logo.getLayoutParams());
						if (lp.width>0 && file.image!=null) {
							// Keeps the logo's aspect ratio at the fixed width: a 200 px slot and
							// a 400×100 bitmap give a height of 100 * 200 / 400 = 50 px. A null
							// bitmap from a failed decode skips this.
							lp.height = (lp.width * file.image.getHeight()) / file.image.getWidth();
							logo.setLayoutParams(lp);
						}
					} else {
						spinner.setVisibility(View.VISIBLE);
					}
				}
				
				// The row position travels in the tag so the shared listener knows which offer was
				// chosen; the buy button and the price area both lead to onBuyBtnPressed.
				buyBtn.setTag(position);
				buyBtn.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						onBuyBtnPressed((Integer)v.getTag());
					}
				});
				
				priceContainer.setTag(position);
				priceContainer.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						onBuyBtnPressed((Integer)v.getTag());
					}
				});
				
				return row;
			}
		};
		offerList.setAdapter(offerListAdapter);
		offerList.setDivider(null);
		
		
		// categoryListData is still empty here, so this call starts the insured-amount request.
		loadCategoryList();
	}

	@SuppressWarnings("deprecation")
	void loadCategoryList() {
		
		// With amounts present, the cells are rebuilt from scratch. With none, the amounts are
		// fetched, and getInsuredAmounts calls back here once it has some.
		if (categoryListData.size() > 0) {
			categoryList.removeAllViews();
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Integer division spreads the screen width over at most three cells: 1080 px with two
			// amounts gives 540 px each, and with five amounts 360 px each.
			int cellWidth = (int)(dm.widthPixels / Math.min(CATEGORY_LIST_VISIBLE_ITEMS_SIZE, categoryListData.size()));
			
			for (int i=0; i<categoryListData.size(); i++) {
				String item = categoryListData.get(i);
				View row = getLayoutInflater().inflate(R.layout.travel_insurance_category_list_item, null);
				
				TextView text = (TextView)row.findViewById(com.rey.material.R.id.text);
				ImageView checkbox = (ImageView)row.findViewById(com.rey.material.R.id.checkbox);
				
				text.setText(getDisplayPriceValue(item)+" €");
				text.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
				checkbox.setImageResource(R.drawable.travel_insurance_offers_category_list_bullet_unchecked);
				
				row.setTag(i);
				row.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						onCategoryItemPressed((Integer)v.getTag());
					}
				});
				// The row was inflated without a parent, so it has no layout params until addView
				// gives it LinearLayout defaults; that is why its width is set only after adding
				// it.
				categoryList.addView(row);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)row.getLayoutParams();
				lp.width = cellWidth;
				row.setLayoutParams(lp);
			}
			
			// The last amount from the server is preselected, and its offers are loaded straight
			// away.
			selectedCategoryIdx = categoryListData.size()-1;
			updateCategoryList();
			
			if (selectedCategoryIdx >= 0) loadOffers(categoryListData.get(selectedCategoryIdx));
		} else getInsuredAmounts();
	}
	
	@SuppressWarnings("deprecation")
	void updateCategoryList() {
		// Repaints every cell, marking only the one at selectedCategoryIdx as checked.
		int cnt = categoryList.getChildCount();
		for (int i=0; i<cnt; i++) {
			View row = categoryList.getChildAt(i);
			TextView text = (TextView)row.findViewById(com.rey.material.R.id.text);
			ImageView checkbox = (ImageView)row.findViewById(com.rey.material.R.id.checkbox);
			
			if (selectedCategoryIdx == i) {
				text.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
				checkbox.setImageResource(R.drawable.travel_insurance_offers_category_list_bullet_checked);
			} else {
				text.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
				checkbox.setImageResource(R.drawable.travel_insurance_offers_category_list_bullet_unchecked);
			}
		}
	}
	
	void onCategoryItemPressed(int idx) {
		// Tapping the amount that is already selected does nothing, so no repeat load is started.
		if (selectedCategoryIdx != idx) {
			selectedCategoryIdx = idx;
			
			updateCategoryList();
			loadOffers(categoryListData.get(selectedCategoryIdx));
		}
	}
	
	/**
	 * Parses the amount as a float, falling back to 0 when it is not a number, then formats it
	 * with no decimals and grouped thousands, swapping commas for spaces: where the grouping sign
	 * is a comma, "30000" becomes "30,000" and then "30 000".
	 */
	public String getDisplayPriceValue(String str) {
		float floatPrice = 0;
		try {
			floatPrice = Float.parseFloat(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DecimalFormat formatter = new DecimalFormat("#,###,###");
	    String yourFormattedString = formatter.format(floatPrice);
	    
	    yourFormattedString = yourFormattedString.replace(",", " ");
	    return yourFormattedString;
	}
	
	void getInsuredAmounts() {
		showProgress(getResources().getString(R.string.loading_text));
		// The list is cleared first so a repeated fetch does not append to stale amounts.
		categoryListData.clear();
		
		TravelInsuranceAPI.getInsuredAmounts(this, new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				
				String wsCallStatus = "";
				String wsCallMessage = "";
				
				try {
					Log.e(TAG, "RESPONSE: "+response.getContent());
					
					// Only a body shaped like {"response": {"status": "ok", "data":
					// [{"InsuredAmount": ...}]}} fills the list. Each missing level sets status
					// "error" with an invalid-structure message, and any parse exception does the
					// same with its own message.
					if (!response.getContent().isEmpty()) {
						JSONObject data = new JSONObject(response.getContent());
						
						if (data.has("response")) {
							data = data.getJSONObject("response");
							
							if (data.has("status")) {
								wsCallStatus = data.getString("status");
								
								// If the server status is anything other than "ok", that status is
								// kept and the dialog below shows the server's message, or one naming
								// the status.
								if (!wsCallStatus.equalsIgnoreCase("ok")) {
									wsCallMessage = data.optString("message", "Serverul a raspuns cu statusul: " + wsCallStatus);
								}
								if (wsCallStatus.equalsIgnoreCase("ok")) {
									
									if (data.has("data")) {
										JSONArray jsData = data.getJSONArray("data");
										
										for (int i=0; i<jsData.length(); i++) {
											JSONObject jsItem = jsData.getJSONObject(i);
											// Amounts are kept as the server's strings; they serve
											// as the allOffers keys and are passed to getOffers
											// unchanged.
											categoryListData.add(jsItem.getString("InsuredAmount"));
										}
									} else {
										wsCallStatus = "error";
										wsCallMessage = "Structura raspunsului serverului este invalida.";
									}
								}
							} else {
								wsCallStatus = "error";
								wsCallMessage = "Structura raspunsului serverului este invalida.";
							}
						} else {
							wsCallStatus = "error";
							wsCallMessage = "Structura raspunsului serverului este invalida.";
						}
					} else {
						wsCallStatus = "error";
						wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
					}
					
				} catch (Exception e) {
					Logger.e(e);
					wsCallStatus = "error";
					wsCallMessage = e.getLocalizedMessage();
				}
				
				hideProgress();
				
				// Only an ok status with at least one amount builds the cells; an ok status with
				// an empty list shows its own error dialog instead.
				if (wsCallStatus.equalsIgnoreCase("ok")) {
					
					if (categoryListData.size() > 0) {
						loadCategoryList();
					} else {
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(TravelInsuranceOffersActivity.this);
								
								alertbox.setTitle("Eroare");
								alertbox.setMessage("Lista valorilor asigurarilor este goala.");
								
								alertbox.setNeutralButton("OK", null);
								alertbox.show();
							}
						});
					}
					
				} else {
					
					// No dialog is shown for a bad response once the activity is finishing.
					if (!isFinishing()) {
						final String errorMessage = wsCallMessage;
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(TravelInsuranceOffersActivity.this);
								
								alertbox.setTitle("Eroare");
								alertbox.setMessage(errorMessage);
								
								alertbox.setNeutralButton("OK", null);
								alertbox.show();
							}
						});
					}
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// A transport failure hides the progress first and then shows the timeout toast.
				hideProgress(new Delegates.Action0() {
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceOffersActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	void onBuyBtnPressed(int idx) {
		// idx is the adapter position taken from the row tag. Both the offer and the highlighted
		// amount go into the shared SollenoApplication.travelInsurance object, which getOffers
		// also sends with its request.
		SollenoApplication.travelInsurance.offer = offerListData.get(idx);
		SollenoApplication.travelInsurance.insuredAmount = categoryListData.get(selectedCategoryIdx);
		
		Intent nextActivity = new Intent(this, TravelInsuranceConfirmationActivity.class);
		startActivity(nextActivity);
	}
	
	void getOffers(final String amount) {
		showProgress(getResources().getString(R.string.loading_text));
		
		// An empty entry is stored before the request. If the request fails, later selecting this
		// amount finds the entry empty and requests it again.
		allOffers.put(amount, new ArrayList<TravelInsuranceOfferObject>());
		
		TravelInsuranceAPI.getOffers(this, SollenoApplication.travelInsurance, amount, new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				
				String wsCallStatus = "";
				String wsCallMessage = "";
				ArrayList<TravelInsuranceOfferObject> tmpOfferList = new ArrayList<>();
				
				try {
					Log.e(TAG, "RESPONSE: "+response.getContent());
					
					if (!response.getContent().isEmpty()) {
						JSONObject data = new JSONObject(response.getContent());
						
						if (data.has("response")) {
							data = data.getJSONObject("response");
							
							if (data.has("status")) {
								wsCallStatus = data.getString("status");
								
								if (!wsCallStatus.equalsIgnoreCase("ok")) {
									wsCallMessage = data.optString("message", "Serverul a raspuns cu statusul: " + wsCallStatus);
								}
								if (wsCallStatus.equalsIgnoreCase("ok")) {
									
									if (data.has("data")) {
										JSONArray jsData = data.getJSONArray("data");
										
										for (int i=0; i<jsData.length(); i++) {
											JSONObject jsItem = jsData.getJSONObject(i);
											
											TravelInsuranceOfferObject offer = new TravelInsuranceOfferObject();
											
											// Every offer needs all eight string fields, and only
											// benefits is optional. One missing field throws, the
											// whole response counts as an error, and the amount
											// keeps only the empty entry stored before the
											// request.
											offer.travelObjectID = jsItem.getString("travelObject_id");
											offer.scenarioID = jsItem.getString("idScenario");
											offer.insurerName = jsItem.getString("InsurerName");
											offer.insurerID = jsItem.getString("InsurerId");
											offer.offerID = jsItem.getString("offer_id");
											offer.price = jsItem.getString("Price");
											offer.currency = jsItem.getString("currency");
											offer.logo = jsItem.getString("Logo");
											
											if (jsItem.has("benefits")) {
												JSONArray jsBenefits = jsItem.getJSONArray("benefits");
												
												for (int k=0; k<jsBenefits.length(); k++) {
													offer.benefits.add(jsBenefits.getString(k));
												}
											}
											
											tmpOfferList.add(offer);
											
											// The first offer seen for an insurer registers its
											// logo URL with downloaded still false; the download
											// task fills in the bitmap later.
											synchronized (insurersLogoList) {
												if (!insurersLogoList.containsKey(offer.insurerID)) {
													DownloadableFile file = new DownloadableFile();
													file.url = offer.logo;
													insurersLogoList.put(offer.insurerID, file);
												}
											}
										}
										
										// The cache for the amount is replaced only after every
										// item has parsed.
										allOffers.put(amount, tmpOfferList);
										
									} else {
										wsCallStatus = "error";
										wsCallMessage = "Structura raspunsului serverului este invalida.";
									}
								}
							} else {
								wsCallStatus = "error";
								wsCallMessage = "Structura raspunsului serverului este invalida.";
							}
						} else {
							wsCallStatus = "error";
							wsCallMessage = "Structura raspunsului serverului este invalida.";
						}
					} else {
						wsCallStatus = "error";
						wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
					}
					
				} catch (Exception e) {
					Logger.e(e);
					wsCallStatus = "error";
					wsCallMessage = e.getLocalizedMessage();
				}
				
				hideProgress();
				
				if (wsCallStatus.equalsIgnoreCase("ok")) {
					
					if (tmpOfferList.size() > 0) {
						// loadOffers now finds the non-empty cache, shows the offers and starts
						// the logo downloads. An ok response with no offers leaves the empty entry
						// cached and shows a dialog instead.
						loadOffers(amount);
					} else {
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(TravelInsuranceOffersActivity.this);
								
								alertbox.setTitle("Eroare");
								alertbox.setMessage("Lista ofertelor este goala.");
								
								alertbox.setNeutralButton("OK", null);
								alertbox.show();
							}
						});
					}
					
				} else {
					
					if (!isFinishing()) {
						final String errorMessage = wsCallMessage;
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(TravelInsuranceOffersActivity.this);
								
								alertbox.setTitle("Eroare");
								alertbox.setMessage(errorMessage);
								
								alertbox.setNeutralButton("OK", null);
								alertbox.show();
							}
						});
					}
				}
			}

			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				hideProgress(new Delegates.Action0() {
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceOffersActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	void loadOffers(String amount) {
		if (amount!=null) {
			// A non-empty cached list is shown at once; otherwise the visible list is emptied and
			// the offers are requested.
			if (allOffers.containsKey(amount) && allOffers.get(amount).size() > 0) {
				offerListData.clear();
				offerListData.addAll(allOffers.get(amount));
				offerListAdapter.notifyDataSetChanged();
				
				downloadFiles();
			} else {
				offerListData.clear();
				offerListAdapter.notifyDataSetChanged();
				getOffers(amount);
			}
		}
	}
	
	boolean isDownloadingFiles = false;
	/**
	 * Fetches every logo not yet attempted for the offers on screen in an AsyncTask, refreshing
	 * the list after each one.
	 */
	void downloadFiles() {
		if (!isDownloadingFiles) {
			new AsyncTask<Void, Void, Void>() {
				
				// Set when this pass fetched at least one logo; onPostExecute uses it to decide on
				// another pass.
				boolean shouldReload = false;
				
				@Override
				protected Void doInBackground(Void... voids) {
					if (offerListData!=null && offerListData.size() > 0) {
						ArrayList<TravelInsuranceOfferObject> tmpList = new ArrayList<>();
						// Iterates a copy rather than the adapter's live list, which loadOffers
						// clears and refills.
						tmpList.addAll(offerListData);
						
						for (TravelInsuranceOfferObject offer : tmpList) {
							DownloadableFile file = new DownloadableFile();
							synchronized (insurersLogoList) {
								// Offers from the same insurer share one map entry, so after the
								// first fetch the others see downloaded as true and skip it.
								if (insurersLogoList.containsKey(offer.insurerID)) file = insurersLogoList.get(offer.insurerID);
							}
							if (!file.downloaded) {
								file.url = offer.logo;
								file.image = BitmapFactory.decodeStream(GeneralUtilities.downloadUrl(file.url));
								// The entry is marked downloaded even when decodeStream returns
								// null. A logo that fails to decode is therefore not fetched
								// again, and its row shows no image with the spinner hidden.
								file.downloaded = true;
								synchronized (insurersLogoList) {
									insurersLogoList.put(offer.insurerID, file);
								}
								
								shouldReload = true;
								
								// Each finished logo posts an adapter refresh to the UI thread, so
								// rows update one by one rather than after the whole pass.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										offerListAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					
					isDownloadingFiles = false;
					
					// Run another pass until one downloads nothing new
					if (shouldReload) {
						downloadFiles();
					}
				}
			}.execute();
		}
	}
}
