/*
 * Static filter settings that all start null; locatie_deshisa is a Boolean, so null stays distinct
 * from true and false.
 */
package com.solleno.storage;

import java.util.ArrayList;

public class CampuriFiltrare {
    public static String
            id_Categ = null,
            like_in_titlu = null,
            sorteazaDupa = null,
            ascDesc = null,
            promotii = null,
            rx = null;
    public static ArrayList<Integer> numar_dolari;
    public static ArrayList<Integer> numar_stele;
    public static Boolean locatie_deshisa = null;
}
