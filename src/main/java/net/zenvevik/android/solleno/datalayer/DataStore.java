/*
 * Holds a single process-wide store of shared state for the app. init creates the one instance
 * from an application Context and getInstance returns it, so init must run before any getInstance
 * call, which otherwise returns null. Most state is kept in public fields that any caller may read
 * or replace. The credit model list and the calculator data are held through SoftReference, so the
 * garbage collector may clear them under memory pressure and callers must be ready for get() to
 * return null.
 */
package net.zenvevik.android.solleno.datalayer;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.model.CalculatorFinanciarData;
import net.zenvevik.android.solleno.model.City;
import net.zenvevik.android.solleno.model.CreditModel;
import net.zenvevik.android.solleno.model.District;
import net.zenvevik.android.solleno.model.RCAOfferModel;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.utils.LeasingCompany;

public class DataStore {
    private static DataStore _instance = null;

    private Context applicationContext;
    public boolean nomenclatorLoaded = false;
    public User user;
    public RCAOrderParams rcaOrderParams;
    public RCAOfferModel rcaOfferModel;
    public District rcaDistrict;
    public City rcaCity;
    public Journey journey;
    /**
     * Set through setListCreditModels and setCalculatorFinanciarData, which wrap the value in a
     * new SoftReference; the field stays null until a setter is first called.
     */
    public SoftReference<List<CreditModel>> listCreditModels;
    public SoftReference<CalculatorFinanciarData> calculatorFinanciarData;
    public LeasingCompany leasingCompany;
    public List<City> rcaCities;
    public List<District> rcaDistrics;

    private DataStore(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Each call replaces the reference, so a value lost to garbage collection comes back only by
     * calling this again.
     */
    public void setListCreditModels(List<CreditModel> listCreditModels) {
        this.listCreditModels = new SoftReference<List<CreditModel>>(listCreditModels);
    }

    public void setCalculatorFinanciarData(CalculatorFinanciarData calculatorFinanciarData) {
        this.calculatorFinanciarData = new SoftReference<CalculatorFinanciarData>(calculatorFinanciarData);
    }

    /**
     * Only the first call creates the instance; later calls are ignored, so the first Context
     * passed in is the one kept.
     */
    public static void init(Context applicationContext) {
        if (_instance == null) {
            _instance = new DataStore(applicationContext);
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public static DataStore getInstance() {
        return _instance;
    }
}
