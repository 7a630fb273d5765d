package com.solleno.holders;

/**
 * A pair from an ad: either a saved ad of the local table (id, price, alert token) or one of the ad's
 * features (name, value).
 */
public class ElementdinAnunt {
    private String id, price, token;
    private String name, value;

    public ElementdinAnunt(String id, String price, String token) {
        this.id = id;
        this.price = price;
        this.token = token;
    }

    public ElementdinAnunt(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
