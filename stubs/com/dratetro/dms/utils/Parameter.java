/*
 * Stand-in for the DMS broker client's job parameter, which can't be had here: a name, the name
 * a user sees, and a value.
 */
package com.dratetro.dms.utils;

public class Parameter {
	public String iUIName;
	private String iName;
	private String iValue;

	public Parameter(String name, String uiName, String value) {
		iName = name;
		iUIName = uiName;
		iValue = value;
	}

	public String getName() { return iName; }
	public String getValue() { return iValue; }

	public String toString() {
		return iName + "=" + iValue;
	}
}
