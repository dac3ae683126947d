package com.lanrolor.emarket;

import java.util.HashMap;

/**
 * 属性筛选菜单监听器
 */
public interface AttribOnSelectListener {

	/**
	 * @param att
	 *            选中的属性：key = 属性组 id，value = 属性值 id
	 */
	public void getValue(HashMap<Object, Object> att);

}
