/*
 * Turns the distance between now and a moment into a short phrase, such as a count of minutes or
 * days, wrapped in an optional prefix and suffix. The Date and timestamp entry points subtract the
 * moment from the current clock and pass the signed distance to time. time picks the first
 * matching unit band and fills that unit's MessageFormat pattern with a count. Setters replace the
 * patterns, prefixes and suffixes on the instance, so one configured object shapes every later
 * call.
 */
package com.github.kevinsawicki.timeago;

import java.text.MessageFormat;
import java.util.Date;

public class TimeAgo{
    /**
     * Both prefixes start as null, so join leaves them out until a setter supplies one.
     */
    private String prefixAgo = null;
    private String prefixFromNow = null;
    /**
     * Suffixes and unit patterns are read from Messages once, when the instance is built. Each
     * pattern is later formatted with a single count argument.
     */
    private String suffixAgo = Messages.getString("TimeAgo.AGO");
    private String suffixFromNow = Messages.getString("TimeAgo.SUFFIX_FROM_NOW");
    private String seconds = Messages.getString("TimeAgo.SECONDS");
    private String minute = Messages.getString("TimeAgo.MINUTE");
    private String minutes = Messages.getString("TimeAgo.MINUTES");
    private String hour = Messages.getString("TimeAgo.HOUR");
    private String hours = Messages.getString("TimeAgo.HOURS");
    private String day = Messages.getString("TimeAgo.DAY");
    private String days = Messages.getString("TimeAgo.DAYS");
    private String week = Messages.getString("TimeAgo.WEEK");
    private String weeks = Messages.getString("TimeAgo.WEEKS");
    private String month = Messages.getString("TimeAgo.MONTH");
    private String months = Messages.getString("TimeAgo.MONTHS");
    private String year = Messages.getString("TimeAgo.YEAR");
    private String years = Messages.getString("TimeAgo.YEARS");

    /**
     * time compares ordinals, so these must stay ordered from smallest to largest unit. A value
     * skips every band of a smaller unit.
     */
    public enum MinRelative {
        SECONDS,
        MINUTES,
        HOURS,
        DAYS,
        WEEKS,
        MONTHS
    }

    public String timeUntil(Date date) {
        return timeUntil(date.getTime());
    }

    public String timeAgo(Date date) {
        return timeAgo(date.getTime());
    }

    /**
     * Distance is now minus timestamp, so a future timestamp gives a negative value and selects
     * the from-now wording in time. A past timestamp still gets the ago wording.
     */
    public String timeUntil(long timestamp) {
        return time(System.currentTimeMillis() - timestamp, true, MinRelative.SECONDS);
    }

    /**
     * A future timestamp here gives a negative distance that is never flipped, so it lands in the
     * seconds band.
     */
    public String timeAgo(long timestamp) {
        return time(System.currentTimeMillis() - timestamp, false, MinRelative.SECONDS);
    }

    public String timeAgo(long timestamp, MinRelative minRelative) {
        return time(System.currentTimeMillis() - timestamp, false, minRelative);
    }

    /**
     * inFuture only matters when the distance is negative. minRelative blocks every band whose
     * unit is smaller than it.
     */
    public String time(long distanceMillis, boolean inFuture, MinRelative minRelative) {

        String prefix = null;
        String suffix = null;

        // These locals hide the pattern fields of the same names, which is why the patterns are
        // read through this.
        double seconds;
        double minutes;
        double hours;
        double days;
        double years;

        // Only a negative distance with inFuture set switches to the from-now words. A positive
        // distance uses the ago words even when inFuture is true.
        if (inFuture && distanceMillis < 0) {
            distanceMillis = Math.abs(distanceMillis);
            prefix = this.prefixFromNow;
            suffix = this.suffixFromNow;
        } else {
            prefix = this.prefixAgo;
            suffix = this.suffixAgo;
        }

        // The division is done on longs before widening, so seconds is whole (1999 ms gives 1.0),
        // while minutes and larger units keep fractions.
        seconds = distanceMillis / 1000;
        minutes = seconds / 60;
        hours = minutes / 60;
        days = hours / 24;
        years = days / 365;

        String words;
        // Bands are tested in order and the first match wins. With minRelative HOURS and 30
        // seconds, the seconds and minute bands fail on ordinal and minutes is 0.5, so the
        // one-hour pattern is used. Weeks use floor(days / 7): 7 to 13 days give the single-week
        // pattern, up to 27 days the plural. Months use floor(days / 30), so 200 days give 6.
        if (seconds < 45 && minRelative.ordinal() <= MinRelative.SECONDS.ordinal())
            words = MessageFormat.format(this.seconds,1);
        else if (seconds < 90 && minRelative.ordinal() <= MinRelative.MINUTES.ordinal())
            words = MessageFormat.format(this.minute,1);
        else if (minutes < 45 && minRelative.ordinal() <= MinRelative.MINUTES.ordinal())
            words = MessageFormat.format(this.minutes, Math.round(minutes));
        else if (minutes < 90 && minRelative.ordinal() <= MinRelative.HOURS.ordinal())
            words = MessageFormat.format(this.hour,1);
        else if (hours < 24 && minRelative.ordinal() <= MinRelative.HOURS.ordinal())
            words = MessageFormat.format(this.hours, Math.round(hours));
        else if (hours < 48 && minRelative.ordinal() <= MinRelative.DAYS.ordinal()) {
            // This is reached with under 24 hours only when minRelative is DAYS, since smaller
            // settings are caught by the hours band. It returns early, with no prefix or suffix.
            if(hours<24)
                return "today";
            else
                words = MessageFormat.format(this.day, 1);}
        else if (days < 7 && minRelative.ordinal() <= MinRelative.DAYS.ordinal())
            words = MessageFormat.format(this.days,Math.floor(days));
        else if (Math.floor(days / 7) == 1 && minRelative.ordinal() <= MinRelative.WEEKS.ordinal())
            words = MessageFormat.format(this.week,1);
        else if ((Math.floor(days / 7) <= 3) && minRelative.ordinal() <= MinRelative.WEEKS.ordinal())
            words = MessageFormat.format(this.weeks,Math.floor(days / 7));
        else if (days < 60 && minRelative.ordinal() <= MinRelative.MONTHS.ordinal())
            words = MessageFormat.format(this.month, 1);
        else if (days < 365 && minRelative.ordinal() <= MinRelative.MONTHS.ordinal())
            words = MessageFormat.format(this.months,Math.floor(days / 30));
        else if (years < 2)
            words = MessageFormat.format(this.year,1);
        else
            words = MessageFormat.format(this.years,Math.floor(years));

        return join(prefix,words,suffix);

    }

    /**
     * A single space goes between each non-empty part, so join(null, "5", "x") gives "5 x" and
     * null or empty parts add no stray spaces.
     */
    public String join(String prefix, String time, String suffix){
        StringBuilder builder = new StringBuilder();
        if (prefix != null && prefix.length() > 0) {
            builder.append(prefix).append(' ');
        }
        builder.append(time);
        if (suffix != null && suffix.length() > 0) {
            builder.append(' ').append(suffix);
        }
        return builder.toString();
    }

    public String getPrefixAgo() {
        return prefixAgo;
    }

    /**
     * Each setter returns this so settings can be chained. The change applies to every later call
     * on the instance.
     */
    public TimeAgo setPrefixAgo(String prefixAgo) {
        this.prefixAgo = prefixAgo;
        return this;
    }

    public String getPrefixFromNow() {
        return prefixFromNow;
    }

    public TimeAgo setPrefixFromNow(String prefixFromNow) {
        this.prefixFromNow = prefixFromNow;
        return this;
    }

    public String getSuffixAgo() {
        return suffixAgo;
    }

    public TimeAgo setSuffixAgo(String suffixAgo) {
        this.suffixAgo = suffixAgo;
        return this;
    }

    public String getSuffixFromNow() {
        return suffixFromNow;
    }

    public TimeAgo setSuffixFromNow(String suffixFromNow) {
        this.suffixFromNow = suffixFromNow;
        return this;
    }

    public String getSeconds() {
        return seconds;
    }

    public TimeAgo setSeconds(String seconds) {
        this.seconds = seconds;
        return this;
    }

    public String getMinute() {
        return minute;
    }

    public TimeAgo setMinute(String minute) {
        this.minute = minute;
        return this;
    }

    public String getMinutes() {
        return minutes;
    }

    public TimeAgo setMinutes(String minutes) {
        this.minutes = minutes;
        return this;
    }

    public String getHour() {
        return hour;
    }

    public TimeAgo setHour(String hour) {
        this.hour = hour;
        return this;
    }

    public String getHours() {
        return hours;
    }

    public TimeAgo setHours(String hours) {
        this.hours = hours;
        return this;
    }

    public String getDay() {
        return day;
    }

    public TimeAgo setDay(String day) {
        this.day = day;
        return this;
    }

    public String getDays() {
        return days;
    }

    public TimeAgo setDays(String days) {
        this.days = days;
        return this;
    }

    public String getMonth() {
        return month;
    }

    public TimeAgo setMonth(String month) {
        this.month = month;
        return this;
    }

    public String getMonths() {
        return months;
    }

    public TimeAgo setMonths(String months) {
        this.months = months;
        return this;
    }

    public String getYear() {
        return year;
    }

    public TimeAgo setYear(String year) {
        this.year = year;
        return this;
    }

    public String getYears() {
        return years;
    }

    public TimeAgo setYears(String years) {
        this.years = years;
        return this;
    }
}
