/*
 * Vehicle record with owner, technical and usage details held in separate objects, plus brand and
 * model ids and names. Its Type enum maps stored type ids to labels.
 */
package net.zenvevik.android.solleno.database.v2.models;

public class Masina {
// ------------------------------ FIELDS ------------------------------

    public long ID = 0;
    public OwnerInfo owner_info;
    public VehicleInfo vehicle_info;
    public UsageInfo usage_info;
    public String name = "";
    public String registration_number = "";
    public int brand_id = 0;
    public int model_id = 0;
    public String brand_name = "";
    public String model_name = "";
    public int manufacture_year = 0;
    public Type type = Type.NONE;

// -------------------------- ENUMERATIONS --------------------------

    public enum Type {
        /**
         * Ids do not follow declaration order: BUS is 1 and CAR is 2.
         */
        NONE(0, ""),
        CAR(2, "Autoturism"),
        BUS(1, "Autobuz"),
        MOTO(3, "Motocicleta"),
        TRUCK(4, "Camion");

        private final int typeId;
        private String name;

        Type(int typeId, String name) {
            this.typeId = typeId;
            this.name = name;
        }

        public int getTypeId() {
            return typeId;
        }

        @Override
        public String toString() {
            return this.name;
        }

        /**
         * Falls back to NONE for an unknown id instead of returning null.
         */
        public static Type getById(int id) {
            for (Type t : Type.values()) {
                if (id == t.getTypeId()) {
                    return t;
                }
            }
            return NONE;
        }

        // all types except NONE
        public static Type[] getValues() {
            // Copies every constant after index 0, so NONE must stay declared first; with five
            // constants this returns four.
            int cnt = values().length;
            Type list[] = new Type[cnt - 1];
            for (int i = 1; i < cnt; i++)
                list[i - 1] = values()[i];
            return list;
        }
    }

}
