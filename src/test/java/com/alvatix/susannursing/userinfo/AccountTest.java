package com.alvatix.susannursing.userinfo;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.susannursing.MainActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Scans the server's users array for an entry whose phone matches exactly and returns null
	 * when none does; registerThenLogIn relies on that null to prove a failed registration stored
	 * nothing.
	 */
	static JsonObject nurse(String phone) {
		for (com.google.gson.JsonElement e : ApiServer.get().state().getAsJsonArray("users"))
			if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
		return null;
	}

	/** The nurse's record on the server: these keys joined with "|". */
	static String nurse(String phone, String... keys) {
		// Puts a bar before every value after the first, so keys name and pass give "张敏|abc123".
		// An unknown phone or a missing key ends in a NullPointerException rather than an empty
		// result.
		String r = "";
		for (String k : keys) r += (r.isEmpty() ? "" : "|") + nurse(phone).get(k).getAsString();
		return r;
	}

	/**
	 * Uses "-1" as the default for a missing key, which is why the tests read "-1" as "no user
	 * logged in" (logOut, and the wait in profile()).
	 */
	static String pref(Activity a, String key) { return MySharedPreference.get(key, "-1", a); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/** Types on the keyboard, one key at a time. */
	static void keys(Activity a, int id, String s) {
		// Each append fires the field's text-change callbacks once, so listeners see "2468" as
		// four separate edits rather than one replacement.
		for (char c : s.toCharArray()) ((EditText) a.findViewById(id)).append(String.valueOf(c));
	}

	/** Waits for the server's answer the app shows in a toast. */
	static void said(String msg) {
		// The message doubles as the wait's description. Resetting afterwards stops a later said()
		// for the same message from matching this toast at once.
		waitFor(msg, () -> msg.equals(toast()));
		ShadowToast.reset();
	}

	/** Turns the wheel with this id in the popup shown last to item i. */
	static void wheel(int id, int i) { ((WheelView) popup().findViewById(id)).setCurrentItem(i); }

	@Test
	public void logInFromHome() {
		// Goes through the login checks in the order the app applies them: missing fields, then a
		// ten-digit phone, then a wrong password. Only the wrong password needs the server, which
		// is why it goes through said() while the other two read toast() directly.
		server();
		click(open(MainActivity.class), R.id.login);
		Activity login = next();
		type(login, R.id.phone, "13800000001");
		click(login, R.id.login);
		assertEquals("数据填写不能为空！", toast());
		type(login, R.id.pass, "123456");
		type(login, R.id.phone, "1380000000");
		click(login, R.id.login);
		assertEquals("手机格式填写不正确", toast());
		type(login, R.id.phone, "13800000001");
		type(login, R.id.pass, "12345");
		click(login, R.id.login);
		said("手机号或密码错误！");
		type(login, R.id.pass, "123456");
		click(login, R.id.login);
		Activity home = next();
		assertEquals("王丽华", text(home, R.id.name));
		// A successful login saves the user's fields as preferences; seven of them are joined in a
		// fixed order so the seeded nurse 1 is checked in one assertion.
		assertEquals("1|no|1|越秀区人民医院|主管护师|13800000001|123456", String.join("|", pref(home, "userid"), pref(home, "is_have_lock"),
				pref(home, "hospitalid"), pref(home, "hospitalname"), pref(home, "position"), pref(home, "phone"), pref(home, "pass")));
		// The token is issued by the server, so it is compared with the server's stored copy
		// instead of a literal.
		assertEquals(pref(home, "token"), nurse("13800000001", "token"));
	}

	@Test
	public void registerThenLogIn() {
		server();
		click(open(LoginActivity.class), R.id.register);
		Activity reg = next();
		type(reg, R.id.name, "张敏");
		type(reg, R.id.cardid, "201844010555");
		type(reg, R.id.phone, "13800000009");
		type(reg, R.id.password, "abc123");
		type(reg, R.id.confirmpassword, "abc123");

		// The area popup has three wheels. Setting wheel1 to index 3 and wheel3 to index 1, with
		// wheel2 left on its first item, gives the address asserted below.
		click(reg, R.id.relativelayout2);
		Activity pick = next();
		click(pick, R.id.addressID);
		wheel(R.id.wheel1, 3);
		wheel(R.id.wheel3, 1);
		clickPopup(R.id.yes);
		assertEquals("广东省  广州市  天河区", text(pick, R.id.addressID));
		// Choosing a hospital finishes the picker. result() passes its result back to the register
		// form, which then shows the hospital name.
		click(pick, R.id.hospital);
		wheel(R.id.wheel1, 1);
		clickPopup(R.id.yes);
		assertTrue(pick.isFinishing());
		result(pick, reg);
		assertEquals("天河区石牌社区卫生服务中心", text(reg, R.id.hospital));

		click(reg, R.id.register);
		Activity set = next();
		// The lock code is entered on two screens. A mismatch shows a toast, finishes the
		// confirmation screen and registers nothing, so the user is back on the first code screen
		// to try again.
		keys(set, R.id.edittext, "2468");
		click(set, R.id.suo);
		Activity sure = next();
		keys(sure, R.id.edittext, "2469");
		click(sure, R.id.suoBtn);
		assertEquals("两次屏保密码不一致，请重新输入", toast());
		assertTrue(sure.isFinishing());
		assertNull(nurse("13800000009"));
		click(set, R.id.suo);
		sure = next();
		keys(sure, R.id.edittext, "2468");
		click(sure, R.id.suoBtn);
		Activity done = next();
		assertTrue(done instanceof RegisterSuccessActivity);
		click(done, R.id.nav_back);
		assertTrue(next() instanceof LoginActivity);
		// The id is read before logging in so the wait below can match it against the userid
		// preference. The stored hospitalid 3 is the hospital picked above, and screenpass holds
		// the lock code.
		String id = nurse("13800000009", "userid");
		assertEquals("张敏|201844010555|abc123|3|2468", nurse("13800000009", "name", "cardid", "pass", "hospitalid", "screenpass"));

		login("13800000009", "abc123");
		waitFor("the new nurse to log in", () -> id.equals(pref(reg, "userid")));
		// This nurse set a lock code at registration and reads "yes", whereas seeded nurse 1 reads
		// "no".
		assertEquals("yes", pref(reg, "is_have_lock"));
	}

	@Test
	public void registerChecksItsFieldsInOrderAndShowsTheServersRefusal() {
		server();
		Activity reg = open(RegisterActivity.class);
		// said has eight messages but ids and typed have only seven entries. The last press, with
		// every text field valid, can therefore fail only on the missing hospital.
		String[] said = {"姓名不能为空", "护士证号不能为空", "手机格式填写不正确", "手机格式填写不正确", "密码不能为空", "密码不能为空", "密码不一致", "请选择医院"};
		int[] ids = {R.id.name, R.id.cardid, R.id.phone, R.id.phone, R.id.password, R.id.confirmpassword, R.id.confirmpassword};
		String[] typed = {"张敏", "201844010555", "1380000000", "13800000002", "a1", "a2", "a1"};
		// Each press must show the message for the first field still wrong and start nothing; then
		// the next value is typed. An empty phone gets the format message, not an "empty" one, and
		// a ten-digit phone gets it again. Passwords "a1" and "a2" give the mismatch before the
		// confirm field is corrected.
		for (int i = 0; i < said.length; i++) {
			click(reg, R.id.register);
			assertEquals(said[i], toast());
			assertNull(started());
			if (i < ids.length) type(reg, ids[i], typed[i]);
		}
		click(reg, R.id.relativelayout2);
		// Gives the register screen the picker's answer directly instead of driving the picker.
		shadowOf(reg).receiveResult(started(), Activity.RESULT_OK, // what the hospital picker answers
				new Intent().putExtra("hospitalid", "1").putExtra("hospitalname", "越秀区人民医院"));
		click(reg, R.id.register);
		Activity set = next();
		keys(set, R.id.edittext, "1357");
		click(set, R.id.suo);
		Activity sure = next();
		keys(sure, R.id.edittext, "1357");
		click(sure, R.id.suoBtn);
		// 13800000002 is already a seeded user's phone, so the server refuses only after both lock
		// codes match. The failure screen opens, and users keeps its two seeded entries.
		said("该手机号已注册！");
		assertTrue(next() instanceof RegisterFailureActivity);
		assertEquals(2, ApiServer.get().state().getAsJsonArray("users").size());
	}

	/** Logs nurse 1 in and opens her profile from the home screen. */
	static Activity profile() {
		server();
		login("13800000001", "123456");
		// The login saves userid asynchronously, so this waits until the preference leaves its
		// "-1" default. The loop then drains every intent the login started, so that next() below
		// returns the profile screen.
		waitFor("the login", () -> !"-1".equals(MySharedPreference.get("userid", "-1", RuntimeEnvironment.getApplication())));
		while (started() != null) ;
		click(open(MainActivity.class), R.id.user);
		return next();
	}

	@Test
	public void forgottenPassword() {
		server();
		// The first code request, for an unregistered phone, is refused by the server. A second
		// press inside 60 seconds is refused at once all the same, which is why a fresh screen is
		// opened for the registered phone.
		click(open(LoginActivity.class), R.id.forget_psd);
		Activity f = next();
		type(f, R.id.phone, "13800000008");
		click(f, R.id.sendPsd);
		said("该手机号未注册！");
		click(f, R.id.sendPsd);
		assertEquals("60秒内无法重复发送!", toast());
		f = open(ForgetPsdActivity.class);
		type(f, R.id.phone, "13800000001");
		click(f, R.id.sendPsd);
		said("验证码已经发送，请及时查收");
		String code = nurse("13800000001", "code");
		assertTrue(nurse("13800000001", "sms").contains(code));
		// A code with one extra digit is refused with a toast that appears without waiting. Only
		// the exact code opens the new-password screen.
		type(f, R.id.pass, code + "1");
		click(f, R.id.register);
		assertEquals("验证码错误", toast());
		type(f, R.id.pass, code);
		click(f, R.id.register);
		Activity change = next();
		type(change, R.id.newpassword, "pw2024");
		type(change, R.id.confirmpassword, "pw2025");
		click(change, R.id.editbtn);
		assertEquals("两次密码不一致", toast());
		type(change, R.id.confirmpassword, "pw2024");
		click(change, R.id.editbtn);
		said("新密码设置成功");
		assertTrue(next() instanceof LoginActivity);
		assertEquals("pw2024", nurse("13800000001", "pass"));
		// The old password now fails at the server, and the new one logs in; userid turning "1"
		// marks that login.
		login("13800000001", "123456");
		said("手机号或密码错误！");
		login("13800000001", "pw2024");
		waitFor("the new password to log in", () -> "1".equals(pref(change, "userid")));
	}

	@Test
	public void profileEdits() {
		// Edits name, phone and position, each on its own screen, which finishes after the server
		// confirms. A phone that another nurse already uses is refused and the screen stays open.
		// The reopened profile and the server record are then checked; hospital and password stay
		// unchanged.
		Activity info = profile();
		assertEquals("王丽华|13800000001|主管护师|越秀区人民医院",
				String.join("|", text(info, R.id.name), text(info, R.id.phone), text(info, R.id.work), text(info, R.id.hospital)));
		click(info, R.id.nameLayout);
		Activity e = next();
		type(e, R.id.name, "");
		click(e, R.id.nameBtn);
		assertEquals("请填写完整的姓名", toast());
		type(e, R.id.name, "王丽");
		click(e, R.id.nameBtn);
		said("修改成功！");
		assertTrue(e.isFinishing());
		click(info, R.id.phoneLayout);
		e = next();
		type(e, R.id.phone, "13800000002");
		click(e, R.id.editBtn);
		said("该手机号已被使用！");
		type(e, R.id.phone, "13900000001");
		click(e, R.id.editBtn);
		said("修改成功！");
		assertTrue(e.isFinishing());
		click(info, R.id.workLayout);
		e = next();
		type(e, R.id.work, "副主任护师");
		click(e, R.id.editBtn);
		said("修改成功！");
		assertTrue(e.isFinishing());
		info = open(UserinfoActivity.class);
		assertEquals("王丽|13900000001|副主任护师", String.join("|", text(info, R.id.name), text(info, R.id.phone), text(info, R.id.work)));
		// The record is looked up by the new phone, because the edit moved nurse 1 to 13900000001.
		assertEquals("王丽|副主任护师|1|123456", nurse("13900000001", "name", "position", "hospitalid", "pass"));
	}

	@Test
	public void changeHospital() {
		// The hospital screen shows the current hospital and refuses to confirm until a new one is
		// picked. wheel1 at index 3 and wheel2 at index 1 give the asserted area, whose first
		// hospital is taken without turning a wheel. Confirming stores hospital id 4 in both the
		// preferences and the server.
		Activity info = profile();
		click(info, R.id.edithospitalLayout);
		Activity h = next();
		assertEquals("当前选择医院:越秀区人民医院", text(h, R.id.text));
		click(h, R.id.sureBtn);
		assertEquals("请选择医院！", toast());
		click(h, R.id.addressID);
		wheel(R.id.wheel1, 3);
		wheel(R.id.wheel2, 1);
		clickPopup(R.id.yes);
		assertEquals("广东省  深圳市  福田区", text(h, R.id.addressID));
		click(h, R.id.hospital);
		clickPopup(R.id.yes);
		assertEquals("福田区妇幼保健院", text(h, R.id.hospital));
		click(h, R.id.sureBtn);
		said("修改成功！");
		assertEquals("4|福田区妇幼保健院", pref(h, "hospitalid") + "|" + pref(h, "hospitalname"));
		assertEquals("4", nurse("13800000001", "hospitalid"));
		assertEquals("福田区妇幼保健院", text(open(UserinfoActivity.class), R.id.hospital));
	}

	@Test
	public void changePasswordTwice() {
		// Checks come in this order: all three fields required, then a wrong old password, then
		// new and confirm differing. The second change uses abc111 as the old password, so it
		// passes only if the first change was taken as the current password.
		Activity info = profile();
		click(info, R.id.editpassword);
		Activity p = next();
		click(p, R.id.editBtn);
		assertEquals("对不起，旧密码、新密码、确认密码均不能为空!", toast());
		type(p, R.id.oldpassword, "12345");
		type(p, R.id.newpassword, "abc111");
		type(p, R.id.confirmpassword, "abc112");
		click(p, R.id.editBtn);
		assertEquals("密码错误，无法修改!", toast());
		type(p, R.id.oldpassword, "123456");
		click(p, R.id.editBtn);
		assertEquals("两次密码填写不一致!", toast());
		type(p, R.id.confirmpassword, "abc111");
		click(p, R.id.editBtn);
		said("密码修改成功！");
		assertEquals("abc111", nurse("13800000001", "pass"));
		click(info, R.id.editpassword);
		p = next();
		type(p, R.id.oldpassword, "abc111");
		type(p, R.id.newpassword, "abc222");
		type(p, R.id.confirmpassword, "abc222");
		click(p, R.id.editBtn);
		said("密码修改成功！");
		assertEquals("abc222", nurse("13800000001", "pass"));
	}

	@Test
	public void headImage() {
		// Follows the album route: the popup's album choice starts ACTION_PICK, the picked image
		// starts a crop, and the crop result's "data" bitmap is uploaded. A crop result without
		// data is delivered first and must upload nothing, so the later success toast belongs to
		// the real image.
		Activity info = profile();
		click(info, R.id.head);
		clickPopup(R.id.album);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent()); // a crop result without a bitmap uploads nothing
		Bitmap head = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		waitFor("the upload", () -> "修改成功".equals(toast()));
		// The logo URL the server returned is saved both as a preference and on the nurse record.
		// The profile must show the very bitmap from the crop, and the home head button must show
		// a bitmap the image loader cached for that URL.
		String logo = pref(info, "logo");
		assertEquals(logo, nurse("13800000001", "logo"));
		assertSame(head, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.editmyhead)).getDrawable()).getBitmap());
		ImageView home = open(MainActivity.class).findViewById(R.id.headBtn);
		waitFor("the head image at home", () -> home.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
				logo, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) home.getDrawable()).getBitmap()));
	}

	@Test
	public void logOut() {
		// Logging out opens the login screen, puts userid back to the "-1" default and makes the
		// home screen show its login button again.
		Activity info = profile();
		click(info, R.id.loginout);
		assertTrue(next() instanceof LoginActivity);
		assertEquals("-1", pref(info, "userid"));
		assertEquals(View.VISIBLE, open(MainActivity.class).findViewById(R.id.login).getVisibility());
	}
}
