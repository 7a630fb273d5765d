/*
 * Writes three orders, one id twice, through the phone's evaluation database and reads them back
 * as a list and singly.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history of evaluations kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class VehicleEvaluationDatabaseHandlerTest {

    /**
     * Fills only the fields the history test compares.
     */
    private static VehicleEvaluationOrderInfo order(String id, String date, String mileage) {
        VehicleEvaluationOrderInfo order = new VehicleEvaluationOrderInfo();
        order.id = id;
        order.date = date;
        order.mileage = mileage;
        return order;
    }

    @Test
    public void historyListsNewestFirstAndKeepsOneRowPerEvaluation() {
        VehicleEvaluationDatabaseHandler db = new VehicleEvaluationDatabaseHandler(RuntimeEnvironment.getApplication());
        db.insertOrder(order("11", "2026-01-10", "90000"));
        db.insertOrder(order("12", "2026-02-01", "40000"));
        // The same id again with a higher mileage: the count of two and the 95000 read back show
        // it replaces the first row.
        db.insertOrder(order("11", "2026-01-10", "95000"));

        List<VehicleEvaluationOrderInfo> history = db.getAllOrders();

        assertEquals(2, history.size());
        // 12 leads though 11 was written last, so the order follows the later date rather than the
        // last write.
        assertEquals("12", history.get(0).id);
        assertEquals("95000", history.get(1).mileage);
        assertEquals("95000", db.getOrder("11").mileage);
    }
}
