/*
 * Wraps a broker proxy and a connection ID to add, delete, read, update and list users, turning
 * broker results into status objects, name/value vectors or user vectors. SetProxy and SetCID must
 * be set before any broker call, since every call passes the stored proxy and connection ID.
 * GetUserDetails, SetUserDetails and GetUserList store the broker's result in _status for
 * GetLastStatus. GetUserList also records the full user count that GetCount returns.
 */
package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.util.Vector;
import java.util.logging.Logger;

public class UserList {
    /**
     * Sentinel end index meaning "through the last user"; the no-argument GetUserList passes it to
     * get the whole list without slicing.
     */
    static final int MAX_INDEX = -1;
    
    private BrokerProxy _Broker = null;
    private ConnectionID _cID = null;
    /**
     * Broker result of the latest GetUserDetails, SetUserDetails or GetUserList call; null until
     * one of them has reached the broker.
     */
    private DMSResult _status = null;
    /**
     * Size of the full list from the latest GetUserList call, taken before any slicing; stays 0
     * until then.
     */
    private int _pCount = 0;
    
    private String _myService = null;
    static final boolean debug= false;
    
    private static final Logger s_logger = 
    	Logger.getLogger(UserList.class.getPackage().getName());
    
    //************************************************************
    // Public Methods
    //************************************************************	
    public int GetCount() { return this._pCount; }
	
    //************************************************************
    public BrokerInterfaceStatus AddUser(UserInfo info) 
    {
    	// Default success status; it is returned only when info is null, after being turned into
    	// an error below.
    	BrokerInterfaceStatus status =  new BrokerInterfaceStatus(
    			"Add User", "", 
    			"No Error", 
    			LocalizationHelper.getString("Add User"), 
    			"");
    	
    	if (info == null)
    	{
    		status.SetResults(
    				"The User Information Is Not Specified",
    				LocalizationHelper.getString("The User Information Is Not Specified"));
    		status.SetSeverity("Error");
    	}
    	else
    	{
    		String userName = info.getUserName();
    		Password password = info.getPassword();
    		// The name and password are passed on their own as well as inside the full info
    		// object.
    		DMSResult result = this._Broker.AddUser(this._cID, userName, password, info);
    		
    		status = new BrokerInterfaceStatus(result, 
    				"Add User:" + userName, 
    				LocalizationHelper.formatMessage("Add User: {0}", userName));
    		// Tags the status with the user name, as DeleteUser does, so each status can be
    		// matched to its user.
    		status.SetID(info.getUserName());
    	}
    	
    	return status;
    }
    
    //************************************************************
    public BrokerInterfaceStatus DeleteUser(String userName) {
    	DMSResult dmsResult = this._Broker.DeleteUser(this._cID, userName);
    	BrokerInterfaceStatus status =  new BrokerInterfaceStatus(dmsResult,
    			"Delete User:" + userName,
    			LocalizationHelper.formatMessage("Delete User: {0}", userName));
    	status.SetID(userName);
    	return status;
    }
    
    //************************************************************
    public Vector<BrokerInterfaceStatus> DeleteUsers(Vector<String> userNames) {
    	Vector<BrokerInterfaceStatus> result = new Vector<BrokerInterfaceStatus>();
    	// Yields one status per name, in input order; a failed delete does not stop the rest, and
    	// an empty vector gives an empty result.
    	for (int j = 0; j < userNames.size(); j++) {
    		String userName = userNames.elementAt(j);
    		BrokerInterfaceStatus status = DeleteUser(userName);
    		result.addElement(status);
    	}
    	return result;
    }
	    
    //************************************************************
    public Vector GetUserDetails(String userName) {
    	String uiName = "";
    	String uiValue = "";
    	Vector<Params> userDetails = new Vector<Params>();
    	Params param;
    	
    	UserInfo ui = new UserInfo();
    	// The broker fills the empty UserInfo in place; its returned result says whether the
    	// fields are usable.
    	this._status = this._Broker.GetUserInfo(this._cID, userName, ui);
    	
    	// On any broker error no partial details are returned, and _status keeps the error for
    	// GetLastStatus.
    	if (false == this.testNoError(this._status)) {
    		return null;
    	}
    	// *****  0 User Name *****
    	uiName = "User Name";
    	uiValue = userName; 
    	param = new Params(uiName, uiValue);
    	userDetails.addElement(param);
    	// *****  1 Real Name *****
    	uiName = "Real Name";
    	uiValue = ui.getRealName();
    	if (uiValue == null) uiValue = "";
    	param = new Params(uiName, uiValue);
    	userDetails.addElement(param);
    	// *****  2 Email Address *****
    	uiName = "Email Address";
    	uiValue = ui.getEMailAddress();
    	if (uiValue == null) uiValue = "";
    	param = new Params(uiName, uiValue);
    	userDetails.addElement(param);
    	// *****  3 Phone Number *****
    	uiName = "Phone Number";
    	uiValue = ui.getPhone();
    	if (uiValue == null) uiValue = "";
    	param = new Params(uiName, uiValue);
    	userDetails.addElement(param);
    	// *****  4 Administrator *****
    	uiName = "Administrator";
    	if (ui.getIsAdmin()) {
    		uiValue = "Yes";
    	} else {
    		uiValue = "No";
    	}
    	param = new Params(uiName, uiValue);
    	userDetails.addElement(param);
    	return userDetails;
    }
    
    //*****************************************************
    
    public boolean SetUserDetails(UserInfo info) {
    	boolean result = false;
    	String userName;
    	
    	// A null info returns false without calling the broker, so _status keeps its earlier
    	// value.
    	if (null == info) {
    		return result;
    	}
    	userName = info.getUserName();
    	this._status = this._Broker.SetUserInfo(this._cID, userName, info);
    	if (false == this.testNoError(this._status)) {
    		return false;
    	}
    	return true;
    }
    
    
    public Vector<UserInfo> GetUserList() {
    	return GetUserList(0, MAX_INDEX);
    }
    
    public Vector<UserInfo> GetUserList(int startIndex, int endIndex) {
    	Vector<UserInfo> userInfoV = new Vector<UserInfo>();
    	Vector<UserInfo> result = new Vector<UserInfo>();
    	// With no proxy set, an empty list is returned and _status and _pCount keep their earlier
    	// values.
    	if (null == this._Broker) {
    		return result;
    	}
    	this._status = this._Broker.ListUsersInfo(this._cID, userInfoV);
    	if (null != this._status && this._status.equals(DMSResult.errNoKnownUsers)
    			&& false == this.testNoError(this._status)) {
    		return null;
    	}
    	// The count covers every user the broker returned, so GetCount can report the total while
    	// a caller pages through slices.
    	this._pCount = (userInfoV == null)?0:userInfoV.size();
    	
    	// The full list is returned as the broker filled it, without the null-entry filtering done
    	// for slices.
    	if (endIndex == MAX_INDEX) {
    		return userInfoV;
    	}

    	if (startIndex < 0) startIndex = 0;
    	// Clamps the range to the list; with 5 users, GetUserList(2, 10) sets endIndex to 4 and
    	// returns users 2, 3 and 4, while a start past the end gives an empty result.
    	if ((endIndex >= this._pCount) || (endIndex == MAX_INDEX)) endIndex = (this._pCount-1);
    	result = new Vector<UserInfo>();
    	UserInfo ui;
    	for (int j = startIndex; j <= endIndex; j++) {
    		ui = userInfoV.elementAt(j);
    		// Null entries are skipped, so a slice can hold fewer users than the range spans.
    		if (null != ui) {
    			result.addElement(ui);
    		}
    	}
    	return result;
    }
    
    public String GetLastStatus() { return this._status.toString(); }
    
    public BrokerInterfaceStatus SetCID(ConnectionID cID) {
    	this._cID = cID; return new BrokerInterfaceStatus();
    }

    public BrokerInterfaceStatus SetProxy(BrokerProxy proxy) {
    	this._Broker = proxy; return new BrokerInterfaceStatus();
    }
    
    public void SetUserListFilter(String service) {
    	this._myService = service;
    }
	
    //************************************************************
    // Internal Code Utilities
    //************************************************************
    private boolean testNoError(DMSResult r) {
    	// Only errNone counts as success; every other result makes the callers return null or
    	// false.
    	if (r.equals(DMSResult.errNone)) return true;
    	return false;
    }

}
