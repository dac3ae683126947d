/*
 * Holds one day's status integer; left unset it is 0, which DayType maps to SIGNED.
 */
package com.lanrolor.sing;

/**
 * 一天的签到状态，取值见 SignView.DayType
 */
public class SignEntity {
	private int dayType;

	public int getDayType() {
		return dayType;
	}

	public void setDayType(int dayType) {
		this.dayType = dayType;
	}
}
