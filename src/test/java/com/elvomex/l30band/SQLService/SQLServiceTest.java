/*
 * Exercises SQLService's static store as the app's screens call it: reminders, queued step and
 * sleep records, and per-user settings, each keyed by a user id. Every test writes rows for users
 * "u1" and "u2" and then checks that reads, edits and deletes for one user leave the other's rows
 * alone. The tests expect no rows for these users when they begin: the user-set test asserts null
 * before its first write.
 */
package com.elvomex.l30band.SQLService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.UserSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The database the application copies from the asset, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class SQLServiceTest {

	/**
	 * Only the id and time vary; type, week, note and state "1" are fixed, so the assertions tell
	 * rows apart by id and time.
	 */
	private static Reminder reminder(String id, String time) {
		Reminder r = new Reminder();
		r.setId(id);
		r.setType("1");
		r.setTime(time);
		r.setWeek("01111100");
		r.setNote("Sport");
		r.setState("1");
		return r;
	}

	@Test
	public void remindersArePerUserAndKeyedByServerId() {
		SQLService.addReminder(reminder("7", "8:30"), "u1");
		SQLService.addReminder(reminder("8", "9:00"), "u1");
		// Server id "7" is reused under "u2": ids only need to be unique per user, and editing
		// u1's row 7 must not touch this 10:00 row.
		SQLService.addReminder(reminder("7", "10:00"), "u2");

		// A switch toggle and a screen edit change the row with that id only.
		Reminder r = SQLService.queryReminder("u1").get(0);
		// The index assertions below rely on queryReminder returning rows in the order they were
		// added, so index 0 is id 7 at 8:30.
		r.setState("0");
		r.setTime("8:45");
		SQLService.editReminder(r, "u1");
		ArrayList<Reminder> list = SQLService.queryReminder("u1");
		assertEquals(2, list.size());
		assertEquals("0", list.get(0).getState());
		assertEquals("8:45", list.get(0).getTime());
		assertEquals("1", list.get(1).getState());
		assertEquals("10:00", SQLService.queryReminder("u2").get(0).getTime());

		// Index 1 is id 8, so deleting it leaves id 7 as u1's only reminder.
		SQLService.deleteReminder(list.get(1), "u1");
		assertEquals("7", SQLService.queryReminder("u1").get(0).getId());
		// Clears u1's reminders only; u2's single row must survive.
		SQLService.deleteAllReminder("u1");
		assertEquals(0, SQLService.queryReminder("u1").size());
		assertEquals(1, SQLService.queryReminder("u2").size());
	}

	@Test
	public void syncedRecordsWaitPerUserUntilDeletedByTime() {
		// Each row goes into both the step table and the sleep table, so deleting from one table
		// can be checked against the count left in the other.
		String[][] rows = { { "u1", "201701010800", "{\"steps\":10}" }, { "u1", "201701010900", "{\"steps\":20}" },
				{ "u2", "201701010800", "{\"steps\":30}" } };
		for (String[] row : rows) {
			Databean d = new Databean();
			d.setUser_id(row[0]);
			d.setTime(row[1]);
			d.setData(row[2]);
			SQLService.addStep(d);
			SQLService.addSleep(d);
		}
		// The same record stored again replaces the old one.
		Databean again = new Databean();
		again.setUser_id("u1");
		again.setTime("201701010900");
		again.setData("{\"steps\":25}");
		SQLService.addStep(again);

		// Two rows, not three: the second 09:00 write for u1 matched on user and time, and index 1
		// now carries the new data.
		ArrayList<Databean> steps = SQLService.queryStep("u1");
		assertEquals(2, steps.size());
		assertEquals("{\"steps\":25}", steps.get(1).getData());
		// Deletion is keyed by user id and time; it removes u1's 08:00 step row, while u2's step
		// row and both of u1's sleep rows stay.
		SQLService.deleteStep(steps.get(0).getUser_id(), steps.get(0).getTime());
		assertEquals(1, SQLService.queryStep("u1").size());
		assertEquals(1, SQLService.queryStep("u2").size());
		assertEquals(2, SQLService.querySleep("u1").size());
		SQLService.deleteSleep("u2", "201701010800");
		assertEquals(0, SQLService.querySleep("u2").size());
	}

	@Test
	public void userSetIsNullUntilStoredAndKeepsBothParts() {
		// With no row for the user, the query returns null rather than a settings object filled
		// with defaults.
		assertNull(SQLService.queryUserSet("u1"));
		// editTimeFormat takes (time format, date format) and editUserSet takes (anti-lost, sms,
		// missed call, brightness, ring mode); each call keeps the other's columns, so the final
		// read holds 0 and 2 alongside 1, 0, 1, 4, 1.
		SQLService.editTimeFormat("u1", 1, 2);
		SQLService.editUserSet("u1", 1, 0, 1, 4, 1);
		SQLService.editTimeFormat("u1", 0, 2);
		UserSet u = SQLService.queryUserSet("u1");
		assertEquals(0, u.getTime_format());
		assertEquals(2, u.getDate_format());
		assertEquals(1, u.getAnti_lost());
		assertEquals(0, u.getSms());
		assertEquals(1, u.getMissed_call());
		assertEquals(4, u.getBrightness());
		assertEquals(1, u.getRing_mode());
		assertNull(SQLService.queryUserSet("u2"));
	}
}
