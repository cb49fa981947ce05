/*
 * Stand-in for the DMS broker client's connection handle, which can't be had here.
 */
package com.dratetro.dms.utils;

public class ConnectionID {
	private String iID;

	public ConnectionID(String id) {
		iID = id;
	}

	public String getID() {
		return iID;
	}
}
