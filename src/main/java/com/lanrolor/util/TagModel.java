/*
 * Attribute tag with a fixed id and name and two mutable flags, both false until set. The flags
 * are independent of each other, so whether a locked tag may also be selected is left to the
 * callers.
 */
package com.lanrolor.util;

/**
 * 属性标签：id、名称，以及是否锁定（无库存组合）和是否选中。
 */
public class TagModel {
	private int tagID;
	private String tagName;
	private boolean modelLocked;
	private boolean modelSelected;

	public TagModel(int tagID, String tagName) {
		this.tagID = tagID;
		this.tagName = tagName;
	}

	public int getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public boolean getModelLocked() {
		return modelLocked;
	}

	public void setModelLocked(boolean modelLocked) {
		this.modelLocked = modelLocked;
	}

	public boolean getModelSelected() {
		return modelSelected;
	}

	public void setModelSelected(boolean modelSelected) {
		this.modelSelected = modelSelected;
	}
}
