/*
 * Vignette vehicle categories as bare constants, with no ids or display labels.
 */
package net.zenvevik.android.solleno.model.constants;

/**
 * Vignette vehicle categories.
 */
public enum VehicleCategory {
    AUTOTURISME, B_MF, C_MF, D_MF, E_MF, F_MF
}
