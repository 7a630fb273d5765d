/*
 * Stores one ParametriCautare through DatabaseHandler, opens the saved-searches screen and reads
 * the first row its list adapter builds, then checks that row's title and summary texts. The first
 * test fills brand, model and several limits; the second fills only a budget with a sort wish and
 * no brand or model.
 */
package com.solleno.listadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaterio.solleno.CautariSalvateActivity;
import com.quaterio.solleno.R;
import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.ParametriCautare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title and summary a saved search is listed under. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchTitlesTest {

    /**
     * Only position 0 is read, so the row checked is the search just stored only while that search
     * is the first row the adapter lists.
     */
    private View savedRow(ParametriCautare p) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addParametriCautare(p);
        CautariSalvateActivity screen = Robolectric.buildActivity(CautariSalvateActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_cautari_salvate_list);
        // A null convertView makes the adapter build a fresh row instead of reusing one.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void brandAndModelTitleWithEveryChosenLimitInTheSummary() {
        ParametriCautare p = new ParametriCautare();
        p.setMarca_name("Dacia");
        p.setModel_name("Logan");
        p.setPrice_max("5000");
        p.setKm_max("150000");
        p.setFuel("2");
        p.setBody2("2");
        View row = savedRow(p);

        assertEquals("Dacia Logan", text(row, R.id.tv_cell_cautari_salvate_titlu));
        String summary = text(row, R.id.tv_cell_cautari_salvate_subtitlu);
        // Each limit is checked with contains, so the order of the summary's parts is not pinned;
        // only its ending is.
        assertTrue(summary, summary.contains("Pana la 5000 \u20ac"));
        assertTrue(summary, summary.contains("150000 km"));
        assertTrue(summary, summary.contains("Diesel"));
        assertTrue(summary, summary.endsWith("Auto."));
    }

    @Test
    public void budgetSearchIsTitledAllModelsWithItsWish() {
        ParametriCautare p = new ParametriCautare();
        p.setBuget("1");
        p.setPrice_max("8000");
        p.setTip_sort("2");
        View row = savedRow(p);

        assertEquals("Toate modelele", text(row, R.id.tv_cell_cautari_salvate_titlu));
        // Exact equality also proves that no other part, such as a kilometre or fuel limit, enters
        // the summary when only these three values are set.
        assertEquals("pret maxim 8000 \u20ac, masina trebuie sa fie cat mai ieftina", text(row, R.id.tv_cell_cautari_salvate_subtitlu));
    }
}
