/*
 * Holds the data collected for one road assistance order: the vehicle, a private or a company
 * owner, and the finalization and payment choices. Every field is public and starts as an empty
 * string, "0" or false. The payment checks combine paymentType with whether the card in
 * SollenoApplication.roadAssistanceSelectedCard is annual. So the same paymentType can yield a
 * different payment kind, voucher scaling and display name, depending on that card.
 */
package com.ixnonia.mstd.models;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

public class RoadAssistanceOrderInfo {
	/**
	 * Static, so one value is shared by every instance and is kept when a new order object is
	 * created.
	 */
	public static boolean sourceScreenIsMyCar = false;
	
	/* vehicle info */
	public String vehicleInfoNumber = "";
	public String vehicleInfoCategory = "", vehicleInfoCategoryName = "";
	public String vehicleInfoYear = "";
	public String vehicleInfoBrand = "", vehicleInfoBrandName = "";
	public String vehicleInfoModel = "", vehicleInfoModelName = "";
	public String vehicleInfoSeats = "";
	public String vehicleInfoColor = "", vehicleInfoColorName = "";
	public String vehicleInfoOwner = "", vehicleInfoOwnerName = "";
	public String vehicleInfoLeasingCompany = "";
	public String vehicleInfoUserType = "", vehicleInfoUserTypeName = "";
	public String vehicleInfoUsage = "", vehicleInfoUsageName = "";
	
	/* owner info */
	public String ownerInfoLastName = "";
	public String ownerInfoFirstName = "";
	public String ownerInfoCNP = "";
	public String ownerInfoDistrict = "", ownerInfoDistrictName = "";
	public String ownerInfoCity = "", ownerInfoCityName = "";
	public String ownerInfoEmail = "";
	public String ownerInfoPhone = "";
	
	/* company owner info */
	public String ownerCompanyInfoName = "";
	public String ownerCompanyInfoCUI = "";
	public String ownerCompanyInfoDistrict = "", ownerCompanyInfoDistrictName = "";
	public String ownerCompanyInfoCity = "", ownerCompanyInfoCityName = "";
	public String ownerCompanyInfoEmail = "";
	public String ownerCompanyInfoPhone = "";
	public String ownerCompanyInfoContactLastName = "", ownerCompanyInfoContactFirstName = "";
	public String ownerCompanyInfoContactPhone = "", ownerCompanyInfoContactEmail = "";
	
	
	/* finalization */
	public String paymentType = "0";
	public String finalizationStartDate = "";
	public String finalizationDetails = "";
	public String finalizationVoucherCode = "";
	public String finalizationVoucherValue = "0";
	
	
	public String orderID = "";
	
	public float finalPrice = 0f;
	
	
	public boolean orderConfirmed = false;
	
	
	public boolean isCardPayment() {
		return paymentType.equalsIgnoreCase("0");
	}
	
	/**
	 * Needs both an annual card selected in SollenoApplication and payment type "1".
	 */
	public boolean isDeliveryPayment() {
		return SollenoApplication.roadAssistanceSelectedCard.isAnnual() && paymentType.equalsIgnoreCase("1");
	}
	
	/**
	 * True for any paymentType other than "0" when the selected card is not annual, so "1" counts
	 * as SMS there. It can never be true together with isDeliveryPayment, because they need
	 * opposite annual values.
	 */
	public boolean isSMSPayment() {
		return !SollenoApplication.roadAssistanceSelectedCard.isAnnual() && !isCardPayment();
	}
	
	/**
	 * For a card or delivery payment, a stored value of "1500" gives 15.0. For an SMS payment it
	 * stays 1500.0.
	 */
	public float getVoucherValue() {
		float val = 0f;
		// A value that cannot be parsed throws before val is assigned, so such a value, empty or
		// null, returns 0.
		try {
			val = Float.parseFloat(finalizationVoucherValue);
			if (val > 0 && !isSMSPayment()) val /= 100f;
		}
		catch(Exception e) {
			e.getStackTrace();
		}
		return val;
	}
	
	/**
	 * Gives "First Last" when either the user type or the owner flag equals "1", ignoring case.
	 * Otherwise it gives the company name. With empty name fields, the private branch returns a
	 * single space.
	 */
	public String getOwnerName() {
		return !vehicleInfoUserType.equalsIgnoreCase("1") && !vehicleInfoOwner.equalsIgnoreCase("1") 
				? ownerCompanyInfoName
						: ownerInfoFirstName + " " + ownerInfoLastName;
	}
	
	/**
	 * "Card" for paymentType "0". Otherwise the card's annual flag alone picks the name, so any
	 * other type with an annual card shows "Ramburs".
	 */
	public String getPaymentTypeName() {
		return isCardPayment() 
				? "Card" 
					: SollenoApplication.roadAssistanceSelectedCard.isAnnual() 
					? "Ramburs" 
						: "SMS";
	}
	
}
