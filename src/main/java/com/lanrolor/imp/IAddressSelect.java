package com.lanrolor.imp;

// 地址选择
public interface IAddressSelect {
	// 选择地址
	public void onHandSelect(String province, String city, String county);
}
