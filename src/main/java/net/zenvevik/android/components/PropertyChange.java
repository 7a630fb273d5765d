/*
 * Describes one change raised by a NotifyPropertyChange issuer, with an optional property name and
 * optional old and new values, and lets listeners test whether it concerns a given issuer and
 * property. Each constructor sets only the fields it takes, so the old and new values stay null
 * unless supplied. The confirm methods build on one another: the combined checks call
 * confirmIssuer and then the single-name or any-of-names check.
 */
package net.zenvevik.android.components;

import net.zenvevik.android.utils.StringUtils;

public class PropertyChange {
    /**
     * Set true by every constructor that takes a name, even a null one, so "no name given" can be
     * told apart from "name given as null".
     */
    private boolean hasPropertyName;
    private NotifyPropertyChange issuer;
    private String propertyName;
    private Object oldValue;
    private Object newValue;

    public PropertyChange(NotifyPropertyChange issuer) {
        this.hasPropertyName = false;
        this.issuer = issuer;
    }

    public PropertyChange(NotifyPropertyChange issuer, String propertyName) {
        this.hasPropertyName = true;
        this.issuer = issuer;
        this.propertyName = propertyName;
    }

    public PropertyChange(NotifyPropertyChange issuer, String propertyName, Object newValue) {
        this.hasPropertyName = true;
        this.issuer = issuer;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    public PropertyChange(NotifyPropertyChange issuer, String propertyName,Object oldValue, Object newValue) {
        this.hasPropertyName = true;
        this.issuer = issuer;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public boolean confirmIssuer(Object issuer) {
        // Compares by reference identity, not equals, so only the very same issuer object matches.
        return this.issuer ==  issuer;
    }

    public boolean confirmPropertyName(String propertyName) {
        // When no name was given, a query for any non-null name fails at once; only a null query
        // goes on to the string comparison.
        if(!hasPropertyName && propertyName != null){
            return false;
        }
        return StringUtils.stringsNullOrEqual(this.propertyName, propertyName);
    }

    /**
     * Returns true at the first name that matches; an empty argument list yields false.
     */
    public boolean confirmOfPropertyNames(String... propertyNames) {
        boolean isItAny = false;

        for (String s : propertyNames) {
            if (confirmPropertyName(s)) {
                isItAny = true;
                break;
            }
        }

        return isItAny;
    }

    public boolean confirmIssuerAndPropertyName(Object issuer, String propertyname) {
        return confirmIssuer(issuer) && confirmPropertyName(propertyname);
    }

    public boolean confirmIssuerAndOfPropertyNames(Object issuer, String... propertyNames) {
        return confirmIssuer(issuer) && confirmOfPropertyNames(propertyNames);
    }

    public Object getOldValue(){
        return this.oldValue;
    }

    public Object getNewValue(){
        return this.newValue;
    }
}
