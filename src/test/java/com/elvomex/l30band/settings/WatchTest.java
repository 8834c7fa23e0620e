/*
 * Tests the watch set-up and reset screens of the Settings tab. Each test first calls remind(),
 * which puts one reminder for the band both on the server account and in the local database. This
 * lets the test see that unpairing or resetting removes it in both places. The first test also
 * walks the set-up pages and checks that pairing leads to the Bluetooth screen. The second makes
 * the band silent for one reset try, then resets again and expects the log-in screen.
 */
package com.elvomex.l30band.settings;

import static com.elvomex.l30band.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.settings.activity.ResetZeWatchActivity;
import com.elvomex.l30band.settings.activity.SetUpZeBraceletActivity;
import com.elvomex.l30band.settings.activity.SetUpZeFitActivity;
import com.elvomex.l30band.settings.activity.SetUpZeWatchActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.EnablebluetoothActivity2;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	@Test
	public void unpairUnbindsTheWatchAndDropsItsRemindersThenPairLeadsToBluetoothAndNextPageWalksTheSetUpPages() {
		Band band = TestSupport.start();
		AppHost host = open(band);
		BackendServer.Account account = remind(band);
		host.tap("setup_layout");
		waitForTop(host, SetUpZeWatchActivity.class);
		// While the band is paired the pair button is not shown; after unpairing it is, and it is
		// tapped further down.
		assertFalse(shown(host, "set_pair_btn"));
		// next_page_btn moves from the watch page to the bracelet page and then to the fit page;
		// forward_page_btn then brings back the bracelet page.
		host.tap("next_page_btn");
		waitForTop(host, SetUpZeBraceletActivity.class);
		host.tap("next_page_btn");
		waitForTop(host, SetUpZeFitActivity.class);
		host.tap("forward_page_btn");
		waitForTop(host, SetUpZeBraceletActivity.class);
		host.tap("rl_back").tap("rl_back").tap("rl_back");
		assertTrue(top() instanceof SetUpZeWatchActivity);

		// Unpairing opens SetUpZeActivity1 and must clear the account's watch id, the server and
		// local reminders, and the stored device id.
		host.tap("unpair_btn").waitFor(SetUpZeActivity1.class);
		assertEquals("", account.watchId);
		assertTrue(account.reminders.isEmpty());
		assertTrue(SQLService.queryReminder(userId()).isEmpty());
		assertEquals("", L30BandApplication.getInstance().deviceMsg.getDeviceId());
		// The Bluetooth link is waited on for up to 20 s rather than asserted at once.
		host.waitFor(20000, () -> !BluetoothUtils.isConnect);

		host.back().waitFor(MainActivity.class);
		host.tap("set_pair_btn").waitFor(EnablebluetoothActivity2.class);
		host.back().waitFor(MainActivity.class);
		host.tap("rl_back");
		// Back at the menu, the row's title has changed from the unpair string to the set-up
		// string.
		assertEquals(string(host, R.string.SETUPZeWatch), Settings.text(host, "title_setup"));
	}

	@Test
	public void resetResetsTheBandAndTheAccountsWatchEvenAfterATimedOutTryClearsTheAccountAndReturnsToTheLogIn() {
		Band band = TestSupport.start();
		AppHost host = open(band);
		BackendServer.Account account = remind(band);
		// The first switch starts at 5 so that the check below sees the reset change it to 3.
		band.switches = new int[] { 5, 1, 0, 0, 0, 0, 0, 0 };
		host.tap("reset_layout");
		waitForTop(host, ResetZeWatchActivity.class);
		// The reset screen reuses unpair_btn, labelled with the reset string.
		assertEquals(string(host, R.string.RESETZeWatch), Settings.text(host, "unpair_btn"));
		host.tap("next_page_btn");
		waitForTop(host, SetUpZeBraceletActivity.class);
		host.tap("rl_back");
		// While silent the band does not answer, so this first try ends only when the screen's
		// dialog closes; the retry below must still reset everything.
		band.silent = true;
		host.tap("unpair_btn").waitFor(20000, () -> !((ResetZeWatchActivity) top()).isDialogShow());
		band.silent = false;

		// Kept before resetting, because userId() is null afterwards and the local reminders are
		// looked up by this id.
		String user = userId();
		MainActivity main = (MainActivity) host.top();
		host.tap("unpair_btn").waitFor(LoginAcitivity.class);
		assertEquals(3, band.switches[0]);
		assertEquals("", account.watchId);
		assertTrue(account.reminders.isEmpty());
		assertTrue(SQLService.queryReminder(user).isEmpty());
		assertNull(userId());
		assertTrue(main.isFinishing());
	}

	/** A reminder for the band, on the server and in the database. */
	private static BackendServer.Account remind(Band band) {
		// Found by the same email that open() logs in with, so the reminder lands on the logged-in
		// account.
		BackendServer.Account account = BackendServer.account(EMAIL);
		BackendServer.Reminder r = new BackendServer.Reminder();
		r.id = "77";
		// The server reminder points at the band's id; the local one shares the id "77" and is
		// stored under the current user.
		r.watchId = band.deviceId;
		account.reminders.add(r);
		Reminder local = new Reminder();
		local.setId("77");
		SQLService.addReminder(local, userId());
		return account;
	}
}
