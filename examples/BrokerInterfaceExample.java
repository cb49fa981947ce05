/*
 * Builds an in-memory broker with two services and three jobs, then drives a JobList and a
 * UserList against it the way a queue window would. It prints one row per job, the info, input and
 * output rows of the first job, and the users it adds. Each list gets its broker through SetProxy
 * and a connection through SetCID before any other call. The job and user helpers fill the records
 * that the broker copies on submit and add.
 */
import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker_interface.JobDisplayInfo;
import com.dratetro.dms.broker_interface.JobList;
import com.dratetro.dms.broker_interface.LTB;
import com.dratetro.dms.broker_interface.Params;
import com.dratetro.dms.broker_interface.UserList;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;

import java.util.Date;
import java.util.Vector;

/**
 * Uses JobList and UserList as a queue window would, against the stand-in broker in stubs/.
 * Run from the project's root after the build:
 * java -cp target/classes examples/BrokerInterfaceExample.java
 */
public class BrokerInterfaceExample {
	public static void main(String[] args) {
		BrokerProxy broker = new BrokerProxy();
		// The first argument is the service name that jobs carry, and the second is the name a
		// user sees. JobDisplayInfo looks the first up through KnownServices, so a job with
		// "svc.render" is listed as "Render".
		broker.AddService("svc.render", "Render");
		broker.AddService("svc.convert", "Convert");

		JobParameterList inputs = new JobParameterList();
		inputs.addElement(new Parameter("scene", "Scene", "house.scn"));
		// JobListTest expects a parameter named this way to be left out of the input rows. Only
		// "scene" should print under input.
		inputs.addElement(new Parameter("JOBINFO_queue", "", "main"));
		JobParameterList results = new JobParameterList();
		results.addElement(new Parameter("image", "Image", "house.png"));
		// The broker numbers jobs from 1 and keeps the state as given. State 3 maps to '1' (done)
		// and is one of the states for which GetJobResults hands back the results, so this job is
		// the one whose details include output rows.
		String done = broker.SubmitJob(job("Render house", "svc.render", "alice", 3, 100), inputs, results).toString();
		// The broker's copyParams skips a null list, so this job is stored with empty inputs and
		// results.
		broker.SubmitJob(job("Render garden", "svc.render", "bob", 2, 40), null, null);
		broker.SubmitJob(job("Convert video", "svc.convert", "alice", 1, 0), null, null);

		JobList jobs = new JobList();
		jobs.SetProxy(broker);
		jobs.SetCID(new ConnectionID("window@example"));
		System.out.println("Jobs (" + jobs.GetCount() + "):");
		// GetJobList returns a raw Vector, hence the cast on each element. With these jobs the
		// rows read state '1' at 100%, '0' (processing) at 40%, and '2' (queued) at 0%.
		Vector rows = jobs.GetJobList();
		for (int i = 0; i < rows.size(); i++) {
			JobDisplayInfo row = (JobDisplayInfo) rows.elementAt(i);
			System.out.println("  " + row.jobid + "  " + row.service + "  state " + row.state + "  " + row.pcomplete + "%");
		}

		Vector<Params> info = new Vector<Params>();
		Vector<Params> in = new Vector<Params>();
		Vector<Params> out = new Vector<Params>();
		// The LTB is a flag the call hands back, which JobListTest reads as "can be retried".
		// JobListTest expects the call to fail when it is null.
		jobs.GetJobDetails(done, new LTB(), info, in, out);
		System.out.println("Details of job " + done + ":");
		print("info", info);
		print("input", in);
		print("output", out);

		UserList users = new UserList();
		users.SetProxy(broker);
		users.SetCID(new ConnectionID("window@example"));
		// The printed status reads as "act [ID] severity: results", for example "Add User:dave
		// [dave] No Error: No error" in UserListTest.
		System.out.println(users.AddUser(user("alice", "Alice Archer", true)));
		System.out.println(users.AddUser(user("bob", "Bob Baker", false)));
		System.out.println("Users:");
		for (UserInfo u : users.GetUserList()) {
			System.out.println("  " + u.getUserName() + "  " + u.getRealName());
		}
		System.out.println("Details of user alice:");
		// UserListTest expects null for an unknown user, and print would then throw; the user
		// asked for here was added above.
		print("user", users.GetUserDetails("alice"));
	}

	private static JobInfo job(String name, String service, String user, int state, double percentDone) {
		JobInfo ji = new JobInfo();
		ji.setName(name);
		ji.setService(service);
		ji.setUser(user);
		ji.setState(state);
		ji.setProfileName("standard");
		ji.setSubmitTime(new Date());
		// The first JobStatus argument becomes the row's percentage done. The item counts and the
		// last value are left at zero.
		ji.setJobStatus(new JobStatus(percentDone, 0, 0, 0));
		return ji;
	}

	private static UserInfo user(String name, String realName, boolean isAdmin) {
		UserInfo ui = new UserInfo();
		ui.setUserName(name);
		ui.setPassword(new Password("secret"));
		ui.setRealName(realName);
		ui.setEMailAddress(name + "@example.com");
		ui.setIsAdmin(isAdmin);
		return ui;
	}

	/**
	 * Takes a raw Vector whose elements must be Params. An empty vector prints nothing.
	 */
	private static void print(String what, Vector rows) {
		for (int i = 0; i < rows.size(); i++) {
			Params p = (Params) rows.elementAt(i);
			System.out.println("  " + what + ": " + p.name + " = " + p.value);
		}
	}
}
