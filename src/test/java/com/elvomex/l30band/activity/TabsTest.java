/*
 * Opens Notifications from the settings tab, whose fragments sit on stack index 3 of
 * MainActivity.fragmentStackArray, then switches to the first tab. It checks that leaving the tab
 * empties that stack and detaches the Notifications fragment.
 */
package com.elvomex.l30band.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.settings.activity.NotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Test
	public void goingToAnotherTabClosesTheScreenOpenOnTheTabLeft() {
		Band band = TestSupport.start();
		AppHost host = TestSupport.logIn(new AppHost(null), band, "ann@mail.example", "secret1");
		host.tap("tab4_btn").tap("notifications_layout");
		// The tap opens the screen after the main looper's queued work runs, so this waits up to
		// 20 s instead of reading the stack at once.
		host.waitFor(20000, () -> MainActivity.fragmentStackArray.get(3).currentfragment() instanceof NotificationsActivity);
		BaseFragment notifications = MainActivity.fragmentStackArray.get(3).currentfragment();
		host.tap("tab1_btn").settle(500);
		// A null current fragment means the tab's stack was emptied, not just hidden.
		assertNull(MainActivity.fragmentStackArray.get(3).currentfragment());
		assertFalse(notifications.isAdded());
	}
}
