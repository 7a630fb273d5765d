package com.solleno.holders;

/** A stored push notification: its type, the id it points to, text, read flag and title. */
public class Notificare {
    private String id, type, idForType, message, title;
    private int viewed;
    /** The car the notification is about, -1 when none. */
    private long carID = -1;

    public Notificare(String id, String type, String idForType, String message, int viewed, String title) {
        this.id = id;
        this.type = type;
        this.idForType = idForType;
        this.message = message;
        this.viewed = viewed;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getIdForType() {
        return idForType;
    }

    public String getMessage() {
        return message;
    }

    public int getViewed() {
        return viewed;
    }

    public String getTitle() {
        return title;
    }

    public long getCarID() {
        return carID;
    }

    public void setCarID(long carID) {
        this.carID = carID;
    }
}
