package com.elvomex.l30band.settings;

import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;

import org.robolectric.shadows.ShadowToast;

import standin.Band;

/** What the settings tests share: the Settings tab reached from the app's start, and its screens. */
class Settings {
	static final String EMAIL = "ann@mail.example", PASSWORD = "secret1";

	/** Logs in with the band paired and opens the Settings tab once the home tab has met the band. */
	static AppHost open(Band band) {
		AppHost host = TestSupport.logIn(new AppHost(null), band, EMAIL, PASSWORD);
		host.waitFor(30000, () -> !L30BandApplication.sp.getString("bind.version", "").isEmpty());
		return host.tap("tab4_btn");
	}

	/** The sub-screen on top of the Settings tab, null at its menu. */
	static Object top() {
		return MainActivity.fragmentStackArray.get(3).currentfragment();
	}

	static void waitForTop(AppHost host, Class<?> screen) {
		host.waitFor(20000, () -> screen.isInstance(top()));
	}

	static String text(AppHost host, String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	static boolean shown(AppHost host, String id) {
		try {
			return host.find(id) != null;
		} catch (AssertionError notShown) {
			return false;
		}
	}

	static String string(AppHost host, int id) {
		return host.app.getString(id);
	}

	/** Runs the app until the latest toast says the string. */
	static void waitForToast(AppHost host, int id) {
		host.waitFor(20000, () -> string(host, id).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static String userId() {
		return L30BandApplication.getInstance().user.getUserId();
	}
}
