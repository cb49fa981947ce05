/*
 * Stand-in for the DMS broker client's user password, which can't be had here.
 */
package com.dratetro.dms.utils;

public class Password {
	private String iPassword;

	public Password(String password) {
		iPassword = password;
	}
}
