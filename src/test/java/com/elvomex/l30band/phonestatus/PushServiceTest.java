package com.elvomex.l30band.phonestatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.phonestatus.service.MyPushMsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Band;
import standin.Phone;

/** The push service relays the phone's calls, SMS and app notifications to the band. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private Band band;
	private Phone phone;
	private AppHost host;

	@Before
	public void setUp() {
		band = TestSupport.start();
		phone = Phone.install();
		host = TestSupport.logIn(new AppHost(null), band, "ann@mail.example", "secret1");
	}

	// The app's process ends with the test once the band is idle (so that no screen's thread still
	// talks to it): the system stops its services.
	@After
	public void tearDown() {
		idle();
		for (ServiceController<?> s : host.services.values()) {
			s.destroy();
		}
	}

	// The user allows the permissions; the phone's events come once the home tab's own talk with
	// the band at the start is over.
	private void granted() {
		host.answerPermissions(true).waitFor(15000, () -> !host.services.isEmpty());
		idle();
	}

	// The band has had no frame for 3 s (screens resend every 2 s while they wait) and the relay's
	// lock is free.
	private void idle() {
		host.waitFor(30000, () -> band.lastFrameAt > 0 && System.currentTimeMillis() - band.lastFrameAt > 3000
				&& MyPushMsgService.sendOrderIndex < -1);
	}

	// Once the band is idle, the user turns a switch off on the Notifications screen; it is stored
	// once the band acks it.
	private void switchOff(String checkbox, final String key) {
		idle();
		host.tap("tab4_btn").tap("notifications_layout");
		final SharedPreferences sp = L30BandApplication.getInstance().sp;
		host.waitFor(30000, () -> sp.contains(key));
		host.tap(checkbox).waitFor(30000, () -> sp.getInt(key, 1) == 0);
	}

	@Test
	public void refusingSmsAndPhoneLeavesTheServiceStoppedGrantingStartsIt() {
		host.answerPermissions(false);
		assertTrue(host.services.isEmpty());
		// the user logs in again later and allows them
		host = TestSupport.logIn(new AppHost(null), band, "bob@mail.example", "secret2");
		host.answerPermissions(true);
		assertEquals(MyPushMsgService.class, host.services.keySet().iterator().next());
	}

	@Test
	public void aRingingCallFromAContactSendsNameAndNumberAStrangersNothing() {
		phone.addContact("Bob", "5550101");
		granted();
		phone.ring("5550199");
		host.settle(3000);
		assertNull(band.call);
		phone.ring("5550101");
		host.waitFor(20000, () -> band.call != null);
		assertArrayEquals(new String[] { "Bob", "5550101" }, band.call);
	}

	@Test
	public void aMissedCallSendsTheCallersNameThenTheMissedCountUnlessTheMissedCallSwitchIsOff() {
		phone.addContact("Bob", "5550101");
		granted();
		phone.ring("5550101");
		host.waitFor(20000, () -> band.call != null);
		phone.missCall("5550101");
		host.waitFor(20000, () -> band.unread[0] == 1);
		assertEquals("Bob", band.missedCall);
		// a stranger's missed call shows the number
		phone.ring("5550199");
		phone.missCall("5550199");
		host.waitFor(20000, () -> band.unread[0] == 2);
		assertEquals("5550199", band.missedCall);

		switchOff("missed_btn", "missed_call");
		band.missedCall = null;
		phone.ring("5550188");
		phone.missCall("5550188");
		host.settle(5000);
		assertNull(band.missedCall);
		assertEquals(2, band.unread[0]);
	}

	@Test
	public void aMissedCallWhileTheBandIsAwayIsSentOnceItIsBack() {
		granted();
		band.stop();
		host.waitFor(20000, () -> !BluetoothUtils.isConnect);
		band = Band.install();
		phone.ring("5550199");
		phone.missCall("5550199");
		host.waitFor(20000, () -> band.unread[0] == 1);
		assertEquals("5550199", band.missedCall);
	}

	@Test
	public void anSmsSendsSenderTextTimeThenUnreadCountUnlessTheSmsSwitchIsOff() {
		phone.addContact("Bob", "5550101");
		granted();
		long before = System.currentTimeMillis();
		phone.receiveSms("5550101", "See you at six");
		host.waitFor(20000, () -> band.unread[1] == 1);
		assertEquals("Bob", band.sms[0]);
		assertEquals("See you at six", band.sms[1]);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		String sent = band.sms[2];
		assertTrue(sent, sent.compareTo(f.format(new Date(before - 1000))) >= 0 && sent.compareTo(f.format(new Date())) <= 0);

		switchOff("sms_btn", "sms");
		band.sms = new String[3];
		phone.receiveSms("5550199", "Anyone there?");
		host.settle(5000);
		assertArrayEquals(new String[3], band.sms);
		assertEquals(1, band.unread[1]);
	}

	// The user marks an SMS of a minute ago unread again: no new SMS to send, and the app goes on.
	@Test
	public void anOldSmsMarkedUnreadSendsNothing() {
		ContentValues v = new ContentValues();
		v.put("address", "5550101");
		v.put("body", "Lunch?");
		v.put("date", System.currentTimeMillis() - 60000);
		v.put("read", 1);
		host.app.getContentResolver().insert(Phone.SMS_INBOX, v);
		granted();
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			v.clear();
			v.put("read", 0);
			host.app.getContentResolver().update(Phone.SMS_INBOX, v, "body = ?", new String[] { "Lunch?" });
			host.settle(5000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(system);
		}
		assertNull(crash[0]);
		assertArrayEquals(new String[3], band.sms);
	}

	@Test
	public void mailCalendarAndSocialNotificationsSendTheirCountsWhileTheirSwitchIsOn() {
		granted();
		phone.postNotification("com.google.android.gm");
		host.waitFor(20000, () -> band.unread[2] == 1);
		phone.postNotification("com.google.android.calendar");
		host.waitFor(20000, () -> band.unread[3] == 1);
		phone.postNotification("com.whatsapp");
		host.waitFor(20000, () -> band.unread[4] == 1);
		phone.postNotification("com.google.android.gm");
		host.waitFor(20000, () -> band.unread[2] == 2);
		// a removed notification clears that app's count
		phone.removeNotification("com.google.android.gm");
		phone.postNotification("com.google.android.gm");
		host.waitFor(20000, () -> band.unread[2] == 1);

		switchOff("email_btn", "notice_email");
		phone.postNotification("com.google.android.gm");
		host.settle(5000);
		assertEquals(1, band.unread[2]);
	}
}
