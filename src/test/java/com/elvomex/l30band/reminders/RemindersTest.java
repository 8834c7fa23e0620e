/*
 * Drives the Reminders tab through its screens, then checks each result in three places: the
 * band's alarms, the server account's reminders and the rows the database stores for the user.
 * Calls to onServer and onBand made before openTab only queue data in pending and alarms. openTab
 * then starts the band, logs in, hands the queues to the account and the band, and opens the tab
 * once the home tab's first sync is done. The row helpers read the ListView's laid-out children,
 * so they see only rows that are on screen.
 */
package com.elvomex.l30band.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kankan.wheel.widget.WheelView;
import standin.BackendServer;
import standin.Band;

/**
 * Tab "Reminders" from the app's start: logged in, the band paired and synced by the home tab.
 * Days: form box N (Mon..Sun) = band cycle bit N-1 = week index 8-N; the server keeps the seven
 * flags the app sends (week without its leading "0"), Sunday first.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private static final String MAIL = "ann@mail.example";
	/**
	 * Both are replaced by openTab or by the sign-up test; onServer reads a null host to mean the
	 * log-in has not happened yet.
	 */
	private Band band;
	private AppHost host;

	@Test
	public void listShowsTodayTheEmptyBlockOrTheServersRemindersStoredThenListedFromTheDatabase() {
		openTab();
		assertEquals("Today", text(host.top().findViewById(R.id.date)));
		assertEquals(new SimpleDateFormat("EE,MMM,dd  yyyy").format(new Date()), text(host.top().findViewById(R.id.mouth)));
		// With no reminders the empty block r1 is shown, and rows() returns 0 because the list is
		// hidden.
		assertTrue(host.find("r1").isShown());
		assertEquals(0, rows());

		// host is still null here, so both reminders wait in pending until openTab.
		onServer("7:30", "3", "0000001", "Sport", "1");
		onServer("21:05", "128", "1010000", "Walk", "0");
		reopenTab(2);
		// "0000001" lists Sunday first, so its last flag is Monday; "1010000" sets Sunday and
		// Friday, which the row lists Monday first as "Fri Sun".
		assertRow(0, "7:30", "Mon", true);
		assertRow(1, "21:05", "Fri Sun", false);
		assertFalse(host.top().findViewById(R.id.r1).isShown());
		List<Reminder> stored = stored();
		// The stored week is the server's seven flags with a leading "0": "1010000" becomes
		// "01010000".
		assertEquals("01010000", stored.get(1).getWeek());
		assertEquals("Walk", stored.get(1).getNote());

		// The row stays listed after the server is emptied, so on reopening the list is read from
		// the database.
		BackendServer.account(MAIL).reminders.clear();
		reopenTab(2);
		assertRow(1, "21:05", "Fri Sun", false);
	}

	@Test
	public void addWithSyncGoesToTheBandThenTheServerAndIsListedOnWithoutSyncItIsStoredOff() {
		openTab();
		host.tap("add_btn");
		setTime(8, 5);
		// "Yes" answers the sync question, so the reminder is sent to the band and saved as on.
		host.tap("check_on_btn1").tap("check_on_btn3").tap("sport_img").tap("save_btn").tap("Yes");
		host.waitFor(30000, () -> rows() == 1);
		assertRow(0, "8:05", "Mon Wed", true);
		Band.Alarm a = band.alarms.get(0);
		// Monday is cycle bit 0 and Wednesday bit 2, so cycle = 1 + 4 = 5; the literal ":0" pads
		// minute 5 to "05", which matches only one-digit minutes.
		assertEquals("3 8:05 5 Sport", a.type + " " + a.hour + ":0" + a.minute + " " + a.cycle + " " + a.note);
		BackendServer.Reminder s = BackendServer.account(MAIL).reminders.get(0);
		// Repeat "0000101" is Sunday first, so Wednesday is flag 4 and Monday flag 6; status 1
		// means the reminder is on the band.
		assertEquals("8:05 3 0000101 Sport 1", s.time + " " + s.type + " " + s.repeat + " " + s.detail + " " + s.status);
		// The database keeps the server's id, and its week is "0" + "0000101".
		assertEquals(s.id + " 00000101 1", stored().get(0).getId() + " " + stored().get(0).getWeek() + " " + stored().get(0).getState());

		host.tap("add_btn");
		setTime(21, 30);
		// defined_img is the custom type, sent as 128 with the typed note; "No" keeps the reminder
		// off the band and saves it with state 0.
		host.tap("check_on_btn7").tap("defined_img").type("note_edit", "Walk").tap("save_btn").tap("No");
		host.waitFor(30000, () -> rows() == 2);
		assertRow(1, "21:30", "Sun", false);
		assertEquals(1, band.alarms.size());
		s = BackendServer.account(MAIL).reminders.get(1);
		assertEquals("21:30 128 1000000 Walk 0", s.time + " " + s.type + " " + s.repeat + " " + s.detail + " " + s.status);
		assertEquals("Walk 0", stored().get(1).getNote() + " " + stored().get(1).getState());
	}

	@Test
	public void theFormRefusesAMissingTypeDaysOrNoteATooLongNoteAndATimeAlreadyUsed() {
		// This 8:05 reminder is what makes the same time clash later on.
		onServer("8:05", "3", "0000001", "Sport", "0");
		openTab();
		host.tap("add_btn");
		setTime(8, 5);
		// The checks run in order (type, days, note, length, time clash), and each save shows only
		// the first one that fails.
		refused("Please select the type of event");
		host.tap("sport_img");
		refused("Please select the days of the week");
		host.type("note_edit", "Run");
		assertEquals("Run", text(host.find("note_edit")));
		host.tap("check_on_btn2").type("note_edit", "");
		// An empty note is refused even with Sport chosen and Tuesday ticked.
		refused("Please enter the content");
		// Five non-ASCII characters are enough to exceed the note's length limit.
		host.type("note_edit", "\u559d\u6c34\u559d\u6c34\u559d");
		refused("The text is too long");
		host.tap("eat_img");
		// After Eat is chosen the note no longer fails, so only the clash with the 8:05 reminder
		// is left.
		refused("A reminder is already set for this time");
		setTime(8, 6);
		host.tap("save_btn").tap("No");
		host.waitFor(30000, () -> rows() == 2);
		// The server's detail "Eat" shows that the chosen type's name is what gets saved as the
		// note.
		assertEquals("Eat", BackendServer.account(MAIL).reminders.get(1).detail);
	}

	@Test
	public void editChangesTheReminderOnTheBandWhenOnTheServerAndTheDatabaseAndTheListShowsIt() {
		onServer("7:30", "3", "0000001", "Sport", "0");
		onServer("9:00", "4", "0111110", "Sleep", "1");
		// Only the 9:00 reminder is on the band: 0x3e sets bits 1 to 5 (Tuesday to Saturday),
		// matching repeat "0111110".
		onBand(4, 9, 0, 0x3e, "Sleep");
		onServer("12:00", "1", "0000001", "Eat", "0");
		openTab();
		host.tap("edit_btn");
		// Rows are ordered by time, so row 1 is the 9:00 reminder.
		tapIn(1, R.id.edit_note_btn);
		assertEquals("9:00", text(host.find("time_text")));
		assertTrue(((CheckBox) host.find("check_on_btn2")).isChecked());
		setTime(10, 15);
		// Ticking Monday adds bit 0: 0x3e + 1 = 63.
		host.tap("check_on_btn1").tap("save_btn").tap("Yes");
		host.waitFor(30000, () -> "10:15".equals(text(row(1).findViewById(R.id.time_text))));
		assertRow(1, "10:15", "Mon Tue Wed Thu Fri Sat", true);
		// The edit replaces the band's alarm rather than adding a second one.
		assertEquals(1, band.alarms.size());
		assertEquals("10:15 63", band.alarms.get(0).hour + ":" + band.alarms.get(0).minute + " " + band.alarms.get(0).cycle);
		BackendServer.Reminder s = BackendServer.account(MAIL).reminders.get(1);
		assertEquals("10:15 0111111 1", s.time + " " + s.repeat + " " + s.status);
		assertEquals("10:15", stored().get(1).getTime());

		// Not on the band, time kept: now added to the band, nothing else switched on.
		host.tap("edit_btn");
		// Row 2 is the 12:00 reminder, which is off and not on the band.
		tapIn(2, R.id.edit_note_btn);
		// Ticking Sunday sets the first repeat flag: "0000001" becomes "1000001".
		host.tap("check_on_btn7").tap("save_btn").tap("Yes");
		host.waitFor(30000, () -> ((CheckBox) row(2).findViewById(R.id.switch_btn)).isChecked());
		assertRow(2, "12:00", "Mon Sun", true);
		assertEquals(2, band.alarms.size());
		assertEquals("1000001 1", BackendServer.account(MAIL).reminders.get(2).repeat + " " + BackendServer.account(MAIL).reminders.get(2).status);
		assertEquals("0 1 1", stored().get(0).getState() + " " + stored().get(1).getState() + " " + stored().get(2).getState());
		assertRow(0, "7:30", "Mon", false);
		// Opening the form twice still leaves only one band receiver from the tab registered.
		assertEquals(1, receivers());
	}

	@Test
	public void switchAsksFirstThenAddsOrRemovesTheReminderOnTheBandAndStoresTheNewState() {
		onServer("7:30", "3", "0000001", "Sport", "1");
		onBand(3, 7, 30, 1, "Sport");
		onServer("9:00", "4", "1000000", "Sleep", "0");
		openTab();
		tapIn(0, R.id.switch_btn);
		// The switch asks first; "No" leaves both the check and the band as they were.
		host.tap("No");
		assertTrue(((CheckBox) row(0).findViewById(R.id.switch_btn)).isChecked());
		assertEquals(1, band.alarms.size());

		tapIn(0, R.id.switch_btn);
		host.tap("Yes");
		// The band and the server change before the database does, so the stored state gets its
		// own wait.
		host.waitFor(30000, () -> band.alarms.isEmpty() && "0".equals(BackendServer.account(MAIL).reminders.get(0).status));
		host.waitFor(30000, () -> "0".equals(stored().get(0).getState()));

		tapIn(1, R.id.switch_btn);
		host.tap("Yes");
		host.waitFor(30000, () -> band.alarms.size() == 1 && "1".equals(BackendServer.account(MAIL).reminders.get(1).status));
		host.waitFor(30000, () -> "1".equals(stored().get(1).getState()));
		// Sunday alone is bit 6 = 64; the band's minute is not padded, so 9:00 reads "9:0".
		assertEquals("9:0 64 Sleep", band.alarms.get(0).hour + ":" + band.alarms.get(0).minute + " " + band.alarms.get(0).cycle + " " + band.alarms.get(0).note);
	}

	@Test
	public void deleteRemovesTheReminderFromTheBandWhenOnTheServerTheDatabaseAndTheList() {
		onServer("7:30", "3", "0000001", "Sport", "1");
		onBand(3, 7, 30, 1, "Sport");
		onServer("9:00", "4", "1000000", "Sleep", "0");
		openTab();
		host.tap("edit_btn");
		// edit_img reveals that row's delete_text.
		tapIn(0, R.id.edit_img);
		tapIn(0, R.id.delete_text);
		host.waitFor(30000, () -> rows() == 1);
		assertTrue(band.alarms.isEmpty());
		assertEquals("9:00", BackendServer.account(MAIL).reminders.get(0).time);
		assertEquals(1, stored().size());
		// After the 7:30 reminder is deleted, the 9:00 reminder moves up to row 0.
		assertRow(0, "9:00", "Sun", false);

		tapIn(0, R.id.edit_img);
		tapIn(0, R.id.delete_text);
		// Deleting the last reminder brings back the empty block r1.
		host.waitFor(30000, () -> host.top().findViewById(R.id.r1).isShown());
		assertTrue(BackendServer.account(MAIL).reminders.isEmpty());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void aNewAccountKnowsNoServerFirmwareYetAndStillAddsAndSwitchesOnTheBand() {
		// Signed up and paired from the app's start: no log-in has stored the server's firmware.
		band = TestSupport.start();
		// This test skips openTab, so nothing queued by onServer or onBand is used.
		host = TestSupport.signUp(new AppHost(null), MAIL, "secret1");
		toTab(0);
		// Sign-up leaves no server firmware version stored, and the adds below must work without
		// it.
		assertEquals("", L30BandApplication.sp.getString("server.firmware.version", ""));
		host.tap("add_btn");
		setTime(8, 5);
		host.tap("check_on_btn1").tap("sport_img").tap("save_btn").tap("Yes").waitFor(30000, () -> rows() == 1);
		host.tap("add_btn");
		setTime(21, 30);
		host.tap("check_on_btn7").tap("sleep_img").tap("save_btn").tap("No").waitFor(30000, () -> rows() == 2);
		tapIn(1, R.id.switch_btn);
		host.tap("Yes").waitFor(30000, () -> band.alarms.size() == 2 && "1".equals(stored().get(1).getState()));
		assertRow(0, "8:05", "Mon", true);
	}

	@Test
	public void afterAnotherScreenTheFormStillHearsTheBandAndTheTabLeavesItsRemindersAlone() {
		onServer("7:30", "3", "0000001", "Sport", "0");
		openTab();
		band.firmwareMajor = 0; // 0.9 always asks for the upgrade
		band.firmwareMinor = 9;
		host.tap("add_btn");
		setTime(8, 5);
		host.tap("check_on_btn1").tap("sport_img").tap("save_btn").tap("Yes");
		// With firmware 0.9, saving with "Yes" shows the upgrade prompt instead of syncing.
		host.waitFor(30000, () -> shown("Download now"));
		host.tap("Download now").waitFor(WebViewActivity.class);
		// The form must still receive the band's answers after the web screen has been opened and
		// closed.
		host.back().waitFor(MainActivity.class);
		host.tap("save_btn").tap("Yes");
		host.waitFor(30000, () -> shown("Cancel"));
		// Cancelling the prompt goes on with the save.
		host.tap("Cancel").waitFor(30000, () -> rows() == 2);
		assertRow(0, "8:05", "Mon", true);
		assertRow(1, "7:30", "Mon", false);
		// The list is ordered by time, but the server keeps insertion order: the preset 7:30
		// reminder (status 0) first, then the new one.
		assertEquals("0 1", BackendServer.account(MAIL).reminders.get(0).status + " " + BackendServer.account(MAIL).reminders.get(1).status);
		assertEquals(1, receivers());
	}

	@Test
	public void aDeleteTheBandMissedLeavesTheNextSwitchOffAnOff() {
		onServer("7:30", "3", "0000001", "Sport", "1");
		onBand(3, 7, 30, 1, "Sport");
		onServer("9:00", "4", "1000000", "Sleep", "1");
		onBand(4, 9, 0, 64, "Sleep");
		openTab();
		// With silent set the band drops frames, so the delete below never gets an answer.
		band.silent = true;
		host.tap("edit_btn");
		tapIn(0, R.id.edit_img);
		tapIn(0, R.id.delete_text);
		// The delete is left unanswered until the connection drops.
		host.waitFor(30000, () -> !BluetoothUtils.isConnect);
		band.silent = false;
		host.tap("save_btn");
		tapIn(1, R.id.switch_btn);
		// This first switch-off waits until the band is connected again and the switch's dialog
		// has closed.
		host.tap("Yes").waitFor(30000, () -> BluetoothUtils.isConnect && !ShadowDialog.getLatestDialog().isShowing());
		tapIn(1, R.id.switch_btn);
		host.tap("Yes").waitFor(30000, () -> "0".equals(stored().get(1).getState()));
		assertEquals(2, rows());
		host.waitFor(30000, () -> "0".equals(BackendServer.account(MAIL).reminders.get(1).status));
		// The unanswered delete removed nothing, so two rows remain and the server still has the
		// 7:30 reminder.
		assertEquals("7:30", BackendServer.account(MAIL).reminders.get(0).time);
	}

	@Test
	public void leavingTheFormOrTheAppWhileTheBandDoesNotAnswerCrashesNothing() {
		onServer("7:30", "3", "0000001", "Sport", "0");
		openTab();
		// A copy-on-write list, because the handler may run on worker threads while the test
		// thread reads the list.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			band.silent = true;
			host.tap("add_btn");
			host.tap("check_on_btn1").tap("sport_img").tap("save_btn").tap("Yes");
			host.back().back(); // the progress box, then the form
			tapIn(0, R.id.switch_btn);
			host.tap("Yes").back().back(); // out of the app
			// Nine seconds lets any pending band waits run out, so crashes they cause are caught
			// here.
			host.settle(9000);
			// Comparing with "[]" makes a failure print the crashes that were caught.
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	// Logged in, the home tab's first band sync done, on tab "Reminders" with its list loaded.
	private void openTab() {
		// The band is started before the queued reminders get their watchId, which comes from
		// band.deviceId.
		band = TestSupport.start();
		for (BackendServer.Reminder r : pending) {
			r.watchId = band.deviceId;
		}
		// The queue is copied first because pending is cleared below, while the copy's size sets
		// the expected row count.
		List<BackendServer.Reminder> preset = new ArrayList<BackendServer.Reminder>(pending);
		host = TestSupport.logIn(new AppHost(null), band, MAIL, "secret1");
		BackendServer.account(MAIL).reminders.addAll(preset);
		pending.clear();
		// The queued alarms are put on the band only once the log-in has finished.
		for (Band.Alarm a : alarms) {
			band.alarms.add(a);
		}
		toTab(preset.size());
	}

	private void toTab(int rows) {
		// The stored "bind.version" marks the home tab's first band sync as done; the check also
		// waits for isPopShow to be false.
		host.waitFor(30000, () -> !"".equals(L30BandApplication.sp.getString("bind.version", "")) && !MainActivity.isPopShow);
		host.settle(1000);
		host.tap("tab3_btn");
		// getLatestDialog is null until any dialog has been shown, so both cases count as "no
		// dialog up".
		host.waitFor(30000, () -> (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) && rows() == rows);
	}

	private void reopenTab(int rows) {
		// Leaving for tab 2 and coming back reloads the list.
		host.tap("tab2_btn").tap("tab3_btn");
		host.waitFor(30000, () -> rows() == rows);
	}

	/**
	 * These three fields carry set-up data into openTab: server reminders queued before log-in,
	 * band alarms, and a counter for ids.
	 */
	private final List<BackendServer.Reminder> pending = new ArrayList<BackendServer.Reminder>();
	private final List<Band.Alarm> alarms = new ArrayList<Band.Alarm>();
	private int ids;

	private void onServer(String time, String type, String repeat, String note, String status) {
		BackendServer.Reminder r = new BackendServer.Reminder();
		// The ids run "900", "901", and so on, one per call within a test.
		r.id = String.valueOf(900 + ids++);
		r.time = time;
		r.type = type;
		r.repeat = repeat;
		r.text = "";
		r.detail = note;
		r.status = status;
		// Once logged in, the reminder goes straight to the account, bound to the running band.
		if (host != null) {
			r.watchId = band.deviceId;
			BackendServer.account(MAIL).reminders.add(r);
		} else {
			pending.add(r);
		}
	}

	private void onBand(int type, int hour, int minute, int cycle, String note) {
		Band.Alarm a = new Band.Alarm();
		a.type = type;
		a.hour = hour;
		a.minute = minute;
		a.cycle = cycle;
		a.note = note;
		alarms.add(a);
	}

	private void setTime(int hour, int minute) {
		// Each wheel item's index equals its value, so setCurrentItem(hour) selects that hour.
		host.tap("time_text");
		((WheelView) host.find("hour")).setCurrentItem(hour);
		((WheelView) host.find("min")).setCurrentItem(minute);
		host.tap("save_time_btn");
	}

	private boolean shown(String text) {
		try {
			// find throws an AssertionError when no view matches, which counts as not shown.
			return host.find(text) != null;
		} catch (AssertionError e) {
			return false;
		}
	}

	private void refused(String message) {
		// The reset makes the latest toast the one from this save, not an earlier one.
		ShadowToast.reset();
		host.tap("save_btn");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private List<Reminder> stored() {
		return SQLService.queryReminder(L30BandApplication.getInstance().user.getUserId());
	}

	private ListView list() {
		return (ListView) host.top().findViewById(R.id.reminders_list);
	}

	private int rows() {
		// getChildCount counts only the rows that are laid out; a hidden list counts as empty.
		return list().isShown() ? list().getChildCount() : 0;
	}

	private View row(int i) {
		return list().getChildAt(i);
	}

	private void tapIn(int row, int id) {
		View v = row(row).findViewById(id);
		// A hidden button fails the test here instead of being clicked.
		assertTrue(v.isShown());
		v.performClick();
		host.settle(300);
	}

	private void assertRow(int i, String time, String days, boolean on) {
		assertEquals(time, text(row(i).findViewById(R.id.time_text)));
		// The days text is compared after trimming.
		assertEquals(days, text(row(i).findViewById(R.id.week_text)).trim());
		assertEquals(on, ((CheckBox) row(i).findViewById(R.id.switch_btn)).isChecked());
	}

	/** The tab's band receivers now registered. */
	private int receivers() {
		int n = 0;
		for (BroadcastReceiver r : shadowOf(host.app).getReceiversForIntent(new Intent(BluetoothUtils.BLUETOOTH_DATA))) {
			// Matches on the class name, so receivers declared inside RemindersActivity count too.
			n += r.getClass().getName().contains("RemindersActivity") ? 1 : 0;
		}
		return n;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
