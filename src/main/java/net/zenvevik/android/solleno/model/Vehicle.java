package net.zenvevik.android.solleno.model;

import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.model.constants.VehicleType;

/**
 * A vehicle of the first my-car database (vehicles table).
 */
public class Vehicle {

    private long vehicleID;
    private VehicleType vehicleType;
    private VehicleFuel vehicleFuel;
    private String vehicleUsage;
    private String vehicleLicensePlate;
    private String vehicleChassisID;
    private int vehicleEngineCapacity;
    private int vehiclePower;
    private String vehicleColor;
    private int manufactureYear;
    private String vehiclePicture;
    private int brandId;
    private String brandName;
    private int modelId;
    private String modelName;
    private Owner vehicleOwner;

    public long getVehicleID() { return vehicleID; }

    public VehicleType getVehicleType() { return vehicleType; }

    public void setVehicleType(VehicleType vehicleType) { this.vehicleType = vehicleType; }

    public VehicleFuel getVehicleFuel() { return vehicleFuel; }

    public void setVehicleFuel(VehicleFuel vehicleFuel) { this.vehicleFuel = vehicleFuel; }

    public String getVehicleUsage() { return vehicleUsage; }

    public String getVehicleLicensePlate() { return vehicleLicensePlate; }

    public String getVehicleChassisID() { return vehicleChassisID; }

    public int getVehicleEngineCapacity() { return vehicleEngineCapacity; }

    public int getVehiclePower() { return vehiclePower; }

    public String getVehicleColor() { return vehicleColor; }

    public int getManufactureYear() { return manufactureYear; }

    public String getVehiclePicture() { return vehiclePicture; }

    public int getBrandId() { return brandId; }

    public String getBrandName() { return brandName; }

    public int getModelId() { return modelId; }

    public String getModelName() { return modelName; }

    public Owner getVehicleOwner() { return vehicleOwner; }
}
