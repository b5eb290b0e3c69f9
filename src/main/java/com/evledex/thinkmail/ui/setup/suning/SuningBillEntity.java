/*
 * A plain holder for one bill row's name and value, with no checks on either field.
 */
package com.evledex.thinkmail.ui.setup.suning;

/**
 * 账单中的一行：项目名称和它的值
 */
public class SuningBillEntity {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
