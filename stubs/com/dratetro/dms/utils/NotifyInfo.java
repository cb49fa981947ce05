/*
 * Stand-in for the DMS broker client's notification settings of a job, which can't be had here:
 * when to notify, and whether by pop-up at an address and port or by e-mail to an address.
 */
package com.dratetro.dms.utils;

public class NotifyInfo {
	private boolean iOnCompletion;
	private boolean iOnErrors;
	private boolean iPopUp;
	private String iAddress;
	private int iPort;

	public NotifyInfo(boolean onCompletion, boolean onErrors, boolean popUp, String address, int port) {
		iOnCompletion = onCompletion;
		iOnErrors = onErrors;
		iPopUp = popUp;
		iAddress = address;
		iPort = port;
	}

	public boolean notifyOnCompletion() { return iOnCompletion; }
	public boolean notifyOnErrors() { return iOnErrors; }
	public boolean isPopUp() { return iPopUp; }
	public boolean isEMail() { return !iPopUp; }
	public String getAddress() { return iAddress; }
	public int getPort() { return iPort; }
}
