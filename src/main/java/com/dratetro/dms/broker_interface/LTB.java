package com.dratetro.dms.broker_interface;

/**
 * A boolean handed back to the caller.
 */
public class LTB
{
	/**
	 * The value starts false, and the method it is passed to sets it.
	 */
	public boolean value = false;
}
