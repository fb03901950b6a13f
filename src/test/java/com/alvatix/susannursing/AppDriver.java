package com.alvatix.susannursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.susannursing.userinfo.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** Runs the app's screens in Robolectric against the stand-in server, as the platform would. */
public class AppDriver {

	/** The stand-in server, started once and reloaded from its seed data. */
	public static ApiServer server() {
		ApiServer server = ApiServer.start();
		server.reset();
		return server;
	}

	/** Idles the main looper until cond holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Lets the server's answers arrive: idles until the server has been quiet for 300 ms and no loading dialog is up (3 s if one stays up). */
	public static void settle() {
		long quietSince = System.currentTimeMillis(), seen = ApiServer.get().requests();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ApiServer.get().requests() != seen) { seen = ApiServer.get().requests(); quietSince = System.currentTimeMillis(); }
			long quiet = System.currentTimeMillis() - quietSince;
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (quiet > 3000 || quiet > 300 && (dialog == null || !dialog.isShowing())) break;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as the system would and waits for its requests. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
		settle();
		return activity;
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the app has started so far, or null. */
	public static Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next screen the app starts, then opens it. */
	public static Activity next() {
		Intent[] started = new Intent[1];
		waitFor("a screen to start", () -> (started[0] = started()) != null);
		try {
			return open(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view with this id and lets the answers arrive. */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		view.performClick();
		settle();
	}

	/** Types into the text field with this id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The content of the popup window shown last, or null. */
	public static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window == null || !window.isShowing() ? null : window.getContentView();
	}

	/** Taps the view with this id in the popup window shown last. */
	public static void clickPopup(int id) {
		View view = popup() == null ? null : popup().findViewById(id);
		if (view == null) throw new AssertionError("no popup view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
		view.performClick();
		settle();
	}

	/** Logs in through the login screen, as a nurse would; the home screen it opens is left unopened. */
	public static void login(String phone, String pass) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.pass, pass);
		click(login, R.id.login);
		if (!"-1".equals(com.alvatix.susannursing.util.MySharedPreference.get("userid", "-1", login))) started();
	}

	/** The order with this id in the server's state, or null. */
	public static JsonObject order(String id) {
		for (JsonElement e : ApiServer.get().state().getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("orderid").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id on the screen. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result a finished screen set back to the screen that started it for a result. */
	public static void result(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}
}
