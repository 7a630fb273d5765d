/*
 * Holds one insurance offer for a single period: logo, insurer name, price, discounted price,
 * lasting, offer id and isurer_id, all strings defaulting to "". The getters return "" rather than
 * null unless a setter stores null. There is no listener support, so changes are not signalled.
 */
package net.zenvevik.android.solleno.model;

public class RCAOfferModel {
	String logo="";
	String insurerName="";
	String price="";
	String discountedPrice="";
	String lasting="";
	String offer_id="";
	String isurer_id="";
	
	public String getIsurer_id() {
		return isurer_id;
	}
	public void setIsurer_id(String isurer_id) {
		this.isurer_id = isurer_id;
	}
	public String getOffer_id() {
		return offer_id;
	}
	public void setOffer_id(String offer_id) {
		this.offer_id = offer_id;
	}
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLasting() {
		return lasting;
	}
	public void setLasting(String lasting) {
		this.lasting = lasting;
	}
	/**
	 * Independent of price; nothing here derives one value from the other.
	 */
	public void setDiscountedPrice(String discountedPrice) {
		this.discountedPrice = discountedPrice;
	}
	public String getDiscountedPrice() {
		return discountedPrice;
	}
	
}
