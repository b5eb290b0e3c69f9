/*
 * One configuration entry of a login result, with an int id and type and two string values, all
 * null or 0 until set; LoginReturnConfigs holds a list of these.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class LoginReturnConfig {
	
	private int id;
	private String vall;
	private String val2;
	private int type;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVall() {
		return vall;
	}
	public void setVall(String vall) {
		this.vall = vall;
	}
	public String getVal2() {
		return val2;
	}
	public void setVal2(String val2) {
		this.val2 = val2;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	

}
