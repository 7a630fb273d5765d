/*
 * Holds the parameters of a car search as plain strings: brand and model names and ids, min and
 * max bounds for price, year and mileage, fuel, body, country, fleet, sort field and direction,
 * paging offset and count, budget, sort type and a search token. Every field has its own getter
 * and setter, and the id field has two pairs. No field gets a default, so each getter returns null
 * until its setter has run. Nothing here parses, validates or bounds the values, so any numeric
 * meaning is applied by whoever reads them.
 */
package com.solleno.holders;

public class ParametriCautare {
	/**
	 * Backs getNumar_cautari and setNumar_cautari, whose names differ from the field's own name.
	 */
	private String numar_articole;
	/**
	 * Shared by getId/setId and getID/setID, so both pairs read and write this one value and the
	 * last setter called wins.
	 */
	private String id;
	private String marca_name;
	private String id_brand;
	private String model_name;
	private String id_model;
	/**
	 * Range bounds are kept as text, so comparing them numerically needs parsing first; an empty
	 * or null bound is stored as given.
	 */
	private String price_min;
	private String price_max;
	private String year_min;
	private String year_max;
	private String km_min;
	private String km_max;
	private String fuel;
	private String body;
	private String country;
	private String fleet;
	private String fleet_id;
	private String body2;
	private String orderby;
	private String order_dir;
	/**
	 * Paging values are text as well, so offset arithmetic for the next page has to parse and
	 * re-format them outside this class.
	 */
	private String offset;
	private String count;
	private String caroserieBuget;
	private String buget;
	private String tip_sort;
	private String caroserie;
	private String token_search;
		
	
	/**
	 * Kept apart from country; neither setter changes the other field, so the two can hold
	 * different values at the same time.
	 */
	private String countryOfOrigin;
	
	public String getNumar_cautari(){
		return numar_articole;
	}
	
	public void setNumar_cautari(String numar_cautari){
		this.numar_articole=numar_cautari;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMarca_name(String marca_name) {
		this.marca_name = marca_name;
	}
	public String getMarca_name() {
		return marca_name;
	}
	public String getId_brand() {
		return id_brand;
	}
	public void setId_brand(String id_brand) {
		this.id_brand = id_brand;
	}
	public String getId_model() {
		return id_model;
	}
	public void setId_model(String id_model) {
		this.id_model = id_model;
	}
	public String getPrice_min() {
		return price_min;
	}
	public void setPrice_min(String price_min) {
		this.price_min = price_min;
	}
	public String getPrice_max() {
		return price_max;
	}
	public void setPrice_max(String price_max) {
		this.price_max = price_max;
	}
	public String getYear_min() {
		return year_min;
	}
	public void setYear_min(String year_min) {
		this.year_min = year_min;
	}
	public String getYear_max() {
		return year_max;
	}
	public void setYear_max(String year_max) {
		this.year_max = year_max;
	}
	public String getKm_min() {
		return km_min;
	}
	public void setKm_min(String km_min) {
		this.km_min = km_min;
	}
	public String getKm_max() {
		return km_max;
	}
	public void setKm_max(String km_max) {
		this.km_max = km_max;
	}
	public String getFuel() {
		return fuel;
	}
	public void setFuel(String fuel) {
		this.fuel = fuel;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getFleet() {
		return fleet;
	}
	public void setFleet(String fleet) {
		this.fleet = fleet;
	}
	public String getFleet_id() {
		return fleet_id;
	}
	public void setFleet_id(String fleet_id) {
		this.fleet_id = fleet_id;
	}
	public String getBody2() {
		return body2;
	}
	public void setBody2(String body2) {
		this.body2 = body2;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getOrder_dir() {
		return order_dir;
	}
	public void setOrder_dir(String order_dir) {
		this.order_dir = order_dir;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCaroserieBuget() {
		return caroserieBuget;
	}
	public void setCaroserieBuget(String caroserieBuget) {
		this.caroserieBuget = caroserieBuget;
	}
	public String getBuget() {
		return buget;
	}
	public void setBuget(String buget) {
		this.buget = buget;
	}
	public String getTip_sort() {
		return tip_sort;
	}
	public void setTip_sort(String tip_sort) {
		this.tip_sort = tip_sort;
	}
	/**
	 * Writes the same field as setId.
	 */
	public void setID(String id) {
		this.id = id;
	}
	/**
	 * Returns the same value as getId.
	 */
	public String getID() {
		return  this.id;
	}
	public String getModel_name() {
		return this.model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getCaroserie() {
		return caroserie;
	}

	public void setCaroserie(String caroserie) {
		this.caroserie = caroserie;
	}

	public String getToken_search() {
		return token_search;
	}

	public void setToken_search(String token_search) {
		this.token_search = token_search;
	}

	public String getCountryOfOrigin() {
		return countryOfOrigin;
	}

	public void setCountryOfOrigin(String countryOfOrigin) {
		this.countryOfOrigin = countryOfOrigin;
	}
	
}
