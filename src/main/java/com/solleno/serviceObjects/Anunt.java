/*
 * Holds one vehicle ad as plain strings plus a few nested holders, filled field by field through
 * setters and read back through getters. Numbers such as price, year and km stay text, so
 * getSmsBody can paste them into its summary without parsing. The only logic is getSmsBody, which
 * joins the title with whichever of year, km, price and phone are non-empty into one line. Lists
 * handed to the setters are kept as given, and the getters return that same list object, so a
 * caller that changes a returned list changes the ad.
 */
package com.solleno.serviceObjects;

import com.solleno.holders.ElementdinAnunt;
import com.solleno.holders.Fleet;
import com.solleno.holders.Image;
import java.util.ArrayList;

/** A vehicle ad from vehicle/ search or getAdById; token is the alert token of a saved ad. */
public class Anunt {
    private String id;
    private String title;
    private String description;
    private String price;
    private String taxaMediu;
    private String countryOfOrigin;
    /**
     * A single Image kept next to the nested images list; the two are set independently and
     * nothing here keeps them in step.
     */
    private Image image;
    /**
     * Images grouped as a list of lists; this class only stores the nesting and never looks inside
     * it.
     */
    private ArrayList<ArrayList<Image>> images;
    private String year;
    private String add_date;
    private String km;
    private String country_id;
    private String name;
    private String phone;
    private String email;
    private String fuel;
    private String body;
    private String power;
    private String leasing;
    private String is_fleet;
    private Fleet fleet;
    private ArrayList<ElementdinAnunt> features;
    private ArrayList<String> accessories;
    private String car_registration;
    private String tehnical_condition;
    private String negotiable_price;
    private String first_registration;
    private String token;

    /** The text of an ad shared by SMS or e-mail: title, year, km and price. */
    public String getSmsBody() {
        // The prefix and title are always written, and a null title becomes an empty string, so an
        // ad with no title still yields "Anunt auto: " followed by whichever optional parts exist.
        StringBuilder b = new StringBuilder("Anunt auto: ").append(title == null ? "" : title);
        // Each optional part is added only when its field is non-null and non-empty, so a missing
        // value leaves no dangling separator; the order is fixed as year, km, price, phone.
        if (year != null && year.length() > 0) b.append(", an ").append(year);
        if (km != null && km.length() > 0) b.append(", ").append(km).append(" km");
        // The price text gets a fixed EUR suffix whatever the stored string holds. Example: title
        // "Logan", year "2010", km "120000", price "3500" and no phone give "Anunt auto: Logan, an
        // 2010, 120000 km, pret 3500 EUR".
        if (price != null && price.length() > 0) b.append(", pret ").append(price).append(" EUR");
        // The phone goes last, after the price, so adding one to the example above appends ", tel.
        // " and the number at the very end.
        if (phone != null && phone.length() > 0) b.append(", tel. ").append(phone);
        return b.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTaxaMediu() {
        return taxaMediu;
    }

    public void setTaxaMediu(String taxaMediu) {
        this.taxaMediu = taxaMediu;
    }

    public String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public ArrayList<ArrayList<Image>> getImages() {
        return images;
    }

    public void setImages(ArrayList<ArrayList<Image>> images) {
        this.images = images;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getCountry_id() {
        return country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setLeasing(String leasing) {
        this.leasing = leasing;
    }

    public String getIs_fleet() {
        return is_fleet;
    }

    public void setIs_fleet(String is_fleet) {
        this.is_fleet = is_fleet;
    }

    public Fleet getFleet() {
        return fleet;
    }

    public void setFleet(Fleet fleet) {
        this.fleet = fleet;
    }

    public ArrayList<ElementdinAnunt> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<ElementdinAnunt> features) {
        this.features = features;
    }

    public ArrayList<String> getAccessories() {
        return accessories;
    }

    public void setAccessories(ArrayList<String> accessories) {
        this.accessories = accessories;
    }

    public String getCar_registration() {
        return car_registration;
    }

    public void setCar_registration(String car_registration) {
        this.car_registration = car_registration;
    }

    public String getTehnical_condition() {
        return tehnical_condition;
    }

    public void setTehnical_condition(String tehnical_condition) {
        this.tehnical_condition = tehnical_condition;
    }

    public String getNegotiable_price() {
        return negotiable_price;
    }

    public void setNegotiable_price(String negotiable_price) {
        this.negotiable_price = negotiable_price;
    }

    public void setFirst_registration(String first_registration) {
        this.first_registration = first_registration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
