/*
 * Fuel choices, listed with Oricare first so its ordinal is 0.
 */
package com.solleno.storage;

public enum Conbustibil {
    Oricare, Benzina, Diesel, GPL, Altul
}
