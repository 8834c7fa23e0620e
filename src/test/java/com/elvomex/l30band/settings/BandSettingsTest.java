/*
 * Checks the Settings screens that are backed by the band: Notifications, Advanced settings, and
 * the format, country, language and unit screens under it. Each test fills the band's switches and
 * formats arrays, opens the Settings tab with open or signUp, taps through the screens, then
 * checks the arrays on the band, the stored preferences and the UserSet row in the database.
 * switches[0] holds brightness, [1] anti-lost, [2] ring mode and [3..7] the notification flags;
 * formats[0] holds the date format and [1] the time format. Screens that ask the band show a
 * loading dialog, and waitForTheBand waits for it to close before the next tap.
 */
package com.elvomex.l30band.settings;

import static com.elvomex.l30band.settings.Settings.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.settings.activity.AdvancedSettingsActivity;
import com.elvomex.l30band.settings.activity.CountryActivity;
import com.elvomex.l30band.settings.activity.DateFormatActivity;
import com.elvomex.l30band.settings.activity.LanguageActivity;
import com.elvomex.l30band.settings.activity.LengthUnitsActivity;
import com.elvomex.l30band.settings.activity.NotificationsActivity;
import com.elvomex.l30band.settings.activity.TimeFormatActivity;
import com.elvomex.l30band.settings.activity.WeightUnitsActivity;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
	/**
	 * Paired by index with PREFERENCES: each checkbox is stored under the key at the same
	 * position.
	 */
	private static final String[] SWITCHES = { "anti_btn", "sms_btn", "missed_btn", "email_btn", "schedule_btn", "social_btn" };
	private static final String[] PREFERENCES = { "anti_lost", "sms", "missed_call", "notice_email", "notice_schedule", "notice_social" };

	@Test
	public void notificationsShowTheBandsSwitchesAndAToggleSetsItOnTheBandAndIsStored() {
		Band band = TestSupport.start();
		// Read through the index mapping below: anti-lost on, SMS off, missed call on, email off,
		// schedule on, social off.
		band.switches = new int[] { 4, 1, 0, 0, 1, 0, 1, 0 };
		AppHost host = open(band);
		host.tap("notifications_layout");
		waitForTop(host, NotificationsActivity.class);
		// The SMS switch turning unchecked shows that the band's values have reached the screen.
		host.waitFor(20000, () -> !checked(host, "sms_btn"));
		for (int i = 0; i < SWITCHES.length; i++) {
			// Anti-lost (i = 0) is switches[1], and every other checkbox is i + 2, so sms_btn is
			// [3] and social_btn is [7].
			int on = band.switches[i == 0 ? 1 : i + 2];
			assertEquals(SWITCHES[i], on == 1, checked(host, SWITCHES[i]));
			assertEquals(PREFERENCES[i], on, L30BandApplication.sp.getInt(PREFERENCES[i], -1));
		}

		host.tap("sms_btn").tap("anti_btn");
		// Turning SMS on sets [3] to 1, and turning anti-lost off sets [1] to 0.
		host.waitFor(20000, () -> band.switches[3] == 1 && band.switches[1] == 0);
		// Each preference is stored only after the band acknowledges the change, so the anti-lost
		// key gets its own wait.
		host.waitFor(20000, () -> L30BandApplication.sp.getInt("anti_lost", -1) == 0);
		assertEquals(1, L30BandApplication.sp.getInt("sms", -1));
		assertArrayEquals(new int[] { 4, 0, 0, 1, 1, 0, 1, 0 }, band.switches);
	}

	@Test
	public void advancedSettingsSetBrightnessRingModeAndFormatsOnTheBandAndOpenEachRow() {
		Band band = TestSupport.start();
		band.switches = new int[] { 4, 1, 0, 1, 1, 1, 1, 1 };
		band.formats = new int[] { 1, 0, 0 };
		AppHost host = open(band);
		host.tap("advanced_layout");
		waitForTop(host, AdvancedSettingsActivity.class);
		// Brightness 4 is read from switches[0] and stored in the database's UserSet.
		host.waitFor(20000, () -> userSet() != null && userSet().getBrightness() == 4);
		assertFalse(checked(host, "ring_btn"));

		host.tap("plan1_img");
		// plan1_img sets brightness 2 both on the band and in the database.
		host.waitFor(20000, () -> band.switches[0] == 2 && userSet().getBrightness() == 2);
		host.tap("ring_btn");
		host.waitFor(20000, () -> band.switches[2] == 1 && userSet().getRing_mode() == 1);
		assertEquals(2, band.switches[0]);

		host.tap("time_layout");
		waitForTop(host, TimeFormatActivity.class);
		// Date format 1 comes from formats[0].
		host.waitFor(20000, () -> shown(host, "twelve_btn") && userSet().getDate_format() == 1);
		host.tap("formatlayout");
		host.waitFor(20000, () -> band.formats[1] == 1 && userSet().getTime_format() == 1);
		assertTrue(shown(host, "twenty"));
		host.tap("rl_back").tap("date_layout");
		waitForTop(host, DateFormatActivity.class);
		host.waitFor(20000, () -> shown(host, "mdy_btn"));
		host.tap("week_layout");
		host.waitFor(20000, () -> band.formats[0] == 2 && userSet().getDate_format() == 2);
		// Only the two tapped formats changed; formats[2] stays 0.
		assertArrayEquals(new int[] { 2, 1, 0 }, band.formats);

		host.tap("rl_back").tap("country_layout");
		waitForTop(host, CountryActivity.class);
		host.tap("Belgium");
		// The chosen country is stored locally as index 1, with no band exchange.
		assertEquals(1, L30BandApplication.sp.getInt("country", -1));
		host.tap("rl_back").tap("country_layout");
		waitForTop(host, CountryActivity.class);
		assertTrue(marked(host, "Belgium"));
		assertFalse(marked(host, "France"));

		host.tap("rl_back").tap("Language_layout");
		waitForTop(host, LanguageActivity.class);
		host.tap("German");
		assertTrue(marked(host, "German"));
		host.tap("rl_back").tap("length_layout");
		waitForTop(host, LengthUnitsActivity.class);
		assertTrue(shown(host, "km_btn"));
		host.tap("miles_layout");
		// The unit screens only move their marker; nothing is sent to the band.
		assertTrue(shown(host, "miles_btn") && !shown(host, "km_btn"));
		host.tap("rl_back").tap("weigth_layout");
		waitForTop(host, WeightUnitsActivity.class);
		assertTrue(shown(host, "kg_btn"));
		host.tap("pounds_layout");
		assertTrue(shown(host, "pounds_btn") && !shown(host, "kg_btn"));
	}

	@Test
	public void aNewAccountWhoseLogInNeverStoredTheServersFirmwareStillSetsBrightnessAndFormats() {
		Band band = TestSupport.start();
		band.switches = new int[] { 4, 1, 0, 1, 1, 1, 1, 1 };
		AppHost host = signUp(band);
		host.tap("advanced_layout");
		waitForTop(host, AdvancedSettingsActivity.class);
		waitForTheBand(host);
		host.tap("plan1_img");
		host.waitFor(20000, () -> band.switches[0] == 2);
		host.tap("time_layout");
		waitForTop(host, TimeFormatActivity.class);
		waitForTheBand(host);
		host.tap("format_twelve_layout");
		// The twelve-hour choice writes 0 into formats[1].
		host.waitFor(20000, () -> band.formats[1] == 0);
		host.tap("rl_back").tap("date_layout");
		waitForTop(host, DateFormatActivity.class);
		waitForTheBand(host);
		host.tap("week_layout");
		host.waitFor(20000, () -> band.formats[0] == 2);
	}

	@Test
	public void aBandThatNeverAnswersEndsTheAdvancedWaitAndLeavingTheDateScreenStopsItsRequests() {
		Band band = TestSupport.start();
		AppHost host = open(band);
		band.silent = true;
		host.tap("advanced_layout");
		waitForTop(host, AdvancedSettingsActivity.class);
		// The loading dialog opens while the silent band gives no answer, and the next wait shows
		// it still closes.
		assertTrue(shown(host, string(host, R.string.Loading)));
		waitForTheBand(host);

		host.tap("date_layout");
		waitForTop(host, DateFormatActivity.class);
		host.back().back();
		assertTrue(top() instanceof AdvancedSettingsActivity);
		// The 2 s settle first lets any frame already on its way go out; after that, no frame
		// arrives in 3.5 s once the date screen is left.
		host.settle(2000);
		long last = band.lastFrameAt;
		host.settle(3500);
		assertEquals(last, band.lastFrameAt);
	}

	/** Waits until the screen's loading dialog, up while it asks the band, is gone. */
	private static void waitForTheBand(AppHost host) {
		host.waitFor(20000, () -> !shown(host, string(host, R.string.Loading)));
	}

	/** Signs up and pairs the band as a new user does, then opens the Settings tab. */
	private static AppHost signUp(Band band) {
		AppHost host = TestSupport.signUp(new AppHost(null), EMAIL, PASSWORD);
		// the home tab checks the band's id and firmware once its figures are in
		long paired = band.lastFrameAt;
		// Waits for a frame sent after pairing, then for 3 s with no frame, so the home tab's band
		// exchange is over.
		host.waitFor(30000, () -> band.lastFrameAt > paired && System.currentTimeMillis() - band.lastFrameAt > 3000);
		return host.tap("tab4_btn");
	}

	private static boolean checked(AppHost host, String id) {
		return ((CheckBox) host.find(id)).isChecked();
	}

	private static UserSet userSet() {
		return SQLService.queryUserSet(userId());
	}

	/** Whether the list row with this text shows its marker. */
	private static boolean marked(AppHost host, String row) {
		// The marker sits in the row view that holds the text, which is the text view's parent.
		View item = (View) host.find(row).getParent();
		return item.findViewById(com.elvomex.l31band.R.id.set_item_selected).getVisibility() == View.VISIBLE;
	}
}
