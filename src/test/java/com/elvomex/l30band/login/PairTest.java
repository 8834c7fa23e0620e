/*
 * Checks two pairing flows against a Band and a BackendServer set up per test: the flow started
 * from the set-up page that a watchless log-in opens, and an older flow entered through an
 * explicit intent. Each test starts on SetUpZeActivity1 after ann logs in, then taps through the
 * pages. It checks what was written to the band (alarms, goals, user profile), the watchId
 * recorded on the server and the device kept in the app. One test uses the band's lastFrameAt
 * timestamp to check that backing out of the pairing page while the band is silent stops further
 * frames.
 */
package com.elvomex.l30band.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.login.activity.SearchingWrongActivity;
import com.elvomex.l30band.login.activity.TurnOnTheDisplayActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.settings.activity.ConnectDevice.EnablebluetoothActivity2;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l30band.settings.activity.ConnectDevice.SettingsPhoneActivity4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.BackendServer;
import standin.Band;

/** Pairing from the app, and the older pairing flow with the band "L31". */
@RunWith(RobolectricTestRunner.class)
public class PairTest {
	private Band band;
	private AppHost host;
	/**
	 * Kept so tests can read the watchId that the server records for this account after pairing.
	 */
	private BackendServer.Account ann;

	/** Logs in to an account with no watch, which leads to the set-up page. */
	@Before
	public void setUp() {
		band = TestSupport.start();
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		ann = BackendServer.addAccount("ann@mail.example", "secret1");
		// The account holds targets, so pairing is expected to send them to the band as goals.
		Map<String, String> t = TestSupport.targets("9000", "6", "45", "400", "7");
		ann.target = t;
		host = new AppHost(null).launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn").type("email_edit", "ann@mail.example").type("password", "secret1").tap("login_btn");
		host.waitFor(SetUpZeActivity1.class);
	}


	/**
	 * Builds a reminder of type "1" that repeats on the fixed week pattern "1111100"; only id,
	 * time, note and state vary between calls.
	 */
	private static Reminder reminder(String id, String time, String note, String state) {
		Reminder r = new Reminder();
		r.setId(id);
		r.setType("1");
		r.setTime(time);
		r.setWeek("1111100");
		r.setNote(note);
		r.setState(state);
		return r;
	}

	@Test
	public void pairingFromTheAppBindsAndResendsTheActiveRemindersAndTheTargets() {
		// Reminders kept on this phone from earlier use: one on, one off; the band holds an old one.
		SQLService.addReminder(reminder("1", "07:30", "Walk", "1"), ann.userId);
		SQLService.addReminder(reminder("2", "21:00", "Sleep", "0"), ann.userId);
		// The alarm already on the band must be gone after pairing, not kept beside the resent
		// reminder.
		Band.Alarm old = new Band.Alarm();
		old.note = "old";
		band.alarms.add(old);

		host.tap("set_up_btn");
		// The flag "1" from the set-up page is passed on to the Bluetooth page.
		assertEquals("1", host.waitFor(EnablebluetoothActivity2.class).getIntent().getStringExtra("flag"));
		host.tap("next_btn");
		host.waitFor(SettingsPhoneActivity4.class);
		host.tap("next_btn");
		SearchingSuccessfulActivity done = host.waitFor(SearchingSuccessfulActivity.class);
		// This flow opens the success page with type "3".
		assertEquals("3", done.getIntent().getStringExtra("type"));
		assertEquals(band.deviceId, ann.watchId);
		assertEquals(band.deviceId, L30BandApplication.getInstance().deviceMsg.getDeviceId());
		assertEquals("1.8", L30BandApplication.sp.getString("bind.version", ""));
		// Only the active reminder reaches the band: a single alarm, Walk at 7:30, so both the
		// inactive reminder and the old alarm are absent.
		assertEquals(1, band.alarms.size());
		assertEquals("Walk", band.alarms.get(0).note);
		assertArrayEquals(new int[] { 7, 30 }, new int[] { band.alarms.get(0).hour, band.alarms.get(0).minute });
		// The goals mirror the account targets 9000, 6, 45, 400, 7, with the second multiplied by
		// 1000 (6 → 6000) and the last by 60 (7 → 420).
		assertArrayEquals(new int[] { 9000, 6000, 45, 400, 420 }, band.goals);
		// The user frame is expected to hold these values, none of which this test sets.
		assertArrayEquals(new int[] { 0, 1990, 1, 1, 170, 6500 }, band.user);

		host.tap("next_btn");
		host.waitFor(MainActivity.class);
	}

	@Test
	public void leavingThePairingPageWhileTheBandDoesNotAnswerStopsItsWrites() {
		host.tap("set_up_btn").waitFor(EnablebluetoothActivity2.class);
		host.tap("next_btn").waitFor(SettingsPhoneActivity4.class);
		// Waits until the user frame has been written (a nonzero second entry), so the band is
		// partway through pairing when it goes silent.
		host.tap("next_btn").waitFor(20000, () -> band.user[1] != 0);
		band.silent = true;
		// After a second of silence the test backs out, and the 2500 ms settle comes before the
		// snapshot, so only frames sent later than that count against the check.
		host.settle(1000).tap("rl_back").waitFor(EnablebluetoothActivity2.class);
		host.settle(2500);
		long last = band.lastFrameAt;
		host.settle(3000);
		// No frame may reach the band in the 3000 ms after the snapshot.
		assertEquals(last, band.lastFrameAt);
	}

	/** The older flow: nothing in the app starts its first page, so it comes as an explicit intent. */
	private void olderFlow() {
		host.start(new Intent(host.app, TurnOnTheDisplayActivity.class));
		host.tap("r1");
	}

	@Test
	public void theOlderFlowBindsTheL31BandAndTellsTheAppItsWatch() {
		olderFlow();
		host.waitFor(SearchingSuccessfulActivity.class);
		// Once binding succeeds, this flow shows the band's firmware as a major.minor toast.
		assertEquals(band.firmwareMajor + "." + band.firmwareMinor, ShadowToast.getTextOfLatestToast());
		assertEquals(band.deviceId, ann.watchId);
		assertEquals(band.deviceId, L30BandApplication.getInstance().deviceMsg.getDeviceId());
		host.tap("next_btn");
		host.waitFor(MainActivity.class);
	}

	@Test
	public void leavingTheOlderFlowWhileItAsksTheBandStopsWritingToIt() {
		olderFlow();
		TestSupport.assertLeavingEndsTheFrames(host, band);
	}

	@Test
	public void theOlderFlowShowsTheFailurePageForAWatchBoundToAnotherAccount() {
		// bob already owns the band's device id on the server.
		BackendServer.addAccount("bob@mail.example", "secret2").watchId = band.deviceId;
		olderFlow();
		host.waitFor(SearchingWrongActivity.class);
		assertEquals("This watch is bound to another account", ShadowToast.getTextOfLatestToast());
		// Ann's watchId stays the empty string and the app keeps no device id.
		assertEquals("", ann.watchId);
		assertTrue(L30BandApplication.getInstance().deviceMsg.getDeviceId().isEmpty());
	}
}
