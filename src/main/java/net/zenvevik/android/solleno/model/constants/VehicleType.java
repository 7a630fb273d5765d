package net.zenvevik.android.solleno.model.constants;

/**
 * Vehicle types of the first my-car database; the ids are the ones Masina.Type takes over.
 */
public enum VehicleType {
    VEHICLE_TYPE_CAR(2, "Autoturism"),
    VEHICLE_TYPE_BUS(1, "Autobuz"),
    VEHICLE_TYPE_MOTO(3, "Motocicleta"),
    VEHICLE_TYPE_TRUCK(4, "Camion");

    private final int typeId;
    private final String name;

    VehicleType(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        return name;
    }
}
