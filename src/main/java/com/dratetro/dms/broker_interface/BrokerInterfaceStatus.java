package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.DMSResult;

/**
 * The outcome of one broker call as a window shows it: an act, an ID, a result and a severity,
 * one of "No Error", "Error" or "FATAL ERROR". The act and result each have a localised text.
 */
public class BrokerInterfaceStatus
{
	/**
	 * All fields start empty, so a new status prints as " [] No Error: ".
	 */
	protected String _act = "";
	protected String _lclAct = "";
	protected String _ID = "";
	protected String _results = "";
	protected String _lclResults = "";
	protected String _severity = "No Error";

	/**
	 * A status with no error.
	 */
	public BrokerInterfaceStatus(){
	}

	public BrokerInterfaceStatus(String act, String results, String severity, String lclAct, String lclResults){
		SetActs(act, lclAct);
		SetResults(results, lclResults);
		SetSeverity(severity);
	}

	/**
	 * The results are r's UI strings; the severity is "No Error" for errNone, else "Error".
	 */
	public BrokerInterfaceStatus(DMSResult r, String act, String lclAct){
		// Any result but errNone becomes "Error". "FATAL ERROR" is only set through the other
		// constructor or SetSeverity.
		this(act, r.GetUIString(), r.equals(DMSResult.errNone) ? "No Error" : "Error", lclAct, r.GetLclUIString());
	}

	public void SetActs(String act, String lclAct){
		_act = act;
		_lclAct = lclAct;
	}

	public void SetResults(String results, String lclResults){
		_results = results;
		_lclResults = lclResults;
	}

	public void SetSeverity(String severity){
		_severity = severity;
	}

	public void SetID(String id){
		_ID = id;
	}

	/**
	 * @return true unless the severity is "No Error"
	 */
	public boolean IsError(){
		// This is an exact match: any other severity text counts as an error.
		return !_severity.equals("No Error");
	}

	public String toString(){
		// toString shows the plain act and results, never the localised ones.
		return _act + " [" + _ID + "] " + _severity + ": " + _results;
	}
}
