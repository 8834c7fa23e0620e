/*
 * Drives the log-in and forgot-password screens through an AppHost launched from the app's start,
 * against a BackendServer account and a Band prepared by TestSupport before each test. Each test
 * reaches LoginAcitivity through the welcome page, types into views found by their id names and
 * taps buttons. It then checks the toasts, the activity that opens, and the user, device, target
 * and preference state left in L30BandApplication. Checks made before any server call read the
 * latest toast at once, while answers that depend on the server are awaited with a time limit.
 */
package com.elvomex.l30band.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.ForgotYourPasswordActivity;
import com.elvomex.l30band.login.activity.LoginAcitivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l31band.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.BackendServer;
import standin.Band;

/** Log in and forgot password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Band band;
	private AppHost host;

	@Before
	public void setUp() {
		band = TestSupport.start();
		// Written after TestSupport.start and before any AppHost is launched, so every launch in
		// these tests sees the flag already set.
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
	}

	/**
	 * Each call launches a fresh AppHost and replaces the host field, so later helpers and
	 * assertions act on the newest launch.
	 */
	private AppHost toLogin() {
		host = new AppHost(null).launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn");
		host.waitFor(LoginAcitivity.class);
		return host;
	}

	private String text(int id) {
		return host.app.getString(id);
	}

	/**
	 * Polls for up to 15000 ms until the latest toast equals the expected text, for messages that
	 * only appear once a server reply has come back.
	 */
	private void toast(final String expected) {
		host.waitFor(15000, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInFetchesTokenTargetsAndFirmwareThenOpensMainOrSetUpAndPrefillsTheLastAccount() {
		BackendServer.Account withWatch = BackendServer.addAccount("ann@mail.example", "secret1");
		withWatch.watchId = band.deviceId;
		// The first and last of these values are read back below as the step and sleep targets.
		Map<String, String> t = TestSupport.targets("9000", "6", "45", "400", "7");
		withWatch.target = t;
		BackendServer.firmwareVersion = "2.3";

		toLogin().type("email_edit", "ann@mail.example").type("password", "secret1").tap("login_btn");
		host.waitFor(MainActivity.class);
		// An account that has a watch lands on MainActivity, and the log-in must leave the user
		// id, a token, the bound device, the targets and the server's firmware version in the app
		// state.
		assertEquals(withWatch.userId, L30BandApplication.getInstance().user.getUserId());
		assertNotNull(L30BandApplication.getInstance().user.getAccess_token());
		assertEquals(band.deviceId, L30BandApplication.getInstance().deviceMsg.getDeviceId());
		assertEquals("9000", Target.Instance().getStep_target());
		assertEquals("7", Target.Instance().getSleep_target());
		assertEquals("2.3", L30BandApplication.sp.getString("server.firmware.version", ""));

		// The next time the form holds the last account.
		toLogin();
		// A second launch goes through toLogin again, and the fields must already hold the
		// previous successful log-in, password included.
		assertEquals("ann@mail.example", ((TextView) host.find("email_edit")).getText().toString());
		assertEquals("secret1", ((TextView) host.find("password")).getText().toString());

		// An account with no watch (and no targets) is led to set one up.
		BackendServer.addAccount("bob@mail.example", "secret2");
		// Typing replaces the prefilled values of the relaunched form; bob has neither a watchId
		// nor targets on the server.
		host.type("email_edit", "bob@mail.example").type("password", "secret2").tap("login_btn");
		SetUpZeActivity1 setUp = host.waitFor(SetUpZeActivity1.class);
		// The set-up page gets flag "1", and with no server targets the step target is expected to
		// be 7000 rather than the 9000 stored for the first account.
		assertEquals("1", setUp.getIntent().getStringExtra("flag"));
		assertEquals("7000", Target.Instance().getStep_target());
	}

	@Test
	public void logInRefusesEmptyFieldsBadMailWrongPasswordAndNoNetwork() {
		BackendServer.addAccount("ann@mail.example", "secret1");
		// An empty mail is reported before the password, and these form checks are read from the
		// toast right after the tap, with no wait.
		toLogin().type("email_edit", "").type("password", "").tap("login_btn");
		assertEquals(text(R.string.InputMailbox), ShadowToast.getTextOfLatestToast());
		host.type("email_edit", "ann@mail.example").tap("login_btn");
		assertEquals(text(R.string.InputPassword), ShadowToast.getTextOfLatestToast());
		// A mail without an @ is refused by its format even though the password is right.
		host.type("email_edit", "ann.mail.example").type("password", "secret1").tap("login_btn");
		assertEquals(text(R.string.WrongMailFormat), ShadowToast.getTextOfLatestToast());
		// Only the wrong password reaches the server, so its toast is awaited and the log-in form
		// must still be on top afterwards.
		host.type("email_edit", "ann@mail.example").type("password", "secret9").tap("login_btn");
		toast(text(R.string.WrongUserName));
		assertTrue(host.top() instanceof LoginAcitivity);

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the log-in is refused before any request and the toast is
		// read at once; the email field still holds the correct mail typed in the step above.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.type("password", "secret1").tap("login_btn");
		assertEquals(text(R.string.Network_unavailable), ShadowToast.getTextOfLatestToast());
		// host.opened is checked rather than the top activity, so MainActivity must not have
		// opened at any point.
		assertFalse(host.opened.contains(MainActivity.class));
	}

	@Test
	public void logInTakesAMailWithAPlusSign() {
		// The stored user email must keep the plus sign exactly as typed.
		TestSupport.logIn(new AppHost(null), band, "ann+band@mail.example", "secret1");
		assertEquals("ann+band@mail.example", L30BandApplication.getInstance().user.getEmail());
	}

	@Test
	public void forgotPasswordChecksTheMailAndTellsWhetherTheServerKnowsIt() {
		BackendServer.addAccount("ann+band@mail.example", "secret1");
		toLogin().tap("forgot_btn");
		host.waitFor(ForgotYourPasswordActivity.class);
		host.tap("reset_password_btn");
		assertEquals(text(R.string.InputMailbox), ShadowToast.getTextOfLatestToast());
		// ann-mail.example has no @, so the format check fires before anything is sent.
		host.type("email", "ann-mail.example").tap("reset_password_btn");
		assertEquals(text(R.string.WrongMailFormat), ShadowToast.getTextOfLatestToast());
		// A mail the server does not know yields Failed only after the reply, and the page must
		// stay open.
		host.type("email", "zoe@mail.example").tap("reset_password_btn");
		toast(text(R.string.Failed));
		assertTrue(host.top() instanceof ForgotYourPasswordActivity);

		// The known mail returns to LoginAcitivity with Successfully as the latest toast and is
		// recorded in BackendServer.resetMails.
		host.type("email", "ann+band@mail.example").tap("reset_password_btn");
		host.waitFor(LoginAcitivity.class);
		assertEquals(text(R.string.Successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(BackendServer.resetMails.contains("ann+band@mail.example"));
	}
}
