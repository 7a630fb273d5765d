/*
 * Holds one owner record: an id, an OwnerType and an OwnerUsage, and name, ownerCNP, mail and
 * county strings. Every setter returns this, so a record can be built in one chained expression,
 * e.g. new Owner().setOwnerID(3).setOwnerName(n). No value is checked, so null or empty strings
 * are stored as given.
 */
package net.zenvevik.android.solleno.model;

import java.io.Serializable;

import net.zenvevik.android.solleno.model.constants.OwnerType;
import net.zenvevik.android.solleno.model.constants.OwnerUsage;

/**
 * Because the class is Serializable, the OwnerType and OwnerUsage values it holds must also be
 * serializable when the object is written out.
 */
public class Owner implements Serializable {

    private OwnerType ownerType;
    private OwnerUsage ownerUsage;
    private long ownerID;
    private String ownerName;
    private String ownerCNP;
    private String ownerMail;
    private String ownerCounty;

    public long getOwnerID() {
        return ownerID;
    }

    public Owner setOwnerID(long ownerID) {
        this.ownerID = ownerID;
        return this;
    }
    public OwnerType getOwnerType() {
        return ownerType;
    }

    public Owner setOwnerType(OwnerType ownerType) {
        this.ownerType = ownerType;
        return this;
    }

    public OwnerUsage getOwnerUsage() {
        return ownerUsage;
    }

    public Owner setOwnerUsage(OwnerUsage ownerUse) {
        this.ownerUsage = ownerUse;
        return this;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Owner setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        return this;
    }

    public String getOwnerCNP() {
        return ownerCNP;
    }

    /**
     * The parameter name differs from the field, but the value is stored in ownerCNP.
     */
    public Owner setOwnerCNP(String CNP) {
        this.ownerCNP = CNP;
        return this;
    }

    public String getOwnerMail() {
        return ownerMail;
    }

    public Owner setOwnerMail(String ownerMail) {
        this.ownerMail = ownerMail;
        return this;
    }

    public String getOwnerCounty() {
        return ownerCounty;
    }

    public Owner setOwnerCounty(String ownerCounty) {
        this.ownerCounty = ownerCounty;
        return this;
    }
}
