/*
 * Checks the launch path on a first run and on a later one, using AppHost.opened, which lists the
 * activity classes in the order they opened. The first run passes through the NavigationActivity
 * intro pages, and backing out of them reaches WelcomehomeActivity.
 */
package com.elvomex.l30band.activity;

import static org.junit.Assert.assertEquals;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheIntroPagesThenTheWelcomeHomeAndLaterStartsStraightThere() {
		TestSupport.start();
		AppHost first = new AppHost(null).launch();
		first.waitFor(NavigationActivity.class);
		first.back();
		first.waitFor(WelcomehomeActivity.class);
		assertEquals(Arrays.asList(WelcomeActivity.class, NavigationActivity.class, WelcomehomeActivity.class), first.opened);

		// TestSupport.start is not called again, so the state left by the first run is what makes
		// this launch skip the intro pages.
		AppHost later = new AppHost(null).launch();
		later.waitFor(WelcomehomeActivity.class);
		assertEquals(Arrays.asList(WelcomeActivity.class, WelcomehomeActivity.class), later.opened);
	}
}
