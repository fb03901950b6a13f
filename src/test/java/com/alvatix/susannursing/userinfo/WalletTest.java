package com.alvatix.susannursing.userinfo;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** The wallet: balance, withdrawals to a bank card or Alipay, and the withdrawal and cash-back records. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private static JsonObject nurse1() {
		// Nurse 1 must be the first entry of the seeded users array.
		return ApiServer.get().state().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** Logs nurse 1 (balance 1580.00) in and opens her wallet from the profile screen. */
	private static MyPurpaseActivity wallet() {
		server();
		login("13800000001", "123456");
		UserinfoActivity profile = open(UserinfoActivity.class);
		click(profile, R.id.mapurpase);
		return (MyPurpaseActivity) next();
	}

	/** Nurse 1 logged in (by her pref) on the server's seed data. */
	private static void asNurse1() {
		server();
		MySharedPreference.save("userid", "1", RuntimeEnvironment.getApplication());
	}

	private static int withdrawals() {
		return ApiServer.get().state().getAsJsonArray("withdrawals").size();
	}

	/** Adds n rows to the table for nurse 1, dated in January 2024 (older than the seed's). */
	private static void addRows(String table, int n) {
		// Each new row is a deep copy of the table's first row, so only amount and time differ: i
		// = 11 gives amount "1100.00" dated "2024-01-11 09:00:00". An empty table throws on
		// get(0).
		JsonArray rows = ApiServer.get().state().getAsJsonArray(table);
		for (int i = 1; i <= n; i++) {
			JsonObject r = rows.get(0).getAsJsonObject().deepCopy();
			r.addProperty("amount", i + "00.00");
			r.addProperty("createtime", String.format("2024-01-%02d 09:00:00", i));
			rows.add(r);
		}
	}

	private static Activity from(Activity a, int id) {
		click(a, id);
		return next();
	}

	/** Row i of a record list as "amount|type|time". */
	private static String row(ListView list, int i) {
		// Adapter positions count the header views, so the header count is added to turn a data
		// index into a position. The row view is built fresh from the adapter, not taken from the
		// screen.
		android.view.View v = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(R.id.tv_price)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_content)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.tv_time)).getText();
	}

	/** Taps the list's header (refresh) or footer (load more) row. */
	private static void pull(ListView list, boolean more) {
		// Position 0 is the header and the last position is the footer. Clicking the built view
		// starts the refresh or load-more, and settle() runs before the caller counts rows.
		list.getAdapter().getView(more ? list.getAdapter().getCount() - 1 : 0, null, list).performClick();
		settle();
	}

	private static void selectBank(Activity yhk, int position) {
		((Spinner) yhk.findViewById(R.id.spinner2)).setSelection(position);
		settle();
	}

	@Test
	public void walletShowsNameAndBalance() {
		MyPurpaseActivity w = wallet();
		assertEquals("王丽华", text(w, R.id.name));
		assertEquals("1580.00", text(w, R.id.amount));
	}

	@Test
	public void withdrawToBankCard() {
		// The bank screen prefills balance, name and the saved card. Withdrawing 300 leaves
		// 1580.00 - 300 = 1280.00 on the server and saves bank id, bank name and the newly typed
		// card as the nurse's withdraw info.
		Activity yhk = from(wallet(), R.id.tiXianBtn);
		assertEquals("1580.00", text(yhk, R.id.amount_tv));
		assertEquals("王丽华", text(yhk, R.id.name));
		assertEquals("6222023602001234567", text(yhk, R.id.banknumber));
		Spinner banks = yhk.findViewById(R.id.spinner2);
		assertEquals("placeholder and the four banks", 5, banks.getCount());
		selectBank(yhk, 2);
		type(yhk, R.id.banknumber, "6217003320001112223");
		type(yhk, R.id.amount, "300");
		click(yhk, R.id.bt_sure);
		assertEquals("提现申请已提交，请等待审核！", toast());
		Activity done = next();
		assertTrue(done instanceof TiXianSuccessActivity);
		assertEquals("提现方式：银行卡\n提现金额：300元", text(done, R.id.text));
		assertEquals("1280.00", nurse1().get("amount").getAsString());
		JsonObject info = nurse1().getAsJsonObject("withdrawinfo");
		assertEquals("2|中国建设银行|6217003320001112223", info.get("bankid").getAsString() + "|"
				+ info.get("bankname").getAsString() + "|" + info.get("bankcard").getAsString());
	}

	@Test
	public void withdrawToAlipayThenSeeItAtTheTopOfTheRecords() {
		Activity zfb = from(wallet(), R.id.zhiFuBaoBtn);
		assertEquals("1580.00", text(zfb, R.id.amount_tv));
		assertEquals("王丽华", text(zfb, R.id.name));
		// Withdrawing 200 saves the Alipay account. Going back from the success screen, the wallet
		// shows 1580.00 - 200 = 1380.00.
		type(zfb, R.id.apliy_num, "wanglihua@example.com");
		type(zfb, R.id.amount_etn, "200");
		click(zfb, R.id.edit);
		assertEquals("提现申请已提交，请等待审核！", toast());
		Activity done = next();
		assertEquals("提现方式：支付宝\n提现金额：200元", text(done, R.id.text));
		assertEquals("wanglihua@example.com", nurse1().getAsJsonObject("withdrawinfo").get("alipay").getAsString());
		Activity w = from(done, R.id.editbtn_purpase);
		assertEquals("1380.00", text(w, R.id.amount));
		ListView list = from(w, R.id.tiXianRecord).findViewById(R.id.list_tixian);
		// Subtracting 2 removes the header and footer rows, leaving the new withdrawal and the one
		// seeded row. The new row is on top and compared only up to today's date, because its time
		// of day varies.
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertTrue(row(list, 0).startsWith("200.00元|支付宝提现|" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		assertEquals("200.00元|银行卡提现|2024-05-20 10:15:00", row(list, 1));
	}

	@Test
	public void withdrawalRecordsPageByTenAndRefresh() {
		// The seeded row plus 11 added make 12 records. The first page has ten, newest first: the
		// seeded May row, then the added rows from 11 January down. Load more adds the last two, a
		// further load after that short page adds none, and refresh returns to one page of ten.
		asNurse1();
		addRows("withdrawals", 11);
		ListView list = open(TiXianRecordActivity.class).findViewById(R.id.list_tixian);
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("200.00元|银行卡提现|2024-05-20 10:15:00", row(list, 0));
		assertEquals("1100.00元|银行卡提现|2024-01-11 09:00:00", row(list, 1));
		pull(list, true);
		assertEquals(12, list.getAdapter().getCount() - 2);
		assertEquals("100.00元|银行卡提现|2024-01-01 09:00:00", row(list, 11));
		pull(list, true);
		assertEquals("no page after a short one", 12, list.getAdapter().getCount() - 2);
		pull(list, false);
		assertEquals(10, list.getAdapter().getCount() - 2);
	}

	@Test
	public void cashBackRecordsNewestFirstWithRefreshAndLoadMore() {
		// The two seeded cash-back rows come newest first. After ten rows are added, refresh shows
		// a full page of ten and load more the other two, ending with the oldest added row. The
		// table is then emptied on the server, and refresh must leave only the header and footer,
		// which getCount() on the list includes.
		ListView list = from(wallet(), R.id.fanXianRecord).findViewById(R.id.list_tixian);
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertEquals("20.00元|服务费返现|2024-05-12 11:05:00", row(list, 0));
		assertEquals("30.00元|服务费返现|2024-04-30 18:20:00", row(list, 1));
		addRows("backrecords", 10);
		pull(list, false);
		assertEquals(10, list.getAdapter().getCount() - 2);
		pull(list, true);
		assertEquals(12, list.getAdapter().getCount() - 2);
		assertEquals("100.00元|服务费返现|2024-01-01 09:00:00", row(list, 11));
		ApiServer.get().state().add("backrecords", new JsonArray());
		pull(list, false);
		assertEquals("the list is told its rows are gone", 2, list.getCount());
	}

	@Test
	public void serverRefusesAmountsBelowTheMinimumOverTheDayOrAboveTheBalance() {
		// Every amount passes the screen's own checks and reaches the server. 50 is under the
		// per-withdrawal minimum and 1200 is over the daily total. 200 is over the balance, which
		// is lowered to 150.00 just before that case. No case opens a screen, the balance is left
		// alone and withdrawals keeps only its seeded row.
		asNurse1();
		Activity zfb = open(TiXianZFBActivity.class);
		type(zfb, R.id.apliy_num, "wanglihua@example.com");
		String[][] cases = {{"50", "每次提现最低100元！"}, {"1200", "每天累计最多提现1000元！"}, {"200", "提现金额超出钱包余额！"}};
		for (String[] c : cases) {
			if (c[0].equals("200")) nurse1().addProperty("amount", "150.00");
			type(zfb, R.id.amount_etn, c[0]);
			click(zfb, R.id.edit);
			assertEquals(c[1], toast());
			assertNull(started());
		}
		assertEquals("150.00", nurse1().get("amount").getAsString());
		assertEquals(1, withdrawals());
	}

	@Test
	public void screensRefuseMissingFields() {
		asNurse1();
		// The explain popup shows the limits and closes on its button. The bank screen then checks
		// name, bank (the placeholder at position 0 counts as none), card number and amount, in
		// that order. The Alipay screen checks account, then name, then amount. Nothing starts and
		// no withdrawal is stored.
		Activity yhk = open(TiXianYHkActivity.class);
		click(yhk, R.id.btn_explain);
		assertEquals("每次提现最低100元，\n每天累计最多1000元。", ((TextView) popup().findViewById(R.id.text)).getText().toString());
		clickPopup(R.id.update);
		assertNull(popup());
		type(yhk, R.id.name, "");
		click(yhk, R.id.bt_sure);
		assertEquals("开户姓名不能为空", toast());
		type(yhk, R.id.name, "王丽华");
		selectBank(yhk, 0);
		click(yhk, R.id.bt_sure);
		assertEquals("所属银行不能为空", toast());
		selectBank(yhk, 3);
		type(yhk, R.id.banknumber, "");
		click(yhk, R.id.bt_sure);
		assertEquals("银行账户不能为空", toast());
		type(yhk, R.id.banknumber, "6228480000000000001");
		click(yhk, R.id.bt_sure);
		assertEquals("输入的金额不能为空", toast());

		Activity zfb = open(TiXianZFBActivity.class);
		click(zfb, R.id.edit);
		assertEquals("支付宝帐号不能为空", toast());
		type(zfb, R.id.apliy_num, "wanglihua@example.com");
		type(zfb, R.id.name, "");
		click(zfb, R.id.edit);
		assertEquals("开户姓名不能为空", toast());
		type(zfb, R.id.name, "王丽华");
		click(zfb, R.id.edit);
		assertEquals("输入的金额不能为空", toast());
		assertNull(started());
		assertEquals(1, withdrawals());
	}
}
