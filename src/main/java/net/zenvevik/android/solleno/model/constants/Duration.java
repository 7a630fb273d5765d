/*
 * Vignette validity periods, declared shortest first, with no ids or labels.
 */
package net.zenvevik.android.solleno.model.constants;

/**
 * Vignette validity periods.
 */
public enum Duration {
    ONE_DAY, ONE_WEEK, ONE_MONTH, THREE_MONTHS, ONE_YEAR
}
