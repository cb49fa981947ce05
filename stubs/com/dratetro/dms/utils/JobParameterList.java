/*
 * Stand-in for the DMS broker client's list of job parameters, which can't be had here.
 */
package com.dratetro.dms.utils;

import java.util.Vector;

public class JobParameterList {
	private Vector<Parameter> iParameters = new Vector<Parameter>();

	public void addElement(Parameter p) {
		iParameters.addElement(p);
	}

	/**
	 * @return the parameter at index i, or null past the last one
	 */
	public Parameter elementAt(int i) {
		return (i < iParameters.size()) ? iParameters.elementAt(i) : null;
	}

	public void removeAllElements() {
		iParameters.removeAllElements();
	}
}
