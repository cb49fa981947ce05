package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.Parameter;

/**
 * Reads a job parameter as a window shows it.
 */
public class ParamUtils
{
	/**
	 * @param p the parameter
	 * @return its UI name where it has one, else its name
	 */
	public static String GetParameterName(Parameter p){
		// A null or empty UI name falls back to the name, e.g. "image".
		if (p.iUIName != null && p.iUIName.length() > 0)
			return p.iUIName;
		return p.getName();
	}

	/**
	 * @param p the parameter
	 * @return its value, "" where it has none
	 */
	public static String GetParameterValue(Parameter p){
		String value = p.getValue();
		// A null value shows as "".
		if (value == null)
			value = "";
		return value;
	}
}
