/*
 * Runs the summary step of an RCA order. It shows the vehicle, period, price and person read from
 * the shared DataStore and, once the terms box is checked, starts a chain of server calls. The
 * chain is setIsurerID, which looks up the insurer code by name, then getOrder, then
 * goToSaveRCAData. Each step is started from the previous call's hideProgress callback, so the
 * requests run one after another. After saving, a cash payment opens the bought screen directly,
 * while a card payment builds a query string and opens a PayDialog. All order data lives in
 * DataStore's rcaOrderParams and rcaOfferModel, which must be filled before the getters here run.
 */
package net.zenvevik.android.solleno.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.RCAOfferModel;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.usercontrols.PayDialog;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.net.webrequest.WebRequest.Response;
import net.zenvevik.android.net.webrequest.WebRequest.Response.Status;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;
import net.zenvevik.android.utils.Delegates.Action0;
import net.zenvevik.android.utils.Delegates.Action1;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._rca_order)
public class RCAOrderActivity extends ActivityBaseWhite 
{
  /**
   * Request code passed to startForResult for the terms screen; onActivityResult compares against
   * it before ticking cbTerms.
   */
  public static final int TERMENI_SI_CONDITII_RESULT = 1234;

  public RCAOrderActivity()
  {
    // Starts orderId as an empty string rather than null.
    orderId = "";
  }
  /**
   * Entry point of the order chain from the confirm button. If the terms box is unchecked it shows
   * a dialog and stops. Otherwise it fixes the payment type to card and continues with
   * setIsurerID.
   */
  @Click(R.id.rca_confirm_next)
  public void gotoPayment()
  {
    if(!cbTerms.isChecked())
    {
      DialogUtils.showYesDialog(this, "Trebuie sa acceptati termenii si conditiile ca sa puteti continua", "Ok", null);
      return;
    }
    DataStore.getInstance().rcaOrderParams.paymentType = "card";    
    setIsurerID();
  }
  
  /**
   * Second way into the chain that lets the user pick the payment type. Item 0 sets card and item
   * 1 sets ramburs, and either choice then continues with setIsurerID, as gotoPayment does.
   */
  void showPaymentTypeDialog()
  {
    final CharSequence[] items = { "Plata prin card", "Plata ramburs" };     
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Selectare modalitate de plata");
    builder.setItems(items , new DialogInterface.OnClickListener() 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {                
            DataStore.getInstance().rcaOrderParams.paymentType = (which == 0)? "card" : "ramburs";
            setIsurerID();
        }
    });
    builder.show();
  }
  
  /**
   * Second step of the chain, run after setIsurerID has settled the insurer id. It sends the offer
   * id, insurer id, owner, shipping and billing fields to the server. Only on a successful
   * response does it move on to goToSaveRCAData.
   */
  private void getOrder()
  {
    SollenoApi api = new SollenoApi(this);
    showProgress(getResources().getString(R.string.loading_text));
    
    RCAOrderParams rcaOrderParams = DataStore.getInstance().rcaOrderParams;
    RCAOfferModel rcaOfferModel = DataStore.getInstance().rcaOfferModel;
  
   // Arguments are positional and must follow SollenoApi.getOrder's parameter order. An empty
   // string is passed between billing_regCom and billing_district_id.
   api.getOrder(rcaOfferModel.getOffer_id(), rcaOfferModel.getIsurer_id(),
        rcaOrderParams.lastname,
        rcaOrderParams.firstname,
        rcaOrderParams.email,
        rcaOrderParams.cnpOrCui,
        rcaOrderParams.regCom,
        rcaOrderParams.personType,
        rcaOrderParams.district_id,
        rcaOrderParams.locality_id,
        rcaOrderParams.street,
        rcaOrderParams.streetNo,
        rcaOrderParams.building,
        rcaOrderParams.entry,
        rcaOrderParams.floor,
        rcaOrderParams.apartment,
        rcaOrderParams.zipCode,
        rcaOrderParams.phone,
        rcaOrderParams.shipping_district_code,
        rcaOrderParams.shipping_locality_id,
        rcaOrderParams.shipping_street,
        rcaOrderParams.shipping_streetNo,
        rcaOrderParams.shipping_building,
        rcaOrderParams.shipping_entry,
        rcaOrderParams.shipping_floor,
        rcaOrderParams.shipping_apartment,
        rcaOrderParams.shipping_postalCode,
        rcaOrderParams.shipping_phone,
        rcaOrderParams.shipping_method,
        rcaOrderParams.billing_lastname,
        rcaOrderParams.billing_firstname,
        rcaOrderParams.billing_cnpOrCui,
        rcaOrderParams.billing_regCom,
        "",
        rcaOrderParams.billing_district_id,
        rcaOrderParams.billing_city_id,
        rcaOrderParams.billing_street,
        rcaOrderParams.billing_streetNo,
        rcaOrderParams.billing_building,
        rcaOrderParams.billing_entry,
        rcaOrderParams.billing_floor,
        rcaOrderParams.billing_apartment,
        rcaOrderParams.billing_zipCode,
        rcaOrderParams.billing_phone,
        new WebRequestListener()
    {

      @Override
        public void onRequestSuccessful(Response response) 
      {
        try 
        {
          Log.e("RCAOrder", "*** get order *** " + response.getContent());
          // The parsed result is discarded, so a JSONException here is only logged and the flow
          // still continues to saving the data.
          JSONUtils.getDataFromJson(response.getContent());
        } 
        catch (JSONException e) 
        {
          Logger.e(e);
        }
        hideProgress(new Action0() {
        
          @Override
          public void run() 
          {
            goToSaveRCAData();
          }
        });
      }
      
      // Any failure status is reported as a timeout toast and the chain stops here; nothing is
      // retried.
      @Override
      public void onError(Status status, Response response) 
      {
        Logger.e("Error timeout");
        hideProgress(new Action0() {
          
          @Override
          public void run() {
            Toast.makeText(RCAOrderActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
          }
        });
      }
    });
  }
  
  /**
   * First step of the chain. It fetches the insurer list and copies the matching InsurerCode into
   * the offer model, then calls getOrder. getOrder runs on a successful response whether or not a
   * match was found, and also when the JSON is malformed.
   */
  private void setIsurerID() 
  {
    showProgress();
    SollenoApi api = new SollenoApi(this);
    api.getInsurers(new WebRequestListener() {

      @Override
      public void onRequestSuccessful(Response response) {
        try {

          String content = JSONUtils.getDataFromJson(response.getContent());
          // A null payload skips the lookup and keeps whatever insurer id the offer already holds.
          if (content != null) {

            JSONArray jsonInsurers;
            jsonInsurers = new JSONArray(content);
            for (int i = 0; i < jsonInsurers.length(); i++) {
              JSONObject insurer = jsonInsurers.getJSONObject(i);
              // Matching is by insurer name, ignoring case. The first match wins and its
              // InsurerCode becomes the insurer id later sent by getOrder and saveRCAData. With no
              // match the old id stays.
              if (DataStore.getInstance().rcaOfferModel.getInsurerName().equalsIgnoreCase(
                  insurer.getString("InsurerName"))) {
                DataStore.getInstance().rcaOfferModel.setIsurer_id(insurer.getString("InsurerCode"));
                break;
              }
            }
          }

          hideProgress(new Action0() {

            @Override
            public void run() {
              getOrder();
            }
          });
        }
        catch (JSONException e) 
        {
          e.printStackTrace();
          hideProgress(new Action0() {

            @Override
            public void run() {
              getOrder();
            }
          });
        }
      }
      
      @Override
      public void onError(Status status, Response response) 
      {
        Logger.e("Error timeout");
        hideProgress(new Action0() {
          @Override
          public void run() 
          {
            Toast.makeText(RCAOrderActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
          }
        });
      }
    });
  }
  
  
  /**
   * Injected after the layout is set; it is null before the views are bound, so gotoPayment and
   * onActivityResult depend on injection having run.
   */
  @ViewById(R.id.rca_confirm_cbTerms) CheckBox cbTerms;
  /**
   * Runs after view injection. It fills the bound texts, sets the title and makes the terms label
   * open the terms screen for a result.
   */
  @AfterViews
  protected void init() {
    attachData();
    setTitle("RCA: Sumar");
    
    findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() 
    {
      @Override
      public void onClick(View v) 
      {
          // Opening the terms screen does not check the box by itself; only a RESULT_OK answer
          // handled in onActivityResult does.
          TermeniSiConditiiRCA_.intent(RCAOrderActivity.this).startForResult(TERMENI_SI_CONDITII_RESULT);
      }
    });
  }
  
  @AttachText(R.id.bottombar_title) 
  public String getInsurerName() {
    return DataStore.getInstance().rcaOfferModel.getInsurerName();
  }

  @AttachText(R.id.rca_confirm_autovehicle)
  public String getAutoCategory() {
    RCAOrderParams params = DataStore.getInstance().rcaOrderParams;
    // The plate is normalized first, so a registrationNr of "b12 abc" shows as "B 12 ABC" followed
    // by " - ", the brand and the model.
    return normalizeSpaces(params.registrationNr) + " - " + params.brand + " " + params.model;
  }
  
  

  /**
   * Builds "start - end (N luni)", where the end is the start plus periodInMonths minus one day.
   * Both dates are formatted with Romanian month names: a start of 15 March with 12 months gives
   * an end of 14 March of the next year. A start date not in yyyy-MM-dd form throws
   * ParseException, and a non-numeric period throws NumberFormatException from parseInt.
   */
  @AttachText(R.id.rca_confirm_duration) public String getDuration() throws ParseException
  {
    RCAOrderParams rcaOrderParams = DataStore.getInstance().rcaOrderParams;

    DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat targetFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("ro"));

    Date date = originalFormat.parse(rcaOrderParams.insuranceStartDate);
    String formattedDate = targetFormat.format(date); 
    String result = formattedDate + " - ";
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // A start in November plus 12 months lands in November of the following year. If the start day
    // is past the end of the target month, the target month's last day is used (31 August plus 6
    // months is 28 February).
    cal.add(Calendar.MONTH, Integer.parseInt(rcaOrderParams.periodInMonths));
    // Steps back one day so the period ends the day before the anniversary. If the result falls on
    // 1 January, day-of-year 0 rolls back to 31 December of the previous year, because the
    // calendar is lenient by default.
    cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)-1);
    result += targetFormat.format( cal.getTime() ); 
    
    
    return result + " (" + rcaOrderParams.periodInMonths + " luni)"; 
  }

  @AttachText(R.id.rca_confirm_price) public String getPrice() 
  {
    RCAOrderParams params = DataStore.getInstance().rcaOrderParams;
    // Shows the offer's price as stored, with a RON suffix.
    return DataStore.getInstance().rcaOfferModel.getPrice() + " RON" ;
  }
 
  @AttachText(R.id.rca_confirm_person) public String getPerson() 
  {
    RCAOrderParams params = DataStore.getInstance().rcaOrderParams;
    
    // Shows the first name before the last name, separated by one space.
    return params.firstname + " " + params.lastname;
  }
  
  // Upper-cases the text, drops whitespace and puts a single space between letter and digit groups
  private String normalizeSpaces(CharSequence s) 
  {
    // lastChar and lastDigit describe the previous kept character. A character that is neither
    // letter nor digit clears both flags, so no space is added across it: "B-12" stays "B-12",
    // while "b12 abc" becomes "B 12 ABC".
    boolean lastChar = false;
    boolean lastDigit = false;
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < s.length(); i++) 
    {
      char c = Character.toUpperCase(s.charAt(i));
      if(!Character.isWhitespace(c)) {  
        if(lastChar && Character.isDigit(c)) sb.append(' ');
        if(lastDigit && Character.isLetter(c)) sb.append(' ');
        sb.append(c);
        lastChar = Character.isLetter(c);
        lastDigit = Character.isDigit(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Third step, run after getOrder succeeds. It sends the full order, including the vehicle,
   * leasing, discount flags, shipping, billing, the offer price and the chosen payment type. On
   * success it branches on the payment type.
   */
  private void goToSaveRCAData()
 {

   SollenoApi api = new SollenoApi(this);
   showProgress(getResources().getString(R.string.loading_text));
   
   RCAOrderParams rcaOrderParams = DataStore.getInstance().rcaOrderParams;
   RCAOfferModel rcaOfferModel = DataStore.getInstance().rcaOfferModel; 

   api.saveRCAData(  rcaOfferModel.getOffer_id(),
                     rcaOfferModel.getIsurer_id(),
                     rcaOrderParams.lastname,
                     rcaOrderParams.firstname,
                     rcaOrderParams.email,
                     rcaOrderParams.cnpOrCui,
                     rcaOrderParams.regCom,
                     rcaOrderParams.personType,
                     rcaOrderParams.district_id,
                     rcaOrderParams.locality_id,
                     rcaOrderParams.street,
                     rcaOrderParams.streetNo,
                     rcaOrderParams.building,
                     rcaOrderParams.entry,
                     rcaOrderParams.floor,
                     rcaOrderParams.apartment,
                     rcaOrderParams.phone,
                     rcaOrderParams.zipCode,
                     rcaOrderParams.isLeasing,
                     rcaOrderParams.leasingCompany_name,
                     rcaOrderParams.leasingCompany_cui,
                     rcaOrderParams.leasingCompany_district_id,
                     rcaOrderParams.leasingCompany_locality_id,
                     rcaOrderParams.leasingCompany_street,
                     rcaOrderParams.leasingCompany_streetNo,
                     rcaOrderParams.category_id,
                     rcaOrderParams.chassisNr,
                     rcaOrderParams.brand,
                     rcaOrderParams.model,
                     rcaOrderParams.cylindricalCapacity,
                     rcaOrderParams.powerKw,
                     rcaOrderParams.seatsNr,
                     rcaOrderParams.maxWeight,
                     rcaOrderParams.productionYear,
                     rcaOrderParams.registered,
                     rcaOrderParams.registrationNr,
                     rcaOrderParams.civ,
                     rcaOrderParams.fuel_type,
                     rcaOrderParams.activityDomain,
                     rcaOrderParams.insuranceStartDate,
                     rcaOrderParams.periodInMonths,
                     rcaOrderParams.publicServant,
                     rcaOrderParams.retired,
                     rcaOrderParams.unemployed,
                     rcaOrderParams.oneChild,
                     rcaOrderParams.moreChildren,
                     rcaOrderParams.shipping_district_code,
                     rcaOrderParams.shipping_locality_id,
                     rcaOrderParams.shipping_street,
                     rcaOrderParams.shipping_streetNo,
                     rcaOrderParams.shipping_building,
                     rcaOrderParams.shipping_entry,
                     rcaOrderParams.shipping_floor,
                     rcaOrderParams.shipping_apartment,
                     rcaOrderParams.shipping_postalCode,
                     rcaOrderParams.shipping_phone,  
                     rcaOrderParams.billing_lastname,
                     rcaOrderParams.billing_firstname,
                     rcaOrderParams.billing_cnpOrCui,
                     rcaOrderParams.billing_regCom,
                     rcaOrderParams.billing_personType,
                     rcaOrderParams.billing_district_id,
                     rcaOrderParams.billing_city_id,
                     rcaOrderParams.billing_street,
                     rcaOrderParams.billing_streetNo,
                     rcaOrderParams.billing_building,
                     rcaOrderParams.billing_entry,
                     rcaOrderParams.billing_floor,
                     rcaOrderParams.billing_apartment,
                     rcaOrderParams.billing_zipCode,
                     rcaOrderParams.billing_phone,
                     rcaOfferModel.getPrice(),
                     rcaOrderParams.billing_bank, 
                     rcaOrderParams.billing_iban,
                     rcaOrderParams.licenceSince,
                     rcaOrderParams.paymentType,
                     
                     new WebRequestListener()
  {

    public void onRequestSuccessful(Response response)
    {

      try {
        Log.e("RCAOrder", "*** goToSaveRCAData *** " + response.getContent());
        // As in getOrder, the parsed content is discarded, and a JSON error only gets logged
        // before the next step.
        JSONUtils.getDataFromJson(response.getContent());
        
      } catch (JSONException e) {
        Logger.e(e);
      }

      hideProgress(new Action0() {

        @Override
        public void run() {
          
          // A cash order goes straight to the bought screen without a payment_status extra. Every
          // other payment type goes through the card checkout dialog.
          if(DataStore.getInstance().rcaOrderParams.isCashPayment())
          {
            RCABoughtActivity_.intent(RCAOrderActivity.this).start();
          }
          else
          {
            goToCheckout();
          }
        }
      });
    }

    @Override
    public void onError(Status status, Response response) 
    {
      Logger.e("Error timeout");
      hideProgress(new Action0() {

        @Override
        public void run() {
          Toast.makeText(RCAOrderActivity.this,
              getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
        }
      });
    }
  });
  }

  public String orderId;
  
  
  /**
   * Last step for card payments. It builds a URL-encoded query from the offer and owner data,
   * loads it in a PayDialog and routes the payment outcome either to the bought screen or to a
   * failure alert.
   */
  private void goToCheckout()
  {

    HashMap<String, String> queryParams = new HashMap<String, String>();
    
    RCAOrderParams rcaOrderParams = DataStore.getInstance().rcaOrderParams; 
    RCAOfferModel rcaOfferModel = DataStore.getInstance().rcaOfferModel;
    
    String userEmail = "";
    // user_email is empty unless a user object exists and is logged in, so the query always
    // carries this key.
    if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn) {
        userEmail = DataStore.getInstance().user.email;
    }
    
    // A fixed ".00" is appended to the price, so an offer price of 150 is sent as 150.00.
    queryParams.put("price", rcaOfferModel.getPrice() + ".00");
    queryParams.put("id_order", rcaOfferModel.getOffer_id());
    queryParams.put("firstname", rcaOrderParams.firstname);
    queryParams.put("lastname", rcaOrderParams.lastname);
    queryParams.put("email", rcaOrderParams.email);
    queryParams.put("telefon", rcaOrderParams.phone);
    queryParams.put("user_email", userEmail);
    
    String get_data = "";
    // HashMap has no defined iteration order, so parameter order in the query string is not fixed.
    // Each value is URL-encoded as UTF-8; a pair whose encoding throws is logged and left out.
    for (String key : queryParams.keySet()) {
        try {
          get_data += key + "="
                      + URLEncoder.encode(queryParams.get(key), "UTF-8") + "&";
        } catch (UnsupportedEncodingException e) {
          Logger.e(e.getMessage());
        }
    }
    // Removes the '&' added after the last pair; the map always holds seven keys, so the string is
    // not empty here.
    get_data = get_data.substring(0, get_data.length() - 1);

    // The encoded pairs are appended to the checkout page address that PayDialog loads.
    String urlToLoad = "https://m.carshop.example/rca-shop?" + get_data;
    analyticsUtils.trackUiAction("rovinieta_continue_confirm");
    // The callback receives the payment outcome from the dialog: true for a completed payment,
    // false otherwise.
    new PayDialog(this, urlToLoad, new Action1<Boolean>() 
    {
 
      @Override
      public void run(Boolean status) 
      {
        if(status)
        {
          analyticsUtils.trackUiAction("rovinieta_payment_ok");
          // On success the bought screen is started with the outcome passed under the
          // payment_status extra key.
          Utils.startActivity1(RCAOrderActivity.this, RCABoughtActivity_.class, "net.zenvevik.android.solleno.intent.extra.payment_status", status);
        }
        else
        {
          analyticsUtils.trackUiAction("rovinieta_payment_failed");
          // On failure the user stays on this screen. Pressing confirm again reruns the whole
          // chain from setIsurerID, including the insurer lookup and both server saves.
          new AlertDialog.Builder(RCAOrderActivity.this)
            .setMessage("Tranzactie nereusita! Reincearca sa platesti verificand cu atentie datele cardului.")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() 
            {
                
              @Override
              public void onClick(DialogInterface dialog, int which) 
              {
                dialog.dismiss();
              }
            })
            .show();
        }
      }
    }).show(); 
  }
  
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
      super.onActivityResult(requestCode, resultCode, data);
      // Only a RESULT_OK from the terms screen ticks the box. Any other request or result leaves
      // it as it was, and the box is never unticked here.
      if(requestCode == TERMENI_SI_CONDITII_RESULT && resultCode == Activity.RESULT_OK)
      {
        cbTerms.setChecked(true);
      }
  }
}
