/*
 * Stand-in for the DMS broker client's call results, which can't be had here: the results that
 * the back end and the stand-in broker use, each with the text a user sees.
 */
package com.dratetro.dms.utils;

import com.dratetro.workgroup.common.localization.LocalizationHelper;

public enum DMSResult {
	errNone("No error"),
	errNoKnownUsers("No known users"),
	errUserExists("The user already exists"),
	errUnknownUser("Unknown user"),
	errUnknownJobID("Unknown job ID"),
	errNoJobs("No jobs"),
	errBadJobInfo("Bad job information"),
	errCantRestart("The job can't be restarted"),
	errJobNotFinished("The job has not finished");

	private final String iUIString;

	private DMSResult(String uiString) {
		iUIString = uiString;
	}

	public String GetUIString() {
		return iUIString;
	}

	public String GetLclUIString() {
		return LocalizationHelper.getString(iUIString);
	}
}
