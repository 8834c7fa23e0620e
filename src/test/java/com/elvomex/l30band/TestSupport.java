package com.elvomex.l30band;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.login.activity.SetupActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.phonestatus.service.MyPushMsgService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Band;
import standin.BackendServer;

/** What the app's tests share: the stand-in server and band, and waiting for background work. */
public class TestSupport {

	/**
	 * Starts the server stand-in (once; it points the JVM's HTTP proxy at itself) with no data, and
	 * installs a fresh band. The app's Bluetooth statics outlive a test in the shared sandbox, so
	 * they are cleared here.
	 */
	public static Band start() {
		awaitAppThreads();
		BackendServer.start();
		BackendServer.reset();
		BluetoothUtils.bluetoothUtils = null;
		BluetoothUtils.isConnect = false;
		BluetoothUtils.mBluetoothAdapter = null;
		ReflectionHelpers.setStaticField(BluetoothUtils.class, "socket", null);
		// the push service's lock on the band starts free (NO_RESPOND)
		MyPushMsgService.sendOrderIndex = -3;
		return Band.install();
	}

	/**
	 * Threads that the app started in an earlier test (its screens' send loops, and server requests
	 * still under way) still talk to the band through the app's statics or answer into the main
	 * looper: lets them end first (at most 15 s), then drops what they left for the main looper,
	 * which belongs to that test's screens. The Bluetooth reader, which ends with the band's link,
	 * is not waited for.
	 */
	private static void awaitAppThreads() {
		long end = System.currentTimeMillis() + 15000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getClass().getName();
			if (t.isAlive() && (name.startsWith("com.elvomex.") && !name.startsWith(BluetoothUtils.class.getName())
					|| t.getName().equals("ExchangeBase"))) {
				try {
					t.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		queue.reset();
	}

	/**
	 * From the app's start as its user goes, past the intro pages seen before: logs in to an account
	 * whose watch is the band, and waits for the main screen.
	 */
	public static AppHost logIn(AppHost host, Band band, String email, String password) {
		BackendServer.addAccount(email, password).watchId = band.deviceId;
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host.launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn").type("email_edit", email).type("password", password).tap("login_btn");
		host.waitFor(MainActivity.class);
		return host;
	}

	/**
	 * From the app's start as a new user goes, past the intro pages seen before: signs up, pairs the
	 * band and waits for the main screen. No log-in has run, so the server's firmware is not stored.
	 */
	public static AppHost signUp(AppHost host, String email, String password) {
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host.launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("sign_up_btn").type("Username", "Ann").type("Email", email).type("Password", password).tap("Female");
		host.tap("Height").tap("save_height_btn").tap("Weight").tap("save_weight_btn").tap("Birthday").tap("save_birthday_btn");
		host.tap("sign_up_btn").waitFor(SetupActivity.class);
		host.tap("set_up_btn").tap("next_btn").tap("next_btn").tap("next_btn").waitFor(SearchingSuccessfulActivity.class);
		host.tap("next_btn").waitFor(MainActivity.class);
		return host;
	}

	/** The five goals as the server stand-in keeps them for an account. */
	public static Map<String, String> targets(String step, String distance, String minutes, String calories,
			String sleep) {
		Map<String, String> t = new HashMap<String, String>();
		t.put("step_target", step);
		t.put("distance_target", distance);
		t.put("active_minutes_target", minutes);
		t.put("calories_target", calories);
		t.put("sleep_target", sleep);
		return t;
	}

	/**
	 * Once the band has got a frame, leaves the top screen by its back control; the band then gets
	 * no more frames for 3 s (what the screen was sending stopped with it).
	 */
	public static void assertLeavingEndsTheFrames(AppHost host, Band band) {
		host.waitFor(30000, () -> band.lastFrameAt > 0);
		host.tap("rl_back");
		long left = System.currentTimeMillis();
		host.settle(3000);
		assertTrue(band.lastFrameAt < left + 500);
	}

	/** Runs the main looper's due work until the condition holds; fails after timeoutMs. */
	public static void waitFor(long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
