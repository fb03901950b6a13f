package com.alvatix.susannursing.nursing;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NursingFlowTest {

	/** Nurse 1 logged in; order 301 hers at this status, its newest event made mins minutes ago, an older one a day ago. */
	private static JsonObject order(String status, int mins) {
		server();
		login("13800000001", "123456");
		JsonObject o = order();
		o.addProperty("nurseid", "1");
		o.addProperty("orderstatus", status);
		for (int m : new int[]{mins, 1440}) {
			JsonObject ev = new JsonObject();
			ev.addProperty("title", "事件");
			ev.addProperty("memo", "");
			ev.addProperty("createtime", ago(m * 60));
			o.getAsJsonArray("detaillist").add(ev);
		}
		return o;
	}

	private static String ago(int secs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - secs * 1000L));
	}

	private static JsonObject order() {
		return com.alvatix.susannursing.AppDriver.order("301");
	}

	private static String status() { return order().get("orderstatus").getAsString(); }

	private static String event() {
		return order().getAsJsonArray("detaillist").get(0).getAsJsonObject().get("title").getAsString();
	}

	/** Opens the work list and taps the order's row, as the nurse does; returns the step screen. */
	private static Activity fromWorkList() { return tapRow(open(MyWrokMenuActivity.class)); }

	private static Activity tapRow(Activity menu) {
		ListView list = menu.findViewById(R.id.listview);
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		a.getView(a.getHeadersCount(), null, list).findViewById(R.id.root).performClick();
		return next();
	}

	/** Taps the screen's button, then 确定 in its yes/no popup, checking the popup's question. */
	private static void confirm(Activity a, int id, String question) {
		click(a, id);
		assertEquals(question, text(popup(), R.id.text));
		clickPopup(R.id.yes);
	}

	@Test
	public void fetchTheEquipmentAfterGrabbing() {
		server();
		login("13800000001", "123456");
		Intent grab = new Intent(RuntimeEnvironment.getApplication(), WorkMenuActivity.class)
				.putExtra("orderid", "301").putExtra("ordertype", "2").putExtra("longitude", "113.2761").putExtra("latitude", "23.1291");
		click(open(WorkMenuActivity.class, grab), R.id.receive);
		assertEquals("1", status());
		Activity ge = tapRow(next());
		assertTrue(ge instanceof NursingGetEquipmentActivity);
		assertEquals("越秀区人民医院护理管控中心", text(ge, R.id.address));
		LinearLayout items = ge.findViewById(R.id.descdetaillist);
		assertEquals(2, items.getChildCount());
		assertEquals("伤口换药", text(items.getChildAt(1), R.id.name));
		assertEquals("×2", text(items.getChildAt(1), R.id.number));
		waitFor("the countdown", () -> Integer.parseInt(text(ge, R.id.hour)) >= 15);
		click(ge, R.id.workdetail);
		Activity detail = next();
		assertEquals("吴秀英", text(detail, R.id.name));
		assertEquals(View.GONE, detail.findViewById(R.id.receive).getVisibility());

		confirm(ge, R.id.next, "已取器材，是否前往约定地点?");
		assertEquals("护理单所需器材领取已经确认!", toast());
		assertEquals("2", status());
		assertEquals("已取器材", event());
		assertTrue(next() instanceof NursingVisitActivity);
	}

	@Test
	public void giveTheOrderBackOnlyWhileTheAgreedTimeIsFar() {
		order("1", 60);
		Activity ge = fromWorkList();
		confirm(ge, R.id.backBtn, "您确定要将单子退回到管控中心吗?");
		assertEquals("成功退回到管控中心！", toast());
		assertEquals("0", status());
		assertEquals("", order().get("nurseid").getAsString());
		assertEquals(MyWrokMenuActivity.class.getName(), started().getComponent().getClassName());

		order("1", 60).addProperty("agreetime", ago(-3600));
		ge = fromWorkList();
		confirm(ge, R.id.backBtn, "您确定要将单子退回到管控中心吗?");
		assertEquals("退回失败！", toast());
		assertFalse("the spinner is gone", ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", status());
		assertNull(started());
	}

	@Test
	public void arriveAtTheWard() {
		order("2", 60).addProperty("agreetime", ago(130 * 60 + 30));
		Activity vi = fromWorkList();
		assertTrue(vi instanceof NursingVisitActivity);
		assertEquals("越秀区人民医院护理管控中心", text(vi, R.id.address));
		assertEquals("late: 超时 shown", View.VISIBLE, vi.findViewById(R.id.chao).getVisibility());
		waitFor("the overdue time", () -> text(vi, R.id.hour).equals("2") && text(vi, R.id.min).equals("10"));
		click(vi, R.id.contactpatient);
		assertEquals("呼叫：13912340004", text(popup(), R.id.call));
		clickPopup(R.id.message);
		assertEquals("smsto:13912340004", started().getDataString());
		click(vi, R.id.contactcontrol);
		clickPopup(R.id.call);
		assertEquals("tel:020-83331234", started().getDataString());
		click(vi, R.id.map);
		Intent map = started();
		assertEquals(AMapSingleActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("23.1318", map.getStringExtra("latitude"));

		confirm(vi, R.id.next, "已到约定地点开始治疗，将计时是否确定。");
		assertEquals("已经成功确认上门!", toast());
		assertEquals("3", status());
		assertEquals("已上门", event());
		assertTrue(next() instanceof NursingBeginActivity);
	}

	@Test
	public void giveTheCareThenAgreeTheNextPlace() {
		order("3", 95);
		Activity be = fromWorkList();
		assertTrue(be instanceof NursingBeginActivity);
		LinearLayout items = be.findViewById(R.id.descdetaillist);
		assertEquals("静脉输液", text(items.getChildAt(0), R.id.drugname));
		waitFor("the care timer", () -> text(be, R.id.hour).equals("1") && text(be, R.id.min).equals("35"));

		confirm(be, R.id.next, "护理已完成，确定进入下次约定地点?");
		assertEquals("4", status());
		assertEquals("护理完成", event());
		Activity agree = next();
		assertTrue(agree instanceof AgreeNursingAddressActivity);
		assertEquals("113.2761", agree.getIntent().getStringExtra("longitude"));
		assertEquals("广州市越秀区北京路120号4楼", text(agree, R.id.address));

		click(agree, R.id.next);
		assertEquals("5", status());
		assertEquals("已约定地点", event());
		assertEquals("23.1291", order().get("agreelatitude").getAsString());
		assertTrue(next() instanceof NursingChargeActivity);
	}

	@Test
	public void agreeThePlaceFromTheWorkList() {
		order("4", 60);
		Activity agree = fromWorkList();
		assertTrue(agree instanceof AgreeNursingAddressActivity);
		assertEquals("吴秀英", text(agree, R.id.name));
		click(agree, R.id.next);
		assertEquals("5", status());
		assertEquals("113.2761", order().get("agreelongitude").getAsString());
		assertTrue(next() instanceof NursingChargeActivity);
	}

	@Test
	public void takeTheFeeComputedFromTheItems() {
		order("5", 60).addProperty("curefee", "15.5");
		Activity ch = fromWorkList();
		assertTrue(ch instanceof NursingChargeActivity);
		LinearLayout items = ch.findViewById(R.id.nursinglist);
		assertEquals("80.00(40.00 x 2)", text(items.getChildAt(1), R.id.number));
		assertEquals("10.00(5.0公里)", text(ch, R.id.distancefee));
		assertEquals("160.00", text(ch, R.id.totalnursingfee));
		assertEquals("40.00", text(ch, R.id.totalservicefee));
		assertEquals("215.50", text(ch, R.id.totalfee));
		click(ch, R.id.erweimatext);
		assertEquals("支付宝支付", text(popup(), R.id.text));
		waitFor("the pay QR image", () -> ((ImageView) popup().findViewById(R.id.erweima2)).getDrawable() != null);
		clickPopup(R.id.cancle);

		confirm(ch, R.id.queren, "是否要确认收费?");
		assertEquals("护理单收费成功!", toast());
		assertEquals("6", status());
		assertEquals("215.50", order().get("charged").getAsString());
		assertTrue(next() instanceof NursingConfirmFeeActivity);
	}

	@Test
	public void handTheFeeIn() {
		order("6", 60);
		Activity cf = fromWorkList();
		assertTrue(cf instanceof NursingConfirmFeeActivity);
		assertEquals("200.00", text(cf, R.id.totalfee));
		confirm(cf, R.id.nextbutton, "是否要确认上缴费用?");
		assertEquals("护理单上缴费用成功!", toast());
		assertEquals("7", status());
		assertEquals("已上缴费用", event());
		Activity menu = next();
		assertTrue(menu instanceof MyWrokMenuActivity);
		click(menu, R.id.waiting_deal);
		ListView list = menu.findViewById(R.id.listview);
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void aStepOutOfOrderOrOnAnotherNursesOrderIsRefused() {
		order("3", 60);
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), NursingVisitActivity.class).putExtra("orderid", "301");
		confirm(open(NursingVisitActivity.class, visit), R.id.next, "已到约定地点开始治疗，将计时是否确定。");
		assertEquals("确认上门确认失败!", toast());
		assertEquals("3", status());
		assertNull(started());

		order().addProperty("orderstatus", "5");
		order().addProperty("nurseid", "2");
		Intent charge = new Intent(RuntimeEnvironment.getApplication(), NursingChargeActivity.class).putExtra("orderid", "301");
		confirm(open(NursingChargeActivity.class, charge), R.id.queren, "是否要确认收费?");
		assertEquals("这不是您的订单！", toast());
		assertEquals("5", status());
		assertNull(started());
	}

	@Test
	public void theCareTimerOfAnOrderWithNoEventsStartsAtNought() {
		order("3", 60).add("detaillist", new com.google.gson.JsonArray());
		Activity be = open(NursingBeginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NursingBeginActivity.class).putExtra("orderid", "301"));
		waitFor("the care timer", () -> text(be, R.id.hour).equals("0") && text(be, R.id.min).equals("0"));
	}

	@Test
	public void theButtonsWaitForARefusedDetail() {
		order("1", 60).addProperty("nurseid", "2");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NursingGetEquipmentActivity.class).putExtra("orderid", "301");
		for (Class<? extends Activity> c : java.util.List.of(NursingGetEquipmentActivity.class, NursingVisitActivity.class, NursingBeginActivity.class)) {
			Activity a = open(c, it);
			click(a, R.id.contacthospital);
			click(a, R.id.workdetail);
			assertNull(popup());
			assertNull(started());
		}
	}
}
