package com.ixnonia.mstd.modules.roadassistance;

import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

/**
 * Edits the free "details" text of the road assistance order. The finalization screen shows it
 * again in onResume and the order sends it as "details".
 */
@EActivity(R.layout.mstd_road_assistance_details_activity)
public class RoadAssistanceCardFinalizationDetailsActivity extends ActivityBaseWhite {

    @ViewById(R.id.detailsInput)
    EditText detailsInput;

    @AfterViews
    public void afterViews() {
        setTitle("Detalii");
        detailsInput.setText(SollenoApplication.roadAssistanceOrderInfo.finalizationDetails);
    }

    @Click(R.id.saveButton)
    public void savePressed() {
        SollenoApplication.roadAssistanceOrderInfo.finalizationDetails = detailsInput.getText().toString();
        finish();
    }
}
