/*
 * Holds everything the server returns for one location: identifiers, address parts, ratings,
 * coordinates, hours and lists such as phones, e-mails, images, reviews, products and services.
 * All data goes in through setters and comes out through getters with no checks or conversion. The
 * class is Serializable so a whole location with its lists can be written out with Java
 * serialization. That works only if every element held is serializable too: ArrayList, String and
 * Comentarii are, and the Product and Service elements must be as well.
 */
package com.solleno.serviceObjects;

import com.solleno.holders.Product;
import com.solleno.holders.Service;
import java.io.Serializable;
import java.util.ArrayList;

/** One location in full, from location/ getLocationById. */
public class LocatieDetalii implements Serializable {
    /**
     * Fixed version id; keep it unless older serialized locations may be dropped, because a
     * different value makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String id_location_category;
    private String category;
    private String id_location_city;
    private String city;
    private String id_location_county;
    private String county;
    private String imei;
    /**
     * An int, so an unset value reads as 0 rather than null, and a 0 sent by the server looks the
     * same as a field never set.
     */
    private int display_image_v2;
    private String title;
    private String address;
    /**
     * The overall rating is text while rating_pret below is a double, so the two need different
     * handling when shown or compared.
     */
    private String rating;
    private String street;
    private String street_no;
    /**
     * Defaults to 0.0 when never set, which looks the same as a real zero price rating.
     */
    private double rating_pret;
    /**
     * The review count is text, and nothing here keeps it equal to the size of the comentarii
     * list.
     */
    private String total_comentarii;
    private String description;
    private String image;
    /**
     * Coordinates are stored as text; any distance or map use has to parse them, and a null or
     * malformed value fails at that point.
     */
    private String latitude;
    private String longitude;
    private String working_hours;
    private String saved;
    private String updated;
    /**
     * Every list field starts null and stays null until its setter runs, so a getter can return
     * null rather than an empty list.
     */
    private ArrayList<Comentarii> comentarii;
    private ArrayList<String> email;
    private ArrayList<String> fax;
    private ArrayList<String> images;
    private ArrayList<String> phone;
    private ArrayList<Product> product;
    private ArrayList<String> promotion;
    private ArrayList<String> website;
    private ArrayList<Service> service;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_location_category() {
        return id_location_category;
    }

    public void setId_location_category(String id_location_category) {
        this.id_location_category = id_location_category;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId_location_city(String id_location_city) {
        this.id_location_city = id_location_city;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId_location_county(String id_location_county) {
        this.id_location_county = id_location_county;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getDisplay_image_v2() {
        return display_image_v2;
    }

    public void setDisplay_image_v2(int display_image_v2) {
        this.display_image_v2 = display_image_v2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet_no() {
        return street_no;
    }

    public void setStreet_no(String street_no) {
        this.street_no = street_no;
    }

    public double getRating_pret() {
        return rating_pret;
    }

    public void setRating_pret(double rating_pret) {
        this.rating_pret = rating_pret;
    }

    public String getTotal_comentarii() {
        return total_comentarii;
    }

    public void setTotal_comentarii(String total_comentarii) {
        this.total_comentarii = total_comentarii;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getWorking_hours() {
        return working_hours;
    }

    public void setWorking_hours(String working_hours) {
        this.working_hours = working_hours;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setComentarii(ArrayList<Comentarii> comentarii) {
        this.comentarii = comentarii;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this location.
     */
    public ArrayList<String> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<String> email) {
        this.email = email;
    }

    public void setFax(ArrayList<String> fax) {
        this.fax = fax;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<String> phone) {
        this.phone = phone;
    }

    public void setProduct(ArrayList<Product> product) {
        this.product = product;
    }

    public ArrayList<String> getPromotion() {
        return promotion;
    }

    public void setPromotion(ArrayList<String> promotion) {
        this.promotion = promotion;
    }

    public ArrayList<String> getWebsite() {
        return website;
    }

    public void setWebsite(ArrayList<String> website) {
        this.website = website;
    }

    public void setService(ArrayList<Service> service) {
        this.service = service;
    }
}
