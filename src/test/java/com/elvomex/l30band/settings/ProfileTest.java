/*
 * Exercises the My Profile screen and the change-password screen through taps, checking the
 * screen's text, the server account's fields and the stored user. The first test edits birthday,
 * gender, height and weight in wheel dialogs, saves to the server, refuses an empty name, then
 * shows that the weight and length unit screens set the units the profile displays. The second
 * runs each refused password change with its expected toast, then two accepted changes in a row,
 * and logs in again with the last password.
 */
package com.elvomex.l30band.settings;

import static com.elvomex.l30band.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.settings.activity.AdvancedSettingsActivity;
import com.elvomex.l30band.settings.activity.ChangePasswordActivity;
import com.elvomex.l30band.settings.activity.LengthUnitsActivity;
import com.elvomex.l30band.settings.activity.SettingsMyProfileActivity;
import com.elvomex.l30band.settings.activity.WeightUnitsActivity;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;
import standin.BackendServer;
import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void theDialogsChangeTheProfileSwitchingUnitsAndSaveSendsItToTheServerButNotWithoutANameAndTheUnitScreensSetItsUnits() {
		AppHost host = open(TestSupport.start());
		host.tap("myprofile_layout");
		waitForTop(host, SettingsMyProfileActivity.class);
		assertEquals("ann", text(host, "username_text"));
		assertEquals(EMAIL, text(host, "email_text"));
		assertEquals("1 January 1990", text(host, "birthday_text"));
		assertEquals("Male", text(host, "gender_text"));
		assertEquals("170 cm", text(host, "height_text"));
		assertEquals("65.0 kg", text(host, "weight_text"));

		host.tap("birthday_text");
		// Year index = year - 1900; months count from 0, so index 4 is May, and day index 11 is
		// day 12.
		wheel(host, "birthday_year").setCurrentItem(1985 - 1900);
		wheel(host, "birthday_mouth").setCurrentItem(4);
		wheel(host, "birthday_day").setCurrentItem(11);
		host.tap("save_birthday_btn").tap("gender_text");
		wheel(host, "gender").setCurrentItem(1);
		host.tap("save_gender_btn").tap("height_text");
		// Height unit index 0 switches to feet and inches, and weight converts with it: 170 cm
		// shows as 5'7" and 65 kg as 143.3 lbs.
		wheel(host, "hight_utils").setCurrentItem(0);
		host.tap("save_height_btn");
		assertEquals("5'7\" ft in", text(host, "height_text"));
		assertEquals("143.3 lbs", text(host, "weight_text"));
		host.tap("weight_text");
		// The pounds wheel starts at 70, so index 80 is 150; the decimal wheel's index 5 adds .5,
		// giving 150.5.
		wheel(host, "weight").setCurrentItem(150 - 70);
		wheel(host, "weight2_wheel").setCurrentItem(5);
		host.tap("save_weight_btn").type("username_text", "Ann & Lee").tap("save_btn");
		waitForToast(host, R.string.Successfully);
		// A null top() means the profile screen closed after the save.
		assertNull(top());
		BackendServer.Account a = BackendServer.account(EMAIL);
		// The server stores height in inches (5'7" = 67), the birthday without zero padding, and 1
		// as gender and as both unit flags.
		assertEquals("Ann & Lee 1985-5-12 1 67 1 150.5 1",
				a.name + " " + a.birthDay + " " + a.gender + " " + a.height + " " + a.heightUnit + " " + a.weight + " " + a.weightUnit);

		host.tap("myprofile_layout");
		waitForTop(host, SettingsMyProfileActivity.class);
		assertEquals("Ann & Lee|12 May 1985|Female|5'7\" ft in|150.5 lbs", text(host, "username_text") + "|" + text(host, "birthday_text")
				+ "|" + text(host, "gender_text") + "|" + text(host, "height_text") + "|" + text(host, "weight_text"));
		host.type("username_text", "").tap("save_btn");
		waitForToast(host, R.string.InputUsername);
		host.settle(1000);
		// An empty name is refused: after a 1 s settle the server still has the earlier name.
		assertEquals("Ann & Lee", a.name);

		host.tap("rl_back").tap("advanced_layout");
		waitForTop(host, AdvancedSettingsActivity.class);
		host.tap("weigth_layout");
		waitForTop(host, WeightUnitsActivity.class);
		host.tap("format_kg").tap("rl_back").tap("length_layout");
		waitForTop(host, LengthUnitsActivity.class);
		host.tap("format_km").tap("rl_back").tap("rl_back").tap("myprofile_layout");
		waitForTop(host, SettingsMyProfileActivity.class);
		// Back in metric: 67 in is shown as 170 cm and 150.5 lbs as 68.3 kg.
		assertEquals("170 cm|68.3 kg", text(host, "height_text") + "|" + text(host, "weight_text"));
	}

	@Test
	public void eachRefusalHasItsMessageAndAValidChangeIsTheOneThatLogsInEvenTwiceInARow() {
		AppHost host = open(TestSupport.start());
		host.tap("myprofile_layout").tap("change_password_layout");
		waitForTop(host, ChangePasswordActivity.class);
		// Each row is old, new and repeated password, matched by index with messages; 5 and 17
		// characters both fall outside 6 to 16.
		String[][] refused = { { "", "secret22", "secret22" }, { "secret2", "secret22", "secret22" },
				{ PASSWORD, "", "" }, { PASSWORD, "abc12", "abc12" }, { PASSWORD, "12345678901234567", "12345678901234567" },
				{ PASSWORD, "secret22", "secret23" } };
		int[] messages = { R.string.InputPassword, R.string.OldIncorrect, R.string.InputNewPassword, R.string.Password6to16,
				R.string.Password6to16, R.string.NotConformity };
		for (int i = 0; i < refused.length; i++) {
			change(host, refused[i][0], refused[i][1], refused[i][2]);
			// String.valueOf turns a missing toast into "null", so the comparison fails instead of
			// throwing.
			assertEquals(string(host, messages[i]), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		}
		host.settle(1000);
		// None of the refusals reached the server, which still holds the hash of the first
		// password.
		assertEquals(BackendServer.account(EMAIL).password, md5(PASSWORD));

		change(host, PASSWORD, "secret22", "secret22");
		waitForToast(host, R.string.Successfully);
		host.waitFor(20000, () -> top() instanceof SettingsMyProfileActivity);
		host.tap("change_password_layout");
		waitForTop(host, ChangePasswordActivity.class);
		// A second change made right after the first also succeeds.
		change(host, "secret22", "secret333", "secret333");
		host.waitFor(20000, () -> top() instanceof SettingsMyProfileActivity);

		host.tap("rl_back").tap("log_out_btn").waitFor(WelcomehomeActivity.class);
		host.tap("login_btn").type("email_edit", EMAIL).type("password", "secret333").tap("login_btn");
		host.waitFor(MainActivity.class);
		// After logging in again, the stored user holds the last password as typed.
		assertEquals("secret333", L30BandApplication.getInstance().user.getPassWord());
	}

	private static void change(AppHost host, String old, String password, String repeat) {
		host.type("oldpassword_edit", old).type("newpassword_edit", password).type("repeated_password_edit", repeat)
				.tap("edit_password_btn");
	}

	private static WheelView wheel(AppHost host, String id) {
		return (WheelView) host.find(id);
	}

	private static String md5(String s) {
		// Lower-cased so it matches the form of the password hash that the server account holds.
		return com.elvomex.l30band.utils.Md5PwdEncoder.encodePassword(s).toLowerCase();
	}
}
