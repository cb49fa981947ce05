/*
 * Tests UserList against a fresh BrokerProxy holding three users, added in a fixed order in setUp.
 * The broker keeps users in insertion order, so lists come back in that order. The tests check
 * statuses through their toString text, detail rows as "name=value", and slices of the user list,
 * including what comes back for unknown users and an empty broker.
 */
package com.dratetro.dms.broker_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.ConnectionID;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.UserInfo;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class UserListTest {
	private UserList users = new UserList();

	@Before
	public void setUp() {
		users.SetProxy(new BrokerProxy());
		users.SetCID(new ConnectionID("window@host"));
		for (String name : new String[] {"alice", "bob", "carol"}) {
			users.AddUser(user(name));
		}
	}

	private static UserInfo user(String name) {
		UserInfo ui = new UserInfo();
		ui.setUserName(name);
		ui.setPassword(new Password("secret"));
		// The real name is the upper-cased user name, so "bob" becomes "BOB" in the detail rows.
		ui.setRealName(name.toUpperCase());
		return ui;
	}

	private Vector<String> names(Vector<UserInfo> list) {
		Vector<String> v = new Vector<String>();
		for (UserInfo ui : list) {
			v.addElement(ui.getUserName());
		}
		return v;
	}

	private Vector<String> details(String name) {
		Vector<String> v = new Vector<String>();
		// GetUserDetails returns raw elements, each cast to Params. It returns null for an unknown
		// user, which this helper would not survive.
		for (Object o : users.GetUserDetails(name)) {
			v.addElement(((Params) o).name + "=" + ((Params) o).value);
		}
		return v;
	}

	//************************************************************
	// One test a job
	//************************************************************
	@Test
	public void addUserAddsTheUser() {
		BrokerInterfaceStatus s = users.AddUser(user("dave"));
		// The act carries the user name, and the ID is set to that name.
		assertEquals("Add User:dave [dave] No Error: No error", s.toString());
		assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), names(users.GetUserList()));
	}

	@Test
	public void deleteUserAndDeleteUsersRemoveEachUser() {
		assertFalse(users.DeleteUser("alice").IsError());
		// One status per name, in the order given: the unknown name fails and the known one
		// succeeds.
		Vector<BrokerInterfaceStatus> v = users.DeleteUsers(new Vector<String>(Arrays.asList("nobody", "carol")));
		assertTrue(v.elementAt(0).IsError());
		assertFalse(v.elementAt(1).IsError());
		assertEquals(Arrays.asList("bob"), names(users.GetUserList()));
	}

	@Test
	public void getUserDetailsGivesFiveRows() {
		// The email address and phone were never set, so they show as empty, and an isAdmin of
		// false shows as "No".
		assertEquals(Arrays.asList("User Name=bob", "Real Name=BOB", "Email Address=", "Phone Number=",
				"Administrator=No"), details("bob"));
	}

	@Test
	public void setUserDetailsChangesTheUser() {
		UserInfo ui = user("bob");
		ui.setPhone("555");
		ui.setIsAdmin(true);
		assertTrue(users.SetUserDetails(ui));
		assertTrue(details("bob").containsAll(Arrays.asList("Phone Number=555", "Administrator=Yes")));
		// SetUserDetails returns false for a user the broker lacks.
		assertFalse(users.SetUserDetails(user("nobody")));
	}

	@Test
	public void getUserListGivesAllOrASlice() {
		assertEquals(Arrays.asList("alice", "bob", "carol"), names(users.GetUserList()));
		// The slice starts at index 1, so it begins with the second user added, and a second
		// argument of 1 yields a single user.
		assertEquals(Arrays.asList("bob"), names(users.GetUserList(1, 1)));
		assertEquals(3, users.GetCount());
	}

	@Test
	public void getLastStatusGivesTheLastResult() {
		users.GetUserList();
		// GetLastStatus returns the result's name as a string, not a BrokerInterfaceStatus.
		assertEquals("errNone", users.GetLastStatus());
		users.SetUserDetails(user("nobody"));
		assertEquals("errUnknownUser", users.GetLastStatus());
	}

	//************************************************************
	// Rules and error paths
	//************************************************************
	@Test
	public void addUserRefusesNoInfoAndAnExistingName() {
		BrokerInterfaceStatus s = users.AddUser(null);
		// A null UserInfo is refused before any broker call is made, with its own message.
		assertEquals("Add User [] Error: The User Information Is Not Specified", s.toString());
		assertTrue(users.AddUser(user("bob")).IsError());
	}

	@Test
	public void getUserDetailsOfAnUnknownUserIsNull() {
		assertNull(users.GetUserDetails("nobody"));
	}

	@Test
	public void getUserListEndsAtTheLastUser() {
		// A slice that runs past the end stops at the last user. A slice taken when there are no
		// users is null rather than empty.
		assertEquals(Arrays.asList("bob", "carol"), names(users.GetUserList(1, 25)));
		users.DeleteUsers(new Vector<String>(Arrays.asList("alice", "bob", "carol")));
		assertNull(users.GetUserList(0, 25));
	}
}
