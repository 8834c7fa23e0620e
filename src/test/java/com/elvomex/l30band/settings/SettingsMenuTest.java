/*
 * Tests the Settings tab of the running app under Robolectric, reached through open() with a
 * paired band. The first test taps each menu row in turn. It waits for that row's screen to sit on
 * top of the tab's fragment stack, backs out, checks the menu is on top again, and finally logs
 * out. The second test checks the Help screen's device and version texts, its page links and its
 * mail intent, then the About screen's texts.
 */
package com.elvomex.l30band.settings;

import static com.elvomex.l30band.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.settings.activity.AboutUsActivity;
import com.elvomex.l30band.settings.activity.AdvancedSettingsActivity;
import com.elvomex.l30band.settings.activity.HelpActivity;
import com.elvomex.l30band.settings.activity.NotificationsActivity;
import com.elvomex.l30band.settings.activity.ResetZeWatchActivity;
import com.elvomex.l30band.settings.activity.SetUpZeWatchActivity;
import com.elvomex.l30band.settings.activity.SettingsMyProfileActivity;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

	@Test
	public void eachRowOpensItsScreenAndLogOutReturnsToTheWelcomeHomeWithTheAccountCleared() {
		Band band = TestSupport.start();
		AppHost host = open(band);
		// With the band paired, this row is titled with the unpair string; after unpairing,
		// WatchTest expects the set-up string instead.
		assertEquals(string(host, R.string.UNPAIRZeWatch), text(host, "title_setup"));
		// rows and screens are parallel arrays: tapping rows[i] must open screens[i], so a new row
		// needs its screen at the same index.
		String[] rows = { "myprofile_layout", "notifications_layout", "advanced_layout", "setup_layout", "reset_layout",
				"help_layout", "about_layout" };
		Class<?>[] screens = { SettingsMyProfileActivity.class, NotificationsActivity.class, AdvancedSettingsActivity.class,
				SetUpZeWatchActivity.class, ResetZeWatchActivity.class, HelpActivity.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.tap(rows[i]);
			waitForTop(host, screens[i]);
			// rl_back pops the sub-screen, and top() being null shows the tab is back at its menu,
			// so every row is tapped from the menu.
			host.tap("rl_back");
			assertNull(top());
		}

		// Kept before logging out because host.top() is the welcome screen afterwards; it is
		// checked below to be finishing.
		MainActivity main = (MainActivity) host.top();
		host.tap("log_out_btn").waitFor(WelcomehomeActivity.class);
		assertTrue(main.isFinishing());
		// Logging out clears both the user id and the stored device id.
		assertNull(L30BandApplication.getInstance().user.getUserId());
		assertNull(L30BandApplication.getInstance().deviceMsg.getDeviceId());
	}

	@Test
	public void helpShowsTheWatchAndVersionsAndOpensItsPagesAndMailAndAboutShowsItsText() {
		Band band = TestSupport.start();
		AppHost host = open(band);
		host.tap("help_layout");
		waitForTop(host, HelpActivity.class);
		// Help shows the band's own id and its firmware as major.minor; for example, major 1 and
		// minor 2 give "1.2".
		assertEquals(band.deviceId, text(host, "dn_num_text"));
		assertEquals(string(host, R.string.ZeWatchVersion) + " 1.0", text(host, "title_version"));
		assertEquals(band.firmwareMajor + "." + band.firmwareMinor, text(host, "tv_help_hwver"));

		// The FAQ and terms rows open PolicyActivity with the page address in its "url" extra, and
		// back returns to MainActivity before the next tap.
		host.tap("title_faq").waitFor(PolicyActivity.class);
		assertEquals("http://support.bandmaker.example/hc/en-us", host.top().getIntent().getStringExtra("url"));
		host.back().waitFor(MainActivity.class);
		host.tap("title_terms_of_service").waitFor(PolicyActivity.class);
		assertEquals("http://www.bandmaker.example/credits-legal-mentions/", host.top().getIntent().getStringExtra("url"));
		host.back().waitFor(MainActivity.class);
		host.tap("contact_btn");
		// host.outside records intents that leave the app, so its last entry is the one the
		// contact tap sent.
		Intent mail = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@bandmaker.example", mail.getDataString());
		// with no mail app on the phone the tap does nothing
		shadowOf(host.app).checkActivities(true);
		host.tap("contact_btn");
		assertTrue(top() instanceof HelpActivity);

		host.tap("rl_back").tap("about_layout");
		waitForTop(host, AboutUsActivity.class);
		assertEquals(string(host, R.string.ABOUTUS), text(host, "title_text"));
		// find fails with an AssertionError when nothing matches, as shown() relies on, so this
		// call is the check for the about text.
		host.find(string(host, R.string.about_text));
	}
}
