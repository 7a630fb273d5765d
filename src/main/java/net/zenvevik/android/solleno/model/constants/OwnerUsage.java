package net.zenvevik.android.solleno.model.constants;

/**
 * How the owner uses the vehicle; getOwnerUsage is the stored code.
 */
public enum OwnerUsage {
    OWNER_PERSONAL_USAGE("personal");

    private final String ownerUsage;

    OwnerUsage(String ownerUsage) {
        this.ownerUsage = ownerUsage;
    }

    public String getOwnerUsage() {
        return ownerUsage;
    }
}
