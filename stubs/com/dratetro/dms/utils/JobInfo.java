/*
 * Stand-in for the DMS broker client's job record, which can't be had here. States: 0 hold,
 * 1 queued, 2 processing, 3 done, 4 error, 5 paused, 6 cancelled, 1000 history.
 */
package com.dratetro.dms.utils;

import java.util.Date;

public class JobInfo {
	private JobID iID;
	private JobID iBatchID;
	private String iName;
	private String iService;
	private String iUser;
	private int iState;
	private int iPriority;
	private String iProvider;
	private String iPreferredProvider;
	private String iProfileName;
	private Date iSubmitTime;
	private Date iStartTime;
	private Date iCompleteTime;
	private JobStatus iJobStatus;
	private JobError iJobError;
	private NotifyInfo iNotify;

	public JobID getID() { return iID; }
	public void setID(JobID id) { iID = id; }
	public JobID getBatchID() { return iBatchID; }
	public void setBatchID(JobID batchID) { iBatchID = batchID; }
	public String getName() { return iName; }
	public void setName(String name) { iName = name; }
	public String getService() { return iService; }
	public void setService(String service) { iService = service; }
	public String getUser() { return iUser; }
	public void setUser(String user) { iUser = user; }
	public int getState() { return iState; }
	public void setState(int state) { iState = state; }
	public int getPriority() { return iPriority; }
	public void setPriority(int priority) { iPriority = priority; }
	public String getProvider() { return iProvider; }
	public void setProvider(String provider) { iProvider = provider; }
	public String getPreferredProvider() { return iPreferredProvider; }
	public void setPreferredProvider(String preferredProvider) { iPreferredProvider = preferredProvider; }
	public String getProfileName() { return iProfileName; }
	public void setProfileName(String profileName) { iProfileName = profileName; }
	public Date getSubmitTime() { return iSubmitTime; }
	public void setSubmitTime(Date submitTime) { iSubmitTime = submitTime; }
	public Date getStartTime() { return iStartTime; }
	public void setStartTime(Date startTime) { iStartTime = startTime; }
	public Date getCompleteTime() { return iCompleteTime; }
	public void setCompleteTime(Date completeTime) { iCompleteTime = completeTime; }
	public JobStatus getJobStatus() { return iJobStatus; }
	public void setJobStatus(JobStatus jobStatus) { iJobStatus = jobStatus; }
	public JobError getJobError() { return iJobError; }
	public void setJobError(JobError jobError) { iJobError = jobError; }
	public NotifyInfo getNotify() { return iNotify; }
	public void setNotify(NotifyInfo notify) { iNotify = notify; }
}
