/*
 * Holds one insurer's offer for both a 6-month and a 12-month period: regular and discounted
 * prices, an offer id per period and an insurer id, all defaulting to "". Setting either regular
 * price fires "priceChanged". A failed price request fires its own per-period tag without changing
 * any field, so a listener can show either a price or an error for each period. Listener handling
 * goes to a PropertyChangedHelper created in the constructor.
 */
package net.zenvevik.android.solleno.model;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

public class RCAMultipleOfferModel implements NotifyPropertyChange {
    String logo = "";
    String insurerName = "";
    String price6Months = "";
    String price12Months = "";

    String price6MonthsDiscounted = "";
    String price12MonthsDiscounted = "";

    String offer6_id = "";
    String offer12_id = "";
    String isurer_id = "";
    public boolean alreadyAdded = false;

    public String getPrice6MonthsDiscounted() {
        return price6MonthsDiscounted;
    }

    /**
     * The discounted-price setters fire nothing, so set the discounted price before the regular
     * one if a listener reads both when it gets priceChanged.
     */
    public void setPrice6MonthsDiscounted(String price6MonthsDiscounted) {
        this.price6MonthsDiscounted = price6MonthsDiscounted;
    }

    public String getPrice12MonthsDiscounted() {
        return price12MonthsDiscounted;
    }

    public void setPrice12MonthsDiscounted(String price12MonthsDiscounted) {
        this.price12MonthsDiscounted = price12MonthsDiscounted;
    }

    public String getOffer6_id() {
        return offer6_id;
    }

    public void setOffer6_id(String offer6_id) {
        this.offer6_id = offer6_id;
    }

    public String getOffer12_id() {
        return offer12_id;
    }

    public void setOffer12_id(String offer12_id) {
        this.offer12_id = offer12_id;
    }

    public String getIsurer_id() {
        return isurer_id;
    }

    public void setIsurer_id(String isurer_id) {
        this.isurer_id = isurer_id;
    }

    /**
     * These are instance fields, not static, so a listener compares against an instance's fields;
     * they are the tags passed to the helper.
     */
    public final String priceChanged = "priceChanged";
    public final String price6Failed = "price6Failed";
    public final String price12Failed = "price12Failed";


    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getInsurerName() {
        return insurerName;
    }

    public void setInsurerName(String insurerName) {
        this.insurerName = insurerName;
    }

    public String getPrice6Months() {
        return price6Months;
    }

    /**
     * Both periods share the priceChanged tag, so a listener cannot tell from the tag which price
     * changed and should read both getters.
     */
    public void setPrice6Months(String price6Months) {
        this.price6Months = price6Months;
        propertyChangedHelper.firePropertyChanged(priceChanged);
    }

    public String getPrice12Months() {
        return price12Months;
    }

    public void price6RequestFailed() {
        propertyChangedHelper.firePropertyChanged(price6Failed);
    }

    public void price12RequestFailed() {
        propertyChangedHelper.firePropertyChanged(price12Failed);
    }

    public void setPrice12Months(String price12Months) {
        this.price12Months = price12Months;
        propertyChangedHelper.firePropertyChanged(priceChanged);
    }

    /**
     * Set only in the constructor, not at its declaration; every fire and every listener call goes
     * through it.
     */
    PropertyChangedHelper propertyChangedHelper;

    public RCAMultipleOfferModel() {
        propertyChangedHelper = new PropertyChangedHelper(this);
    }

    @Override
    public void addListener(PropertyChangeListener pcl) {
        propertyChangedHelper.addListener(pcl);
    }

    @Override
    public void removeListener(PropertyChangeListener pcl) {
        propertyChangedHelper.removeListener(pcl);
    }
}
