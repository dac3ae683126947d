/*
 * Groups four lists into one container: attribute names, dispatch addresses, coupons and SKUs.
 * Unlike its element types, it does not implement Serializable.
 */
package com.lanrolor.Bean;

import java.util.List;

public class ShopModel {
	/**
	 * Each field has the same name as its element type, so a bare name such as AttrName in an
	 * expression here resolves to the field, as in the setters below.
	 */
	private List<AttrName> AttrName;
	private List<CountryAddress> CountryAddress;
	private List<MyCoupon> MyCoupon;
	private List<ShopSku> ShopSku;
	public List<AttrName> getAttrName() {
		return AttrName;
	}
	public void setAttrName(List<AttrName> attrName) {
		AttrName = attrName;
	}
	public List<CountryAddress> getCountryAddress() {
		return CountryAddress;
	}
	public void setCountryAddress(List<CountryAddress> countryAddress) {
		CountryAddress = countryAddress;
	}
	public List<MyCoupon> getMyCoupon() {
		return MyCoupon;
	}
	public void setMyCoupon(List<MyCoupon> myCoupon) {
		MyCoupon = myCoupon;
	}
	public List<ShopSku> getShopSku() {
		return ShopSku;
	}
	public void setShopSku(List<ShopSku> shopSku) {
		ShopSku = shopSku;
	}
}
