/*
 * Models a login reply as a tree of mutable holders: the outer response owns one Var, a Var owns a
 * Config and a User, and a User owns a Power. Each level starts empty, with null references and
 * zero ints, and is filled only through its setters, so a reader must null-check every step of a
 * chain such as getVar().getUser().getPower(). The four holders are non-static inner classes, so
 * each must be created through an existing UserLoginRsp instance and keeps a hidden reference to
 * it. Config and User store their values as text, and only Power uses int fields.
 */
package com.evledex.thinkmail.lib.netdisk.response;

import java.io.Serializable;

public class UserLoginRsp extends BaseNetDiskResponse<UserLoginRsp> {
	/**
	 * A fixed serialVersionUID keeps the serialized version constant, so adding or dropping fields
	 * does not by itself make earlier serialized instances unreadable, while changing a field's
	 * type still does.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until setVar runs, because nothing in this class creates a Var on its own.
	 */
	private Var var = null;
	
	/**
	 * The only constructor, and it leaves var null.
	 */
	public UserLoginRsp() {
	} 

	public Var getVar() {
		return var;
	}

	public void setVar(Var var) {
		this.var = var;
	}
	
	/**
	 * As an inner rather than static class, a Var can only be made through an enclosing response,
	 * as response.new Var(), and it keeps a reference to that response.
	 */
	public class Var implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Both children start null and are set independently, so a Var may hold a User without a
		 * Config or the other way round.
		 */
		private Config config = null;
		private User user = null;
		
		public Config getConfig() {
			return config;
		}

		public void setConfig(Config config) {
			this.config = config;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}
	}

	/**
	 * Holds settings, each as a String: size limits such as maxBaseFileSize and flags such as
	 * isOpenPreview are kept as text. Converting them, and handling null when a value was never
	 * set, is left to callers.
	 */
	public class Config implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String addrApiUrl = null;
		private String addrUrl = null;
		private String adminUrl = null;
		private String calUrl = null;
		private String corpDiskName = null;
		private String defaultEmailDomain = null;
		private String diskResPath = null;
		private String driveDomain = null;
		private String groupDiskName = null;
		/**
		 * The is-prefixed fields are Strings, not booleans, so their accessors are getIsAddrDebug
		 * and setIsAddrDebug rather than the isX form used for boolean properties.
		 */
		private String isAddrDebug = null;
		private String isOpenPreview = null;
		private String isSingleServer = null;
		private String mailUrl = null;
		/**
		 * Limits kept as text must be parsed before comparing, because comparing the strings
		 * orders them character by character, so "9" sorts after "10".
		 */
		private String maxBaseFileSize = null;
		private String maxFastFileSize = null;
		private String maxFileNameLength = null;
		private String maxFolderLevel = null;
		private String personDiskName = null;
		private String previewUrl = null;
		private String regFileName = null;
		private String skinResPath = null;
		
		/**
		 * Each Config accessor only stores or returns its field: none trims, supplies a default or
		 * validates.
		 */
		public String getAddrApiUrl() {
			return addrApiUrl;
		}

		public void setAddrApiUrl(String addrApiUrl) {
			this.addrApiUrl = addrApiUrl;
		}
		
		public String getAddrUrl() {
			return addrUrl;
		}

		public void setAddrUrl(String addrUrl) {
			this.addrUrl = addrUrl;
		}

		public String getAdminUrl() {
			return adminUrl;
		}

		public void setAdminUrl(String adminUrl) {
			this.adminUrl = adminUrl;
		}

		public String getCalUrl() {
			return calUrl;
		}

		public void setCalUrl(String calUrl) {
			this.calUrl = calUrl;
		}

		public String getCorpDiskName() {
			return corpDiskName;
		}

		public void setCorpDiskName(String corpDiskName) {
			this.corpDiskName = corpDiskName;
		}

		public String getDefaultEmailDomain() {
			return defaultEmailDomain;
		}

		public void setDefaultEmailDomain(String defaultEmailDomain) {
			this.defaultEmailDomain = defaultEmailDomain;
		}

		public String getDiskResPath() {
			return diskResPath;
		}

		public void setDiskResPath(String diskResPath) {
			this.diskResPath = diskResPath;
		}

		public String getDriveDomain() {
			return driveDomain;
		}

		public void setDriveDomain(String driveDomain) {
			this.driveDomain = driveDomain;
		}

		public String getGroupDiskName() {
			return groupDiskName;
		}

		public void setGroupDiskName(String groupDiskName) {
			this.groupDiskName = groupDiskName;
		}

		public String getIsAddrDebug() {
			return isAddrDebug;
		}

		public void setIsAddrDebug(String isAddrDebug) {
			this.isAddrDebug = isAddrDebug;
		}

		public String getIsOpenPreview() {
			return isOpenPreview;
		}

		public void setIsOpenPreview(String isOpenPreview) {
			this.isOpenPreview = isOpenPreview;
		}

		public String getIsSingleServer() {
			return isSingleServer;
		}

		public void setIsSingleServer(String isSingleServer) {
			this.isSingleServer = isSingleServer;
		}

		public String getMailUrl() {
			return mailUrl;
		}

		public void setMailUrl(String mailUrl) {
			this.mailUrl = mailUrl;
		}

		public String getMaxBaseFileSize() {
			return maxBaseFileSize;
		}

		public void setMaxBaseFileSize(String maxBaseFileSize) {
			this.maxBaseFileSize = maxBaseFileSize;
		}

		public String getMaxFastFileSize() {
			return maxFastFileSize;
		}

		public void setMaxFastFileSize(String maxFastFileSize) {
			this.maxFastFileSize = maxFastFileSize;
		}

		public String getMaxFileNameLength() {
			return maxFileNameLength;
		}

		public void setMaxFileNameLength(String maxFileNameLength) {
			this.maxFileNameLength = maxFileNameLength;
		}

		public String getMaxFolderLevel() {
			return maxFolderLevel;
		}

		public void setMaxFolderLevel(String maxFolderLevel) {
			this.maxFolderLevel = maxFolderLevel;
		}

		public String getPersonDiskName() {
			return personDiskName;
		}

		public void setPersonDiskName(String personDiskName) {
			this.personDiskName = personDiskName;
		}

		public String getPreviewUrl() {
			return previewUrl;
		}

		public void setPreviewUrl(String previewUrl) {
			this.previewUrl = previewUrl;
		}

		public String getRegFileName() {
			return regFileName;
		}

		public void setRegFileName(String regFileName) {
			this.regFileName = regFileName;
		}

		public String getSkinResPath() {
			return skinResPath;
		}

		public void setSkinResPath(String skinResPath) {
			this.skinResPath = skinResPath;
		}
	}

	/**
	 * Holds account details, all as Strings except power, which nests the int-valued Power holder.
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String adminType = null;
		private String comeFrom = null;
		private String corpId = null;
		private String cosId = null;
		private String diskStatus = null;
		private String domain = null;
		private String emailDomain = null;
		/**
		 * Quota and usage pairs such as groupStorageQuota and usedGroupStorage are separate
		 * Strings. Any remaining-space figure has to be parsed and subtracted by the caller, and
		 * this class fixes no unit for them.
		 */
		private String groupStorageQuota = null;
		private String lang = null;
		private String loginType = null;
		private String logoImg = null;
		/**
		 * The only non-String field in User. It stays null until setPower runs, so code must check
		 * getPower for null before reading any of its values.
		 */
		private Power power = null;
		private String privateStorageQuota = null;
		private String rmKey = null;
		private String rmUin = null;
		private String roleId = null;
		private String sid = null;
		private String trueName = null;
		private String usedGroupStorage = null;
		private String usedPrivateStorage = null;
		private String userId = null;
		private String userType = null;
		private String usn = null;
		
		/**
		 * User accessors, like Config's, pass values through unchanged, so null or empty text is
		 * stored and returned exactly as given.
		 */
		public String getAdminType() {
			return adminType;
		}

		public void setAdminType(String adminType) {
			this.adminType = adminType;
		}

		public String getComeFrom() {
			return comeFrom;
		}

		public void setComeFrom(String comeFrom) {
			this.comeFrom = comeFrom;
		}

		public String getCorpId() {
			return corpId;
		}

		public void setCorpId(String corpId) {
			this.corpId = corpId;
		}

		public String getCosId() {
			return cosId;
		}

		public void setCosId(String cosId) {
			this.cosId = cosId;
		}

		public String getDiskStatus() {
			return diskStatus;
		}

		public void setDiskStatus(String diskStatus) {
			this.diskStatus = diskStatus;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getEmailDomain() {
			return emailDomain;
		}

		public void setEmailDomain(String emailDomain) {
			this.emailDomain = emailDomain;
		}

		public String getGroupStorageQuota() {
			return groupStorageQuota;
		}

		public void setGroupStorageQuota(String groupStorageQuota) {
			this.groupStorageQuota = groupStorageQuota;
		}

		public String getLang() {
			return lang;
		}

		public void setLang(String lang) {
			this.lang = lang;
		}

		public String getLoginType() {
			return loginType;
		}

		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		public String getLogoImg() {
			return logoImg;
		}

		public void setLogoImg(String logoImg) {
			this.logoImg = logoImg;
		}

		public Power getPower() {
			return power;
		}

		public void setPower(Power power) {
			this.power = power;
		}

		public String getPrivateStorageQuota() {
			return privateStorageQuota;
		}

		public void setPrivateStorageQuota(String privateStorageQuota) {
			this.privateStorageQuota = privateStorageQuota;
		}

		public String getRmKey() {
			return rmKey;
		}

		public void setRmKey(String rmKey) {
			this.rmKey = rmKey;
		}

		public String getRmUin() {
			return rmUin;
		}

		public void setRmUin(String rmUin) {
			this.rmUin = rmUin;
		}

		public String getRoleId() {
			return roleId;
		}

		public void setRoleId(String roleId) {
			this.roleId = roleId;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getTrueName() {
			return trueName;
		}

		public void setTrueName(String trueName) {
			this.trueName = trueName;
		}

		public String getUsedGroupStorage() {
			return usedGroupStorage;
		}

		public void setUsedGroupStorage(String usedGroupStorage) {
			this.usedGroupStorage = usedGroupStorage;
		}

		public String getUsedPrivateStorage() {
			return usedPrivateStorage;
		}

		public void setUsedPrivateStorage(String usedPrivateStorage) {
			this.usedPrivateStorage = usedPrivateStorage;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserType() {
			return userType;
		}

		public void setUserType(String userType) {
			this.userType = userType;
		}

		public String getUsn() {
			return usn;
		}

		public void setUsn(String usn) {
			this.usn = usn;
		}
	}

	/**
	 * Holds eighteen int fields, each starting at 0, so a Power whose setters were never called
	 * reads 0 for every entry. This class gives no meaning to particular values and enforces no
	 * range.
	 */
	public class Power implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * The upper-case field names carry into the accessors, as in getDISK_PER and setDISK_PER,
		 * so when renaming, keep each field and its accessor pair in step.
		 */
		private int DISK = 0;
		private int DISK_PER = 0;
		private int DISK_ENT = 0;
		private int DISK_GROUP = 0;
		private int DISK_SHARE = 0;
		private int DISK_DELETE = 0;
		private int DISK_PREVIEW = 0;
		private int DISK_HIS_VER = 0;
		private int DISK_DISCUSS = 0;
		private int DISK_FILE_ATTENTION = 0;
		private int DISK_FILE_ATTR = 0;
		private int DISK_FILE_EDIT = 0;
		private int DISK_FILE_LOCK = 0;
		private int DISK_GROUP_PLACE = 0;
		private int DISK_OFFLINE = 0;
		private int DISK_PHOTOS = 0;
		private int DISK_PHOTOS_BACKUP = 0;
		private int DISK_CLIENT_SETUP = 0;
		
		public int getDISK() {
			return DISK;
		}

		/**
		 * Setter parameters lower only the first letter, as in dISK, so they do not shadow the
		 * upper-case field and the assignment needs no this prefix.
		 */
		public void setDISK(int dISK) {
			DISK = dISK;
		}

		public int getDISK_PER() {
			return DISK_PER;
		}

		public void setDISK_PER(int dISK_PER) {
			DISK_PER = dISK_PER;
		}

		public int getDISK_ENT() {
			return DISK_ENT;
		}

		public void setDISK_ENT(int dISK_ENT) {
			DISK_ENT = dISK_ENT;
		}

		public int getDISK_GROUP() {
			return DISK_GROUP;
		}

		public void setDISK_GROUP(int dISK_GROUP) {
			DISK_GROUP = dISK_GROUP;
		}

		public int getDISK_SHARE() {
			return DISK_SHARE;
		}

		public void setDISK_SHARE(int dISK_SHARE) {
			DISK_SHARE = dISK_SHARE;
		}

		public int getDISK_DELETE() {
			return DISK_DELETE;
		}

		public void setDISK_DELETE(int dISK_DELETE) {
			DISK_DELETE = dISK_DELETE;
		}

		public int getDISK_PREVIEW() {
			return DISK_PREVIEW;
		}

		public void setDISK_PREVIEW(int dISK_PREVIEW) {
			DISK_PREVIEW = dISK_PREVIEW;
		}

		public int getDISK_HIS_VER() {
			return DISK_HIS_VER;
		}

		public void setDISK_HIS_VER(int dISK_HIS_VER) {
			DISK_HIS_VER = dISK_HIS_VER;
		}

		public int getDISK_DISCUSS() {
			return DISK_DISCUSS;
		}

		public void setDISK_DISCUSS(int dISK_DISCUSS) {
			DISK_DISCUSS = dISK_DISCUSS;
		}

		/**
		 * Each getter returns a primitive int and can never return null. An entry that was never
		 * set therefore cannot be told apart from one set to 0.
		 */
		public int getDISK_FILE_ATTENTION() {
			return DISK_FILE_ATTENTION;
		}

		public void setDISK_FILE_ATTENTION(int dISK_FILE_ATTENTION) {
			DISK_FILE_ATTENTION = dISK_FILE_ATTENTION;
		}

		public int getDISK_FILE_ATTR() {
			return DISK_FILE_ATTR;
		}

		public void setDISK_FILE_ATTR(int dISK_FILE_ATTR) {
			DISK_FILE_ATTR = dISK_FILE_ATTR;
		}

		public int getDISK_FILE_EDIT() {
			return DISK_FILE_EDIT;
		}

		public void setDISK_FILE_EDIT(int dISK_FILE_EDIT) {
			DISK_FILE_EDIT = dISK_FILE_EDIT;
		}

		public int getDISK_FILE_LOCK() {
			return DISK_FILE_LOCK;
		}

		public void setDISK_FILE_LOCK(int dISK_FILE_LOCK) {
			DISK_FILE_LOCK = dISK_FILE_LOCK;
		}

		public int getDISK_GROUP_PLACE() {
			return DISK_GROUP_PLACE;
		}

		public void setDISK_GROUP_PLACE(int dISK_GROUP_PLACE) {
			DISK_GROUP_PLACE = dISK_GROUP_PLACE;
		}

		public int getDISK_OFFLINE() {
			return DISK_OFFLINE;
		}

		public void setDISK_OFFLINE(int dISK_OFFLINE) {
			DISK_OFFLINE = dISK_OFFLINE;
		}

		public int getDISK_PHOTOS() {
			return DISK_PHOTOS;
		}

		public void setDISK_PHOTOS(int dISK_PHOTOS) {
			DISK_PHOTOS = dISK_PHOTOS;
		}

		public int getDISK_PHOTOS_BACKUP() {
			return DISK_PHOTOS_BACKUP;
		}

		public void setDISK_PHOTOS_BACKUP(int dISK_PHOTOS_BACKUP) {
			DISK_PHOTOS_BACKUP = dISK_PHOTOS_BACKUP;
		}

		public int getDISK_CLIENT_SETUP() {
			return DISK_CLIENT_SETUP;
		}

		/**
		 * Stores any int, including negative values, since no setter in Power checks its argument.
		 */
		public void setDISK_CLIENT_SETUP(int dISK_CLIENT_SETUP) {
			DISK_CLIENT_SETUP = dISK_CLIENT_SETUP;
		}
	}
}
