/*
 * Stand-in for the DMS broker client's progress of a job, which can't be had here.
 */
package com.dratetro.dms.utils;

public class JobStatus {
	private double iPercentDone;
	private int iItemsDone;
	private int iTotalItems;
	private long iMillisecondsLeft;

	public JobStatus(double percentDone, int itemsDone, int totalItems, long millisecondsLeft) {
		iPercentDone = percentDone;
		iItemsDone = itemsDone;
		iTotalItems = totalItems;
		iMillisecondsLeft = millisecondsLeft;
	}

	public double getPercentDone() { return iPercentDone; }
	public int getItemsDone() { return iItemsDone; }
	public int getTotalItems() { return iTotalItems; }
	public long getMilliseondsLeft() { return iMillisecondsLeft; }
}
