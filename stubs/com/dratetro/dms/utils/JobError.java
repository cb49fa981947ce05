/*
 * Stand-in for the DMS broker client's error of a job, which can't be had here. The top bit of
 * the severity marks a fatal error.
 */
package com.dratetro.dms.utils;

public class JobError {
	private String iMessage;
	private int iSeverity;

	public JobError(String message, int severity) {
		iMessage = message;
		iSeverity = severity;
	}

	public int getSeverity() { return iSeverity; }

	public boolean isFatal() {
		return (iSeverity & 0x80000000) != 0;
	}

	public String toString() {
		return iMessage;
	}

	/**
	 * An error equals anything whose text is its message, so an empty error equals "".
	 */
	public boolean equals(Object o) {
		return o != null && iMessage.equals(o.toString());
	}

	public int hashCode() {
		return iMessage.hashCode();
	}
}
