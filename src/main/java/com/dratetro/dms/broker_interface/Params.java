package com.dratetro.dms.broker_interface;

/**
 * One row of details, a name and its value, as a window shows it.
 */
public class Params
{
	/**
	 * Windows and tests read these fields directly.
	 */
	public String name;
	public String value;

	public Params(String name, String value){
		this.name = name;
		this.value = value;
	}
}
