/*
 * Covers the lock PIN by driving the real screens and checking two places after each step: the
 * user record on the server (serverPin) and the local preferences (pref). keys feeds digits,
 * editPin walks the chain of EditScreenPassActivity steps, and leaveAndReturn sends a controlled
 * activity through stop and restart with the process state and screen power set as chosen. Most
 * tests log in as user 2, whose seeded PIN the assertions expect to be 1234. User 1 is used for
 * the first-PIN case.
 */
package com.alvatix.susannursing;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.widget.EditText;

import com.alvatix.susannursing.userinfo.EditScreenPassActivity;
import com.alvatix.susannursing.userinfo.UserinfoActivity;
import com.alvatix.susannursing.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The screen-lock PIN: setting and changing it, unlocking at start and after leaving the app, resetting it. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	/** Types digits one key at a time, as the soft keyboard does. */
	static void keys(Activity a, String digits) {
		EditText field = a.findViewById(R.id.edittext);
		// append is called once per character, so any listener on the field sees it grow one digit
		// at a time; setText would hand over the whole PIN at once.
		for (char c : digits.toCharArray()) field.append(String.valueOf(c));
		// Lets a request fired by the last digit finish before the caller reads toasts or started
		// screens.
		settle();
	}

	/**
	 * "-1" is the default these tests use throughout, so a result of "-1" means the key was never
	 * written.
	 */
	static String pref(String key) { return MySharedPreference.get(key, "-1", getApplication()); }

	/** The PIN the server keeps for nurse userid ("1" and "2" are the seed's first two users). */
	static String serverPin(String userid) {
		// Users are found by position, userid 1 at index 0, so this holds only while the seed
		// keeps users in id order and none have been removed.
		return standin.ApiServer.get().state().getAsJsonArray("users").get(Integer.parseInt(userid) - 1).getAsJsonObject().get("screenpass").getAsString();
	}

	/** Opens the PIN screen from the profile and steps through it with the given entries (one per step). */
	static Activity editPin(String... entries) {
		// Each call opens a new profile screen, so repeated editPin calls in one test each begin
		// again at the first step.
		click(open(UserinfoActivity.class), R.id.screenpassword);
		Activity a = next();
		for (String pin : entries) {
			keys(a, pin);
			click(a, R.id.suo);
			// A step that rejects its entry stays open; the loop stops there and returns that
			// screen so the caller can assert it is not finishing and read its toast.
			if (!a.isFinishing()) break;
			// An accepted step finishes and starts the next step. Null here means the chain is
			// complete, and the finished screen is returned. Example: ("1234", "5678", "5678")
			// passes the old PIN, the new one and the confirmation.
			Intent it = started();
			if (it == null) break;
			a = open(EditScreenPassActivity.class, it);
		}
		return a;
	}

	@Test
	public void nurseSetsHerFirstPin() {
		server();
		login("13800000001", "123456");
		// The leading empty entry passes the old-PIN step for a nurse who has no PIN yet. The two
		// matching entries that follow then set it.
		Activity last = editPin("", "2468", "2468");
		assertTrue(last.isFinishing());
		assertEquals("锁屏密码设置成功！", toast());
		assertEquals("2468", serverPin("1"));
		assertEquals("yes", pref("is_have_lock"));
		assertEquals("2468", pref("screenpass"));
	}

	@Test
	public void changingThePinChecksTheOldOneAndTheConfirmation() {
		server();
		login("13800000002", "654321");
		// Each failure stops at a different step: a wrong old PIN at step one, a two-digit PIN at
		// step two, a mismatched confirmation at step three. None of them may change the server's
		// PIN.
		assertFalse(editPin("4321").isFinishing());
		assertEquals("原始密码错误", toast());
		assertFalse(editPin("1234", "56").isFinishing());
		assertEquals("请输入完整的屏保密码", toast());
		assertFalse(editPin("1234", "5678", "5679").isFinishing());
		assertEquals("确认密码输入错误", toast());
		assertEquals("1234", serverPin("2"));
		assertTrue(editPin("1234", "5678", "5678").isFinishing());
		assertEquals("5678", serverPin("2"));
		assertEquals("5678", pref("screenpass"));
	}

	@Test
	public void startWithTheLockOnAsksForThePin() {
		server();
		login("13800000002", "654321");
		open(StartActivity.class);
		Activity lock = next();
		assertTrue(lock instanceof LockActivity);
		keys(lock, "4321");
		assertEquals("屏保密码输入错误！", toast());
		// A wrong PIN must leave the lock in place, with no next screen started.
		assertNull(started());
		((EditText) lock.findViewById(R.id.edittext)).setText("");
		// The field was emptied first because keys appends; otherwise these digits would land
		// after the four wrong ones.
		keys(lock, "1234");
		assertTrue(next() instanceof MainActivity);
		assertTrue(lock.isFinishing());
	}

	/** Leaves the screen (out of the foreground, or with the screen off) and comes back to it. */
	static Intent leaveAndReturn(ActivityController<? extends Activity> c, boolean background, boolean screenOff) {
		// The importance and the interactive flag are set before pause and stop, so anything the
		// app checks while stopping sees the chosen state. CACHED marks the app as left,
		// FOREGROUND as moving between its own screens.
		RunningAppProcessInfo p = new RunningAppProcessInfo(getApplication().getPackageName(), 1, null);
		p.importance = background ? RunningAppProcessInfo.IMPORTANCE_CACHED : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(!screenOff);
		c.pause().stop();
		// Both are put back before restart, so on return the app sees itself in front with the
		// screen on.
		p.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(pm).setIsInteractive(true);
		c.restart().resume();
		// The screen the app started on return, if any; null means no lock was shown.
		return started();
	}

	@Test
	public void comingBackToTheAppAsksForThePinThenReturns() {
		server();
		login("13800000002", "654321");
		// buildActivity is used instead of AppDriver.open to keep the controller, which
		// leaveAndReturn needs to drive the lifecycle.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		Intent it = leaveAndReturn(home, true, false);
		assertEquals(LockActivity.class.getName(), it.getComponent().getClassName());
		// is_begin 1 marks a lock raised on return rather than at launch. After unlocking such a
		// lock no new screen may start, so the nurse lands on the screen underneath.
		assertEquals(1, it.getIntExtra("is_begin", -1));
		assertEquals("LockActivity", pref("topActivity"));
		Activity lock = open(LockActivity.class, it);
		keys(lock, "1234");
		assertTrue(lock.isFinishing());
		assertNull("back to the screen underneath", started());
		assertEquals("other", pref("topActivity"));
	}

	@Test
	public void theLockShowsOnlyWhenOnAndTheAppWasLeft() {
		server();
		login("13800000002", "654321");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertNull("moving between the app's screens", leaveAndReturn(home, false, false));
		assertNotNull("the screen turned off", leaveAndReturn(home, false, true));
		ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class).setup();
		settle();
		click(set.get(), R.id.hotline);
		clickPopup(R.id.update);
		assertEquals(Intent.ACTION_DIAL, started().getAction());
		// After the app itself started the dialler, leaving is expected not to lock.
		assertNull("the app itself sent her out (dialling)", leaveAndReturn(set, true, false));
		ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, new Intent(getApplication(), LockActivity.class).putExtra("is_begin", 1)).setup();
		// A lock screen that goes out and comes back must not start a second lock over itself.
		assertNull("no lock over the lock", leaveAndReturn(lock, true, false));
		MySharedPreference.save("is_have_lock", "no", getApplication());
		assertNull("lock off", leaveAndReturn(home, true, false));
	}

	@Test
	public void aForgottenPinIsClearedWithTheAccountPassword() {
		server();
		// first_open is set so StartActivity goes to the lock and not to the guide.
		MySharedPreference.save("first_open", "1", getApplication());
		login("13800000002", "654321");
		open(StartActivity.class);
		Activity lock = next();
		click(lock, R.id.forget_screentpsd);
		Activity forget = next();
		click(forget, R.id.next);
		assertEquals("找回屏保密码，账户密码不得为空！", toast());
		type(forget, R.id.pass, "123456");
		click(forget, R.id.next);
		assertEquals("账户密码错误！", toast());
		assertEquals("1234", serverPin("2"));
		type(forget, R.id.pass, "654321");
		click(forget, R.id.next);
		assertTrue(next() instanceof MainActivity);
		// The right account password clears the PIN to an empty string on the server and turns the
		// local lock flag off.
		assertEquals("", serverPin("2"));
		assertEquals("no", pref("is_have_lock"));
		open(StartActivity.class);
		assertTrue("a later start goes home", next() instanceof MainActivity);
		// Logging in again must not turn the lock back on.
		login("13800000002", "654321");
		assertEquals("no", pref("is_have_lock"));
		// With no active network the screen must survive the tap and stay open.
		shadowOf((ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		forget = open(ForgetScreentPsdActivity.class);
		type(forget, R.id.pass, "654321");
		click(forget, R.id.next);
		assertFalse("opened without network: no crash, no reset", forget.isFinishing());
	}
}
