package net.zenvevik.android.solleno.model.constants;

/**
 * How a bought RCA policy is delivered; getShippingID is the code sent as shipping_method.
 */
public enum ShippingMethods {
    freeCourier("courier");

    private final String shippingId;

    ShippingMethods(String shippingId) {
        this.shippingId = shippingId;
    }

    public String getShippingID() {
        return shippingId;
    }
}
