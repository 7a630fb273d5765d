package net.zenvevik.android.solleno.model.constants;

/**
 * Whether a vehicle's owner is a person or a company; getOwnerType is the stored code.
 */
public enum OwnerType {
    OWNER_PERSONAL("personal", "Persoana fizica"),
    OWNER_BUSINESS("business", "Persoana juridica");

    private final String ownerType;
    private final String name;

    OwnerType(String ownerType, String name) {
        this.ownerType = ownerType;
        this.name = name;
    }

    public String getOwnerType() {
        return ownerType;
    }

    @Override
    public String toString() {
        return name;
    }
}
