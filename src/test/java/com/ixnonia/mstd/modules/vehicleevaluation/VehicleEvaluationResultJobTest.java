/*
 * Drives the vehicle-evaluation form to its result screen against the backend replacement, then
 * checks what the phone database and the backend recorded. Both tests reuse the form steps of
 * VehicleEvaluationJobTest (openForm, describe, continue) and the static backend that
 * BackendTestBase starts. mails() reads the mail log the backend keeps for one evaluation id, and
 * says() checks the text of the dialog shown last. The first test follows the automatic PDF mail
 * and a second mail sent through the save button. The second test briefly swaps the backend for a
 * temporary HTTP server on the same port, so the result screen's first options request stalls and
 * fails; it restores the backend before using the equipment dialog.
 */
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
import com.sun.net.httpserver.HttpServer;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** On the result screen: the evaluation kept on the phone and e-mailed, then e-mailed again as an image through the save button; the equipment options after a failed first fetch. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEvaluationResultJobTest extends BackendTestBase {
    /**
     * Scans the evaluations the "vezicatface" area holds for that user and returns the "mails"
     * array of the one with a matching id. An id not yet known yields an empty array of length 0,
     * so a waitFor poll on the length keeps returning false instead of failing. A JSON error
     * becomes an AssertionError, which fails the test at once.
     */
    static JSONArray mails(String id) {
        try {
            for (JSONObject o : ((VeziCatFaceArea) backend.area("vezicatface")).evaluationsOf("ion.popescu@mail.example"))
                if (o.getString("id").equals(id)) return o.getJSONArray("mails");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new JSONArray();
    }

    /**
     * True only when a dialog exists, still shows, and one visible non-empty text under its window
     * equals message exactly; a text in a hidden view, or a longer text that merely contains
     * message, does not count.
     */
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
        // next waits until the form has started a screen, asserts it is the result activity and
        // builds it from that intent, so the result screen gets the form's extras.
        VehicleEvaluationResultActivity result = AppHost.next(form, VehicleEvaluationResultActivity.class);
        // The id comes from the static order info the form filled; it is the key used by both the
        // phone database and the backend's mail log below.
        String id = SollenoApplication.vehicleEvaluationOrderInfo.id;
        String sent = "Evaluarea a fost trimisa la adresa de email specificata.";
        // the first result is kept on the phone, dated, and e-mailed once as a PDF
        assertTrue(AppHost.waitFor(() -> mails(id).length() == 1 && says(sent)));
        VehicleEvaluationOrderInfo kept = VehicleEvaluationDatabaseHandler.getInstance(result).getOrder(id);
        assertTrue(kept.date.length() > 0);
        assertEquals("pdf", mails(id).getJSONObject(0).getString("type"));
        assertEquals("ion.popescu@mail.example", mails(id).getJSONObject(0).getString("to"));
        // The mail's data must equal the content string the result screen holds, so the backend
        // received exactly the evaluation shown.
        assertEquals(result.evaluationResult.content.toString(), mails(id).getJSONObject(0).getString("data"));
        // Dismissing the first confirmation means the confirmation awaited after the save is a
        // newly shown dialog, not this one.
        textWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        // Save: the image
        result.saveBtn.performClick();
        // The save button sets result.dialog, possibly after background work, so the test polls
        // until the field is set and showing.
        assertTrue(AppHost.waitFor(() -> result.dialog != null && result.dialog.isShowing()));
        ListView list = find(result.dialog.getWindow().getDecorView(), ListView.class);
        // A ListView creates its row views only during measure and layout; an exact 480 by 2000
        // size gives it room to create the rows that getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Row 1, the second row, holds the PNG choice, which the next line confirms by its label.
        CompoundButton png = find(list.getChildAt(1), CompoundButton.class);
        assertEquals("Imagine PNG", png.getText().toString());
        png.performClick();
        textWith(result.dialog.getWindow().getDecorView(), "OK").performClick();
        // A count of 2 means the PNG mail was appended after the PDF one, so it sits at index 1.
        assertTrue(AppHost.waitFor(() -> mails(id).length() == 2 && says(sent)));
        assertEquals("png", mails(id).getJSONObject(1).getString("type"));
    }

    @Test
    public void theEquipmentButtonListsTheOptionsAfterTheFirstOptionsRequestFailed() throws Exception {
        VehicleEvaluationAPI.setEvaluationsCount(RuntimeEnvironment.getApplication(), 1);
        VehicleEvaluationFormActivity form = VehicleEvaluationJobTest.openForm();
        VehicleEvaluationJobTest.describe(form, new SimpleDialog[]{null}, "0722123456");
        form.findViewById(R.id.continueBtn).performClick();
        // Waits only until the form has asked for the result screen, without building it, so the
        // backend can be swapped before that screen sends its first requests.
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));
        // the server is busy for the result screen's first requests: its options request (held
        // until the normal server is back) and the car image get an error reply
        int port = URI.create(System.getProperty("solleno.ws")).getPort();
        // asked is released when the options request arrives; answer keeps that request's handler
        // blocked until the finally block, so the request stays pending while the result screen
        // starts.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // Stopping the backend frees the port for the temporary server.
        backend.stop();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        busy.createContext("/", ex -> {
            // A request without a query has a null query; String.valueOf turns it into the text
            // "null" so contains does not throw. Requests other than getOptions, such as the car
            // image, get the error reply at once.
            if (String.valueOf(ex.getRequestURI().getQuery()).contains("method=getOptions")) {
                asked.countDown();
                try { answer.await(); } catch (InterruptedException e) { throw new java.io.IOException(e); }
            }
            // Every request, including the released options request, gets HTTP 200 with a JSON
            // body whose status is error, so the failure is visible only in the body.
            byte[] b = "{\"response\":{\"status\":\"error\",\"message\":\"Serviciu indisponibil.\"}}".getBytes(StandardCharsets.UTF_8);
            // Asks the client not to keep the connection for reuse.
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        busy.start();
        VehicleEvaluationResultActivity result;
        try {
            // Building the result screen here sends its first requests to the temporary server.
            result = AppHost.next(form, VehicleEvaluationResultActivity.class);
            // Fails the test if the options request does not reach the server within 10 seconds.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
        } finally {
            // This runs even when an assertion fails. The held handler is released before stop, so
            // stop does not wait on a blocked exchange, at most 2 seconds. The backend then
            // restarts on the same port.
            answer.countDown();
            busy.stop(2);
            backend.start(port);
        }
        // the result comes, then the equipment button fetches the options and lists those of the car's version
        assertTrue(AppHost.waitFor(() -> says("Evaluarea a fost trimisa la adresa de email specificata.")));
        textWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        // The options can only appear here if the edit button fetches them again from the restored
        // backend, since the first fetch got the error reply.
        result.tab1ListItem4.editBtn.performClick();
        assertTrue(AppHost.waitFor(() -> says("Modifica dotari/optiuni")));
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The first row's label must be an option of the car's version.
        assertEquals("Aer conditionat", find(list.getChildAt(0), CompoundButton.class).getText().toString());
    }
}
