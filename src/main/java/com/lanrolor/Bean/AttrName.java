/*
 * Serializable holder for one attribute: an int id, a name string and the list of AttrNameItem
 * entries under it, used as the element type of the AttrName list in ShopModel.
 */
package com.lanrolor.Bean;

import java.io.Serializable;
import java.util.List;

public class AttrName implements Serializable {
	private int idString;
	private String attnameString;
	/**
	 * Stays null until setAttrNameItems is called; the setter keeps the caller's list reference,
	 * so later changes to that list show here.
	 */
	private List<AttrNameItem> attrNameItems;
	public int getIdString() {
		return idString;
	}
	public void setIdString(int idString) {
		this.idString = idString;
	}
	public String getAttnameString() {
		return attnameString;
	}
	public void setAttnameString(String attnameString) {
		this.attnameString = attnameString;
	}
	public List<AttrNameItem> getAttrNameItems() {
		return attrNameItems;
	}
	public void setAttrNameItems(List<AttrNameItem> attrNameItems) {
		this.attrNameItems = attrNameItems;
	}
}
