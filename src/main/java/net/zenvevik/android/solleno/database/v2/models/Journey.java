/*
 * Trip record for a car that gathers expenses and fuel supplies and derives distance, cost, fuel
 * quantity and duration from them. setKm and setCost store their results in fields, so they need
 * calling again after the inputs change.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Journey {
    public long ID = 0;
    public long carID = 0;
    public Calendar beginningDate = null;
    public Calendar endDate = null;
    public long beginningKm = 0;
    public long endKm = 0;
    public String title = "";
    public long km = 0;
    public long cost = 0;
    public String notes = "";
    public List<Expense> expenseList = new ArrayList<Expense>();
    public List<FuelSupply> fuelSupplyList = new ArrayList<FuelSupply>();

    public void setKm() {
        // A negative or zero span is clamped to 0; for example, beginningKm 1200 and endKm 1000
        // give km 0.
        this.km = this.endKm - this.beginningKm > 0 ? this.endKm - this.beginningKm : 0;
    }

    public void setCost() {
        this.cost = this.getExpensesCost();

        this.cost += this.getFuelSuppliesCost();
    }

    public long getExpensesCost() {
        int cost = 0;
        for (Expense expense : this.expenseList) {
            cost += expense.cost;
        }
        return cost;
    }

    public long getFuelSuppliesCost() {
        int cost = 0;
        for (FuelSupply fuelSupply : this.fuelSupplyList) {
            // The running total is an int, so each += truncates; for example, totals of 10.7 then
            // 5.6 give 10, then 15.
            cost += fuelSupply.totalCost;
        }
        return cost;
    }

    public long getFuelQuantity() {
        int quantity = 0;
        for (FuelSupply fuelSupply : this.fuelSupplyList) {
            quantity += fuelSupply.quantity;
        }
        return quantity;
    }

    public long getDurationInDays() {
        long diffInMilliseconds = this.endDate.getTimeInMillis() - this.beginningDate.getTimeInMillis();
        // Counts whole days by integer division, so 36 hours yields 1; both dates must be set.
        return diffInMilliseconds / (1000 * 60 * 60 * 24);
    }

    public boolean isCompleted() {
        // True if endDate is unset, lies after now, or endKm is nonzero.
        return this.endDate == null || this.endDate.after(Calendar.getInstance()) || this.endKm != 0;
    }

    public boolean isFromFuture() {
        return this.beginningDate.after(Calendar.getInstance());
    }
}
