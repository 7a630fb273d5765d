package com.ixnonia.mstd.modules.vehicleevaluation;

import static com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationJobTest.find;
import static com.quaterio.solleno.AppHost.texts;
import static com.quaterio.solleno.AppHost.textWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;
import backend.VeziCatFaceArea;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.rey.material.app.SimpleDialog;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** On the result screen: the evaluation kept on the phone and e-mailed, then e-mailed again as an image through the save button. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEvaluationResultJobTest extends BackendTestBase {
    static JSONArray mails(String id) {
        try {
            for (JSONObject o : ((VeziCatFaceArea) backend.area("vezicatface")).evaluationsOf("ion.popescu@mail.example"))
                if (o.getString("id").equals(id)) return o.getJSONArray("mails");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new JSONArray();
    }

    static boolean says(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains(message);
    }

    @Test
    public void theResultIsKeptAndEmailedAsTheUserChooses() throws Exception {
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 1);
        VehicleEvaluationFormActivity form = VehicleEvaluationJobTest.openForm();
        VehicleEvaluationJobTest.describe(form, new SimpleDialog[]{null}, "0722123456");
        form.findViewById(R.id.continueBtn).performClick();
        VehicleEvaluationResultActivity result = AppHost.next(form, VehicleEvaluationResultActivity.class);
        String id = SollenoApplication.vehicleEvaluationOrderInfo.id;
        String sent = "Evaluarea a fost trimisa la adresa de email specificata.";
        // the first result is kept on the phone, dated, and e-mailed once as a PDF
        assertTrue(AppHost.waitFor(() -> mails(id).length() == 1 && says(sent)));
        VehicleEvaluationOrderInfo kept = VehicleEvaluationDatabaseHandler.getInstance(result).getOrder(id);
        assertTrue(kept.date.length() > 0);
        assertEquals("pdf", mails(id).getJSONObject(0).getString("type"));
        assertEquals("ion.popescu@mail.example", mails(id).getJSONObject(0).getString("to"));
        assertEquals(result.evaluationResult.content.toString(), mails(id).getJSONObject(0).getString("data"));
        textWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        // Save: the image
        result.saveBtn.performClick();
        assertTrue(AppHost.waitFor(() -> result.dialog != null && result.dialog.isShowing()));
        ListView list = find(result.dialog.getWindow().getDecorView(), ListView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        CompoundButton png = find(list.getChildAt(1), CompoundButton.class);
        assertEquals("Imagine PNG", png.getText().toString());
        png.performClick();
        textWith(result.dialog.getWindow().getDecorView(), "OK").performClick();
        assertTrue(AppHost.waitFor(() -> mails(id).length() == 2 && says(sent)));
        assertEquals("png", mails(id).getJSONObject(1).getString("type"));
    }
}
