/*
 * Holds one notification's data, including its creation and viewing times, display flags and the
 * page it points to. toString lists the fields by reflection instead of by hand. The nested
 * PageType enum pairs each screen with a numeric entry and a display name, and it can be looked up
 * by either one.
 */
package com.ixnonia.mstd.models;

import java.lang.reflect.Field;
import java.util.Calendar;

public class Notification {

    public long entry;

    public Calendar date_created;
    public Calendar date_viewed;
    public int category;
    public int sound;
    public int icon;
    public int type;

    public String title;
    public String message;
    public String link;

    public boolean lights;
    public boolean vibrate;
    public boolean viewed;

    /**
     * Target screen, chosen from the PageType values below.
     */
    public PageType page;

    @Override
    public String toString() {
        final String separator = ", ";
        // getClass() gives the runtime class, so a subclass would list only its own declared
        // fields; Java does not fix the order in which getDeclaredFields returns them.
        final Field[] declaredFields = getClass().getDeclaredFields();
        final StringBuilder sb = new StringBuilder();

        sb.append(getClass().getSimpleName()).append('{');

        boolean firstRound = true;
        for (final Field field : declaredFields) {
            if (! firstRound)
                sb.append(separator);
            firstRound = false;

            // Lets the reflective read below reach fields whatever their access level.
            field.setAccessible(true);
            try {
                final Object fieldObj = field.get(this);
                final String value;
                // Each value is quoted and null prints as the text null, e.g.
                // Notification{entry='5', ..., title='null', ...}.
                if (null == fieldObj)
                    value = "null";
                else
                    value = fieldObj.toString();
                sb.append(field.getName()).append('=').append('\'').append(value).append('\'');
            }
            catch (final IllegalAccessException ignore) {
                //this should never happen
            }
        }

        sb.append('}');
        return sb.toString();
    }

    public enum PageType {
        NONE(0, "None"),

        HOME(1, "Home Screen"),
        CAUTAMASINI (2, "Căutare auto"),
        LISTINGANUNTURI(3, "Listing anunțuri"),
        ADAUGAANUNT  (4, "Adaugă anunț"),
        MASINAMEA   (5, "Mașina mea"),
        CERERESERVICE  (6, "Cerere service"),

        //Financial services
        PLATESTEAMENDA  (7, "Plătește amendă"),
        ROVINIETA   (8, "Cumpără rovinietă"),
        RCA         (9, "Cumpără RCA"),
        CARDDEASISTENTARUTIERA  (10, "Card de asistență rutieră"),
        PLATESTEPARCARE (11, "Plătește parcare"),
        CALCULATORFINANTARE    (12, "Calculator finanțare"),
        TIMBRUDEMEDIU    (13, "Timbru de mediu"),

        //Useful Locations
        BENZINARII  (14, "Benzinării"),
        SERVICEURI   (15, "Service"),
        SPALATORII  (16, "Spălătorii"),
        VULCANIZARI (17, "Vulcanizări"),
        ITP         (18, "ITP"),
        ATM         (19, "Bancomate"),
        PENSIUNI    (20, "Pensiuni"),
        TAXI        (21, "Taxi"),
        PARCARI     (22, "Parcări"),
        MAGAZINEPIESE      (23, "Magazine piese"),
        DEZMEMBRARI (24, "Dezmembrări"),
        RENTACAR    (25, "Rent a car"),

        //Assistance
        ASISTENTARUTIERA        (26, "Asistență rutieră și tractări"),
        CONSTATARIACCIDENTE     (27, "Constatări accidente"),
        SCOLISOFERI             (28, "Școli de șoferi"),
        ADAUGALOCATIE           (29,"Adaugă locație nouă"),

        //Other
        DESPRE      (30,"Contact"),
        CONTULMEU   (31,"Contul meu"),
        NOTIFICARI      (32,"Notificări"),
        PROMOTII    (33,"Promoții"),
        TRAVEL_INSURANCE(34, "Asigurare de călătorie"),
        BRIDGE_TOLL(35, "Taxă de pod"),
        /**
         * The entries run 0 to 35 and then 38, so 36 and 37 match no constant.
         */
        VEHICLE_EVALUATION(38, "Evaluare auto");


        private int entry;
        private String name;

        private PageType(int entry, String name) {
            this.entry = entry;
            this.name = name;
        }

        public int getEntry() {
            return entry;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear scan over every constant; an entry with no match, such as 36, returns null.
         */
        public static PageType getByEntry(int entry) {
            for (PageType pageType : PageType.values()) {
                if (entry == pageType.getEntry()) {
                    return pageType;
                }
            }
            return null;
        }

        /**
         * Needs an exact, case-sensitive match on the display name, diacritics included; an
         * unknown name returns NONE, and a null name throws NullPointerException.
         */
        public static PageType getByName(String name) {
            for (PageType pageType : PageType.values()) {
                if (name.equals(pageType.getName())) {
                    return pageType;
                }
            }
            return NONE;
        }
    }
}
