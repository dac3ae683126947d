/*
 * Wraps a day-status list for SignView; a null list counts as empty, while getDayType expects a
 * position below getCount.
 */
package com.lanrolor.sing;

import java.util.List;

/**
 * 给 SignView 提供每天(第 position+1 天)的签到状态
 */
public class SignAdapter {
	private List<SignEntity> data;

	public SignAdapter(List<SignEntity> data) {
		this.data = data;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public int getDayType(int position) {
		return data.get(position).getDayType();
	}
}
