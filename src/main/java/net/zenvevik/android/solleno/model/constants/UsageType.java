package net.zenvevik.android.solleno.model.constants;

/**
 * Vehicle usage shown in the car forms; the id is what OwnerInfo.vehicle_usage stores (-1 = not set).
 */
public enum UsageType {
    PERSONAL(1, "Interes personal"),
    TAXI(2, "Taxi"),
    TRANSPORT(3, "Transport"),
    RENT_A_CAR(4, "Rent-a-car");

    private final int usageId;
    private final String name;

    UsageType(int usageId, String name) {
        this.usageId = usageId;
        this.name = name;
    }

    public int getUsageID() {
        return usageId;
    }

    @Override
    public String toString() {
        return name;
    }
}
