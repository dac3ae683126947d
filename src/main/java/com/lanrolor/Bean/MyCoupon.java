/*
 * Serializable coupon record with an int type, a double shop price, an int id, a double coupon
 * price, an int count and an image URL string, each exposed through a getter and setter.
 */
package com.lanrolor.Bean;

import java.io.Serializable;

public class MyCoupon implements Serializable {
	/**
	 * In CouponAdapter's JSON rows, couponType 1 shows a spend threshold taken from shopPrice, and
	 * any other value shows no amount limit.
	 */
	private int couponType;
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public double getShopPrice() {
		return shopPrice;
	}
	public void setShopPrice(double shopPrice) {
		this.shopPrice = shopPrice;
	}
	private double shopPrice;
	private int id;
	private double couponPrice;
	private int myCouponNumber;
	/**
	 * CouponAdapter reads the matching JSON value under the key CouponUrl, with a capital C.
	 */
	private String couponUrl;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public double getCouponPrice() {
		return couponPrice;
	}
	public void setCouponPrice(double couponPrice) {
		this.couponPrice = couponPrice;
	}
	public int getMyCouponNumber() {
		return myCouponNumber;
	}
	public void setMyCouponNumber(int myCouponNumber) {
		this.myCouponNumber = myCouponNumber;
	}
	public String getCouponUrl() {
		return couponUrl;
	}
	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}
}
