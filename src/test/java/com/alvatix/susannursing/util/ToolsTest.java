/*
 * Robolectric unit tests of Tools and UpTime: which strings pass as mobile numbers, how server
 * time strings become Dates, and that a restarted timer whose views sit in no window counts only
 * once.
 */
package com.alvatix.susannursing.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.TextView;

import com.alvatix.susannursing.view.TasksCompletedView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void mobileNumbersAreElevenDigitsFromOneThreeToOneNine() {
		assertTrue(Tools.isMobile("13800000001"));
		assertTrue(Tools.isMobile("19912345678"));
		// Eleven digits starting with 12 fail; the next two fail on having ten digits and on
		// containing a letter.
		assertFalse(Tools.isMobile("12800000001"));
		assertFalse(Tools.isMobile("1380000000"));
		assertFalse(Tools.isMobile("1380000000a"));
	}

	@Test
	public void serverTimesParseAndABadOneStillGivesADate() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(f.parse("2024-06-01 14:00:00"), Tools.StringtoDate("2024-06-01 14:00:00"));
		// A time with no seconds is expected to give the same instant as the same time with
		// seconds zero.
		assertEquals(f.parse("2024-06-01 14:00:00"), Tools.StringtoDate("2024-06-01 14:00"));
		// Text that cannot be parsed must still give a non-null Date rather than null or an
		// exception.
		assertNotNull(Tools.StringtoDate("soon"));
	}

	@Test
	public void anUpTimeStartedAgainOrLeftByItsScreenStops() throws Exception {
		// Both views are built on the application context and are never added to a window.
		TextView h = new TextView(RuntimeEnvironment.getApplication()), m = new TextView(RuntimeEnvironment.getApplication());
		UpTime up = new UpTime();
		up.upTime(0, 0, 0, h, m, new TasksCompletedView(RuntimeEnvironment.getApplication(), null));
		up.upTime(0, 0, 0, h, m, up.tasks_view); // a second start replaces the first timer
		// The loop sleeps about 3.5 s in total and runs the main looper's pending work after each
		// sleep, so second staying at 1 shows that no tick after the first ran in that span.
		for (int i = 0; i < 35; i++) {
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("one tick, then the views (in no window) stop it", 1, up.second);
	}
}
