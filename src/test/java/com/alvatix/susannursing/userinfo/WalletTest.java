package com.alvatix.susannursing.userinfo;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

/** The wallet: balance, withdrawals to a bank card or Alipay, and the withdrawal and cash-back records. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JsonObject nurse1() {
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

	private static Activity from(Activity a, int id) {
		click(a, id);
		return next();
	}

	/** Row i of a record list as "amount|type|time". */
	private static String row(ListView list, int i) {
		android.view.View v = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(R.id.tv_price)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_content)).getText()
				+ "|" + ((TextView) v.findViewById(R.id.tv_time)).getText();
	}

	/** Taps the list's header (refresh) or footer (load more) row. */
	private static void pull(ListView list, boolean more) {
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
		Activity yhk = from(wallet(), R.id.tiXianBtn);
		assertEquals("1580.00", text(yhk, R.id.amount_tv));
		assertEquals("王丽华", text(yhk, R.id.name));
		assertEquals("6222023602001234567", text(yhk, R.id.banknumber));
		Spinner banks = yhk.findViewById(R.id.spinner2);
		assertEquals("placeholder and the four banks", 5, banks.getCount());
		assertEquals("the last bank used", 1, banks.getSelectedItemPosition());
		selectBank(yhk, 2);
		type(yhk, R.id.banknumber, "6217003320001112223");
		type(yhk, R.id.amount, "300");
		click(yhk, R.id.bt_sure);
		assertEquals("提现申请已提交，请等待审核！", toast());
		Activity done = next();
		assertTrue(done instanceof TiXianSuccessActivity);
		assertTrue(text(done, R.id.text).startsWith("提现方式：银行卡"));
		assertEquals("1280.00", nurse1().get("amount").getAsString());
		JsonObject info = nurse1().getAsJsonObject("withdrawinfo");
		assertEquals("2|中国建设银行|6217003320001112223", info.get("bankid").getAsString() + "|"
				+ info.get("bankname").getAsString() + "|" + info.get("bankcard").getAsString());
	}
}
