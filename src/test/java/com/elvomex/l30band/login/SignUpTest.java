/*
 * Walks the sign-up form from the welcome page, then the pairing pages that follow for a new
 * account, against a Band and a BackendServer prepared by TestSupport. Every test begins on
 * SignupAcitivity. The helpers type into fields by id, set wheel dialogs by index and read back
 * what the form shows. The checks cover unit conversion between the wheel dialogs, field-by-field
 * validation with its toasts, the account the server stores, and what pairing writes to the band
 * and the server. They also cover refusing a watch that is bound to another account, and handing
 * off to the firmware update page when the server knows a newer version.
 */
package com.elvomex.l30band.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.UpdateFirmware;
import com.elvomex.l30band.login.activity.EnablebluetoothActivity;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l30band.login.activity.PressZeWatchActivity;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.login.activity.SearchingWrongActivity;
import com.elvomex.l30band.login.activity.SettingsPhoneActivity;
import com.elvomex.l30band.login.activity.SetupActivity;
import com.elvomex.l30band.login.activity.SignupAcitivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l31band.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import standin.BackendServer;
import standin.Band;

/** Sign up, then pair the band, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	private Band band;
	private AppHost host;

	@Before
	public void setUp() {
		band = TestSupport.start();
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		// setUp ends on the sign-up form, so every test starts there with a fresh AppHost.
		toSignUp();
	}

	private void toSignUp() {
		host = new AppHost(null).launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("sign_up_btn");
		host.waitFor(SignupAcitivity.class);
	}


	/**
	 * Sets a wheel by zero-based index, so the index is one below the value when a wheel starts at
	 * 1 (day index 19 gives the 20th).
	 */
	private void wheel(String id, int index) {
		((WheelView) host.find(id)).setCurrentItem(index);
	}

	private String shown(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	private String text(int id) {
		return host.app.getString(id);
	}

	/** A whole form: 170 cm, 72.5 kg, born 20 May 1990. */
	private void fill(String email) {
		// Female is tapped here, and the band later receives it as gender 1.
		host.type("Username", "Ann").type("Email", email).type("Password", "secret1").tap("Female");
		host.tap("Height").tap("save_height_btn");
		host.tap("Weight");
		// Weight index 42 shows as 72 and decimal index 5 as .5, giving 72.5 kg; the height dialog
		// was saved untouched at 170 cm.
		wheel("weight", 42);
		wheel("weight2_wheel", 5);
		host.tap("save_weight_btn").tap("Birthday");
		// Year index 90 is 1990, month index 4 is May and day index 19 is the 20th, giving 20 May
		// 1990.
		wheel("birthday_year", 90);
		wheel("birthday_mouth", 4);
		wheel("birthday_day", 19);
		host.tap("save_birthday_btn");
	}

	@Test
	public void theWheelDialogsSaveTheirValuesAndSwitchUnitsThenANewAccountOpensSetup() {
		// The name contains & and must reach the server unchanged; Male is stored as gender "0".
		host.type("Username", "Ann & Bo").type("Email", "ann@mail.example").type("Password", "secret1").tap("Male");
		host.tap("Height");
		wheel("hight_utils", 0); // ft in: 170 cm shows as 5'7"
		host.tap("save_height_btn");
		// 170 cm is 66.9 inches, which rounds to 67 and shows as 5 ft 7 in.
		assertEquals("5'7\" ft in", shown("Height"));
		host.tap("Weight");
		wheel("weight", 42);
		wheel("weight2_wheel", 5);
		host.tap("save_weight_btn"); // kg: the height follows to cm
		assertEquals("72.5 kg", shown("Weight"));
		assertEquals("170 cm", shown("Height"));
		host.tap("Weight");
		wheel("weight_utils", 0); // lbs: the height follows to ft in
		host.tap("save_weight_btn");
		// 72.5 kg × 2.2046 ≈ 159.83, shown to one decimal as 159.8 lbs, and the height, still 170
		// cm underneath, shows as 5 ft 7 in again.
		assertEquals("159.8 lbs", shown("Weight"));
		assertEquals("5'7\" ft in", shown("Height"));
		host.tap("Birthday");
		wheel("birthday_year", 90);
		wheel("birthday_mouth", 4);
		wheel("birthday_day", 19);
		host.tap("save_birthday_btn");
		assertEquals("20 May 1990", shown("Birthday"));

		host.tap("sign_up_btn");
		host.waitFor(SetupActivity.class);
		BackendServer.Account a = BackendServer.account("ann@mail.example");
		assertNotNull(a);
		assertEquals(a.userId, L30BandApplication.getInstance().user.getUserId());
		// The server keeps the last saved imperial values, height 67 with unit 1 and weight 159.8
		// with unit 1, and the birthday as 1990-5-20 with no zero padding.
		assertArrayEquals(new String[] { "Ann & Bo", "0", "1990-5-20", "67", "1", "159.8", "1" },
				new String[] { a.name, a.gender, a.birthDay, a.height, a.heightUnit, a.weight, a.weightUnit });
	}

	@Test
	public void signUpAsksForEachMissingOrWrongFieldRefusesAUsedMailAndShowsTheTerms() {
		// Each row is {view, value, expected toast}: a null value means tap the view, a save row
		// opens the dialog named by the value and saves it unchanged, and any other row types the
		// value; each row fixes the previous complaint so the next one shows.
		String[][] steps = { { "sign_up_btn", null, text(R.string.InputUsername) },
				{ "Username", "A", text(R.string.Username2to12) }, { "Username", "Ann", text(R.string.InputMailbox) },
				{ "Email", "ann.mail.example", text(R.string.WrongMailFormat) },
				{ "Email", "ann@mail.example", text(R.string.InputPassword) },
				{ "Password", "abc", text(R.string.Password6to16) }, { "Password", "secret1", text(R.string.ChooseGender) },
				{ "Male", null, text(R.string.InputHeight) }, { "save_height_btn", "Height", text(R.string.InputWeight) },
				{ "save_weight_btn", "Weight", text(R.string.InputBirthDay) } };
		for (String[] s : steps) {
			if (s[1] == null) {
				host.tap(s[0]);
			} else if (s[0].startsWith("save")) {
				host.tap(s[1]).tap(s[0]);
			} else {
				host.type(s[0], s[1]);
			}
			// Sign-up is tapped after every step and its toast is read at once, so all of these
			// checks are expected before any server call.
			host.tap("sign_up_btn");
			assertEquals(s[2], ShadowToast.getTextOfLatestToast());
		}
		// With every field valid, one tap on check_on_btn is enough for sign-up to ask for the
		// terms; the second tap further down lets it go on.
		host.tap("Birthday").tap("save_birthday_btn").tap("check_on_btn").tap("sign_up_btn");
		assertEquals(text(R.string.ReadProtocol), ShadowToast.getTextOfLatestToast());

		host.tap("agreeService");
		PolicyActivity terms = host.waitFor(PolicyActivity.class);
		// The terms link opens PolicyActivity with the address as the url extra, and going back
		// returns to the form with its entries kept.
		assertEquals("http://www.band.example/credits-legal-mentions/", terms.getIntent().getStringExtra("url"));
		host.back();
		host.waitFor(SignupAcitivity.class);

		// The mail is only taken on the server now, so the server's MailUed refusal is the one
		// error left; it comes after the reply and the form stays open.
		BackendServer.addAccount("ann@mail.example", "other1");
		host.tap("check_on_btn").tap("sign_up_btn");
		host.waitFor(15000, () -> text(R.string.MailUed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.top() instanceof SignupAcitivity);
	}

	/** From the new account's Setup page to the page that pairs, with Bluetooth off. */
	private void toPairing() {
		host.tap("sign_up_btn");
		host.waitFor(SetupActivity.class);
		host.tap("set_up_btn");
		host.waitFor(EnablebluetoothActivity.class);
		host.tap("next_btn");
		host.waitFor(PressZeWatchActivity.class);
		host.tap("next_btn");
		host.waitFor(SettingsPhoneActivity.class);
		((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(false);
		// Bluetooth was switched off just before this last step, and the check after pairing
		// expects it to be on again.
		host.tap("next_btn");
	}

	@Test
	public void pairingAfterSignUpBindsTheWatchAndSetsUpTheBand() {
		Band.Alarm old = new Band.Alarm();
		old.note = "old";
		band.alarms.add(old);
		fill("ann@mail.example");
		toPairing();
		host.waitFor(SearchingSuccessfulActivity.class);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled()); // asked for and allowed
		assertEquals(band.deviceId, BackendServer.account("ann@mail.example").watchId);
		assertEquals(band.deviceId, L30BandApplication.getInstance().deviceMsg.getDeviceId());
		// User frame: gender 1 for Female, 1990, 5, 20 for the birthday, 170 cm, and 72.5 kg sent
		// as 7250 (×100).
		assertArrayEquals(new int[] { 1, 1990, 5, 20, 170, 7250 }, band.user);
		assertNotNull(band.time);
		// A time must have been set, the formats are expected as 1, 1, 0, and the old alarm must
		// be cleared.
		assertArrayEquals(new int[] { 1, 1, 0 }, band.formats);
		assertTrue(band.alarms.isEmpty());

		host.tap("next_btn");
		host.waitFor(MainActivity.class);
		// The next log-in form holds the new account.
		host = new AppHost(null).launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn");
		host.waitFor(LoginAcitivity.class);
		assertEquals("ann@mail.example", shown("email_edit"));
		assertEquals("secret1", shown("password"));
	}

	@Test
	public void aWatchBoundToAnotherAccountIsRefusedWithTheSupportDialog() {
		BackendServer.addAccount("bob@mail.example", "secret2").watchId = band.deviceId;
		fill("ann@mail.example");
		toPairing();
		// The dialog text is the CurrentUserWatches string with the support address filled in,
		// followed by a newline, D/N: and the band's device id.
		final String message = String.format(text(R.string.CurrentUserWatches), "support@vendor.example") + "\nD/N:" + band.deviceId;
		host.waitFor(30000, () -> {
			// find is treated as throwing AssertionError while no view shows the message, and the
			// catch turns that into another poll, up to the 30000 ms limit.
			try {
				return host.find(message) != null;
			} catch (AssertionError e) {
				return false;
			}
		});
		host.tap("OK");
		host.waitFor(SearchingWrongActivity.class);
		// The refusal leaves ann's account with an empty watchId.
		assertEquals("", BackendServer.account("ann@mail.example").watchId);
	}

	@Test
	public void leavingThePairingPageStopsWritingToTheBand() {
		fill("ann@mail.example");
		toPairing();
		TestSupport.assertLeavingEndsTheFrames(host, band);
	}

	@Test
	public void aBandWithOlderFirmwareThanTheServersIsSentToTheUpdate() {
		// Earlier on this phone: a log-in (which learns the server's firmware) left at the set-up page.
		BackendServer.firmwareVersion = "1.9";
		BackendServer.addAccount("bob@mail.example", "secret2");
		// Back takes the sign-up form that setUp opened to the welcome page.
		host.back();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn").type("email_edit", "bob@mail.example").type("password", "secret2").tap("login_btn");
		host.waitFor(SetUpZeActivity1.class);
		// rl_back leaves the set-up page without pairing bob's account.
		host.tap("rl_back");

		// toSignUp launches a new AppHost and replaces host.
		toSignUp();
		fill("ann@mail.example");
		toPairing();
		// Pairing still passes through SearchingSuccessfulActivity, then moves on to
		// UpdateFirmware because bind.version 1.8 is below the server's 1.9.
		host.waitFor(UpdateFirmware.class);
		assertEquals("1.8", L30BandApplication.sp.getString("bind.version", ""));
		assertTrue(host.opened.contains(SearchingSuccessfulActivity.class));
	}
}
