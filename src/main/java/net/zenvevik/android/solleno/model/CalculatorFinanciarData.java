/*
 * Holds the inputs of a financial calculation as plain fields, each with a getter and setter. It
 * is Serializable, so the whole set can be passed or stored as one object. No setter checks its
 * value, so zero or negative amounts, periods and type codes are kept exactly as given.
 */
package net.zenvevik.android.solleno.model;

import java.io.Serializable;

public class CalculatorFinanciarData implements Serializable {

    /**
     * tipul imprumutului
     */
    private int tipImprumut;
    /**
     * tipul de leasing
     */
    private int tipLeasing;
    private double suma;
    private int avans;
    private int perioada;

    public int getTipImprumut() {
        return tipImprumut;
    }

    public void setTipImprumut(int tipImprumut) {
        this.tipImprumut = tipImprumut;
    }

    public int getTipLeasing() {
        return tipLeasing;
    }

    public void setTipLeasing(int tipLeasing) {
        this.tipLeasing = tipLeasing;
    }

    public double getSuma() {
        return suma;
    }

    public void setSuma(double suma) {
        this.suma = suma;
    }

    public int getAvans() {
        return avans;
    }

    public void setAvans(int avans) {
        this.avans = avans;
    }

    public int getPerioada() {
        return perioada;
    }

    public void setPerioada(int perioada) {
        this.perioada = perioada;
    }
}
