/*
 * Stand-in for the DMS grid broker's proxy. The broker is a server that hands jobs to other
 * machines and is not rebuilt here: this plain stand-in keeps services, users and jobs in memory,
 * takes any ConnectionID, and hands out copies as a remote broker would. Every job call answers
 * errUnknownJobID for an ID it lacks.
 */
package com.dratetro.dms.broker;

import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class BrokerProxy {
	/** A job as the broker keeps it: its record, its inputs and its results. */
	private static class StoredJob {
		JobInfo info = new JobInfo();
		JobParameterList inputs = new JobParameterList();
		JobParameterList results = new JobParameterList();
	}

	private LinkedHashMap<String,String> iServices = new LinkedHashMap<String,String>();
	private LinkedHashMap<String,UserInfo> iUsers = new LinkedHashMap<String,UserInfo>();
	private LinkedHashMap<JobID,StoredJob> iJobs = new LinkedHashMap<JobID,StoredJob>();
	private int iLastJobNumber = 0;

	//************************************************************
	// Services
	//************************************************************
	public void AddService(String serviceName, String userName) {
		iServices.put(serviceName, userName);
	}

	/**
	 * @param services filled with each service name and the name a user sees for it
	 */
	public DMSResult ListServices(ConnectionID cID, HashMap<String,String> services) {
		services.putAll(iServices);
		return DMSResult.errNone;
	}

	//************************************************************
	// Jobs
	//************************************************************
	/**
	 * Stores the job as given, state included, under a new JobID.
	 */
	public JobID SubmitJob(JobInfo info, JobParameterList inputs, JobParameterList results) {
		StoredJob job = new StoredJob();
		JobID id = new JobID(Integer.toString(++iLastJobNumber));
		copyJob(info, job.info);
		job.info.setID(id);
		copyParams(inputs, job.inputs);
		copyParams(results, job.results);
		iJobs.put(id, job);
		return id;
	}

	/**
	 * Lists the jobs whose service and user equal the filter's where those are set, and whose
	 * state is stateFilter unless that is "0".
	 *
	 * @param matchRecs gets the count of matching jobs, as a string
	 * @param jobs gets the matching jobs from index start to index end
	 */
	public DMSResult ListJobsInfoSmallNoXML(ConnectionID cID, JobInfo filter, String stateFilter,
			String start, String end, Vector<String> matchRecs, Vector<JobInfo> jobs) {
		int state = Integer.parseInt(stateFilter);
		int first = Integer.parseInt(start);
		int last = Integer.parseInt(end);
		int count = 0;
		for (StoredJob job : iJobs.values()) {
			JobInfo ji = job.info;
			if ((filter.getService() != null && !filter.getService().equals(ji.getService()))
					|| (filter.getUser() != null && !filter.getUser().equals(ji.getUser()))
					|| (state != 0 && state != ji.getState())) {
				continue;
			}
			if (count >= first && count <= last) {
				JobInfo copy = new JobInfo();
				copyJob(ji, copy);
				jobs.addElement(copy);
			}
			count++;
		}
		matchRecs.addElement(Integer.toString(count));
		return (count == 0) ? DMSResult.errNoJobs : DMSResult.errNone;
	}

	public DMSResult GetJobInfo(ConnectionID cID, JobID id, JobInfo info) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		copyJob(job.info, info);
		return DMSResult.errNone;
	}

	/**
	 * @param params replaced by the job's inputs
	 */
	public DMSResult GetJobParams(ConnectionID cID, JobID id, JobParameterList params) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		copyParams(job.inputs, params);
		return DMSResult.errNone;
	}

	/**
	 * @param params replaced by the job's results once it is done, in error or history
	 */
	public DMSResult GetJobResults(ConnectionID cID, JobID id, JobParameterList params) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		int state = job.info.getState();
		if (state != 3 && state != 4 && state != 1000) {
			return DMSResult.errJobNotFinished;
		}
		copyParams(job.results, params);
		return DMSResult.errNone;
	}

	/**
	 * Sets the job's priority from info.
	 */
	public DMSResult SetJobInfo(ConnectionID cID, JobID id, JobInfo info) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		job.info.setPriority(info.getPriority());
		return DMSResult.errNone;
	}

	public DMSResult CancelJob(ConnectionID cID, JobID id) {
		return setState(id, 6);
	}

	public DMSResult PauseJob(ConnectionID cID, JobID id) {
		return setState(id, 5);
	}

	/**
	 * A paused job goes back to queued; a job in any other state is left as it is.
	 */
	public DMSResult ResumeJob(ConnectionID cID, JobID id) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		if (job.info.getState() == 5) {
			job.info.setState(1);
		}
		return DMSResult.errNone;
	}

	/**
	 * A done, failed or cancelled job goes back to queued.
	 */
	public DMSResult RestartJob(ConnectionID cID, JobID id) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		int state = job.info.getState();
		if (state != 3 && state != 4 && state != 6) {
			return DMSResult.errCantRestart;
		}
		job.info.setState(1);
		return DMSResult.errNone;
	}

	/**
	 * Removes each finished job (done, error, cancelled, history).
	 *
	 * @param results gets one result per ID
	 */
	public DMSResult DeleteJobs(ConnectionID cID, Vector<String> ids, HashMap<String,DMSResult> results) {
		for (int i = 0; i < ids.size(); i++) {
			JobID id = new JobID(ids.elementAt(i));
			StoredJob job = iJobs.get(id);
			DMSResult r = DMSResult.errUnknownJobID;
			if (job != null) {
				r = DMSResult.errJobNotFinished;
				int state = job.info.getState();
				if (state == 3 || state == 4 || state == 6 || state == 1000) {
					iJobs.remove(id);
					r = DMSResult.errNone;
				}
			}
			results.put(ids.elementAt(i), r);
		}
		return DMSResult.errNone;
	}

	/**
	 * Removes the user's jobs of the service (null: any) whose state the options name:
	 * 1 pending (hold, queued), 2 completed (done, history), 4 error, 8 cancelled.
	 */
	public DMSResult PurgeJobs(ConnectionID cID, String user, String service, int options) {
		Iterator<StoredJob> iter = iJobs.values().iterator();
		while (iter.hasNext()) {
			JobInfo ji = iter.next().info;
			int state = ji.getState();
			int kind = 0;
			if (state == 0 || state == 1) {
				kind = 1;
			}
			else if (state == 3 || state == 1000) {
				kind = 2;
			}
			else if (state == 4) {
				kind = 4;
			}
			else if (state == 6) {
				kind = 8;
			}
			if ((options & kind) != 0
					&& (user == null || user.equals(ji.getUser()))
					&& (service == null || service.equals(ji.getService()))) {
				iter.remove();
			}
		}
		return DMSResult.errNone;
	}

	//************************************************************
	// Users
	//************************************************************
	public DMSResult AddUser(ConnectionID cID, String userName, Password password, UserInfo info) {
		if (iUsers.containsKey(userName)) {
			return DMSResult.errUserExists;
		}
		UserInfo user = new UserInfo();
		copyUser(info, user);
		user.setUserName(userName);
		user.setPassword(password);
		iUsers.put(userName, user);
		return DMSResult.errNone;
	}

	public DMSResult DeleteUser(ConnectionID cID, String userName) {
		return (iUsers.remove(userName) == null) ? DMSResult.errUnknownUser : DMSResult.errNone;
	}

	public DMSResult GetUserInfo(ConnectionID cID, String userName, UserInfo info) {
		UserInfo user = iUsers.get(userName);
		if (user == null) {
			return DMSResult.errUnknownUser;
		}
		copyUser(user, info);
		return DMSResult.errNone;
	}

	public DMSResult SetUserInfo(ConnectionID cID, String userName, UserInfo info) {
		UserInfo user = iUsers.get(userName);
		if (user == null) {
			return DMSResult.errUnknownUser;
		}
		copyUser(info, user);
		return DMSResult.errNone;
	}

	public DMSResult ListUsersInfo(ConnectionID cID, Vector<UserInfo> users) {
		if (iUsers.isEmpty()) {
			return DMSResult.errNoKnownUsers;
		}
		for (UserInfo user : iUsers.values()) {
			UserInfo copy = new UserInfo();
			copyUser(user, copy);
			users.addElement(copy);
		}
		return DMSResult.errNone;
	}

	//************************************************************
	// Internal Code Utilities
	//************************************************************
	private DMSResult setState(JobID id, int state) {
		StoredJob job = iJobs.get(id);
		if (job == null) {
			return DMSResult.errUnknownJobID;
		}
		job.info.setState(state);
		return DMSResult.errNone;
	}

	private static void copyParams(JobParameterList from, JobParameterList to) {
		to.removeAllElements();
		Parameter p;
		for (int i = 0; from != null && (p = from.elementAt(i)) != null; i++) {
			to.addElement(p);
		}
	}

	private static void copyUser(UserInfo from, UserInfo to) {
		to.setUserName(from.getUserName());
		to.setPassword(from.getPassword());
		to.setRealName(from.getRealName());
		to.setEMailAddress(from.getEMailAddress());
		to.setPhone(from.getPhone());
		to.setIsAdmin(from.getIsAdmin());
	}

	private static void copyJob(JobInfo from, JobInfo to) {
		to.setID(from.getID());
		to.setBatchID(from.getBatchID());
		to.setName(from.getName());
		to.setService(from.getService());
		to.setUser(from.getUser());
		to.setState(from.getState());
		to.setPriority(from.getPriority());
		to.setProvider(from.getProvider());
		to.setPreferredProvider(from.getPreferredProvider());
		to.setProfileName(from.getProfileName());
		to.setSubmitTime(from.getSubmitTime());
		to.setStartTime(from.getStartTime());
		to.setCompleteTime(from.getCompleteTime());
		to.setJobStatus(from.getJobStatus());
		to.setJobError(from.getJobError());
		to.setNotify(from.getNotify());
	}
}
