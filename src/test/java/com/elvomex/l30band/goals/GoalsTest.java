/*
 * Follows goals from the server to the goals tab, through the wheel editor and saving, and back.
 * The account's targets are set after logging in and are read when tab2_btn opens. The save must
 * reach three places: the server account's target map, the band's goals array and the home tab's
 * goal labels. Logging in again after Target is cleared proves that the goals come back from the
 * server.
 */
package com.elvomex.l30band.goals;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Target;
import com.elvomex.l31band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import kankan.wheel.widget.WheelView;
import standin.BackendServer;
import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

	@Test
	public void changedGoalsReachTheServerTheBandAndTheHomeTabAndComeBackAfterLoggingInAgain() {
		Band band = TestSupport.start();
		final AppHost host = TestSupport.logIn(new AppHost(null), band, "ann@mail.example", "secret1");
		Map<String, String> target = TestSupport.targets("8000", "6", "45", "400", "9");
		BackendServer.account("ann@mail.example").target = target;

		host.tap("tab2_btn");
		waitForText(host, "sleep_goal_btn", "9 hours");
		assertEquals("8000 steps", text(host, "step_goal_btn"));
		assertEquals("6 km", text(host, "distance_goal_btn"));
		assertEquals("45 min", text(host, "minutes_goal_btn"));
		assertEquals("400 kcal", text(host, "calories_goal_btn"));

		// The wheel index math assumes items from 1000 steps in steps of 500, so 9000 steps is
		// item (9000 - 1000) / 500 = 16.
		host.tap("step_goal_btn");
		((WheelView) host.find("goal_wheel")).setCurrentItem((9000 - 1000) / 500);
		// The sleep wheel index assumes items from 1 hour in steps of 1, so 7 hours is item 6.
		host.tap("save_goal_btn").tap("sleep_goal_btn");
		((WheelView) host.find("goal_wheel")).setCurrentItem(7 - 1);
		host.tap("save_goal_btn").tap("goals_save_btn");
		host.waitFor(20000, () -> host.app.getString(R.string.Successfully).equals(ShadowToast.getTextOfLatestToast()));
		target = BackendServer.account("ann@mail.example").target;
		assertEquals("9000", target.get("step_target"));
		assertEquals("7", target.get("sleep_target"));
		// Active minutes were not edited but still hold 45, so saving sends all five goals, not
		// just the changed ones.
		assertEquals("45", target.get("active_minutes_target"));
		// Index 0 of band.goals is steps and index 4 is sleep in minutes: 7 h becomes 420.
		host.waitFor(20000, () -> band.goals[0] == 9000);
		assertEquals(7 * 60, band.goals[4]);

		host.tap("tab1_btn");
		waitForText(host, "steps_goal", "Goal 9000 steps");
		assertEquals("Goal 7 hours", text(host, "sleep_goal"));

		// Clearing the app's held goals makes the values shown after the next log-in come from the
		// server.
		Target.setTarget(null);
		AppHost again = new AppHost(null).launch();
		again.waitFor(WelcomehomeActivity.class);
		again.tap("login_btn").type("email_edit", "ann@mail.example").type("password", "secret1").tap("login_btn");
		again.waitFor(MainActivity.class);
		again.tap("tab2_btn");
		waitForText(again, "step_goal_btn", "9000 steps");
		assertEquals("7 hours", text(again, "sleep_goal_btn"));
	}

	private static String text(AppHost host, String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	/**
	 * The text fills in only after the server answers, hence a wait of up to 20 s rather than a
	 * single read.
	 */
	private static void waitForText(final AppHost host, final String id, final String text) {
		host.waitFor(20000, () -> text.equals(text(host, id)));
	}
}
