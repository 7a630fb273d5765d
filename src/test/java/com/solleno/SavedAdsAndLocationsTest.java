package com.solleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.ElementdinAnunt;
import com.solleno.holders.ParametriCautare;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local lists behind saved ads, favourite locations and saved searches. */
@RunWith(RobolectricTestRunner.class)
public class SavedAdsAndLocationsTest {
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void savedAdKeepsItsAlertTokenAndIsFoundAndDeletedByAdId() {
        db.addAnuntSalvat("1001", "4500", "tok-aaa");
        db.addAnuntSalvat("1002", "7800", "tok-bbb");

        ArrayList<ElementdinAnunt> saved = db.getAllAnunturiSalvate();
        assertEquals(2, saved.size());
        assertEquals("1001", saved.get(0).getId());
        assertEquals("4500", saved.get(0).getPrice());
        assertEquals("tok-aaa", saved.get(0).getToken());

        // a push names the alert token; the ad is found by it (either one containing the other)
        assertEquals("1002", db.getAnuntSalvatByToken("tok-bbb"));
        assertEquals("1001", db.getAnuntSalvat(1001));

        db.deleteAnunturiSalvateByID(1001);
        assertNull(db.getAnuntSalvat(1001));
        assertEquals(1, db.getAnunturiSalvateCount());
    }

    @Test
    public void favouriteLocationIsSavedOnceLookedUpAndRemoved() {
        assertNull(db.getLocatieSalvat(77));
        db.addLocatieSalvat("77");
        db.addLocatieSalvat("78");

        assertEquals("77", db.getLocatieSalvat(77));
        assertEquals(2, db.getLocatiiSalvateCount());
        assertTrue(db.getAllLocatiiSalvate().contains("78"));

        db.deleteLocatiiSalvateByID(77);
        assertNull(db.getLocatieSalvat(77));
        assertEquals(1, db.getAllLocatiiSalvate().size());
    }

    @Test
    public void savedSearchKeepsCriteriaAndTokenUntilDeletedByItsRowId() {
        ParametriCautare p = new ParametriCautare();
        p.setId_brand("12");
        p.setMarca_name("Dacia");
        p.setModel_name("Logan");
        p.setPrice_max("5000");
        p.setFuel("2");
        p.setToken_search("search-token");
        db.addParametriCautare(p);

        ArrayList<ParametriCautare> sets = db.getAllSetsParameters();
        assertEquals(1, sets.size());
        ParametriCautare back = sets.get(0);
        assertEquals("Dacia", back.getMarca_name());
        assertEquals("5000", back.getPrice_max());
        assertEquals("2", back.getFuel());
        assertEquals("search-token", back.getToken_search());
        assertNull(back.getPrice_min());

        db.deleteAllSetParameterByID(Integer.parseInt(back.getID()));
        assertEquals(0, db.getSetsParametersCount());
    }
}
