/*
 * Serializable value for one item under an AttrName: an int id, a name string and an int states,
 * each read and written through a plain getter and setter.
 */
package com.lanrolor.Bean;

import java.io.Serializable;

public class AttrNameItem implements Serializable {
	private int idString;
	private String itemNameString;
	private int states;
	public int getIdString() {
		return idString;
	}
	public void setIdString(int idString) {
		this.idString = idString;
	}
	public String getItemNameString() {
		return itemNameString;
	}
	public void setItemNameString(String itemNameString) {
		this.itemNameString = itemNameString;
	}
	public int getStates() {
		return states;
	}
	public void setStates(int states) {
		this.states = states;
	}
	
}
