/*
 * Serializable record for one dispatch option tied to a SKU string, holding an int id, a double
 * dispatching price, an address string and a minimum number kept as a String.
 */
package com.lanrolor.Bean;

import java.io.Serializable;

public class CountryAddress implements Serializable {
	/**
	 * The names dispatchingaddress, dispatchingPrice and minnumber match the JSON keys that
	 * AddressSelectAdapter reads for each row.
	 */
	private String skuIdString;
	private int id;
	private double dispatchingPrice;
	private String dispatchingaddress;
	/**
	 * Held as a String rather than a number, so any numeric use needs parsing first.
	 */
	private String minnumber;
	public String getMinnumber() {
		return minnumber;
	}

	public void setMinnumber(String minnumber) {
		this.minnumber = minnumber;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSkuIdString() {
		return skuIdString;
	}

	public void setSkuIdString(String skuIdString) {
		this.skuIdString = skuIdString;
	}

	public double getDispatchingPrice() {
		return dispatchingPrice;
	}

	public void setDispatchingPrice(double dispatchingPrice) {
		this.dispatchingPrice = dispatchingPrice;
	}

	public String getDispatchingaddress() {
		return dispatchingaddress;
	}

	public void setDispatchingaddress(String dispatchingaddress) {
		this.dispatchingaddress = dispatchingaddress;
	}
	
}
