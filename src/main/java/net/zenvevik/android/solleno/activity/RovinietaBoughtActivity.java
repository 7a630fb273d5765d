/*
 * Shows the screen reached after a successful card payment, fills its text from an HTML string
 * resource and may offer a prompt to rate the app. Both the back key and the home action go
 * through doBack, which returns to SolleNoActivity instead of the confirmation screen below this
 * one. The rating dialog is built only while prefs.rateUsShow() returns false, and its positive
 * button calls setRateUsShown(true) before opening the store page.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.utils.Logger;

public class RovinietaBoughtActivity extends ActivityBaseWhite {
    /**
     * Key under which RovinietaConfirmActivity passes the Boolean payment outcome when it starts
     * this screen.
     */
    public static final String EXTRA_STATUS = "net.zenvevik.android.solleno.intent.extra.payment_status";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._rovinieta_bought);

        // Must follow setContentView, because attachData looks up its TextView in the inflated
        // layout.
        attachData();


        final Preferences prefs =  new Preferences(this);
        if(!prefs.rateUsShow()) {
            new AlertDialog.Builder(this).setMessage("Multumit de aplicatia CarHub?")
                    .setPositiveButton("Adauga review", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The flag is written before the store is opened, so it stays set even
                            // when no store app can be launched.
                            prefs.setRateUsShown(true);

                            // The market scheme is handled by an installed store app; the package
                            // name makes it open this app's own page.
                            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                getContext().startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // With no activity for the market URI the failure is only logged
                                // and the dialog closes with nothing opened.
                                Logger.e(e);
                            }
                        }
                    }
                    )
                    .setNegativeButton("Nu acum", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                    )
                    .setIcon(R.drawable.stars)
                    .show();
        }
    }

    /**
     * The home action leaves the same way as the back key, through doBack.
     */
    @Override public void onHomePress() {
        doBack();
    }

    @Override protected void attachData() {
        TextView tvChassissNo = ((TextView) findViewById(R.id.tv_chassis_sno));
        // The string resource holds HTML markup, so it is rendered through Html.fromHtml instead
        // of being shown as raw tags.
        tvChassissNo.setText(Html.fromHtml(getString(R.string.rovinieta_bought_ok)));
    }

    @Override public void onBackPressed() {
        doBack();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing SolleNoActivity and drops everything above
     * it in the stack. finish() also closes this screen.
     */
    private void doBack() {
        Intent i = new Intent(this, SolleNoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
