/*
 * Stand-in for the DMS broker client's job ID, which can't be had here.
 */
package com.dratetro.dms.utils;

public class JobID {
	private String iID;

	public JobID(String id) {
		iID = id;
	}

	public String toString() {
		return iID;
	}

	public boolean equals(Object o) {
		return (o instanceof JobID) && iID.equals(((JobID)o).iID);
	}

	public int hashCode() {
		return iID.hashCode();
	}
}
