/*
 * Vehicle usage data: km_no, defaulting to -1, plus procurement and registration dates.
 */
package net.zenvevik.android.solleno.database.v2.models;

import java.util.Calendar;

public class UsageInfo {

    public long km_no = -1;
    public Calendar procurement_date;
    public Calendar registration_date;
}
