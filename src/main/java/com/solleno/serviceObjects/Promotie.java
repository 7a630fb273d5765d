/*
 * Holds one promotion as GetPromotiiService builds it, with one setter call per key of a reply
 * item and every value a string. Keys missing from the reply leave the matching field null,
 * because the service reads them with a null fallback. Getters return the stored strings
 * unchanged, so dates, distance and ids need parsing by whoever uses them as numbers.
 */
package com.solleno.serviceObjects;

/** A promotion of a location near the user. */
public class Promotie {
    private String id;
    private String title;
    private String short_title;
    private String description;
    private String image;
    /**
     * Start and end are kept as the raw reply text; this class neither parses them nor checks that
     * start comes before end.
     */
    private String end;
    private String start;
    private String saved;
    private String updated;
    private String deleted;
    private String url;
    /**
     * Links the promotion to a location id and a location group id, both as strings; nothing here
     * checks that they exist.
     */
    private String id_location;
    private String id_location_group;
    /**
     * Distance is text, so numeric comparisons between promotions need parsing first.
     */
    private String distance;
    private String status;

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

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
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

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId_location() {
        return id_location;
    }

    public void setId_location(String id_location) {
        this.id_location = id_location;
    }

    public String getId_location_group() {
        return id_location_group;
    }

    public void setId_location_group(String id_location_group) {
        this.id_location_group = id_location_group;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
