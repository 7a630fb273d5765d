package net.zenvevik.android.solleno.model.constants;

/**
 * Fuel kinds; toString is the shown text, unique per value, since callers look a fuel up by it.
 */
public enum VehicleFuel {
    VEHICLE_FUEL_GAS(1, "Benzina"),
    VEHICLE_FUEL_DIESEL(2, "Diesel"),
    VEHICLE_FUEL_GPL(5, "GPL"),
    VEHICLE_FUEL_OTHER(7, "Altul");

    private final int fuelId;
    private final String name;

    VehicleFuel(int fuelId, String name) {
        this.fuelId = fuelId;
        this.name = name;
    }

    public int getFuelId() {
        return fuelId;
    }

    @Override
    public String toString() {
        return name;
    }
}
