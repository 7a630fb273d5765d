/*
 * Drives the environmental stamp calculator screen in Robolectric with three vehicles and checks
 * what it shows. The vehicle helper fills every input and presses calculate on the one calculator
 * activity the whole test reuses, and button_view goes back to the inputs before each later
 * vehicle. The first vehicle shows that a missing CO2 value keeps the result hidden and the second
 * checks exact prices. The last two compare the shown price with DateTimbruMediu.process run on
 * the same inputs, so they follow the calculator's own formula rather than fixed figures.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.MyCarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import java.text.DecimalFormat;
import net.zenvevik.android.solleno.utils.DateTimbruMediu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The environmental stamp calculator, computed on the phone, for a few vehicles. */
@RunWith(RobolectricTestRunner.class)
public class StampJobTest extends BackendTestBase {
    /**
     * Reads a TextView's current text as a plain String; a view of another kind makes the cast
     * throw ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Picks the four spinner values, types the engine capacity and presses calculate. A null co2
     * leaves the CO2 field as it is, which matters once the chosen norm has already locked it.
     */
    static void vehicle(Activity c, String category, String fuel, String norm, String age, String cmc, String co2) throws Exception {
        pick(c.findViewById(R.id.categorieAuto), category);
        pick(c.findViewById(R.id.combustibil), fuel);
        pick(c.findViewById(R.id.normaPoluare), norm);
        pick(c.findViewById(R.id.vechime), age);
        ((EditText) c.findViewById(R.id.categorieCmc)).setText(cmc);
        if (co2 != null) ((EditText) c.findViewById(R.id.emisiiCo2)).setText(co2);
        c.findViewById(R.id.btn_calc).performClick();
        AppHost.waitFor(() -> true);
    }

    @Test
    public void ecoStampForAFewVehicles() throws Exception {
        SolleNoActivity home = home();
        action(home, 13, 0);
        CalculateTimbruActivity_ calc = next(home, CalculateTimbruActivity_.class);

        // a EURO 5 car needs its CO2 emissions
        vehicle(calc, "Autoturism", "Benzina", "EURO 5", "noua", "1400", "");
        assertEquals(View.GONE, calc.findViewById(R.id.taxaPoluare).getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.btn_calc).getVisibility());

        // a petrol EURO 4 car of one year: 150 g/km * 6.73 less 21 %
        vehicle(calc, "Autoturism", "Benzina", "EURO 4", "1 - 2 ani", "1600", "150");
        assertEquals(View.VISIBLE, calc.findViewById(R.id.taxaPoluare).getVisibility());
        // Worked through: 150 × 6.73 = 1009.50, and less 21 % that is 1009.50 × 0.79 = 797.505,
        // shown rounded to two places as 797.51.
        assertEquals("797.51 EUR", text(calc, R.id.pretTaxa));
        assertEquals("3547.70 RON", text(calc, R.id.pretFinal));
        assertEquals("4.45 RON/EUR", text(calc, R.id.cursValutar));
        assertTrue(screen(calc).containsAll(java.util.List.of("Autoturism", "Benzina", "EURO 4", "1 - 2 ani", "1600", "150")));

        // recalculate: an older diesel EURO 2 car pays by engine capacity (its CO2 is locked at 0)
        calc.findViewById(R.id.button_view).performClick();
        pick(calc.findViewById(R.id.normaPoluare), "EURO 2");
        // Choosing EURO 2 alone sets the CO2 field to 0 before calculate, which is why the next
        // call passes null for it.
        assertEquals("0", text(calc, R.id.emisiiCo2));
        vehicle(calc, "Autoturism", "Diesel", "EURO 2", "5 - 6 ani", "1900", null);
        DateTimbruMediu.TimbruMediuResponse diesel = new DateTimbruMediu().process(DateTimbruMediu.CategorieAuto.M1,
                DateTimbruMediu.Combustibil.DIESEL, 1900, DateTimbruMediu.VehicleAge.anii5_6, DateTimbruMediu.NormaPoluare.EURO2, 0);
        DecimalFormat two = new DecimalFormat("#.00");
        // Rounding to cents and then the "#.00" pattern give exactly two decimals, so 1234.5
        // becomes "1234.50", to match the screen's text.
        assertEquals(two.format(Math.round(diesel.pret_euro * 100) / 100.0) + " EUR", text(calc, R.id.pretTaxa));
        assertTrue(diesel.pret_euro > 0);

        // and a goods vehicle of 3-7.5 t, EURO 3
        calc.findViewById(R.id.button_view).performClick();
        vehicle(calc, "Transp marfa 3,51 - 7,5 t/ 9-23 locuri", "Diesel", "EURO 3", "3 - 4 ani", "4500", "0");
        // The goods-vehicle label is expected to price as category M3 with CO2 0, and here the RON
        // total is checked instead of the EUR price.
        DateTimbruMediu.TimbruMediuResponse truck = new DateTimbruMediu().process(DateTimbruMediu.CategorieAuto.M3,
                DateTimbruMediu.Combustibil.DIESEL, 4500, DateTimbruMediu.VehicleAge.anii3_4, DateTimbruMediu.NormaPoluare.EURO3, 0);
        assertEquals(two.format(Math.round(truck.pret_ron * 100) / 100.0) + " RON", text(calc, R.id.pretFinal));
    }
}
