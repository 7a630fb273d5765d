/*
 * Holds one parking tariff entry in public fields that only the constructor fills.
 */
package net.zenvevik.android.solleno.model;

public class Parking {
	public int id_parcare;
	public String oras;
	public String moneda;
	public String zona;
	public String timp_parcare;
	public double pret;
	public String observatii;
	public String operatori;
	
	/**
	 * The argument order differs from the field order: moneda comes after pret, so callers must
	 * pass the price before the currency.
	 */
	public Parking(int id_parcare,String oras, String zona, String timp_parcare, double pret,String moneda, String observatii, String operatori)
	{
		this.id_parcare=id_parcare;
		this.oras=oras;
		this.moneda=moneda;
		this.zona=zona;
		this.timp_parcare=timp_parcare;
		this.pret=pret;
		this.observatii=observatii;
		this.operatori=operatori;
	}
}
