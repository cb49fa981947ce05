/*
 * Tests JobList against a BrokerProxy that each setUp fills with three jobs: a failed render job
 * with inputs, results and an error, a processing render job with item progress, and a queued
 * convert job. JUnit 4 builds a new instance for every test, so each test starts with a fresh
 * broker and a fresh list, and the job IDs are always "1", "2" and "3". The tests check rows
 * rendered as text, either "id service state percent" or "name=value", and pair the happy paths
 * with the error paths.
 */
package com.dratetro.dms.broker_interface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class JobListTest {
	private BrokerProxy broker = new BrokerProxy();
	private JobList jobs = new JobList();
	// failed render job of alice's with results, processing render job of bob's, queued convert job of alice's
	private String failed, processing, queued;

	@Before
	public void setUp() {
		broker.AddService("svc.render", "Render");
		broker.AddService("svc.convert", "Convert");
		JobParameterList in = new JobParameterList();
		in.addElement(new Parameter("scene", "Scene", "house.scn"));
		// A null UI name. Along with the "JOBINFO_" prefix, this parameter is expected to be
		// absent from the input rows.
		in.addElement(new Parameter("JOBINFO_queue", null, "main"));
		JobParameterList out = new JobParameterList();
		// An empty UI name makes ParamUtils.GetParameterName fall back to the plain name, which is
		// why the output row reads "image=house.png".
		out.addElement(new Parameter("image", "", "house.png"));
		JobInfo ji = job("svc.render", "alice", 4);
		ji.setJobError(new JobError("disk full", 1));
		failed = broker.SubmitJob(ji, in, out).toString();
		ji = job("svc.render", "bob", 2);
		// The test for unfinished jobs expects this to show as "4 out of 10 items(40.0%)", with
		// 65900 shown as "Time Remaining=65s".
		ji.setJobStatus(new JobStatus(40, 4, 10, 65900));
		processing = broker.SubmitJob(ji, null, out).toString();
		ji = job("svc.convert", "alice", 1);
		ji.setJobStatus(new JobStatus(12.5, 0, 0, 0));
		queued = broker.SubmitJob(ji, null, null).toString();
		jobs.SetProxy(broker);
		jobs.SetCID(new ConnectionID("window@host"));
	}

	private static JobInfo job(String service, String user, int state) {
		JobInfo ji = new JobInfo();
		ji.setService(service);
		ji.setUser(user);
		ji.setState(state);
		return ji;
	}

	/**
	 * Flattens Params rows to "name=value" so that whole lists can be compared with asList.
	 */
	private static Vector<String> rows(Vector<Params> params) {
		Vector<String> v = new Vector<String>();
		for (Params p : params) {
			v.addElement(p.name + "=" + p.value);
		}
		return v;
	}

	/** The rows of GetJobList as "id service state percent". */
	private Vector<String> listed() {
		Vector<String> v = new Vector<String>();
		for (Object o : jobs.GetJobList()) {
			JobDisplayInfo d = (JobDisplayInfo) o;
			v.addElement(d.jobid + " " + d.service + " " + d.state + " " + d.pcomplete);
		}
		return v;
	}

	/**
	 * Asserts that the call succeeds and discards the inputs. The caller supplies out so it can
	 * inspect the outputs separately.
	 */
	private Vector<String> details(String id, LTB retry, Vector<Params> out) {
		Vector<Params> info = new Vector<Params>();
		assertTrue(jobs.GetJobDetails(id, retry, info, new Vector<Params>(), out));
		return rows(info);
	}

	//************************************************************
	// One test a job
	//************************************************************
	@Test
	public void connectingStartsFetchingJobs() {
		// With a connection ID but no broker the list holds nothing; setting the broker is
		// expected to load all three jobs.
		JobList list = new JobList();
		list.SetCID(new ConnectionID("window@host"));
		assertEquals(0, list.GetCount());
		assertFalse(list.SetProxy(broker).IsError());
		assertEquals(3, list.GetCount());
	}

	@Test
	public void getJobListGivesOneRowAJob() {
		// The failed job shows 0.0 because it has no JobStatus, and JobDisplayInfo uses 0 in that
		// case. The state characters come from GetStateID: 4→'3', 2→'0', 1→'2'.
		assertEquals(Arrays.asList(failed + " Render 3 0.0", processing + " Render 0 40.0",
				queued + " Convert 2 12.5"), listed());
		assertFalse(jobs.GetLastStatus().IsError());
	}

	@Test
	public void getJobListUpdatesGivesEveryJobThenTheChangedOnes() {
		LTB button = new LTB();
		// The first update call returns every job. After that only changed jobs come back: the
		// paused one with '5', then none. A newly submitted job is expected to set the flag.
		jobs.GetJobList();
		assertEquals(3, jobs.GetJobListUpdates(button).size());
		assertFalse(button.value);
		jobs.pauseJob(queued);
		Vector changed = jobs.GetJobListUpdates(button);
		assertEquals(1, changed.size());
		assertEquals('5', ((JobDisplayInfo) changed.elementAt(0)).state);
		assertEquals(0, jobs.GetJobListUpdates(button).size());
		broker.SubmitJob(job("svc.render", "carol", 1), null, null);
		jobs.GetJobListUpdates(button);
		assertTrue(button.value);
	}

	@Test
	public void getJobDetailsGivesInfoInputsAndOutputs() {
		LTB retry = new LTB();
		Vector<Params> info = new Vector<Params>();
		Vector<Params> in = new Vector<Params>();
		Vector<Params> out = new Vector<Params>();
		assertTrue(jobs.GetJobDetails(failed, retry, info, in, out));
		Vector<String> rows = rows(info);
		// With no NotifyInfo, the notification row is expected to read "<i>Disabled</i>".
		assertTrue(rows.containsAll(Arrays.asList("Service=Render", "State=Error", "Submitted by=alice",
				"Job ID=" + failed, "Progress=0%", "Notification=<i>Disabled</i>")));
		assertEquals(Arrays.asList("Scene=house.scn"), rows(in));
		// The error row comes before the results. The retry flag is true for this job's severity 1
		// error; the fatal case below clears it.
		assertEquals(Arrays.asList("Error=disk full", "image=house.png"), rows(out));
		assertTrue(retry.value);
	}

	@Test
	public void getJobStateGivesTheStateCharacter() {
		assertEquals('3', jobs.GetJobState(failed));
		assertEquals('0', jobs.GetJobState(processing));
		// An unknown ID yields '6', the same as GetStateID's default.
		assertEquals('6', jobs.GetJobState("no such job"));
	}

	@Test
	public void cancelJobCancelsEachJob() {
		Vector<BrokerInterfaceStatus> v = jobs.CancelJob(new Vector<String>(Arrays.asList(processing, queued)));
		assertEquals(2, v.size());
		assertFalse(v.elementAt(0).IsError() || v.elementAt(1).IsError());
		assertEquals('6', jobs.GetJobState(processing));
		assertEquals('6', jobs.GetJobState(queued));
	}

	@Test
	public void deleteJobAndDeleteJobsRemoveFinishedJobs() {
		jobs.CancelJob(new Vector<String>(Arrays.asList(processing)));
		// The test expects DeleteJob to return false when the delete succeeds and true for an
		// unknown ID, as shown further down.
		assertFalse(jobs.DeleteJob(failed));
		assertEquals(2, jobs.GetCount());
		Vector<BrokerInterfaceStatus> v = jobs.DeleteJobs(new Vector<String>(Arrays.asList(processing)));
		assertFalse(v.elementAt(0).IsError());
		assertEquals(Arrays.asList(queued + " Convert 2 12.5"), listed());
	}

	@Test
	public void purgeJobsRemovesTheMatchingJobs() {
		// Only the failed render job is both Render and in error or pending, because the
		// processing job's state 2 is neither. The "*" service on the next purge is expected to
		// match any service, which removes the queued convert job as pending.
		assertFalse(((BrokerInterfaceStatus) jobs.PurgeJobs("All users", "Render", JobList.Jobs_Error | JobList.Jobs_Pending).elementAt(0)).IsError());
		assertEquals(Arrays.asList(processing + " Render 0 40.0", queued + " Convert 2 12.5"), listed());
		jobs.PurgeJobs("alice", "*", JobList.Jobs_Pending);
		assertEquals(Arrays.asList(processing + " Render 0 40.0"), listed());
	}

	@Test
	public void requeuePauseAndResumeChangeTheState() {
		assertTrue(jobs.requeueJob(failed));
		// RestartJob puts an errored job back to queued (state 1), which shows as '2'. Resume does
		// the same for a paused job rather than returning it to processing.
		assertEquals('2', jobs.GetJobState(failed));
		assertTrue(jobs.pauseJob(processing));
		assertEquals('5', jobs.GetJobState(processing));
		assertTrue(jobs.resumeJob(processing));
		assertEquals('2', jobs.GetJobState(processing));
	}

	@Test
	public void setJobPrioritySetsThePriority() {
		assertFalse(jobs.setJobPriority(queued, 7).IsError());
		assertTrue(details(queued, new LTB(), new Vector<Params>()).contains("Priority=7"));
	}

	@Test
	public void setJobListFilterFiltersByServiceUserAndState() {
		// Null, "All users" and "All services" are expected to impose no restriction. A state text
		// such as "Er" is expected to leave all three jobs listed.
		jobs.SetJobListFilter(null, "Render", null);
		assertEquals(Arrays.asList(failed + " Render 3 0.0", processing + " Render 0 40.0"), listed());
		jobs.SetJobListFilter("alice", "All services", null);
		assertEquals(Arrays.asList(failed + " Render 3 0.0", queued + " Convert 2 12.5"), listed());
		jobs.SetJobListFilter("All users", null, "Pending");
		assertEquals(Arrays.asList(queued + " Convert 2 12.5"), listed());
		jobs.SetJobListFilter(null, null, "Er");
		assertEquals(3, listed().size());
	}

	@Test
	public void getLastStatusGivesTheLastErrorAndClearsIt() {
		// RestartJob accepts only states 3, 4 and 6, so requeuing the processing job gives
		// errCantRestart. Reading the last status is expected to clear it.
		assertFalse(jobs.requeueJob(processing));
		BrokerInterfaceStatus s = jobs.GetLastStatus();
		assertTrue(s.IsError());
		assertEquals("Last Status [] Error: " + DMSResult.errCantRestart.GetUIString(), s.toString());
		assertFalse(jobs.GetLastStatus().IsError());
	}

	@Test
	public void disconnectStopsTheList() {
		// After Disconnect, updates come back empty, details fail, and the last status carries
		// "FATAL ERROR".
		jobs.Disconnect();
		assertEquals(0, jobs.GetJobListUpdates(new LTB()).size());
		assertFalse(jobs.GetJobDetails(failed, new LTB(), new Vector<Params>(), new Vector<Params>(), new Vector<Params>()));
		assertTrue(jobs.GetLastStatus().toString().contains("FATAL ERROR"));
	}

	//************************************************************
	// Rules and error paths
	//************************************************************
	@Test
	public void cancelJobWithNoJobsGivesOneError() {
		// An empty ID list yields one error status rather than an empty vector.
		Vector<BrokerInterfaceStatus> v = jobs.CancelJob(new Vector<String>());
		assertEquals(1, v.size());
		assertTrue(v.elementAt(0).IsError());
	}

	@Test
	public void deleteJobsRefusesUnfinishedAndUnknownJobs() {
		// The queued job is not finished and the second ID is unknown, so each gets its own error.
		// The queued job is not removed.
		Vector<BrokerInterfaceStatus> v = jobs.DeleteJobs(new Vector<String>(Arrays.asList(queued, "no such job")));
		assertEquals(2, v.size());
		for (BrokerInterfaceStatus s : v) {
			assertTrue(s.toString(), s.IsError());
		}
		assertEquals('2', jobs.GetJobState(queued));
		assertTrue(jobs.DeleteJob("no such job"));
	}

	@Test
	public void getJobDetailsRefusesANullArgumentAndAnUnconnectedList() {
		// A null LTB fails with errBadJobInfo, and a list with no broker fails outright.
		assertFalse(jobs.GetJobDetails(failed, null, new Vector<Params>(), new Vector<Params>(), new Vector<Params>()));
		assertTrue(jobs.GetLastStatus().toString().endsWith(DMSResult.errBadJobInfo.GetUIString()));
		assertFalse(new JobList().GetJobDetails(failed, new LTB(), new Vector<Params>(), new Vector<Params>(), new Vector<Params>()));
	}

	@Test
	public void unfinishedJobHasNoOutputsAndShowsItsProgress() {
		Vector<Params> out = new Vector<Params>();
		// GetJobResults refuses state 2 as unfinished, so out stays empty. The queued job has no
		// items, so only its percentage shows.
		Vector<String> info = details(processing, new LTB(), out);
		assertTrue(out.isEmpty());
		assertTrue(info.containsAll(Arrays.asList("Progress=4 out of 10 items(40.0%)", "Time Remaining=65s")));
		assertTrue(details(queued, new LTB(), out).contains("Progress=12.5%"));
	}

	@Test
	public void finishedJobShowsAllItemsDoneAndAFatalErrorIsNoRetry() {
		JobInfo ji = job("svc.render", "alice", 4);
		ji.setJobStatus(new JobStatus(30, 3, 10, 5000));
		ji.setJobError(new JobError("crashed", 0x80000001));
		String id = broker.SubmitJob(ji, null, null).toString();
		LTB retry = new LTB();
		retry.value = true;
		Vector<String> info = details(id, retry, new Vector<Params>());
		// Once the job is in error, 3 of 10 items is shown as 10 of 10 (100.0%) with no time
		// remaining. This severity is shown as Fatal and clears a retry flag that was preset to
		// true.
		assertTrue(info.containsAll(Arrays.asList("Severity=Fatal", "Progress=10 out of 10 items(100.0%)")));
		assertFalse(info.toString().contains("Time Remaining"));
		assertFalse(retry.value);
	}

	@Test
	public void notificationIsTheJobsOrItsParentBatchs() {
		// The child has no NotifyInfo of its own, only a batch ID, so its row is expected to
		// repeat the batch's setting with "(as per parent batch)".
		JobInfo batch = job("svc.render", "alice", 1);
		batch.setNotify(new NotifyInfo(true, true, true, "localhost", 9000));
		JobID batchID = broker.SubmitJob(batch, null, null);
		JobInfo child = job("svc.render", "alice", 1);
		child.setBatchID(batchID);
		JobInfo mailed = job("svc.render", "alice", 1);
		mailed.setNotify(new NotifyInfo(false, true, false, "alice@host", 0));
		String[] expected = {
			"Notification=On Completion or Error via Pop-Up at IP address localhost, port 9000 (as per parent batch)",
			"Notification=On Error via eMail to address alice@host" };
		// The notification row is expected to be the last info row, hence lastElement.
		String[] shown = {
			details(broker.SubmitJob(child, null, null).toString(), new LTB(), new Vector<Params>()).lastElement(),
			details(broker.SubmitJob(mailed, null, null).toString(), new LTB(), new Vector<Params>()).lastElement() };
		assertArrayEquals(expected, shown);
	}
}
