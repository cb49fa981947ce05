package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.DMSResult;

/**
 * The state of a JobList's connection to the broker, "Bean Not Running" or "Bean Running", with
 * the last broker error and its severity.
 */
public class Status
{
	public static final int noerr = 0;
	public static final int message = 1;
	public static final int err = 2;

	protected String _state = "Bean Not Running";
	/**
	 * The error is null until setError or clear. After clear it is errNone, not null.
	 */
	protected DMSResult _error = null;
	protected int _severity = noerr;

	public Status(){
	}

	/**
	 * The copy shares the other status's DMSResult object.
	 */
	public Status(Status other){
		_state = other._state;
		_error = other._error;
		_severity = other._severity;
	}

	public boolean equalsState(String state){
		return _state.equals(state);
	}

	public String getState(){
		return _state;
	}

	public void setState(String state){
		_state = state;
	}

	public void setError(DMSResult error){
		_error = error;
	}

	public DMSResult getDMSError(){
		return _error;
	}

	public void setSeverity(int severity){
		_severity = severity;
	}

	/**
	 * No error and severity noerr; the state stays.
	 */
	public void clear(){
		_error = DMSResult.errNone;
		_severity = noerr;
	}
}
