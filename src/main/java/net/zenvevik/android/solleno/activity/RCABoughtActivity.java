/*
 * Confirmation screen after an RCA order, whose title and both texts depend on whether the stored
 * order parameters mark a cash payment. Every exit, whether back, home or the on-screen button,
 * returns to SolleNoActivity.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;

@EActivity(R.layout._rca_bought)
public class RCABoughtActivity extends ActivityBaseWhite {

    public static final String EXTRA_STATUS = "net.zenvevik.android.solleno.intent.extra.payment_status";

    @ViewById(R.id.tv_rca_bought)
    TextView tvRCABought;

    @ViewById(R.id.title_car_info)
    TextView titleCarInfo;

    @AfterViews
    public void doAfter() {
        setTitle(DataStore.getInstance().rcaOrderParams.isCashPayment() ? "RCA: Comanda ramburs" : "RCA: Comanda card");

        titleCarInfo.setText(
                Html.fromHtml(DataStore.getInstance().rcaOrderParams.isCashPayment()
                        ? getResources().getString(R.string.rca_bought_title_cash)
                        : "Felicitari! Comanda dvs. a fost plasata cu succes."));

        // Both resource strings are rendered as HTML.
        tvRCABought.setText(Html.fromHtml(DataStore.getInstance().rcaOrderParams.isCashPayment() ? getResources().getString(R.string.rca_bought_ok2) : getResources().getString(R.string.rca_bought_ok1)));

        attachData();
    }

    /**
     * Empty override, so the attachData call in doAfter binds nothing here.
     */
    @Override
    protected void attachData() {
    }

    @Override
    public void onHomePress() {
        doBack();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Click(R.id.rca_offers_back)
    public void rcaBackClick() {
        doBack();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing SolleNoActivity and drops the activities
     * above it instead of stacking a new one.
     */
    private void doBack() {
        Intent i = new Intent(this, SolleNoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

}
