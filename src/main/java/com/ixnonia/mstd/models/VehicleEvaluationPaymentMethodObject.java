/*
 * Holds one payment method offered for an evaluation, with its code, name, price and text.
 */
package com.ixnonia.mstd.models;

public class VehicleEvaluationPaymentMethodObject {
	static final String TAG = "";
	
	public String code = "", name = "", price = "", currency = "", text = "";
	
	/**
	 * Matches "sms" anywhere in the name, ignoring case, so "Plata SMS" gives true.
	 */
	public boolean isSMSPayment() {
		return name.toLowerCase().contains("sms");
	}
	
}
