/*
 * Shows the result of a road-assistance card order and sends the order confirmation to the server
 * at most once per order. afterViews fills the card box from the selected card, with its
 * background colour, logo and title. It then picks one of three result texts and calls
 * confirmOrder. confirmOrder posts the order ID through RoadAssistanceAPI and marks the shared
 * order info as confirmed only when the server answers with status "ok". The submit button, the
 * action-bar home button and the system back key all go through submitBtnPressed, so the user
 * leaves the order flow instead of stepping back through it.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Confirmation screen for a road-assistance order. It reads the selected card and the order info
 * from static fields on SollenoApplication, so both must be set before this activity starts, or
 * afterViews throws a NullPointerException.
 */
@EActivity(R.layout.road_assistance_payment_result_activity)
public class RoadAssistancePaymentResultActivity extends ActivityBaseWhite
{
    //region == ON START ==
    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with activityStop in onStop, so analytics sees one start and one stop for each
        // visible period of the screen.
        AnalyticsUtils.activityStart(this);
    }
    //endregion

    //region == ON STOP ==
    @Override
    public void onStop()
    {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }
    //endregion

    @ViewById(R.id.box)
    RelativeLayout box;
    /**
     * The box's background must be a LayerDrawable containing a GradientDrawable layer with id
     * roundedRect, or the casts in afterViews throw ClassCastException.
     */
    @ViewById(R.id.cardLogo)
    ImageView      cardLogo;
    @ViewById(R.id.cardName)
    TextView       cardName;
    @ViewById(R.id.listValue2)
    TextView       listValue2;

    @AfterViews
    public void afterViews()
    {
        AnalyticsUtils.sendView("/application/RoadAssistancePaymentConfirmationScreen");

        // The title suffix follows the same isAnnual test that picks the logo and result text
        // below.
        setTitle("Card asistenta rutiera - " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Anual" : "Vacanta"));

        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) box.getBackground()).findDrawableByLayerId(R.id.roundedRect);
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named colour and throws
        // IllegalArgumentException for anything else, so cardImgColor must be in one of those
        // forms.
        shape.setColor(Color.parseColor(SollenoApplication.roadAssistanceSelectedCard.cardImgColor));
        // Annual cards get the black logo and holiday cards the white one, presumably to contrast
        // with their card colours.
        cardLogo.setImageResource(SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? R.drawable.road_assistance_cardlist_logo_black : R.drawable.road_assistance_cardlist_logo_white);
        cardName.setText(SollenoApplication.roadAssistanceSelectedCard.cardTitle);

        // Three outcomes: a holiday card always shows text2a, whatever the payment mode. An annual
        // card shows text2b when paid by card and text2c otherwise.
        if (!SollenoApplication.roadAssistanceSelectedCard.isAnnual())
        {
            listValue2.setText(R.string.road_assistance_paymentresult_card_payment_text2a);
        }
        else
        {
            if (SollenoApplication.roadAssistanceOrderInfo.isCardPayment())
            {
                listValue2.setText(R.string.road_assistance_paymentresult_card_payment_text2b);
            }
            else
            {
                listValue2.setText(R.string.road_assistance_paymentresult_card_payment_text2c);
            }
        }

        // Runs every time the views are set up, for example when the activity is recreated. The
        // orderConfirmed check inside stops a second request for an order that is already
        // confirmed.
        confirmOrder();
    }

    void confirmOrder()
    {
        // orderConfirmed is set only on an "ok" answer. After an error, an empty body or a parse
        // failure it stays false, so the next afterViews sends the request again.
        if (!SollenoApplication.roadAssistanceOrderInfo.orderConfirmed)
        {
            showProgress(getResources().getString(R.string.loading_text));
            RoadAssistanceAPI.confirmOrder(SollenoApplication.roadAssistanceOrderInfo.orderID,
                                           this,
                                           new WebRequest.WebRequestListener()
                                           {
                                               @Override
                                               public void onRequestSuccessful(WebRequest.Response response)
                                               {
                                                   // Start empty and are filled by whichever branch
                                                   // below runs, so the final log line always reports a
                                                   // status.
                                                   String wsCallStatus  = "";
                                                   String wsCallMessage = "";

                                                   try
                                                   {
                                                       Log.e("CONFIRM ORDER RESPONSE", response.getContent());

                                                       // An empty body is treated as an error without
                                                       // trying to parse it.
                                                       if (!response.getContent().isEmpty())
                                                       {
                                                           JSONObject obj = new JSONObject(response.getContent());

                                                           // The expected shape is
                                                           // {"response":{"status":"ok"}}, with a "message"
                                                           // field alongside the status when it is not ok.
                                                           if (obj.has("response"))
                                                           {
                                                               obj = obj.getJSONObject("response");
                                                               if (obj.has("status"))
                                                               {
                                                                   wsCallStatus = obj.getString("status");
                                                                   if (wsCallStatus.equalsIgnoreCase("ok"))
                                                                   {
                                                                       SollenoApplication.roadAssistanceOrderInfo.orderConfirmed = true;
                                                                   }
                                                                   else
                                                                   {
                                                                       // getString throws JSONException when "message" is
                                                                       // absent. The catch below then turns it into an
                                                                       // "error" status carrying the exception text.
                                                                       wsCallMessage = obj.getString("message");
                                                                   }
                                                               }
                                                               else
                                                               {
                                                                   wsCallStatus = "error";
                                                                   wsCallMessage = "Structura raspunsului serverului este invalida.";
                                                               }
                                                           }
                                                           else
                                                           {
                                                               wsCallStatus = "error";
                                                               wsCallMessage = "Structura raspunsului serverului este invalida.";
                                                           }
                                                       }
                                                       else
                                                       {
                                                           wsCallStatus = "error";
                                                           wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                                                       }
                                                   }
                                                   catch (Exception e)
                                                   {
                                                       // Any failure while reading or parsing ends here and
                                                       // still falls through to hideProgress, so the
                                                       // progress dialog is closed on every
                                                       // success-callback path.
                                                       Logger.e(e);
                                                       wsCallStatus = "error";
                                                       wsCallMessage = e.getLocalizedMessage();
                                                   }

                                                   // The status and message are only logged. Nothing on
                                                   // screen changes here, because the result text was
                                                   // already chosen in afterViews.
                                                   Log.e("CONFIRM ORDER RESULT", "status = " + wsCallStatus + " *** message = " + wsCallMessage);
                                                   hideProgress();
                                               }

                                               @Override
                                               public void onError(WebRequest.Response.Status status, WebRequest.Response response)
                                               {
                                                   // On a transport-level failure the progress dialog
                                                   // is closed and orderConfirmed stays false.
                                                   hideProgress();
                                                   Log.e("CONFIRM ORDER RESULT", "onERROR *** status = " + status.toString() + " *** message = " + response.toString());
                                               }
                                           });
        }
    }

    /**
     * Returns to where the flow began: My Car when RoadAssistanceOrderInfo.sourceScreenIsMyCar is
     * set, otherwise the main SolleNoActivity. FLAG_ACTIVITY_CLEAR_TOP removes the order screens
     * above an existing instance of the target from the back stack.
     */
    @Click(R.id.submitBtn)
    void submitBtnPressed()
    {
        Intent nextActivity;

        // sourceScreenIsMyCar is a static flag on the RoadAssistanceOrderInfo class, not a field
        // of the shared order instance.
        if (RoadAssistanceOrderInfo.sourceScreenIsMyCar)
        {
            nextActivity = MasinaMeaActivity_.intent(this).get();
        }
        else
        {
            nextActivity = new Intent(this, SolleNoActivity.class);
        }

        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextActivity);
    }

    @Override
    public void commandDispatched(Command command)
    {
        // Only ACTIONBAR_HOME_BUTTON is handled here. Every other command goes on to the base
        // class.
        if (command.checkName("ACTIONBAR_HOME_BUTTON"))
        {
            Log.e("RESULT", "ON BACK PRESSED");
            submitBtnPressed();
        }
        else
        {
            super.commandDispatched(command);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back does not pop this screen. It leaves through
        // the same exit as the submit button.
        submitBtnPressed();
    }
}
