/*
 * Wraps a list of LoginReturnConfig entries; the list is null until set and is stored and returned
 * by reference, not copied.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

import java.util.List;

public class LoginReturnConfigs {
	private List<LoginReturnConfig> loginReturnConfig;

	public List<LoginReturnConfig> getLoginReturnConfig() {
		return loginReturnConfig;
	}

	public void setLoginReturnConfig(List<LoginReturnConfig> loginReturnConfig) {
		this.loginReturnConfig = loginReturnConfig;
	}

	

}
