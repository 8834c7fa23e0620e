package com.elvomex.l30band;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The app's start (see README): runs the app in Robolectric from the launcher activity with the
 * stand-in server and band, does the user's steps given in -Dsteps (separated by ";": "tap:<id or
 * text>", "type:<id>=<text>", "back", "wait:<ms>"), and writes a PNG of each screen it shows to
 * target/screens/, and the screen and toast after each step to the console. Not a test: surefire
 * runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

	@Test
	public void start() {
		TestSupport.start();
		AppHost host = new AppHost(new File("target/screens")).launch().settle(2500);
		for (String step : System.getProperty("steps", "").trim().split("\\s*;\\s*")) {
			if (step.startsWith("tap:")) {
				host.tap(step.substring(4));
			} else if (step.startsWith("type:")) {
				host.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
			} else if (step.equals("back")) {
				host.back();
			} else if (step.startsWith("wait:")) {
				host.settle(Long.parseLong(step.substring(5)));
			}
			host.settle(1000).shoot();
			System.out.println("step " + step + ": " + host.top().getClass().getSimpleName()
					+ (ShadowToast.getLatestToast() == null ? "" : ", toast \"" + ShadowToast.getTextOfLatestToast() + "\""));
			ShadowToast.reset();
		}
		System.out.println("screens: " + new File("target/screens").getAbsolutePath());
	}
}
