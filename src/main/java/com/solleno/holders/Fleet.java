/*
 * Holds a fleet's id, name, address, position and picture as plain text, set through setters and
 * read through getters with no checks on the values.
 */
package com.solleno.holders;

/** The fleet (dealer) an ad belongs to. */
public class Fleet {
    private String id;
    private String name;
    private String address;
    /**
     * The coordinates are kept as text and are not parsed here.
     */
    private String latitude;
    private String longitude;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
