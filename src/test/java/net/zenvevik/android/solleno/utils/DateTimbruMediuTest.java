/*
 * Calls DateTimbruMediu.process with a category, fuel, engine capacity (cmc), age band, pollution
 * norm and CO2 grams, then checks pret_euro of the returned TimbruMediuResponse. The cases cover
 * the CO2 formula and its row boundaries, and the separate diesel table. They also cover the cmc
 * formula used when CO2 is 0 or the norm is below EURO3, flat per-cmc rates for other categories,
 * the age discount, null for out-of-range input, and zero for ELECTRICA.
 */
package net.zenvevik.android.solleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.zenvevik.android.solleno.utils.DateTimbruMediu.CategorieAuto;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.Combustibil;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.NormaPoluare;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.TimbruMediuResponse;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.VehicleAge;

import org.junit.Test;

/**
 * The environmental stamp calculation behind CalculateTimbruActivity (action 13): CO2 formula for
 * M1 EURO3-5, cmc formula otherwise, age discount, and the lookup ranges.
 */
public class DateTimbruMediuTest {

    /**
     * This is the tolerance for double comparisons, because prices are products of decimal rates.
     */
    private static final double EPS = 1e-6;

    /**
     * A new calculator is made for each call. The arguments follow process: category, fuel, cmc,
     * age, norm, co2.
     */
    private TimbruMediuResponse price(CategorieAuto cat, Combustibil fuel, int cmc, VehicleAge age, NormaPoluare norm, int co2) {
        return new DateTimbruMediu().process(cat, fuel, cmc, age, norm, co2);
    }

    @Test
    public void petrolEuro4CarOfOneYearPaysByCo2LessTheAgeDiscount() {
        // anii1_2 takes 21 %: 150 × 6.73 = 1009.5, and 1009.5 × 79 / 100 = 797.505.
        TimbruMediuResponse r = price(CategorieAuto.M1, Combustibil.BENZINA, 1600, VehicleAge.anii1_2, NormaPoluare.EURO4, 150);

        // 150 g * 6.73 (141-155 g, 1401-1600 cmc) * (100 - 21) / 100
        assertEquals(797.505, r.pret_euro, EPS);
        // pret_ron is pret_euro times the curs_valutar value the response carries: 797.505 ×
        // 4.4485 ≈ 3547.70.
        assertEquals(797.505 * 4.4485, r.pret_ron, EPS);
        assertEquals(4.4485, r.curs_valutar, EPS);
    }

    @Test
    public void co2BoundariesFallInTheLowerRow() {
        // EURO5: 210 g is still the 196-210 row (1.62), 211 g the last row (2.04).
        assertEquals(210 * 1.62, price(CategorieAuto.M1, Combustibil.BENZINA, 1000, VehicleAge.NOUA, NormaPoluare.EURO5, 210).pret_euro, EPS);
        // The price jumps at the row edge, from 210 × 1.62 = 340.2 to 211 × 2.04 = 430.44. At 1000
        // cmc the EURO4 rate is 3.96, not the 6.73 used at 1600 cmc, so the CO2 rows also depend
        // on engine capacity.
        assertEquals(211 * 2.04, price(CategorieAuto.M1, Combustibil.BENZINA, 1000, VehicleAge.NOUA, NormaPoluare.EURO5, 211).pret_euro, EPS);
        // EURO4: 155 g is still the 141-155 row (3.96), 156 g the 156-170 row (4.68).
        assertEquals(155 * 3.96, price(CategorieAuto.M1, Combustibil.BENZINA, 1000, VehicleAge.NOUA, NormaPoluare.EURO4, 155).pret_euro, EPS);
        assertEquals(156 * 4.68, price(CategorieAuto.M1, Combustibil.BENZINA, 1000, VehicleAge.NOUA, NormaPoluare.EURO4, 156).pret_euro, EPS);
    }

    @Test
    public void dieselEuro3UsesTheDieselTable() {
        // The same inputs give 945 for DIESEL and 540 for BENZINA.
        assertEquals(100 * 9.45, price(CategorieAuto.M1, Combustibil.DIESEL, 1000, VehicleAge.NOUA, NormaPoluare.EURO3, 100).pret_euro, EPS);
        assertEquals(100 * 5.40, price(CategorieAuto.M1, Combustibil.BENZINA, 1000, VehicleAge.NOUA, NormaPoluare.EURO3, 100).pret_euro, EPS);
    }

    /**
     * EURO4 with CO2 0 falls back to the cmc formula. EURO1 uses cmc even though CO2 is 130: 1200
     * × 5.08 = 6096, and 87 % of that is 5303.52.
     */
    @Test
    public void withoutCo2TheCarPaysByEngineCapacity() {
        // EURO4 petrol falls back to the EURO2 cmc row: 1401-1600 cmc -> 4.0 per cmc.
        assertEquals(1600 * 4.0, price(CategorieAuto.M1, Combustibil.BENZINA, 1600, VehicleAge.NOUA, NormaPoluare.EURO4, 0).pret_euro, EPS);
        // Pre-EURO3 cars always use the cmc formula, here with the 13 % discount of 9-12 months.
        assertEquals(1200 * 5.08 * 87 / 100, price(CategorieAuto.M1, Combustibil.DIESEL, 1200, VehicleAge.luni9_12, NormaPoluare.EURO1, 130).pret_euro, EPS);
    }

    /**
     * N1 EURO3 gives 4000 × 0.50 = 2000, and luna1 leaves 97 %, which is 1940.
     */
    @Test
    public void otherCategoriesPayAFixedRatePerCmcByNorm() {
        // N1, EURO3: 0.50 per cmc, less 3 % for one month.
        assertEquals(1940, price(CategorieAuto.N1, Combustibil.DIESEL, 4000, VehicleAge.luna1, NormaPoluare.EURO3, 0).pret_euro, EPS);
        // M2 NON_EURO gives 3000 × 9.00 = 27000, and PESTE_15 leaves 10 %, which is 2700. The CO2
        // of 250 plays no part for this category.
        assertEquals(3000 * 9.00 * 10 / 100, price(CategorieAuto.M2, Combustibil.BENZINA, 3000, VehicleAge.PESTE_15, NormaPoluare.NON_EURO, 250).pret_euro, EPS);
    }

    @Test
    public void valuesOutsideEveryRangeGiveNoPrice() {
        // In turn: 10000 cmc lies outside the CO2 rows' capacity ranges, 10000 g lies outside
        // every CO2 row, and 10000 cmc lies outside the NON_EURO cmc table. Each gives null rather
        // than 0, so callers must check for null.
        assertNull(price(CategorieAuto.M1, Combustibil.BENZINA, 10000, VehicleAge.NOUA, NormaPoluare.EURO5, 120));
        assertNull(price(CategorieAuto.M1, Combustibil.BENZINA, 1400, VehicleAge.NOUA, NormaPoluare.EURO4, 10000));
        assertNull(price(CategorieAuto.M1, Combustibil.DIESEL, 10000, VehicleAge.NOUA, NormaPoluare.NON_EURO, 0));
    }

    @Test
    public void hybridOrElectricCarPaysNothing() {
        // ELECTRICA gives 0 whether or not a CO2 value is passed.
        assertEquals(0, price(CategorieAuto.M1, Combustibil.BENZINA, 1800, VehicleAge.NOUA, NormaPoluare.ELECTRICA, 90).pret_euro, EPS);
        assertEquals(0, price(CategorieAuto.M1, Combustibil.BENZINA, 1800, VehicleAge.NOUA, NormaPoluare.ELECTRICA, 0).pret_euro, EPS);
    }
}
