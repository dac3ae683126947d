package com.lanrolor.emarket;

import com.lanrolor.Bean.Area;

/**
 * PopUpWindow菜单监听器
 * 
 * 
 */
public interface CascadingMenuViewOnSelectListener {

	/**
	 * @param area
	 *            选中的地区
	 */
	public void getValue(Area area);

};
