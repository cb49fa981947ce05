/*
 * Stand-in for the DMS broker client's user record, which can't be had here.
 */
package com.dratetro.dms.utils;

public class UserInfo {
	private String iUserName;
	private Password iPassword;
	private String iRealName;
	private String iEMailAddress;
	private String iPhone;
	private boolean iIsAdmin;

	public String getUserName() { return iUserName; }
	public void setUserName(String userName) { iUserName = userName; }
	public Password getPassword() { return iPassword; }
	public void setPassword(Password password) { iPassword = password; }
	public String getRealName() { return iRealName; }
	public void setRealName(String realName) { iRealName = realName; }
	public String getEMailAddress() { return iEMailAddress; }
	public void setEMailAddress(String eMailAddress) { iEMailAddress = eMailAddress; }
	public String getPhone() { return iPhone; }
	public void setPhone(String phone) { iPhone = phone; }
	public boolean getIsAdmin() { return iIsAdmin; }
	public void setIsAdmin(boolean isAdmin) { iIsAdmin = isAdmin; }
}
