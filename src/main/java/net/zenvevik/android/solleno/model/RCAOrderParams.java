/*
 * Collects every field of an order form as public strings, grouped by name prefix: unprefixed,
 * leasingCompany_, shipping_ and billing_, plus paymentType. Each field starts as "", so a partly
 * filled form still yields non-null values. The two payment checks compare paymentType against the
 * constants below.
 */
package net.zenvevik.android.solleno.model;

public class RCAOrderParams
{
	/**
	 * These are the recognised paymentType values; matching them ignores case.
	 */
	public static final String PAYMENT_TYPE_CARD="card";
	public static final String PAYMENT_TYPE_CASH="ramburs";
	
	public String lastname="";
	public String firstname="";
	public String phone="";
	public String email="";
	public String cnpOrCui="";
	public String personType="";
	public String district_id="";
	public String locality_id="";
	public String street="";
	public String streetNo="";
	public String building="";
	public String entry="";
	public String floor="";
	public String apartment="";
	public String isLeasing="";
	public String leasingCompany_name="";
	public String leasingCompany_cui="";
	public String leasingCompany_district_id="";
	public String leasingCompany_locality_id="";
	public String leasingCompany_street="";
	public String leasingCompany_streetNo="";
	public String category_id="";
	public String chassisNr="";
	public String brand="";
	public String model="";
	public String cylindricalCapacity="";
	public String powerKw="";
	public String seatsNr="";
	public String maxWeight="";
	public String registrationNr="";
	public String fuel_type="";
	public String insuranceStartDate="";
	public String periodInMonths="";
	public String publicServant="";
	public String retired="";
	public String unemployed="";
	public String licenceSince="";
	public String oneChild="";
	public String moreChildren="";
	public String productionYear="";
	public String regCom="";
	public String activityDomain="";
	public String registered="";
	public String civ="";
	public String category="";
	public String county="";
	public String city="";
	public String zipCode="";
	public String shipping_method="";
	public String shipping_district_code="";
	public String shipping_locality_id="";
	public String shipping_street="";
	public String shipping_streetNo="";
	public String shipping_building="";
	public String shipping_entry="";
	public String shipping_floor="";
	public String shipping_apartment="";
	public String shipping_postalCode="";
	public String shipping_phone="";
	public String billing_lastname="";
	public String billing_firstname="";
	public String billing_phone="";
	public String billing_cnpOrCui="";
	public String billing_personType="";
	public String billing_district_id="";
	public String billing_city_id="";
	public String billing_district="";
	public String billing_city="";
	public String billing_street="";
	public String billing_streetNo="";
	public String billing_building="";
	public String billing_entry="";
	public String billing_floor="";
	public String billing_apartment="";
	public String billing_zipCode="";
	public String billing_regCom="";
	public String billing_bank="";
	public String billing_iban="";
	/**
	 * Empty by default, so isCardPayment and isCashPayment are both false until it is set. Setting
	 * it to null makes both checks throw a NullPointerException.
	 */
	public String paymentType="";
	
	public boolean isCardPayment()
	{
		// Case-insensitive, so "Card" or "CARD" counts as card payment; a value with surrounding
		// spaces does not match.
		return paymentType.equalsIgnoreCase(PAYMENT_TYPE_CARD);
	}
	public boolean isCashPayment()
	{
		// Matches "ramburs" in any case; any other value, including "", gives false here and also
		// in isCardPayment.
		return paymentType.equalsIgnoreCase(PAYMENT_TYPE_CASH);
	}
}
