/*
 * Holds the short form of a location as shown in a category listing: id, category, title, image,
 * coordinates, address, distance, ratings and promotion fields. Values are stored as given through
 * setters and returned as they are by getters. Unlike LocatieDetalii it is not Serializable, so it
 * can't be passed along with Java serialization.
 */
package com.solleno.serviceObjects;

/** A location in a listing of location/ getLocations. */
public class LocatieDinCategorie {
    private String id;
    private String id_location_category;
    private String title;
    private String image;
    /**
     * Latitude and longitude are strings and must be parsed before any numeric use.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String category_title;
    /**
     * Int fields such as this one and has_promotion read 0 when never set, so an unset value can't
     * be told from a 0 the server sent.
     */
    private int display_image_v2;
    /**
     * Distance is text, so sorting it as strings would put "10" before "9"; compare parsed numbers
     * instead.
     */
    private String distance;
    private String rating;
    /**
     * A double that defaults to 0.0, while the rating above it is text.
     */
    private double rating_pret;
    private String total_comentarii;
    /**
     * Kept as text next to the int has_promotion; this class does not relate the two.
     */
    private String promovat;
    private int has_promotion;
    private String promotion_title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public int getDisplay_image_v2() {
        return display_image_v2;
    }

    public void setDisplay_image_v2(int display_image_v2) {
        this.display_image_v2 = display_image_v2;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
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

    public String getPromovat() {
        return promovat;
    }

    public void setPromovat(String promovat) {
        this.promovat = promovat;
    }

    public int getHas_promotion() {
        return has_promotion;
    }

    public void setHas_promotion(int has_promotion) {
        this.has_promotion = has_promotion;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    public void setPromotion_title(String promotion_title) {
        this.promotion_title = promotion_title;
    }
}
