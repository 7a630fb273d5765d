/*
 * Holds one vignette validity period for a vehicle category and lets it pass between Android
 * components as a Parcelable. The private Parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them, and CREATOR links the two. compareTo orders by months and then
 * by days, so sorting a list puts shorter periods first.
 */
package net.zenvevik.android.solleno.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vignette validity period offered for a vehicle category. Durations sort by length
 * (months, then days).
 */
public class VignetteDuration implements Parcelable, Comparable<VignetteDuration> {

    private int id;
    private int durationId;
    private String durationTitle;
    /**
     * Has a setter but no getter, yet it is still written to and read from the parcel.
     */
    private int vehicleCategoryId;
    private boolean allowsSMSPayment;
    private String smsPaymentCategory;
    private int daysAvailable;
    private int monthsAvailable;
    private int chassis;

    public VignetteDuration() {
    }

    /**
     * Must read the same types in the same order as writeToParcel. A field added or moved in only
     * one of them makes every later field read the wrong bytes.
     */
    private VignetteDuration(Parcel in) {
        id = in.readInt();
        durationId = in.readInt();
        durationTitle = in.readString();
        vehicleCategoryId = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false; any nonzero value reads back as
        // true.
        allowsSMSPayment = in.readInt() != 0;
        smsPaymentCategory = in.readString();
        daysAvailable = in.readInt();
        monthsAvailable = in.readInt();
        chassis = in.readInt();
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getDurationId() { return durationId; }

    public void setDurationId(int durationId) { this.durationId = durationId; }

    public String getDurationTitle() { return durationTitle; }

    public void setDurationTitle(String durationTitle) { this.durationTitle = durationTitle; }

    public void setVehicleCategoryId(int vehicleCategoryId) { this.vehicleCategoryId = vehicleCategoryId; }

    public boolean allowsSMSPayment() { return allowsSMSPayment; }

    public void setAllowsSMSPayment(boolean allowsSMSPayment) { this.allowsSMSPayment = allowsSMSPayment; }

    public String getSmsPaymentCategory() { return smsPaymentCategory; }

    public void setSmsPaymentCategory(String smsPaymentCategory) { this.smsPaymentCategory = smsPaymentCategory; }

    public int getDaysAvailable() { return daysAvailable; }

    public void setDaysAvailable(int daysAvailable) { this.daysAvailable = daysAvailable; }

    public int getMonthsAvailable() { return monthsAvailable; }

    public void setMonthsAvailable(int monthsAvailable) { this.monthsAvailable = monthsAvailable; }

    public int getChassis() { return chassis; }

    public void setChassis(int chassis) { this.chassis = chassis; }

    @Override
    public int compareTo(VignetteDuration other) {
        // Months decide first: 1 month and 0 days compared with 0 months and 30 days returns 1, so
        // the month sorts after the 30 days.
        if (monthsAvailable != other.monthsAvailable) {
            return monthsAvailable < other.monthsAvailable ? -1 : 1;
        }
        // With equal months, 7 days against 1 day returns 1. The result is 0 only when both counts
        // match, even if titles or ids differ. Comparisons are used instead of subtraction, so
        // extreme values cannot overflow.
        return daysAvailable < other.daysAvailable ? -1 : (daysAvailable == other.daysAvailable ? 0 : 1);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(durationId);
        dest.writeString(durationTitle);
        dest.writeInt(vehicleCategoryId);
        dest.writeInt(allowsSMSPayment ? 1 : 0);
        dest.writeString(smsPaymentCategory);
        dest.writeInt(daysAvailable);
        dest.writeInt(monthsAvailable);
        dest.writeInt(chassis);
    }

    /**
     * Android finds this through the public static field named CREATOR, so the name must stay.
     */
    public static final Creator<VignetteDuration> CREATOR = new Creator<VignetteDuration>() {
        @Override
        public VignetteDuration createFromParcel(Parcel in) {
            return new VignetteDuration(in);
        }

        @Override
        public VignetteDuration[] newArray(int size) {
            return new VignetteDuration[size];
        }
    };
}
