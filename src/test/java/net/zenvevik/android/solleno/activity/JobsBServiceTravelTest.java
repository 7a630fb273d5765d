package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.JobsBScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import backend.Backend;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.widget.inputs.DateInput;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** B8-B9: the car's service history and its travel book. */
@RunWith(RobolectricTestRunner.class)
public class JobsBServiceTravelTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshInstall() throws Exception {
        freshDatabase();
    }

    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static void fillService(Activity s, String type, Calendar date, String km, String cost, String where, String what) throws Exception {
        if (type != null) pick(s.findViewById(R.id.AddService_ServiceType), type);
        ((DateInput) s.findViewById(R.id.AddService_ServiceDate)).setValue(date);
        ((EditText) s.findViewById(R.id.AddService_Kilometers)).setText(km);
        ((EditText) s.findViewById(R.id.AddService_Cost)).setText(cost);
        ((EditText) s.findViewById(R.id.AddService_Location)).setText(where);
        ((EditText) s.findViewById(R.id.AddService_Actions)).setText(what);
    }

    static List<String> services(long car) {
        List<String> out = new ArrayList<>();
        for (Service s : new DBService().getList(car)) out.add(s.type + " " + s.kilometers + " " + s.cost);
        return out;
    }

    @Test
    public void b8ServiceHistory() throws Exception {
        MasinaMeaActivity_ myCar = JobsBLogTest.myCar();
        long car = JobsBMyCarTest.carId("B 11 AAA");
        java.io.File bill = JobsBMyCarTest.photo("factura.png", 0xff886600);
        tap(myCar, "Istoric service");
        ServiceHistoryActivity_ history = next(myCar, ServiceHistoryActivity_.class);
        history.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ add = next(history, AddServiceActivity_.class);

        // a periodic service needs its km
        fillService(add, "Revizie periodica", daysAgo(10), "", "800", "Service Nord", "Ulei si filtre");
        add.findViewById(R.id.button_view).performClick();
        assertFalse(add.isFinishing());
        assertTrue(services(car).isEmpty());

        // with km and the bill's photo; the car's km goes up when the user agrees
        ((EditText) add.findViewById(R.id.AddService_Kilometers)).setText("50000");
        add.findViewById(R.id.btnAddPhotos).performClick();
        ShadowActivity.IntentForResult psIntent = forResult(add, PhotoSelectorActivity_.class.getName());
        PhotoSelectorActivity_ ps = org.robolectric.Robolectric.buildActivity(PhotoSelectorActivity_.class, psIntent.intent).setup().get();
        ListView grid = ps.findViewById(R.id.gridlistView);
        layout(grid);
        JobsBMyCarTest.choose(ps, grid.getChildAt(0).findViewWithTag(1), bill);
        ps.findViewById(R.id.button_view).performClick();
        shadowOf(add).receiveResult(psIntent.intent, shadowOf(ps).getResultCode(), shadowOf(ps).getResultIntent());
        add.findViewById(R.id.button_view).performClick();
        assertEquals("KM introdusi sunt mai mari decat ultima valoare salvata in Masina mea.\nVrei sa actualizezi km cu aceasta valoare si in Masina mea? ", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(50000, new DBMasina().get(car).usage_info.km_no);

        // an older repair: no km question
        back(history);
        history.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ repair = next(history, AddServiceActivity_.class);
        fillService(repair, "Reparatii", daysAgo(30), "40000", "1200", "Service Sud", "Ambreiaj");
        repair.findViewById(R.id.button_view).performClick();
        assertTrue(repair.isFinishing());
        assertEquals(List.of("Revizie periodica 50000 800", "Reparatii 40000 1200"), services(car));
        long periodic = new DBService().getList(car).get(0).ID;
        assertEquals(List.of(bill.getPath()), new DBServicePictures().getAll(periodic));

        // details, then edit: a typo in km and date mended at once
        back(history);
        assertTrue(screen(history).containsAll(List.of("Revizie periodica", "Reparatii")));
        tapRow(history.findViewById(R.id.servicehistoryListView), "Revizie periodica");
        ServiceDetailsActivity_ details = next(history, ServiceDetailsActivity_.class);
        assertTrue(screen(details).toString(), screen(details).containsAll(List.of("Revizie periodica", "Ulei si filtre", "Service Nord")));
        details.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ edit = next(details, AddServiceActivity_.class);
        assertEquals("50000", ((EditText) edit.findViewById(R.id.AddService_Kilometers)).getText().toString());
        fillService(edit, null, daysAgo(9), "49000", "800", "Service Nord", "Ulei si filtre");
        edit.findViewById(R.id.button_view).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        assertEquals(List.of("Revizie periodica 49000 800", "Reparatii 40000 1200"), services(car));
        assertEquals(List.of(bill.getPath()), new DBServicePictures().getAll(periodic));

        // a long press on a row deletes it
        back(history);
        layout(history.findViewById(R.id.servicehistoryListView));
        View row = find(history.findViewById(R.id.servicehistoryListView), "Reparatii");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Revizie periodica 49000 800"), services(car));
    }
}
