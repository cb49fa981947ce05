package com.dratetro.dms.broker_interface;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.workgroup.common.localization.LocalizationHelper;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to the DMS grid broker. Wraps up Broker functionality 
 * in a nice stripped down interface that minimizes code interface. 
 * Makes an attempt to reduce calls, so the UI can have a wait flag 
 * it can "look at" plus be reasonably responsive.
 *
 */
public class JobList
{
	/**
	 * Get a logger for this class.
	 */
	private static final Logger s_logger = Logger.getLogger(JobList.class.getPackage().getName());

	// These constants must be powers of two.
	public static final int Jobs_Pending=1;	/** 0x0001   */
	public static final int Jobs_Completed=2;	/** 0x0002   */
	public static final int Jobs_Error=4; 	/** 0x0004   */
	public static final int Jobs_Canceled=8;	/** 0x0008   */ 
	
	protected static final int NO_DEBUG = 0x0000;
	protected static final int	DbgAllPublic	= 0x0000FFFF;
	protected static final int	DbgCancelJob	= 0x00000001;
	protected static final int	DbgDeleteJob	= 0x00000002;
	protected static final int	DbgGetDetails	= 0x00000004;
	protected static final int	DbgGetJobList	= 0x00000008;
	protected static final int	DbggetJobListUpdates	= 0x00000010;
	protected static final int	DbggetJobState	= 0x00000020;
	protected static final int	DbggetLastStatus= 0x00000040;
	protected static final int	DbgRequeueJob	= 0x00000080;
	protected static final int	DbgPurgeJobs	= 0x00000100;
	protected static final int	DbgDisconnect	= 0x00000200;
	protected static final int	DbgResumeJob	= 0x00000400;
	protected static final int	DbgPauseJobs	= 0x00000800;
	protected static final int	DbgAllPrivate	= 0x0FFF0000;
	protected static final int	DbgactionPerformed	= 0x00010000;
	protected static final int	DbgtestNoError	= 0x00040000;
	protected static final int	DbgMakeNewCallerReturnList	= 0x00080000;
	protected static final int	DbgGetJobInfoListFromBroker	= 0x00100000;
	protected static final int	DbgUpdateChangeList	= 0x00200000;
	protected static final int	DbgSetJobListFilter	= 0x00400000;
	public static final int		DbgJobDisplayInfo	= 0x08000000;
	
	protected static final int	DbgALL	= 0x0FFFFFFF;

	protected static final int	Dbg2File	= 0x20000000;
	protected static final int	DbgNoScreen	= 0x40000000;

	protected static final int     NO_UPDATES    = 0x80000000;

	protected static int _Debug = Dbg2File|DbgNoScreen|DbgALL;

	protected long _LastCaller = System.currentTimeMillis(); // track last time Job list called

	protected static long _BaseTime = System.currentTimeMillis();// time since class loaded 

	protected long _BrokerCallsTime = 0; // total time spent in calls to the broker
	protected long _BrokerCallsNum = 0; // times called broker
	protected long _BrokerMaxTIB = 0; // max time to make broker call

	protected static java.io.PrintStream _LogFile = null;

	protected String _myID = "";	// id used in log output, built from the ConnectionID

	protected long _JLUtotTime=0;
	protected long _JLUtimes=0;

	/** Interface to the DMS grid broker. */
	protected BrokerProxy _Broker = null;
	protected ConnectionID _cID = null; // handle to connection ID

	protected Status _beanStatus = new Status();	// Server connection Status 

	// list of all jobs the Broker knows about, given the filter set up
	protected Vector _JobMasterList = null;

	// list of info from all jobs the Broker knows about, given the filter set up
	protected Vector<JobDisplayInfo> _jobReturnList = null;

	protected Vector<JobDisplayInfo> _ChangedReturnList = null;

	protected int _jobCount = 0;// cached number of jobs in the queue
	protected int _lastJobCount = 0;// cached number of jobs in the queue

	// Internal constants used by GetJobListUpdates
	protected static final int _NoAdd = 0;
	protected static final int _Replace = 1;
	protected static final int _Add = 2;

	// Job list filters
	protected String _ServiceFilter = null;
	protected String _UserFilter = null;
	protected int _StateFilter = 0;
	
	protected KnownServices _knownServices = null;

	protected JobInfo _lastJobInfo = new JobInfo();
	
	protected SimpleDateFormat mDateFormatter
		= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");

	public JobList(){
		_LastCaller = System.currentTimeMillis();
		
		_myID =	LocalizationHelper.getString("ID. Not Connected");
	}

	/**
	 * returns count of last queue listing.
	 * 
	 * @return number of jobs in last queue listing
	 *
	 */
	public int GetCount(){
		_LastCaller = System.currentTimeMillis();
		
		return _jobCount;
	}

	/** 
	 * Cancel one or more jobs, given a vector of JobIDs.
	 *
	 * @param jobIDstrings String version of job ID
	 * @return Vector of BrokerInterfaceStatus, the eval of the status of each broker call
	 */
	public synchronized Vector CancelJob(Vector jobIDstrings){
		_LastCaller = System.currentTimeMillis();
		Vector<BrokerInterfaceStatus> retval = new Vector<BrokerInterfaceStatus>();
		if(jobIDstrings != null && jobIDstrings.size() > 0){
			retval =  new Vector<BrokerInterfaceStatus>(jobIDstrings.size());
			Log(_myID, DbgCancelJob, " @ Cancel Job - Num Jobs is " + jobIDstrings.size() );
			for(int i=0; i < jobIDstrings.size(); i++) {
				_BrokerCallsNum++;
				Log(_myID, DbgCancelJob, " @ Cancel Job - Cancelling Job # " + i + " JobID " + (String) jobIDstrings.elementAt(i) );
				// Every ID in the vector must be a String; one cancel call is made per job, and
				// one status is added per job in the same order.
				DMSResult r = _Broker.CancelJob(_cID, new JobID((String) jobIDstrings.elementAt(i)));

				if (_Debug != 0){
					// This measures from _LastCaller, which is set once before the loop, so each
					// later job adds the time since the start, not the time of its own call.
					long t = System.currentTimeMillis()-_LastCaller;
					_BrokerCallsTime += t;
					if (t > _BrokerMaxTIB){
						_BrokerMaxTIB = t;
					}
				}

				Log(_myID, DbgCancelJob, " @ Cancel Job - Cancelling Job returned " + r.toString() );
				retval.addElement(evalDMSerr(r, "CancelJob"));
			}
		}
		else{
			Log(_myID, DbgCancelJob, " @ Cancel Job null string or size == 0");
			// An empty or null vector still returns one status holding errUnknownJobID, so callers
			// always get at least one element back.
			retval.addElement(evalDMSerr(DMSResult.errUnknownJobID, "CancelJob"));
		}
		return retval;
	}

	/**
	 * Purge jobs matching the given user and service.
	 * @param userName User name stored on Job, or one containing "All" for any user
     * @param serviceName Service name stored in Job, or one containing "*" for any service
     * @param mapOptions integer flag indicating type of job to purge.
     *          Can be OR'd together.
     * @return Vector with the BrokerInterfaceStatus of the purge
     */
    synchronized public Vector PurgeJobs(String userName, String serviceName, int mapOptions){
		_LastCaller = System.currentTimeMillis();
		Vector<BrokerInterfaceStatus> retval = new Vector<BrokerInterfaceStatus>(1); 
		String user = userName;
		// The display name is mapped to the broker service name before the wildcard check, so a
		// "*" name is still passed through getServiceName first.
		String service = _knownServices.getServiceName(serviceName);
		// Any user name containing "All" and any service containing "*" becomes null, which the
		// broker call gets as "no restriction" for that field.
		if(userName.indexOf("All")>=0)
			user = null;
		if(serviceName.indexOf("*")>=0)
			service = null;

		DMSResult r = _Broker.PurgeJobs(_cID, user, service, mapOptions);
		Log(_myID, DbgPurgeJobs, "$$Purgejobs, map= "+mapOptions+", user= "+user+", service= "+service );
		Log(_myID, DbgPurgeJobs, "$$Purgejobs, result= "+r.toString() );

		retval.addElement(evalDMSerr(r, "PurgeJobs"));
		return retval;
	}

	/**
	 * Delete a job that has finished.
     *
     * @param jobIDstring ID of the Job to delete
     * @return IsError() of the first delete status
     */
    synchronized public boolean DeleteJob(String jobIDstring){
        Vector<String> v = new Vector<String>();
    	v.addElement(jobIDstring);
        Vector<BrokerInterfaceStatus> vret = DeleteJobs(v);
        // DeleteJobs always returns at least one element, so elementAt(0) does not throw; with
        // several keys the first is whichever the HashMap iterates first.
        return vret.elementAt(0).IsError();
    }
    
    synchronized public Vector<BrokerInterfaceStatus> DeleteJobs(Vector<String> jobs){
    	_LastCaller = System.currentTimeMillis();
    	Vector<BrokerInterfaceStatus> retval = new Vector<BrokerInterfaceStatus>();
    	if (jobs != null && jobs.size() != 0){
    		Log(_myID, DbgDeleteJob, "$$DeleteJobs n=" + jobs.size());
    		// The broker fills this map with one result per job ID, and the returned statuses
    		// follow the map's iteration order, not the order of the input vector.
    		HashMap<String,DMSResult> resultsMap = new HashMap<String,DMSResult>();
 
    		boolean updateRetlist = true;
    		
    		_BrokerCallsNum++;
    		DMSResult r = _Broker.DeleteJobs(_cID, jobs, resultsMap);
    		BrokerInterfaceStatus status;
    		status = evalDMSerr(r, "DeleteJobs");
    		if (status.IsError()) {
    			// A failed overall call or any failed job leaves the cached display list null, so
    			// the next request must rebuild it.
    			updateRetlist = false; // don't send them an updated list
    		}
    		Set keys = resultsMap.keySet();
    		Iterator iter = keys.iterator();
    		while (iter.hasNext()) {
    			String jobID = (String) iter.next();
    			status = evalDMSerr(resultsMap.get(jobID), "DeleteJobs");
    			status.SetID(jobID);
    			retval.addElement(status);
    			if (status.IsError()) {
    				updateRetlist = false; // don't send them an updated list
    			}
    			
	    		if (_Debug != 0){
	    			long t = System.currentTimeMillis()-_LastCaller;
	    			_BrokerCallsTime += t;
	    			if (t > _BrokerMaxTIB){
	    				_BrokerMaxTIB = t;
	    			}
	    		}
    		}

    		if (updateRetlist) {
    			// On full success the master list is fetched again before the display list is
    			// rebuilt, so deleted jobs drop out of it.
    			GetJobInfoListFromBroker();
    			MakeNewCallerReturnList();
    		}
    		else
    			_jobReturnList =null;
    	}
    	else
    		retval.addElement(evalDMSerr(DMSResult.errNoJobs, "DeleteJobs"));
		return retval;
    }

	/**
	 * Get detailed info on the job.
	 * Calls the Broker with GetJobInfo for the job information.
	 * Calls the Broker with GetJobParams for the input parameters.
	 * Calls the Broker with GetJobResults for the output parameters.
	 *
     * @param jobIDstring ID of the job to find details on
     * @param retry must not be null
     * @param info Vector of parameter values that contains info data about the job
     * @param inList non-modifiable Input data from the job
     * @param outList non-modifiable Output data from the job
     * @return true if no broker errors<br>
     *   			return the details in Vectors "info", "inList", "outList".<br>
     * 				<p>
     * 				Output for GetDetails:
     * 				<ul>
     * 				<li>JobInfo<ul>
     * 					<li>Name (String)
     * 					<li>Service (String)
     * 					<li>State (String)
     * 					<li>Submitted by (String)
     * 					<li>Priority (Integer)
     * 					<li>Provider (String)
     * 					<li>Requested Provider (String)
     * 					<li>Job ID (String)
     * 					<li>Batch ID (String)
     * 					<li>Profile name (String)
     * 					<li>Submit, Start and End Time (mDateFormatter)
     * 					<li>error/severity (String)
     * 					<li>Progress (double %, items done, total items)
     * 					<li>Notification (String)</ul>
     * 				<li>Input Values (name, value)
     * 				<li>Output Values (name, value), preceded by the job error if any
     * 				</ul>
	 */
	public synchronized boolean GetJobDetails(String jobIDstring, LTB retry, Vector<Params> info, Vector<Params> inList, Vector<Params> outList){
        _LastCaller = System.currentTimeMillis();
		Log(_myID, DbgGetDetails, "$$GetDetails jobID=" + jobIDstring );
		boolean retVal=false;
		// Any null argument gives errBadJobInfo and a false return without calling the broker; the
		// status is only stored in _beanStatus.
		if(jobIDstring == null || retry == null || info == null || inList == null || outList == null)  {
			evalDMSerr(DMSResult.errBadJobInfo, "GetJobDetails");
		}
		else if(!_beanStatus.equalsState("Bean Running")) {
			evalDMSerr(DMSResult.errCantRestart, "GetJobDetails");
		}

		else {
			DMSResult r = DMSResult.errNone;
			JobInfo ji = _lastJobInfo;

			try {
				JobID id = new JobID(jobIDstring);
				// get the JobInfo for object information
				ji = new JobInfo(); 
				long t = System.currentTimeMillis();
				_BrokerCallsNum++;
				r = _Broker.GetJobInfo(_cID, id, ji);
				// The job error is read here, before the result call, because it is put at the
				// head of the output list later.
				JobError jer = ji.getJobError();
				if (_Debug != 0){
					t = System.currentTimeMillis()-t;
					_BrokerCallsTime += t;

					if (t > _BrokerMaxTIB){
						_BrokerMaxTIB = t;
					}
				}
				Log(_myID, DbgGetDetails, "GetJobInfo ret=" + r.toString()); 
				if (testNoError(r, "GetDetails")){
					_lastJobInfo = ji; // cache job info
					retry.value = CheckErrorRetry(ji);

					// get the JobInfo for object information
					retVal = parseJobInfo(ji, info);

					if (retVal == true){

						// get JobParams for input parm list
						_BrokerCallsNum++;
						t = System.currentTimeMillis(); 
						JobParameterList jp = new JobParameterList();
						r = _Broker.GetJobParams(_cID, id, jp);
						if (testNoError(r, "GetDetails")){
							if (_Debug != 0){
								t = System.currentTimeMillis()-t;
								_BrokerCallsTime += t;

								if (t > _BrokerMaxTIB){
									_BrokerMaxTIB = t;
								}
								Log(_myID, DbgGetDetails, "GetJobParams ret=" + r.toString()); 
							}
							// iterate thru the input parms
							int i=0;
							Parameter p=null;
							// The do/while reads until elementAt returns null, so it relies on the
							// parameter list giving null past its last entry rather than throwing.
							do {
								p = (Parameter)jp.elementAt(i++);
								if (p != null){
									String name = ParamUtils.GetParameterName(p);
									String value = ParamUtils.GetParameterValue(p); 
									Log(_myID, DbgGetDetails, "JobParams "+i+" "+p.toString()+"; UIName=" + p.iUIName );
									// skip internal JOBINFO_ parameters
									if (!name.startsWith("JOBINFO_"))
										inList.addElement(new Params(name,value)); 
								}
							} while (p != null);
						}

						// get job results for output parm list
						_BrokerCallsNum++;
						t = System.currentTimeMillis(); 
						// The same JobParameterList that held the inputs is passed in for the
						// results.
						r = _Broker.GetJobResults(_cID, id, jp);
						if (_Debug != 0){
							t = System.currentTimeMillis()-t;
							_BrokerCallsTime += t;

							if (t > _BrokerMaxTIB){
								_BrokerMaxTIB = t;
							}
							Log(_myID, DbgGetDetails, "GetJobResults ret=" + r.toString() ); 
						}
						// results are only listed once the job has finished
						if (!r.equals(DMSResult.errJobNotFinished)) {
							// put job error to front of queue
							if (jer != null && jer.toString().length() > 0) {
								outList.addElement(new Params("Error" , jer.toString()));
							}
							if(testNoError(r, "GetDetails")){
								int i=0;
								Parameter p=null;
								do {
									p = (Parameter)jp.elementAt(i++);
									if (p != null){
										Log(_myID, DbgGetDetails, "GetJobResults "+i+" "+p.toString() );
										String name = ParamUtils.GetParameterName(p);
										String value = ParamUtils.GetParameterValue(p); 
										outList.addElement(new Params(name,value)); 
									}
									else{
										Log(_myID, DbgGetDetails, "GetJobResults param " + i + " = null" );
									}
								} while (p != null);
							}
						}
					}
				}
			}
			catch(Exception e) {
				Log(_myID, DbgGetDetails, "**EXCEPTION " + e);
				retVal = false;
			}
		}
		return retVal;
	}

	/**
     * Get information on existing jobs, typically for an overall "queue status" window.
     * <br> 
     * If broker throws an error, you get GetCount() of zero and statusCode of failure.
     *
     * @return a Vector of type JobDisplayInfo used by the UI to display job list,
     * or null if there are no jobs or an error occurred
     */
    public synchronized Vector GetJobList(){ 
        _LastCaller = System.currentTimeMillis();

    	// The status is set to errBadJobInfo first and stays that way unless a later call
    	// overwrites it or the list is returned.
    	_beanStatus.setError(DMSResult.errBadJobInfo);
    	DMSResult result = GetJobInfoListFromBroker();
    	if (testNoError(result, "GetJobList")){
    		// As long as there are some jobs
    		if (_JobMasterList!= null && _JobMasterList.size() != 0){
	    		// Saving the count here lets GetJobListUpdates tell that the queue changed size
	    		// since the last full listing.
	    		_lastJobCount=_jobCount;
        	    result = MakeNewCallerReturnList();
        	    if (!testNoError(result, "GetJobList")){
	        	    _jobReturnList = null;
        	    }

	        	if(_jobReturnList == null){
	        		// failed to create new vector of JobInfo
	                Log(_myID, DbgGetJobList, "_JobList=null" );
	    		    // The averages divide by _BrokerCallsNum, which GetJobInfoListFromBroker has
	    		    // just incremented, so it is never zero here.
	    		    Log(_myID, DbgGetJobList, "**TIB: avg="+_BrokerCallsTime/_BrokerCallsNum + " max=" + _BrokerMaxTIB );
	    		    return null;
	        	}
	        	else{
	                _beanStatus.setError(DMSResult.errNone);
	                Log(_myID, DbgGetJobList, "_JobList.size=" + _jobReturnList.size() );
	    		    Log(_myID, DbgGetJobList, "**TIB: avg="+_BrokerCallsTime/_BrokerCallsNum + " max=" + _BrokerMaxTIB );
	        		return _jobReturnList;
	        	}
    		}
    	}

	    return null;
	}

	/**
	 * Get information on new or current jobs since the last request.
	 * <br> 
	 * If there are no updates, an empty Vector is returned.
	 *
     * @param button boolean indicating if anything changed on the jobList
     * @return a Vector of JobDisplayInfo, one element for each updated job
	 */
	public synchronized Vector GetJobListUpdates(LTB button){
        _LastCaller = System.currentTimeMillis();
		Log(_myID, DbggetJobListUpdates, "$$GetJobListUpdates: ");
		Vector<JobDisplayInfo> newVect = new Vector<JobDisplayInfo>(10,10);
		if (!_beanStatus.equalsState("Bean Running")) {
			Log(_myID, DbggetJobListUpdates, "State != Running(" + _beanStatus.getState() + ")");
			return newVect;
		}
		DMSResult result = GetJobInfoListFromBroker();

		if (!testNoError(result, "GetJobList")){
			_beanStatus.setError(DMSResult.errNoJobs);
			_beanStatus.setSeverity(Status.message);
		}
		else{
        	// The button is set when the total count differs from the last full listing, and also
        	// set below when a new job is found.
        	if (_jobCount != _lastJobCount){// pass caused the queue to change in size
        		button.value = true;
        	}
        	else{
        		button.value = false;
        	}

        	if (_JobMasterList!= null && _JobMasterList.size() > 0 && (_jobReturnList==null || _jobReturnList.size() <= 0))
        		MakeNewCallerReturnList();
            
        	if (_jobReturnList == null){// no job list available, nothing to compare
        		return newVect;
        	}

        	// The first update after a rebuild copies the whole list and returns every job as
        	// changed.
        	if(_jobReturnList.size() > 0 &&	_ChangedReturnList == null){
        	    // first use _ChangedReturnList
        	    _ChangedReturnList = new Vector<JobDisplayInfo>();
    	    	for (int j=0; j < _jobReturnList.size(); j++){
                	newVect.addElement(_jobReturnList.elementAt(j));
    	    		_ChangedReturnList.addElement(_jobReturnList.elementAt(j));
    	    	}
        		Log(_myID, DbggetJobListUpdates, "Copy JobList to ChangedRetList" );
        		return newVect;
    	    }

        	// UpdateChangeList refreshes each entry in _ChangedReturnList from the new master list
        	// in place, so both lists keep the same length and order.
        	if (UpdateChangeList() <= 0){
        		return newVect;
        	}

        	// for each job in changed list see if it's in the return list
        	int add;
        	JobDisplayInfo d=null;
        	for(int ii=0; ii<_jobReturnList.size(); ii++){
        		// get a job id from changed list, find it in return list
        		add = _Add;
        		int iSet=-1;
        		
        		d = _ChangedReturnList.elementAt(ii);
    			JobDisplayInfo oldDL = _jobReturnList.elementAt(ii);
    			// A fast path compares the same index first and only searches the whole return
    			// list when the IDs differ.
    			if(!d.IDEquals(oldDL)){
        			for (int i=0; i < _jobReturnList.size(); i++){
	        			oldDL = _jobReturnList.elementAt(i);
	        			if(d.IDEquals(oldDL)){
	        				iSet=i;
		        			break;
	        			}
        			}
    			}
    			else
    				iSet = ii;
    			
    			if (iSet != -1){ // same elem in the list
        			// If the ID was found but the entry is unchanged, it is not reported.
        			if (d.equals(oldDL))
            			add = _NoAdd;
        			else{
        				if(d.state == '0')
							Log(_myID, DbggetJobListUpdates, "REPLACE (R "+ d.pcomplete  + " perCent)" );
        				else
							Log(_myID, DbggetJobListUpdates, "REPLACE (state="+ d.state + ")" );
	        			add = _Replace;
        			}
    			}

    			if (add == _Add){ // job in changed list missing in retlist
    				Log(_myID, DbggetJobListUpdates, "New Job Found" );
    				button.value = true;
    			}
           		else if (add == _Replace){
           			// if state = done, bump pcomplete to 100%
           			if (d.state == '1') {
           				d.pcomplete = 100;
           			}
           			newVect.addElement(d);

           			// if pointer in newVect = pointer in ChangedReturnList
           			// vectors are really the same vector, changing retlist changes changed ret list.
           			if (_ChangedReturnList != newVect) { 
           				// The stored entry is replaced so the next update compares against the
           				// newest data.
           				_jobReturnList.setElementAt(d,iSet);
           			}
           		}
        	}

        	_JLUtotTime += (System.currentTimeMillis()-_LastCaller);
        	_JLUtimes++;

    		// The first test can only be true if both names point to the same vector; when nothing
    		// changed, a fresh empty vector is returned.
    		if (_ChangedReturnList == newVect || newVect.size() == 0){
		        Log(_myID, DbggetJobListUpdates, "**Time in JobListUpdates: " + (System.currentTimeMillis()-_LastCaller) + " - avg = "+ (_JLUtotTime/_JLUtimes) );
			    Log(_myID, DbggetJobListUpdates, "**TIB: avg="+_BrokerCallsTime/_BrokerCallsNum + " max=" + _BrokerMaxTIB );
			    Log(_myID, DbggetJobListUpdates, "returns: 0 Jobs Changed" );
    			return new Vector<JobDisplayInfo>(1);
    		}
    		else{
		        Log(_myID, DbggetJobListUpdates, "**Time in JobListUpdates: " + (System.currentTimeMillis()-_LastCaller) + " - avg = "+ (_JLUtotTime/_JLUtimes) );
			    Log(_myID, DbggetJobListUpdates, "**TIB: avg="+_BrokerCallsTime/_BrokerCallsNum + " max=" + _BrokerMaxTIB );
			    Log(_myID, DbggetJobListUpdates, "returns: " + newVect.size() + " Jobs Changed" );
    		}
		}
		return newVect;
	}

	/**
	 * Gets the State of a specific job
	 *
     * @param jobIDstring ID of job we want state of
     * @return the state character of the job, '6' if unknown
     */
    public synchronized char GetJobState(String jobIDstring){
        _LastCaller = System.currentTimeMillis();
    	JobInfo ji=null;
        // '6' is returned both for a null ID and for a broker error, so it cannot be told apart
        // from a job whose state maps to '6'.
        char ret='6';
        Log(_myID, DbggetJobState, "..GetJobState, ID=" + jobIDstring);
    	if (jobIDstring != null){
    		JobID id = new JobID(jobIDstring);
    		ji  = new JobInfo();
    		long t = System.currentTimeMillis();
    		_BrokerCallsNum++;
    		DMSResult r = _Broker.GetJobInfo(_cID, id, ji);
    		t = System.currentTimeMillis()-t;
    		_BrokerCallsTime += t;					

    		if (t > _BrokerMaxTIB)
    			_BrokerMaxTIB = t;
    		if (!testNoError(r, "GetJobState")) {
    			ret = '6';
    		}
    		else {
    			ret = JobDisplayInfo.GetStateID(ji);
    		}
    		// The cache is overwritten even when the call failed, so it may then hold an empty
    		// JobInfo.
    		_lastJobInfo = ji; // cache job info
    	}
		return ret;
	}

    /**
     * Get last status from server. Used to get error info when 
     * last DMS call returned an error code. Clears the status afterwards.
     *
     * @return status of the last DMS call
     */
    public synchronized BrokerInterfaceStatus GetLastStatus(){
        _LastCaller = System.currentTimeMillis();
    	// A copy is taken before ClearStatus, so the returned status keeps the old error.
    	Status result = new Status(_beanStatus);
    	
    	BrokerInterfaceStatus bis = new BrokerInterfaceStatus();
		bis.SetActs("Last Status", LocalizationHelper.getString("Last Status"));
    	
    	DMSResult r = result.getDMSError();
    	if(r!=null){
    		bis.SetResults(r.GetUIString(), r.GetLclUIString());    	
	    	if (!r.equals(DMSResult.errNone)) {
	    		// ask if bean still running
	    		if (_beanStatus.getState().equals("Bean Not Running"))
	    			bis.SetSeverity("FATAL ERROR");
	    		else
	    			bis.SetSeverity("Error");
	    	}
    	}
    	// Reading the status clears it, so a second call returns no error until a new one is
    	// recorded.
    	ClearStatus();
    	return bis;
    }

	protected void ClearStatus()
	{
		_beanStatus.setError(DMSResult.errNone);
		_beanStatus.setSeverity(Status.noerr);
	}

	/**
	 * Send back into the DMS grid processing queue, a job that is finished.
	 * 
     *
     * @param jobIDstring ID of job to restart
     * @return  true for success, false for failure
     */
    public synchronized boolean requeueJob(String jobIDstring){ 
    	_LastCaller = System.currentTimeMillis();
    	_BrokerCallsNum++;
    	DMSResult r = _Broker.RestartJob(_cID, new JobID(jobIDstring));
    	if (_Debug != 0){
    		long t = System.currentTimeMillis()-_LastCaller;
    		_BrokerCallsTime += t;
    		if (t > _BrokerMaxTIB){
    			_BrokerMaxTIB = t;
    		}
    		Log(_myID, DbgRequeueJob, "$$requeueJob " + jobIDstring + " " + r.toString() );
    	}
    	return testNoError(r, "requeueJob");
    }
    
    /**
	 * Resume a job in the DMS
	 * 
     *
     * @param jobIDstring ID of job to resume
     * @return  true for success, false for failure
     */
    public synchronized boolean resumeJob(String jobIDstring){
    	_LastCaller = System.currentTimeMillis();
    	_BrokerCallsNum++;
    	DMSResult r = _Broker.ResumeJob(_cID,  new JobID(jobIDstring));
    	if (_Debug != 0){
    		long t = System.currentTimeMillis()-_LastCaller;
    		_BrokerCallsTime += t;
    		if (t > _BrokerMaxTIB){
    			_BrokerMaxTIB = t;
    		}
    		Log(_myID, DbgResumeJob, "$$resumeJob " + jobIDstring + " " + r.toString() );
    	}
    	return testNoError(r, "resumeJob");
    }
    
    /**
     * Temporarily suspend a job in the DMS
     * 
     *
     * @param jobIDstring ID of job to pause
     * @return  true for success, false for failure
     */
    public synchronized boolean pauseJob(String jobIDstring){ 
    	_LastCaller = System.currentTimeMillis();
    	_BrokerCallsNum++;
    	DMSResult r = _Broker.PauseJob(_cID, new JobID(jobIDstring));
    	if (_Debug != 0){
    		long t = System.currentTimeMillis()-_LastCaller;
    		_BrokerCallsTime += t;
    		if (t > _BrokerMaxTIB){
    			_BrokerMaxTIB = t;
    		}
    		Log(_myID, DbgPauseJobs, "$$pauseJob " + jobIDstring + " " + r.toString() );
    	}
    	return testNoError(r, "pauseJob");
    }


    /**
     * Store the ConnectionID and build the log id from it.
     * Init the connection to the server to prepare for job queue management.
     *
     * @param cID connectionID to store
     * @return status of the call; starts getting jobs if the bean is not running.  
     */
    public BrokerInterfaceStatus SetCID(ConnectionID cID){
    	_LastCaller = System.currentTimeMillis();
    	_cID = cID;

    	// The log ID is the part of the connection ID after the first '@', or the whole string if
    	// there is none; the low 16 bits of the clock make instances easier to tell apart.
    	String s = _cID.getID();
    	int i = s.indexOf("@");
    	s = s.substring(i+1);
    	
    	_myID =	"ID." + (System.currentTimeMillis() & 0x0FFFF) + "-cID." + s;
    	// KnownServices needs both the broker and the connection, so it is built by whichever of
    	// SetCID or SetProxy comes second.
    	if(_Broker != null && _knownServices == null)
    		_knownServices = new KnownServices(_Broker, _cID);
    	BrokerInterfaceStatus bi = new BrokerInterfaceStatus();
    	// StartGetJobs does nothing until both handles are set, so calling SetCID before SetProxy
    	// only starts job fetching on the second call.
    	if(!_beanStatus.equalsState("Bean Running"))
    		bi = StartGetJobs();	
    	bi.SetActs("SetCID", "SetCID");
    	return bi;
    }

    /**
     * Get a new Broker to process queue management.
     *
     * @param proxy the broker proxy associated with the current connection id
     * @return BrokerInterfaceStatus of the DMS call
     */
    public BrokerInterfaceStatus	SetProxy(BrokerProxy proxy){
    	_LastCaller = System.currentTimeMillis();
    	_Broker = proxy;

    	if(_cID != null && _knownServices == null)
    		_knownServices = new KnownServices(_Broker, _cID);
    	BrokerInterfaceStatus bi = new BrokerInterfaceStatus();
    	if(!_beanStatus.equalsState("Bean Running"))
    		bi = StartGetJobs();	
    	bi.SetActs("SetProxy", "SetProxy");
    	return bi;
   	}

    /**
     * Move state into "Bean Not Running" and drop the handles 
     * for Broker and ConnectionID. 
     */
     public synchronized void Disconnect(){
    	     Log(_myID, DbgDisconnect, "$$Disconnect");
	     // The state is set to not running before the handles are dropped, so calls that check the
	     // state stop before using a null broker.
	     BrokerSave(true);
	     _beanStatus.setState("Bean Not Running");
	     _Broker = null;
	     _cID = null;
      }

/////////////////////////////////////////////////////////////////////////////
//
//    		L o c a l   R o u t i n e s
//
/////////////////////////////////////////////////////////////////////////////
	/**
     * Set each filter on globals
     *
     * @param User 
     * @param Service 
     * @param State 
     */
    public synchronized void SetJobListFilter(String User, String Service, String State){
    	_LastCaller = System.currentTimeMillis();
    	_ServiceFilter = null;
    	_UserFilter = null;
    	_StateFilter = 0x0;

    	if (Service != null){
    		// Any service starting with "all", in any case, clears the filter; user and state
    		// checks need an exact "All".
    		if (Service.length() > 2 && Service.substring(0,3).toLowerCase().equals("all"))
    			_ServiceFilter = null;
    		else
    			_ServiceFilter = _knownServices.getServiceName(Service);
    	}

    	if (User != null){
    		String u = User; 
        	if(u.length()>2)
        		u = User.substring(0,3);	
    		if (u.equals("All"))
    			_UserFilter = null;
    		else
    			_UserFilter = User;
    	}

    	if (State != null){
    		// The prefix is mapped to the numeric state code.
    		String s = State;
        	if(s.length()>2)
        		s = s.substring(0,3);	
    		if (s.equals("All"))
    			_StateFilter = 0x0;
    		else if (s.equals("Pen"))
    			_StateFilter = 1;
    		else if (s.equals("Pro"))
    			_StateFilter = 2;
    		else if (s.equals("Com"))
    			_StateFilter = 3;
    		else if (s.equals("Can"))
    			_StateFilter = 6;
    		else if (s.equals("Err"))
    			_StateFilter = 4;
    	}

    	String sf = "Service All";
    	if (_ServiceFilter != null){
    		sf = "Service " + _ServiceFilter;
    	}

    	Log(_myID, DbgSetJobListFilter, "$$SetJobListFilter " + sf + ", User= " + User + ", State= " + State);

    	// The cached list is dropped so the next request rebuilds it under the new filter.
    	_jobReturnList = null;  // force a refresh next list request
    }

	/**
     *
     * @param jobid 
     * @param priority
     * @return BrokerInterfaceStatus of the SetJobInfo call
     */
    public BrokerInterfaceStatus setJobPriority(String jobid, int priority){
    	JobInfo info = new JobInfo();
    	JobID id = new JobID(jobid);

    	info.setID(id);
    	info.setPriority(priority);
    	// Only the ID and priority are set on the JobInfo sent to the broker.
    	DMSResult result = _Broker.SetJobInfo(_cID, id, info);
    	BrokerInterfaceStatus bis =
    		new BrokerInterfaceStatus(result,"SET PRIORITY: " + jobid + ", ",LocalizationHelper.formatMessage("SET PRIORITY: {0}, ", jobid));	    			
    	return bis;
    }

	/**
	 * Placeholder, only updates the last call time
	 *
     * @param onOff 
     */
    public void BrokerSave(boolean onOff){
    	_LastCaller = System.currentTimeMillis();
    }
     
    
	/**
	 * If Bean not running, get ALL jobs
     *
     * @return BrokerInterfaceStatus that StartGetJobs succeeded.
     */
    protected BrokerInterfaceStatus StartGetJobs(){
    	DMSResult result = DMSResult.errNone;
    	BrokerInterfaceStatus ret = new BrokerInterfaceStatus(result, "StartGetJobs", "StartGetJobs");
    	// This only acts when not running and both the connection and the broker are set;
    	// otherwise it returns a success status without any call.
    	if (!_beanStatus.equalsState("Bean Running") && _cID != null && _Broker !=null) {
    		_beanStatus.clear();
    		result = GetJobInfoListFromBroker();
    		ret = new BrokerInterfaceStatus(result, "StartGetJobs", "StartGetJobs");
    		// Having no jobs still counts as a successful start.
    		if(result.equals(DMSResult.errNone) || result.equals(DMSResult.errNoJobs)) { 
    			_beanStatus.setState("Bean Running");
    			ret.SetSeverity("No Error");
    		}
    		else {
    			ret.SetSeverity("FATAL ERROR");
    		}
    	}
    	return ret;
    }


    //////////////////////////////////////////////////////////////////////////
    //Following is Pure Utility functions
    //////////////////////////////////////////////////////////////////////////

    /**
     * Test if error in DMSResult 
     *
     * @param r is a DMSResult
     * @param caller description of the routine calling this.
     * @return false if r is not errNone
     */
    protected synchronized boolean testNoError(DMSResult r, String caller){
    	// The result is always stored in _beanStatus as non-fatal, even when the caller treats it
    	// as expected.
    	evalDMSerr(r, false, caller);
    	if (r.equals(DMSResult.errNone)){
    		return true;
    	}
    	else{
        	Log(_myID, DbgtestNoError, "..testNoError ERROR=" + r.toString() );
    		return false;
    	}
    }

    /**
     * call broker, copy all job objects to local vector
     *
     * @return result which is the DMS error
     */
    protected synchronized DMSResult GetJobInfoListFromBroker(){
        Log(_myID, DbgGetJobInfoListFromBroker, "..GetJobInfoListFromBroker" );
    	String fs = "serviceNULL";
    	String fu = "userNULL";
    	String ft = "stateNULL";
    	
		JobInfo ji = new JobInfo();
    	if (_ServiceFilter != null && _ServiceFilter.length() > 0){
    		ji.setService(_ServiceFilter);
			fs = _ServiceFilter;
    	}
    	if (_UserFilter != null && _UserFilter.length() > 0){
    		ji.setUser(_UserFilter);
			fu = _UserFilter;
    	}
    	// done (3) and error (4) are not set on the query job info
    	if (_StateFilter != 0x0 && _StateFilter != 3 && _StateFilter != 4) {
    		ji.setState(_StateFilter);
    	}
    	if (_StateFilter != 0x0) {
			ft = Integer.toString(_StateFilter);
    	}
		Log(_myID, DbgGetJobInfoListFromBroker, "  Filters; service="+fs+", user="+fu+", state="+ft);
    	Vector<JobInfo> v = new Vector<JobInfo>(100,100);
    	
		long t = System.currentTimeMillis();
		_BrokerCallsNum++;
    	DMSResult r = DMSResult.errNone;
    	
    	String statefilter = Integer.toString(_StateFilter);
    	Vector<String> matchrecs = new Vector<String>();
    	
    	String startindex = "0";
    	// The listing asks for records 0 to 100000 in one call.
    	String endindex = Integer.toString(100000);
    	s_logger.info(endindex);

		r = _Broker.ListJobsInfoSmallNoXML(_cID,ji,statefilter, startindex, endindex, matchrecs, v);
		Log(_myID, DbgGetJobInfoListFromBroker, "Total Number of Records in vector: " + v.size());
    	if (matchrecs.size() > 0)
    		Log(_myID, DbgGetJobInfoListFromBroker, "Total Number of Matching Records: " + matchrecs.elementAt(0));
			
    	if (r.equals(DMSResult.errNone)){
            Log(_myID, DbgGetJobInfoListFromBroker, "  ListJobsInfo=DMSResult.errNone");
    	}
    	else{
            Log(_myID, DbgGetJobInfoListFromBroker, "  ListJobsInfo=" + r.toString());
    	}


		if (_Debug != 0){
			t = System.currentTimeMillis()-t;
			_BrokerCallsTime += t;

			if (t > _BrokerMaxTIB){
				_BrokerMaxTIB = t;
			}

		}
		if(r.equals(DMSResult.errNone)){
			// On success the broker is expected to put the total matching count as a string in the
			// first element; _jobCount comes from that, not from v.size().
			_jobCount = Integer.parseInt(matchrecs.elementAt(0)); // set the current jobCount
   		}
   		else
			_jobCount = 0; // set the current jobCount

		Log(_myID, DbgGetJobInfoListFromBroker, "Exit GetJobInfoListFromBroker, MasterList with " + _jobCount + " jobs.");
   		// The master list is replaced even on error, then holding whatever the broker put in v.
   		_JobMasterList = v;
   		return r;
    }

    /**
     * Create a JobDisplayInfo object for each job in the master list
     *
     * @return DMSResult
     */
    protected synchronized	DMSResult MakeNewCallerReturnList()
    {
    	Vector jobs = _JobMasterList;
    	JobInfo ji = new JobInfo();
    	DMSResult result	= DMSResult.errNone;

		Log(_myID, DbgMakeNewCallerReturnList, "$$MakeNewCallerReturnList JobCount=" + _jobCount);
		if(jobs == null){
			Log(_myID, DbgMakeNewCallerReturnList, "MasterList is null!");
		}
		else{
			Log(_myID, DbgMakeNewCallerReturnList, "MasterListSize=" + jobs.size());			
		}
		try{
			_jobReturnList	= null;
			// With a zero count the return list stays null, even if the master list has entries.
			if (jobs != null && _jobCount > 0){
					
				Log(_myID, DbgMakeNewCallerReturnList, "Job Count:" + _jobCount);
				_jobReturnList		= new Vector<JobDisplayInfo>();
				for (int i = 0 ; i < jobs.size(); i++){
					ji = (JobInfo) jobs.elementAt(i);
					
					JobDisplayInfo jdi = new JobDisplayInfo(_knownServices, ji);
					_jobReturnList.addElement(jdi);
		    	}
			}
		}
		catch (Exception e){
			Log(_myID, DbgMakeNewCallerReturnList, "**EXCEPTION @ MakeNewCallerReturnList " + e);
			s_logger.log(Level.SEVERE, "EXCEPTION "+e,e);
		}
			
		// Invalidate _ChangedReturnList so it is rebuilt on the next update request.
		// Must not call UpdateChangeList() from here.
    	_ChangedReturnList = null;
		return result;
    }

    /**
     * Set up _ChangedReturnList, going through JobList, find out what changed.
     *
     * @return number of entries in _ChangedReturnList
     *
     */
    protected synchronized int UpdateChangeList(){
    	Log(_myID, DbgUpdateChangeList, "$$UpdateChangeList ");

    	int i=0,ii=0;
    	JobInfo ji = new JobInfo();

    	if (_jobReturnList == null || _jobReturnList.size() == 0 || _ChangedReturnList == null){
        	if (_ChangedReturnList == null)
        		Log(_myID, DbgUpdateChangeList, "_ChangedReturnList null" );
        	else if (_jobReturnList == null)
        		Log(_myID, DbgUpdateChangeList, "_jobReturnList null" );
        	else
        		Log(_myID, DbgUpdateChangeList, "_jobReturnList size=" + _jobReturnList.size());
    		return 0;
    	}
		
		try{
			DMSResult r;
			JobDisplayInfo theJob;
	    	for (i=0 ; i < _jobReturnList.size(); i++){
	    		theJob = _jobReturnList.elementAt(i);
	    		boolean set = false;
	    		
	    		// Every display entry is looked up by ID in the new master list; one the filter no
	    		// longer returns is fetched from the broker by itself.
	    		if (_jobCount > 0){
	    			// iterate through all jobs in JobMasterList to find this job
	    			for(ii=0 ; ii < _JobMasterList.size(); ii++){
			    		set = fetchandtest(i, theJob, ii);
			    		if (set) {
			    			break;
			    		}
	    			}
	    		}
	    		// job not in JobMasterList, fetch its current info
	    		if (!set){
	        		ji = new JobInfo();
					r = _Broker.GetJobInfo(_cID, new JobID(theJob.jobid), ji);
					if (r.equals(DMSResult.errNone)){
						HandleMissingJob(i,ji);
					}
					else {
						Log(_myID, DbgUpdateChangeList, " Rats! Job Disappeared!");
						_beanStatus.setError(DMSResult.errUnknownJobID);
						_beanStatus.setSeverity(Status.err);
					}
	    		}
	    	}
	    	Log(_myID, DbgUpdateChangeList, "Exit UpdateChangeList " + _ChangedReturnList.size());
	    	return _ChangedReturnList.size();
		}
		catch (Exception e)
		{
			Log(_myID, DbgMakeNewCallerReturnList, "**EXCEPTION @ DbgUpdateChangeList " + e);
			s_logger.log(Level.SEVERE, "EXCEPTION "+e.getLocalizedMessage(), e);
			Log(_myID, DbgUpdateChangeList, "Exit UpdateChangeList 0");
			return 0;
		}
	}

	/**
	 * Job updates are only for jobs matching the filter, if a job
	 *	is in the _ChangedReturnList, but not there on next request, it
	 *	may have changed state. Put it back into the list.
	 *
	 * @param CRLindex index in _ChangedReturnList that needs to be rebuilt
	 * @param ji this is the JobInfo for the job that needs to be added into _ChangedReturnList
	 */
	protected synchronized void HandleMissingJob(int CRLindex, JobInfo ji){
		// States: 0 hold, 1 queued, 2 processing, 3 done, 4 error, 5 paused, 6 cancelled, 1000 history
        if (_StateFilter == 2 && (ji.getState() == 1 || ji.getState() == 3 || ji.getState() == 4 || ji.getState() == 5 || ji.getState() == 1000 || ji.getState() == 6)){
			Log(_myID, DbgMakeNewCallerReturnList, " Adding Job Filtered Out, PROCESSING -> " + ji.getState());
           	_ChangedReturnList.set(CRLindex,(new JobDisplayInfo(_knownServices, ji)));
		}
		else if (_StateFilter == 1 && (ji.getState() == 2 || ji.getState() == 0  || ji.getState() == 6 )){
			Log(_myID, DbgMakeNewCallerReturnList, " Adding Job Filtered Out, QUEUED -> " + ji.getState());
           	_ChangedReturnList.set(CRLindex,(new JobDisplayInfo(_knownServices, ji)));
		}

		else {
			Log(_myID, DbgMakeNewCallerReturnList, " Job BADLY Filtered Out ");
		}
	}

	/**
	 * Find out if the job in the master list has the same job id.
	 *
	 * @param CRLindex index in changed retList
	 * @param d the job that we need to see if it changed
	 * @param masterInd is index of the job in the master list
	 * @return true if job ids are same, and if so, modifies _ChangedReturnList.
	 */
    protected synchronized boolean fetchandtest(int CRLindex, JobDisplayInfo d, int masterInd){
		JobInfo ji = (JobInfo) _JobMasterList.elementAt(masterInd); 
		String s = ji.getID().toString();            		
        if (s.equals(d.jobid))
        {
       		// The changed list is updated in place at the same index as the return list, which
       		// keeps both lists aligned.
       		_ChangedReturnList.set(CRLindex, (new JobDisplayInfo(_knownServices, ji)));
            return true;
        }

    	return false;
	}

    /**
     * Evaluate the job error to determine if the job can be retried.
     *
	 * @param info JobInfo of the job being processed
	 * @return true if there's a non-fatal error
	 */
    protected boolean CheckErrorRetry(JobInfo info){
		boolean result = false;
		JobError je = info.getJobError();
		// The top bit of the severity is set on fatal errors, so a clear bit together with a
		// non-empty error means the job can be retried.
		if (je != null && !je.equals("") && ((je.getSeverity()&0x80000000) == 0)){
			result = true;
		}
		return result; 
	}

    /**
     * Test if Broker returned an error on the call.
     *
     * @param r DMSResult returned by broker to evaluate
     * @param caller the description of the routine calling here
     * @return BrokerInterfaceStatus the eval of the error
     */
	protected BrokerInterfaceStatus evalDMSerr(DMSResult r, String caller){
		return evalDMSerr(r, false, caller);
	}

	/**
	 * Determines if the error from the broker 
	 * is a normal error from a broker call, or a fatal error 
	 * that requires the bean to be restarted.
	 *
	 * @param r DMSResult returned by broker to evaluate
	 * @param isFatal whether it fatal error or not
	 * @param caller the description of the routine calling here
	 * @return BrokerInterfaceStatus the eval of the error
	 */
	protected BrokerInterfaceStatus evalDMSerr(DMSResult r, boolean isFatal, String caller){
		if (isFatal){
			Log(_myID, DbgGetDetails, "  @ evalDMSerr ("+ caller + ") " + r.toString() + " is FATAL");
		}
		else{
			Log(_myID, DbgGetDetails, "  @ evalDMSerr ("+ caller + ") " + r.toString() + "  is NOT FATAL");
		}
    	// The null check comes after caller has already been logged, where it just prints as
    	// "null".
    	if(caller == null)caller="";
		BrokerInterfaceStatus biStatus = new BrokerInterfaceStatus(r, caller, caller);
		// Only non-errNone results change _beanStatus; a fatal result also marks the bean not
		// running, which GetJobDetails and GetJobListUpdates check.
		if (!r.equals(DMSResult.errNone)) {
			_beanStatus.setError(r);
			if (isFatal){
				Log(_myID, DbgGetDetails, "  Bean Running = false");
				_beanStatus.setState("Bean Not Running");
				biStatus.SetSeverity("FATAL ERROR");
			}
			else
				biStatus.SetSeverity("Error");
		}
		else {
			biStatus.SetResults("Success", LocalizationHelper.getString("Success"));
		}
		return biStatus;
	}
	

	/**
	 * Write out the logging messages. No output if (from & _Debug) == 0.
	 *
	 * @param id id string
	 * @param from id int
	 * @param s string to print out
	 */
 	public static void Log(String id, int from, String s)
   	{	
 	  	// The bit test is the only gate, so a message is dropped unless its own flag is set in
 	  	// _Debug; _Debug starts with every Dbg flag set, so all messages pass until it is changed.
 	  	if ((from&_Debug)!=0) {
 	  		String sOut = "";
 	  		// The first two characters choose the format, so s must be at least two characters
 	  		// long or substring throws; "$$" and ".." lines are method entries and get a
 	  		// timestamp, others are indented detail lines.
 	  		if (!s.substring(0,2).equals("$$") && !s.substring(0,2).equals("..")) { // not a method entry, indent it
 	  			if (s.substring(0,2).equals("**")) {
 	  				sOut = sOut + "            " + s; // timing info
 	  			}
 	  			else {
 	  				sOut = sOut + "              " + s; // detail line
 	  			}
 	  		}
 	  		else {
 	  			// The template is hh:mm:ss:mmm measured from class load, each field overwritten in
 	  			// place; for example 3,725,042 ms gives hr=1, min=2, sec=5, ms=42 and prints
 	  			// "01:02:05:042 ".
 	  			String time = "00:00:00:000";
 	  			long ms = System.currentTimeMillis()-_BaseTime;
 	  			long hr = ms/3600000;	// get number of hours
 	  			// Hours above 99 make the field longer than two characters, so the fixed substring
 	  			// offsets used for minutes and seconds would no longer line up.
 	  			if (hr > 9)
 	  				time = "" + hr +   time.substring(2);
 	  			else if (hr > 0)
 	  				time = "0" + hr + time.substring(2);

 	  			ms = ms - (hr*3600000);	// subtract out number of hours
 	  			long min = ms/60000;	// get number of minutes
 	  			if (min > 9)
 	  				time = time.substring(0,3) + min + time.substring(5);
 	  			else if (min > 0)
 	  				time = time.substring(0,3) + "0" + min + time.substring(5);

 	  			ms = ms - (min*60000);			// subtract out number of minutes
 	  			long sec = ms/1000;				// get number of seconds
 	  			if (sec > 9)
 	  				time = time.substring(0,6) + sec + time.substring(8);
 	  			else if (sec > 0)
 	  				time = time.substring(0,6) + "0" + sec + time.substring(8);

 	  			ms = ms - (sec*1000);			// subtract out number of seconds
 	  			if (ms > 99)
 	  				time = time.substring(0,9) + ms + " ";
 	  			else if (ms > 9)
 	  				time = time.substring(0,9) + "0" + ms + " ";
 	  			else if (ms > 0)
 	  				time = time.substring(0,9) + "00" + ms  + " ";

 	  			if (s.substring(0,2).equals("$$")){
 	  					sOut = sOut + "\n@" + time + s.substring(2);
 	  			}
 	  			else
 	  				sOut = sOut + "@" + time + s;
 	  		} // "$$" 

 	  		// write to file if Dbg2File set
 	  		if ((_Debug&Dbg2File)!=0) { 
 	  			// The log file is shared by every instance and opened only once, on the first
 	  			// message that needs it.
 	  			if (_LogFile == null) {
 	  				try {
 	  					_LogFile = new java.io.PrintStream(new FileOutputStream("JobList.dbg"));
 	  				}
 	  				catch (Exception e) {
 	  					// If the file cannot be opened, file logging is switched off for the whole
 	  					// class so later calls do not retry on every message.
 	  					_Debug &= (~Dbg2File);
 	  				}                       
 	  			}
 	  			if (_LogFile != null){
 	  				_LogFile.println(sOut);
 	  			}
 	  		}

 	  		// no console output if flag set
 	  		if ((_Debug & DbgNoScreen) == 0){
 	  			s_logger.info(sOut);
 	  		}
 	  	}
	}
 	

	protected boolean parseJobInfo(JobInfo ji, Vector<Params> info){
		if (ji != null && info != null){		
			String s = ji.getName();
			if (s==null || s.equals(""))
				s="<i>" + LocalizationHelper.getString("Unnamed") + "</i>";
			info.addElement(new Params(LocalizationHelper.getString("Name") , s));
			// _knownServices must already be set, which SetCID and SetProxy both do.
			info.addElement(new Params(LocalizationHelper.getString("Service") , _knownServices.getUserName(ji.getService())));
			switch(ji.getState())
			{
				case 0:
					s = LocalizationHelper.getString("Hold"); 
					break;
				
				case 1:
					s = LocalizationHelper.getString("Pending"); 
					break;
				
				case 2:
					s = LocalizationHelper.getString("Processing"); 
					break;
				
				case 3:
					s = LocalizationHelper.getString("Done"); 
					break;
				
				case 4:
					s = LocalizationHelper.getString("Error"); 
					break;
				
				case 5:
					s = LocalizationHelper.getString("Paused"); 
					break;
				
				case 6:
					s = LocalizationHelper.getString("Cancelled");
					break;
				
				case 1000:
					s = LocalizationHelper.getString("History"); 
					break;
					
				default:
					s = ""; 
					break;
			}
			info.addElement(new Params(LocalizationHelper.getString("State"), s));
			s = ji.getUser();
			if (s==null || s.equals(""))
				s="<i>" + LocalizationHelper.getString("Unknown") + "</i>";
			info.addElement(new Params(	LocalizationHelper.getString("Submitted by") , s));
			s = Integer.toString(ji.getPriority());
			info.addElement(new Params(	LocalizationHelper.getString("Priority"), s));
			s = ji.getProvider();
			if (s==null || s.equals(""))
					s="<i>" + LocalizationHelper.getString("Not Assigned") + "</i>";
			info.addElement(new Params(	LocalizationHelper.getString("Provider"), s));
			s = ji.getPreferredProvider();
			if (s == null)
				s = "";
			info.addElement(new Params(	LocalizationHelper.getString("Requested Provider"), s));
			s = "";
			if (ji.getID() != null)
				s = ji.getID().toString();
			info.addElement(new Params(	LocalizationHelper.getString("Job ID"), s));
			
			// Batch ID
			s = "<i>Not in a batch</i>";
			if (ji.getBatchID() != null)
				s = ji.getBatchID().toString();
			info.addElement(new Params(	LocalizationHelper.getString("Batch ID"), s));
			
			// Profile name
			s = ji.getProfileName();
			info.addElement(new Params(	LocalizationHelper.getString("Profile Name"), s));

			// Submit time
			Date d = ji.getSubmitTime();
			if (d != null)
			{
				s = mDateFormatter.format(d);
			}
			else
				s = "";
			info.addElement(new Params(	LocalizationHelper.getString("Submit Time"), s));
			
			// Start time
			d = ji.getStartTime();
			if (d != null)
				s = mDateFormatter.format(d);
			else
				s = "<i>" + LocalizationHelper.getString("Not Started") + "</i>";
			info.addElement(new Params(	LocalizationHelper.getString("Start Time"), s));

			// End time
			d = ji.getCompleteTime();
			if (d != null)
			{
				s = mDateFormatter.format(d);
			}
			else
			{
				s = "<i>" + LocalizationHelper.getString("Not Finished") + "</i>";
			}
			info.addElement(new Params(	LocalizationHelper.getString("End Time"), s));
				
			JobStatus js = ji.getJobStatus();
			Log(_myID, DbgGetDetails, "  @ parseJobInfoLocalized JobStatus=" + js);
			if (js != null){
				JobError je = ji.getJobError();
				if (je != null){
				Log(_myID, DbgGetDetails, "  @ parseJobInfoLocalized getJobError=" + je + "   " + je.toString());
				if (!je.equals("")){
					info.addElement(new Params(LocalizationHelper.getString("Error") , je.toString()));
					if (je.isFatal())
						s = LocalizationHelper.getString("Fatal");
					else
						s = LocalizationHelper.getString("Non Fatal");
					info.addElement(new Params(LocalizationHelper.getString("Severity"), s));
				}
				}

				// get progress & time left
				
				double percentDoneNum = js.getPercentDone();
				int itemsDone  = js.getItemsDone();
				int totalItems = js.getTotalItems();
				long msLeft	   = js.getMilliseondsLeft();
					
				// finished jobs (done, error, history) count as complete
				switch (ji.getState())
				{
					// Done, error and history jobs are shown at 100% with nothing left, whatever
					// the status says.
					case 3:
					case 4:
					case 1000:
								percentDoneNum = 100.0;
								itemsDone  = totalItems;
								msLeft	   = 0L;

					
					default:
								break;
				}
				
				String percentDone = Double.toString(percentDoneNum) + "%";
				if (totalItems>0)
						s = LocalizationHelper.formatMessage( "{0} out of {1} items({2})", Integer.toString(itemsDone), Integer.toString(totalItems), percentDone );
						
				else
						s = percentDone;

				info.addElement(new Params(	LocalizationHelper.getString("Progress"), s));

				if (msLeft > 0)
				{
						// The remaining milliseconds are shown as whole seconds; for example
						// 65,900 ms shows "65s".
						s = Long.toString(msLeft/1000) + "s";// to show in seconds
						info.addElement(new Params(	LocalizationHelper.getString("Time Remaining"), s));
				}

			}
			else{
				info.addElement(new Params(	LocalizationHelper.getString("Progress"), "0%"));
			}
			
			// Notify
			s = GetJobNotifyString(ji);
			info.addElement(new Params(	LocalizationHelper.getString("Notification"), s));
			return true;
		}
		evalDMSerr(DMSResult.errBadJobInfo, "parseJobInfoLocalized");
		return false;
	}
 
	/**
	 * Get notification string from the parent batch of the job.
	 *
	 * @param ji object to get native info on
	 * @return string version of notify info, or null if none
	 */
	protected String BatchNotify(JobInfo ji)
	{
		String result = null; 
			
		JobID batchID = ji.getBatchID();
		if (batchID != null)
		{
			JobInfo batchInfo = new JobInfo();
			DMSResult r = _Broker.GetJobInfo(_cID, batchID, batchInfo);
			if (r.equals(DMSResult.errNone)){
				NotifyInfo ni = batchInfo.getNotify();
				if (ni != null)
					result = GetNotifyString(ni) + " (as per parent batch)";
				else
					result = BatchNotify(batchInfo);	// Recursive call to find notify string in parent
			}
		}
		return result;
	}

	/**
	 * Gets the notification config string
	 *
	 * @param ji JobInfo from which to get notify info
	 * @return string combo of notify string
	 */
	protected String GetJobNotifyString(JobInfo ji)
	{
		String s = null;

		NotifyInfo notify = ji.getNotify();
		if (notify != null)
			s = GetNotifyString(notify);
		else
			s = BatchNotify(ji); // we might be in a batch
		if (s == null)
				s = "<i>Disabled</i>";
		return s;
	}

	/**
	 * Describes when and how notification is sent.
	 *
	 * @param notify notifyinfo object to config notification for
	 * @return config notify string
	 */
	protected String GetNotifyString(NotifyInfo notify)
	{
		String s = null;

		boolean onComplete = notify.notifyOnCompletion();
		boolean onError = notify.notifyOnErrors();

		if (onComplete) {
			s = "On Completion";
			if (onError)
				s = s + " or Error";
		}
		else if (onError) {
			s = "On Error";
		}

		// If neither flag is set, the method returns null, which GetJobNotifyString shows as
		// disabled.
		if (onComplete || onError) {
			if (notify.isPopUp())
				s = s + " via Pop-Up at IP address " + notify.getAddress() + ", port " + notify.getPort();
			else if (notify.isEMail())
				s = s + " via eMail to address " + notify.getAddress();
		}
		return s;

	}
}
