/*
 * Holds one location review as read from the server, mostly as strings, with
 * ComentariiLocatieService calling one setter per JSON key. It is Serializable, which lets it be
 * written out inside the comentarii list of a serialized LocatieDetalii.
 */
package com.solleno.serviceObjects;

import java.io.Serializable;

/** A review of a location. */
public class Comentarii implements Serializable {
    /**
     * Fixed at 1L so the serialized form's version id does not shift when fields change; changing
     * it makes reviews serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * An int, unlike the other ids; the service stores -1 here when the reply item has no numeric
     * id, while 0 stays for a review never given one.
     */
    private int id;
    private String title;
    private String content;
    private String date;
    /**
     * The rating and the price rating are kept as text, so any averaging or star display has to
     * parse them first.
     */
    private String rating;
    private String rating_pret;
    private String da;
    private String nu;
    private String status;
    private String id_object;
    private String id_category;
    private String sursa;
    private String nume;
    private String email;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating_pret() {
        return rating_pret;
    }

    public void setRating_pret(String rating_pret) {
        this.rating_pret = rating_pret;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId_object(String id_object) {
        this.id_object = id_object;
    }

    public void setId_category(String id_category) {
        this.id_category = id_category;
    }

    public void setSursa(String sursa) {
        this.sursa = sursa;
    }

    public String getNume() {
        return nume;
    }

    public void setNume(String nume) {
        this.nume = nume;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
