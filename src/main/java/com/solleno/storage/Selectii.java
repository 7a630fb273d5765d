/*
 * Static int selections split into a Cauta group and a Publica group; each starts at 0 until
 * assigned.
 */
package com.solleno.storage;

public class Selectii {
    /**
     * Cauta
     **/
    public static int selectedMarcaCauta;
    public static int selectedModel;
    /**
     * Publica
     **/
    public static int selectedMarcaPublica;
    public static int selectedSerie;

}
