/*
 * Reads the launcher intent from the manifest, starts that activity in Robolectric, and waits for
 * it to start its next screen. With no master password saved yet, that screen must be the
 * choose-master-password screen, with its OK button bound.
 */
package com.ralrodex.riddler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from the launcher entry of its manifest and reports the screen it reaches.
 */
public class LaunchTest extends RiddlerTestCase {

	@Test
	public void launcherOpensChooseMasterPasswordOnNewDatabase() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		Intent next = null;
		// Polls up to 50 times at 100 ms, about five seconds, because the launcher activity does
		// not start its next screen during setup.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash screen opened nothing", next);
		String reached = next.getComponent().getClassName();
		// Prints only the simple class name, the part after the last dot.
		System.out.println("Reached screen: " + reached.substring(reached.lastIndexOf('.') + 1));
		assertEquals(ShowChooseMasterPassword.class.getName(), reached);
		// Robolectric only records the intent; start builds the screen from it so its layout can
		// be checked.
		ShowChooseMasterPassword screen = start(ShowChooseMasterPassword.class, next);
		assertNotNull(screen.findViewById(R.id.OkButton));
	}
}
