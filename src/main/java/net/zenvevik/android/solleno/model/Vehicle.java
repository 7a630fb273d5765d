/*
 * Plain holder for one vehicle's data. Each field has a getter and a void setter that does no
 * checks, so an unset int reads 0 and an unset reference reads null. Type and fuel are kept as
 * enums, and their numeric codes come from VehicleType.getTypeId and VehicleFuel.getFuelId.
 */
package net.zenvevik.android.solleno.model;

import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.model.constants.VehicleType;

/**
 * A vehicle of the first my-car database (vehicles table).
 */
public class Vehicle {

    /**
     * A long, unlike the int brand and model ids; it stays 0 until setVehicleID is called.
     */
    private long vehicleID;
    /**
     * getTypeId gives the stored code, not the ordinal: VEHICLE_TYPE_CAR gives 2, though it is
     * declared first with ordinal 0.
     */
    private VehicleType vehicleType;
    /**
     * The fuel codes skip numbers (1, 2, 5, 7), so ordinal() cannot stand in for getFuelId.
     */
    private VehicleFuel vehicleFuel;
    /**
     * Kept as free text; nothing in this class converts it to or from UsageType's int ids.
     */
    private String vehicleUsage;
    private String vehicleLicensePlate;
    private String vehicleChassisID;
    private int vehicleEngineCapacity;
    private int vehiclePower;
    private String vehicleColor;
    private int manufactureYear;
    private String vehiclePicture;
    /**
     * Brand and model are each kept as an id and a name. Nothing here keeps the two halves of a
     * pair in step, so a caller that changes one must change the other.
     */
    private int brandId;
    private String brandName;
    private int modelId;
    private String modelName;
    /**
     * Stored by reference, and the getter hands back that same object, so changes made to it show
     * through this vehicle.
     */
    private Owner vehicleOwner;

    public long getVehicleID() { return vehicleID; }

    public void setVehicleID(long vehicleID) { this.vehicleID = vehicleID; }

    public VehicleType getVehicleType() { return vehicleType; }

    public void setVehicleType(VehicleType vehicleType) { this.vehicleType = vehicleType; }

    public VehicleFuel getVehicleFuel() { return vehicleFuel; }

    public void setVehicleFuel(VehicleFuel vehicleFuel) { this.vehicleFuel = vehicleFuel; }

    public String getVehicleUsage() { return vehicleUsage; }

    public void setVehicleUsage(String vehicleUsage) { this.vehicleUsage = vehicleUsage; }

    public String getVehicleLicensePlate() { return vehicleLicensePlate; }

    public void setVehicleLicensePlate(String vehicleLicensePlate) { this.vehicleLicensePlate = vehicleLicensePlate; }

    public String getVehicleChassisID() { return vehicleChassisID; }

    public void setVehicleChassisID(String vehicleChassisID) { this.vehicleChassisID = vehicleChassisID; }

    public int getVehicleEngineCapacity() { return vehicleEngineCapacity; }

    public void setVehicleEngineCapacity(int vehicleEngineCapacity) { this.vehicleEngineCapacity = vehicleEngineCapacity; }

    public int getVehiclePower() { return vehiclePower; }

    public void setVehiclePower(int vehiclePower) { this.vehiclePower = vehiclePower; }

    public String getVehicleColor() { return vehicleColor; }

    public void setVehicleColor(String vehicleColor) { this.vehicleColor = vehicleColor; }

    public int getManufactureYear() { return manufactureYear; }

    public void setManufactureYear(int manufactureYear) { this.manufactureYear = manufactureYear; }

    public String getVehiclePicture() { return vehiclePicture; }

    public void setVehiclePicture(String vehiclePicture) { this.vehiclePicture = vehiclePicture; }

    public int getBrandId() { return brandId; }

    public void setBrandId(int brandId) { this.brandId = brandId; }

    public String getBrandName() { return brandName; }

    public void setBrandName(String brandName) { this.brandName = brandName; }

    public int getModelId() { return modelId; }

    public void setModelId(int modelId) { this.modelId = modelId; }

    public String getModelName() { return modelName; }

    public void setModelName(String modelName) { this.modelName = modelName; }

    public Owner getVehicleOwner() { return vehicleOwner; }

    public void setVehicleOwner(Owner vehicleOwner) { this.vehicleOwner = vehicleOwner; }
}
