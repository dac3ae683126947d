/*
 * Serializable value holder for one area: four strings with plain getters and setters and no
 * checks, so any parsing of the child text and any meaning of the codes lies with callers.
 */
package com.lanrolor.Bean;

import java.io.Serializable;

/**
 * 发货地区；child 保存下级地区的 JSON 文本 [{id,fid,dispatchingaddress,child}]。
 */
public class Area implements Serializable {
	private String name;
	private String code;
	private String pcode;
	private String child;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}
}
