package com.dratetro.dms.broker_interface;

import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.util.Objects;

/**
 * One row of the queue window: the job's ID, the name a user sees for its service, its state
 * character and its percentage done.
 */
public class JobDisplayInfo
{
	public String jobid;
	public String service;
	public char state;
	public double pcomplete;

	public JobDisplayInfo(KnownServices services, JobInfo ji){
		jobid = ji.getID().toString();
		// A service the broker didn't list keeps its own name.
		service = services.getUserName(ji.getService());
		state = GetStateID(ji);
		JobStatus js = ji.getJobStatus();
		// A job with no status shows 0 percent.
		pcomplete = (js == null) ? 0 : js.getPercentDone();
	}

	public boolean IDEquals(JobDisplayInfo other){
		return jobid.equals(other.jobid);
	}

	/**
	 * Two rows with the same ID are unequal once service, state or percent differ. IDEquals
	 * compares the job alone.
	 */
	public boolean equals(Object o){
		if (!(o instanceof JobDisplayInfo))
			return false;
		JobDisplayInfo other = (JobDisplayInfo) o;
		return IDEquals(other) && Objects.equals(service, other.service)
			&& state == other.state && pcomplete == other.pcomplete;
	}

	/**
	 * @param ji the job
	 * @return '0' processing, '1' done or history, '2' queued, '3' error, '4' hold, '5' paused,
	 * '6' cancelled or anything else
	 */
	public static char GetStateID(JobInfo ji){
		// State 6 (cancelled), and any number not listed, gives '6'.
		switch (ji.getState())
		{
			case 2:		return '0';
			case 3:
			case 1000:	return '1';
			case 1:		return '2';
			case 4:		return '3';
			case 0:		return '4';
			case 5:		return '5';
			default:	return '6';
		}
	}
}
