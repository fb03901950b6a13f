/*
 * Drives the settings screen and the screens it opens: the hotline and update popups, the three
 * web pages, the paged message list and feedback. Popup text is read through AppDriver.popup and
 * popups are answered with clickPopup. Server state is edited between steps to choose each
 * outcome.
 */
package com.alvatix.susannursing;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvatix.susannursing.setting.IntroduceActivity;
import com.alvatix.susannursing.setting.OpBookActivity;
import com.alvatix.susannursing.setting.UserRulesActivity;
import com.alvatix.susannursing.userinfo.MyMessageActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;

/** Settings (hotline, update check, the three pages), messages and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {


	/**
	 * The message line of the popup shown last.
	 */
	static String popupText() { return text(popup(), R.id.text); }

	/**
	 * These screens are reached from the home screen's menu, so home is opened first and the
	 * screen its button started is returned.
	 */
	static Activity fromHome(int id) {
		click(open(MainActivity.class), id);
		return next();
	}

	@Test
	public void settingsDialTheHotlineAndFindTheAppUpToDate() {
		server();
		Activity set = fromHome(R.id.setMenu);
		click(set, R.id.hotline);
		assertEquals("您确定要客服电话？\n400-820-3366", popupText());
		clickPopup(R.id.update);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-820-3366", dial.getDataString());
		click(set, R.id.checkupdate);
		assertEquals("已是最新版本，不需要更新。", popupText());
		clickPopup(R.id.update);
		assertNull(started());
		synchronized (ApiServer.get()) { // the server answers only after she has tapped the hotline
			set = Robolectric.buildActivity(SettingActivity.class).setup().get();
			set.findViewById(R.id.hotline).performClick();
		}
		// This first popup appeared before the server had answered and is dismissed. The tap after
		// it, made once the answer has arrived, must still dial the configured number.
		clickPopup(R.id.cancle);
		click(set, R.id.hotline);
		clickPopup(R.id.update);
		assertEquals("tel:400-820-3366", started().getDataString());
	}

	@Test
	public void anOlderVersionIsOfferedTheDownload() {
		JsonObject conf = server().state().getAsJsonObject("config");
		// Each row pairs the version the server reports with the popup text expected. A row whose
		// text offers an update must lead to a view intent for the apk, and any other row to no
		// intent.
		String[][] cases = {{"1.0.1", "检测到更新，您是否需要更新？"}, {"0.9", "已是最新版本，不需要更新。"}, {"1.10", "检测到更新，您是否需要更新？"}};
		for (String[] c : cases) {
			conf.addProperty("appversion", c[0]);
			Activity set = open(SettingActivity.class);
			click(set, R.id.checkupdate);
			assertEquals(c[0], c[1], popupText());
			clickPopup(R.id.update);
			Intent view = started();
			if (c[1].startsWith("检测")) {
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals("http://www.care-api.example/files/susannursing.apk", view.getDataString());
			} else assertNull(view);
		}
	}

	@Test
	public void theThreePagesShowTheirOwnPage() throws Exception {
		server();
		Activity set = fromHome(R.id.setMenu);
		// Each row: the button on the settings screen, the screen it must open, the URL constant
		// its WebView must load, and the page title expected there.
		Object[][] pages = {{R.id.introduce, IntroduceActivity.class, AppConfig.IntroduceURL, "软件介绍"},
				{R.id.userrules, UserRulesActivity.class, AppConfig.UserRuleURL, "用户协议"},
				{R.id.opbook, OpBookActivity.class, AppConfig.OpBookURL, "操作手册"}};
		for (Object[] p : pages) {
			click(set, (Integer) p[0]);
			Activity page = next();
			assertEquals(p[1], page.getClass());
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals(p[2], url);
			// Fetches the page the WebView loaded and checks that its title belongs to that page.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + p[3] + "</title>"));
			}
			click(page, R.id.img_setting_nav_back);
			assertTrue(page.isFinishing());
		}
	}

	/**
	 * The adapter counts a header and a footer besides the notice rows, hence minus 2. Example: 3
	 * notices give a count of 5 and 3 rows.
	 */
	static int rows(ListView list) { return list.getAdapter().getCount() - 2; }

	@Test
	public void messagesListHerNoticesAndOpenOne() {
		server();
		login("13800000001", "123456");
		Activity msgs = fromHome(R.id.selectMessage);
		ListView list = msgs.findViewById(R.id.messagelist);
		assertEquals(3, rows(list));
		// Position 0 is the header, so position 2 is the second notice.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("提现到账通知", text(row, R.id.title));
		list.performItemClick(row, 2, 2);
		Activity detail = next();
		View d = detail.getWindow().getDecorView();
		assertEquals("提现到账通知", text(d, R.id.name));
		assertEquals("2024-05-22 16:00:00", text(d, R.id.time));
		assertEquals("您5月20日申请的200.00元提现已到账，请注意查收。", text(d, R.id.messageText));
		click(detail, R.id.back_Img);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void messagesComeInPagesOfTenUntilTheLast() {
		// Adds 12 notices, 10 to 21, with an empty userid. Going by the counts below, user 1 then
		// sees 15: the 3 from the seed plus these 12.
		JsonArray notices = server().state().getAsJsonArray("notices");
		for (int i = 10; i < 22; i++)
			notices.add(JsonParser.parseString("{noticeid:'" + i + "',userid:'',title:'通知" + i + "',content:'',createtime:'2024-07-" + i + " 08:00:00'}"));
		login("13800000001", "123456");
		MyMessageActivity msgs = open(MyMessageActivity.class);
		ListView list = msgs.findViewById(R.id.messagelist);
		ListAdapter a = list.getAdapter();
		View header = a.getView(0, null, list), footer = a.getView(a.getCount() - 1, null, list);
		assertEquals(10, rows(list));
		// The footer loads the next page: 10 rows become 15. Since that was the last page, the
		// footer is then made invisible.
		footer.performClick();
		settle();
		assertEquals(15, rows(list));
		assertEquals(View.INVISIBLE, footer.getVisibility());
		footer.performClick();
		settle();
		assertEquals("no page past the last", 15, rows(list));
		// The header reloads the first page, newest first, so notice 21 is at position 1, just
		// below the header.
		header.performClick();
		settle();
		assertEquals(10, rows(list));
		assertEquals("通知21", text(list.getAdapter().getView(1, null, list), R.id.title));
		// Removing user 1 makes the server refuse the next page. The footer must show its
		// load-more label again, and after the user is restored the same page is requested and
		// added once.
		JsonObject nurse = ApiServer.get().state().getAsJsonArray("users").remove(0).getAsJsonObject(); // 服务器拒绝：用户不存在
		footer.performClick();
		settle();
		assertEquals("用户不存在！", toast());
		assertEquals("加载更多", ((android.widget.TextView) footer).getText().toString());
		ApiServer.get().state().getAsJsonArray("users").add(nurse);
		footer.performClick();
		settle();
		assertEquals("the refused page is asked again", 15, rows(list));
	}

	@Test
	public void feedbackFromTheSettingsIsSentOnlyWithText() {
		ApiServer sv = server();
		login("13800000001", "123456");
		click(fromHome(R.id.setMenu), R.id.feedback);
		Activity fb = next();
		assertEquals(FeedBackActivity.class, fb.getClass());
		// An empty feedback must neither close the screen nor reach the server.
		click(fb, R.id.confirm);
		assertFalse(fb.isFinishing());
		assertEquals(0, sv.state().getAsJsonArray("feedback").size());
		type(fb, R.id.text, "希望增加夜间订单提醒");
		click(fb, R.id.confirm);
		assertEquals("意见反馈提交成功！", toast());
		assertTrue(fb.isFinishing());
		// The stored record holds the nurse's userid, a role and the typed text.
		JsonObject f = sv.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("1", f.get("userid").getAsString());
		assertEquals("2", f.get("role").getAsString());
		assertEquals("希望增加夜间订单提醒", f.get("content").getAsString());
	}
}
