/*
 * Checks that a visible HomeActivity is reported as an analytics session. After setup, the SDK's
 * preferences gain a start time but no end time; pausing writes an end time no earlier than the
 * start.
 */
package com.wp.kamasutra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Umeng's SDK keeps its state in static fields, so the pom runs each test class in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class UmengSessionTest {

	/** The SDK writes its session times on a thread of its own; waits up to five seconds. */
	private static long time(SharedPreferences prefs, String key) throws InterruptedException {
		// Polls 50 times at 100 ms and stops at the first non-zero value. The default 0 means "not
		// yet written", so a timeout returns 0 and the caller's assertion fails.
		for (int i = 0; i < 50 && prefs.getLong(key, 0) == 0; i++) {
			Thread.sleep(100);
		}
		return prefs.getLong(key, 0);
	}

	@Test
	public void eachVisiblePeriodIsReported() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		long start = time(prefs, "session_start_time");
		assertTrue(start > 0);
		// Read at once without polling: while the activity stays resumed, no end time may exist.
		assertEquals(0, prefs.getLong("session_end_time", 0));
		// Pausing is the step that must make the SDK record the session's end.
		c.pause();
		assertTrue(time(prefs, "session_end_time") >= start);
	}
}
