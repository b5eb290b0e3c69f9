/*
 * Holds the values of a login result as plain fields: account and identity strings, numeric codes,
 * and two nested holders for aliases and configuration entries. There is no logic, so each getter
 * returns its field as stored and each setter overwrites it without checks. No constructor fills
 * anything, so unset String and object fields stay null and int fields stay 0 until a caller sets
 * them. The fields sid, rmkey and autoSecretKey share names with fields of MiddleWareBean, but
 * nothing in these classes copies values between the two.
 */
package com.evledex.thinkmail.lib.httpmail.control.entity;

public class LoginReturnBean {
	/**
	 * Several fields are declared on one line here, and each still has its own getter and setter
	 * below, so a field added here needs its own accessor pair to be reachable.
	 */
	private String maildomain,uin,uerNumber,partid,trueName;
	private String serviceItem,serviceIds,serviceItems;
	private String lastlonginttime,lastlonginip,levelimg;
	private String sid,rmkey;
	/**
	 * userLevel is a String and is separate from the int field uerLevel declared further down, so
	 * setting one never changes the other.
	 */
	private String userLevel;
	private String autoSecretKey;
	private String passwordState;
	private String pictureState;
	/**
	 * The int fields default to 0, so a getter returning 0 cannot tell an unset value from a real
	 * zero.
	 */
	private int prov;
	private int areacode;
	private int cardType;
	private int defaultSender;
	private int uerLevel;
	private int effectIntergal;
	private int weathercode;
	private int userType;
	/**
	 * This field starts with a capital letter, unlike the others, so its accessor names do not
	 * follow from it in the usual way.
	 */
	private int UserAttrType;
	/**
	 * Both nested holders are null until set, so callers must check them before reaching into
	 * them.
	 */
	private LoginReturnAliases loginReturnAliases;
	private LoginReturnConfigs loginReturnConfigs;


	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	public String getMaildomain() {
		return maildomain;
	}
	public void setMaildomain(String maildomain) {
		this.maildomain = maildomain;
	}
	public String getUin() {
		return uin;
	}
	public void setUin(String uin) {
		this.uin = uin;
	}
	public String getUerNumber() {
		return uerNumber;
	}
	public void setUerNumber(String uerNumber) {
		this.uerNumber = uerNumber;
	}
	public String getPartid() {
		return partid;
	}
	public void setPartid(String partid) {
		this.partid = partid;
	}
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getRmkey() {
		return rmkey;
	}
	public void setRmkey(String rmkey) {
		this.rmkey = rmkey;
	}
	public int getProv() {
		return prov;
	}
	public void setProv(int prov) {
		this.prov = prov;
	}
	public int getAreacode() {
		return areacode;
	}
	public void setAreacode(int areacode) {
		this.areacode = areacode;
	}
	public String getServiceItem() {
		return serviceItem;
	}
	public void setServiceItem(String serviceItem) {
		this.serviceItem = serviceItem;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public String getServiceIds() {
		return serviceIds;
	}
	public void setServiceIds(String serviceIds) {
		this.serviceIds = serviceIds;
	}
	public String getServiceItems() {
		return serviceItems;
	}
	public void setServiceItems(String serviceItems) {
		this.serviceItems = serviceItems;
	}
	public int getDefaultSender() {
		return defaultSender;
	}
	public void setDefaultSender(int defaultSender) {
		this.defaultSender = defaultSender;
	}
	public String getLastlonginttime() {
		return lastlonginttime;
	}
	public void setLastlonginttime(String lastlonginttime) {
		this.lastlonginttime = lastlonginttime;
	}
	public String getLastlonginip() {
		return lastlonginip;
	}
	public void setLastlonginip(String lastlonginip) {
		this.lastlonginip = lastlonginip;
	}
	/**
	 * Backs the int field uerLevel, not the String read by getUserLevel.
	 */
	public int getUerLevel() {
		return uerLevel;
	}
	public void setUerLevel(int uerLevel) {
		this.uerLevel = uerLevel;
	}
	public String getLevelimg() {
		return levelimg;
	}
	public void setLevelimg(String levelimg) {
		this.levelimg = levelimg;
	}
	public int getEffectIntergal() {
		return effectIntergal;
	}
	public void setEffectIntergal(int effectIntergal) {
		this.effectIntergal = effectIntergal;
	}
	public int getWeathercode() {
		return weathercode;
	}
	public void setWeathercode(int weathercode) {
		this.weathercode = weathercode;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getUserAttrType() {
		return UserAttrType;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so this
	 * unqualified assignment still writes the field UserAttrType.
	 */
	public void setUserAttrType(int userAttrType) {
		UserAttrType = userAttrType;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public LoginReturnAliases getLoginReturnAliases() {
		return loginReturnAliases;
	}
	public void setLoginReturnAliases(LoginReturnAliases loginReturnAliases) {
		this.loginReturnAliases = loginReturnAliases;
	}
	public LoginReturnConfigs getLoginReturnConfigs() {
		// Returns the stored reference itself, so changing the wrapped list through it changes
		// what every holder of this bean sees.
		return loginReturnConfigs;
	}
	public void setLoginReturnConfigs(LoginReturnConfigs loginReturnConfigs) {
		this.loginReturnConfigs = loginReturnConfigs;
	}
	public String getAutoSecretKey() {
		return autoSecretKey;
	}
	public void setAutoSecretKey(String autoSecretKey) {
		this.autoSecretKey = autoSecretKey;
	}

	public String getPasswordState() {
		return passwordState;
	}

	public void setPasswordState(String passwordState) {
		this.passwordState = passwordState;
	}

	public String getPictureState() {
		return pictureState;
	}

	public void setPictureState(String pictureState) {
		this.pictureState = pictureState;
	}
}
