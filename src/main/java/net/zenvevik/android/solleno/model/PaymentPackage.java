/*
 * Represents a purchasable package with a card price and an SMS price, built from JSON by
 * deserialize. The description is split into an array of its non-blank lines. The SMS numbers are
 * looked up in a separate array using the package's id_sms value. Selection is observable:
 * setSelected fires through a PropertyChangedHelper, while every other setter only changes its
 * field.
 */
package net.zenvevik.android.solleno.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;
import net.zenvevik.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPackage implements NotifyPropertyChange {

    private int id;
    private String name;
    private String description;
    private double priceCard;
    private double priceSMS;
    private boolean isSelected;
    private HashMap<String, String> smsNumbers; //operator name and corresponding number to call
    /**
     * Holds the non-blank lines of description in their original order, or null when description
     * is null.
     */
    private String[] contentDetails;

    private PropertyChangedHelper propertyChangedHelper = new PropertyChangedHelper(this);

    /**
     * Returns null on any JSONException, such as a missing key or a value of the wrong type in
     * packageObject or in the matching smsDataObjects entry.
     */
    public static PaymentPackage deserialize(JSONObject packageObject, JSONArray smsDataObjects) {
        PaymentPackage result;
        try {
            result = new PaymentPackage()
                    .setId(packageObject.getInt("id_pachet"))
                    .setName(packageObject.getString("name"))
                    .setDescription(packageObject.getString("description"))
                    .setPriceCard(packageObject.getDouble("price_card"))
                    .setPriceSMS(packageObject.getDouble("price_sms"))
            ;
            // Splits on "\n" and keeps only the lines for which StringUtils.isNullOrWhitespace is
            // false; the array keeps the original line order.
            if (result.getDescription() != null) {
                List<String> contentDetailsBuilder = new ArrayList<>();
                for (String cd : result.getDescription().split("\n")) {
                    if (!StringUtils.isNullOrWhitespace(cd)) {
                        contentDetailsBuilder.add(cd);
                    }
                }
                result.setContentDetails(contentDetailsBuilder.toArray(new String[contentDetailsBuilder.size()]));
            } else {
                result.setContentDetails(null);
            }
            // Scans smsDataObjects for the first entry whose "id" equals id_sms and copies every
            // key of its "telefon" object into a new map. The first match returns at once, so
            // later entries with the same id are ignored.
            final int idSms = packageObject.getInt("id_sms");
            for (int i = 0; i < smsDataObjects.length(); i++) {
                if (smsDataObjects.getJSONObject(i).getInt("id") == idSms) {
                    final JSONObject smsNumbersObject = smsDataObjects.getJSONObject(i).getJSONObject("telefon");
                    HashMap<String, String> smsNumbers = new HashMap<>();
                    Iterator<?> keys = smsNumbersObject.keys();

                    while (keys.hasNext()) {
                        // The keys of a JSONObject are strings, so this cast holds.
                        String key = (String) keys.next();
                        smsNumbers.put(key, smsNumbersObject.getString(key));

                    }
                    result.setSmsNumbers(smsNumbers);
                    return result;
                }
            }
        } catch (JSONException e) {
            result = null;
        }
        // Reached in two cases: no entry matched id_sms, or an exception was caught. In the first
        // case the package is returned with smsNumbers still null; in the second, null is
        // returned.
        return result;
    }

    public int getId() {
        return id;
    }

    public PaymentPackage setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public PaymentPackage setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PaymentPackage setDescription(String description) {
        this.description = description;
        return this;
    }

    public double getPriceCard() {
        return priceCard;
    }

    public PaymentPackage setPriceCard(double priceCard) {
        this.priceCard = priceCard;
        return this;
    }

    public double getPriceSMS() {
        return priceSMS;
    }

    public PaymentPackage setPriceSMS(double priceSMS) {
        this.priceSMS = priceSMS;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Fires an unnamed change after storing the flag; the id, name and price setters fire nothing.
     */
    public PaymentPackage setSelected(boolean selected) {
        isSelected = selected;
        propertyChangedHelper.firePropertyChanged();
        return this;
    }

    @Override
    public void addListener(PropertyChangeListener pcl) {
        propertyChangedHelper.addListener(pcl);
    }

    @Override
    public void removeListener(PropertyChangeListener pcl) {
        propertyChangedHelper.removeListener(pcl);
    }

    public HashMap<String, String> getSmsNumbers() {
        return smsNumbers;
    }

    public void setSmsNumbers(HashMap<String, String> smsNumbers) {
        this.smsNumbers = smsNumbers;
    }

    public String[] getContentDetails() {
        return contentDetails;
    }

    public void setContentDetails(String[] contentDetails) {
        this.contentDetails = contentDetails;
    }
}
