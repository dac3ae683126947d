/*
 * Serializable SKU record with a sale attribute string, an int id, an int shop number, a double
 * price, an int shop id and a string by1, each exposed through a getter and setter.
 */
package com.lanrolor.Bean;

import java.io.Serializable;

public class ShopSku implements Serializable {
	private String saleAttr;
	private int idString;
	private int shopNumber;
	private double shopPrcie;
	private int shopid;
	public String getBy1() {
		return by1;
	}

	public void setBy1(String by1) {
		this.by1 = by1;
	}

	private String by1;

	/**
	 * The accessors are getidString and setidString with a lowercase i, unlike getIdString in
	 * AttrName and AttrNameItem, so callers must use this exact spelling.
	 */
	public int getidString() {
		return idString;
	}

	public void setidString(int idString) {
		this.idString = idString;
	}

	public String getSaleAttr() {
		return saleAttr;
	}

	public void setSaleAttr(String saleAttr) {
		this.saleAttr = saleAttr;
	}

	public int getShopNumber() {
		return shopNumber;
	}

	public void setShopNumber(int shopNumber) {
		this.shopNumber = shopNumber;
	}

	public double getShopPrcie() {
		return shopPrcie;
	}

	public void setShopPrcie(double shopPrcie) {
		this.shopPrcie = shopPrcie;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

}
