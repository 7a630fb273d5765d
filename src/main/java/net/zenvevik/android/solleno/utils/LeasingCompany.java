/*
 * Value holder for a leasing company's name and address identifiers, all public strings defaulting
 * to empty.
 */
package net.zenvevik.android.solleno.utils;

public class LeasingCompany implements Comparable<LeasingCompany> {

    public String companyName = "";
    public String cui = "";
    public String street = "";
    public String streetNo = "";
    public String cityId = "";
    public String districtId = "";

    public LeasingCompany() {
    }

    public LeasingCompany(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public int compareTo(LeasingCompany another) {
        // Sorting and toString use companyName only, and String.compareTo makes the order
        // case-sensitive.
        return companyName.compareTo(another.companyName);
    }

    @Override
    public String toString() {
        return companyName;
    }

}
