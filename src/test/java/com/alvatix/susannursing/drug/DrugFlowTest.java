package com.alvatix.susannursing.drug;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;

/** The prescription order (401, type "3") worked through its steps from the work list. */
@RunWith(RobolectricTestRunner.class)
public class DrugFlowTest {
	/** The server ops that bring order 401 from the pool to status i+1. */
	static final String[] STEPS = {"GarbOrder&ordertype=3", "PrescriptionAffirmMedicine", "PrescriptionGoPlace",
			"PrescriptionStartCure", "PrescriptionAgreePlace&ordertype=3&longitude=113.3261&latitude=23.1372",
			"PrescriptionAffirmCharge"};

	@Before
	public void nurseLogsIn() {
		server();
		login("13800000001", "123456");
	}

	static String op(String op) {
		try (InputStream in = new URL("http://www.care-api.example/api/nurseinterface.aspx?userid=1&orderid=401&op=" + op).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JsonObject order() {
		for (var o : ApiServer.get().state().getAsJsonArray("orders"))
			if (o.getAsJsonObject().get("orderid").getAsString().equals("401")) return o.getAsJsonObject();
		return null;
	}

	static String status() { return order().get("orderstatus").getAsString(); }

	/** Nurse 1 taps the first order of her work list (tab done or doing). */
	static MyWrokMenuActivity tap(boolean done) {
		MyWrokMenuActivity menu = open(MyWrokMenuActivity.class);
		if (done) click(menu, R.id.waiting_deal);
		ListView list = menu.findViewById(R.id.listview);
		list.getAdapter().getView(1, null, list).findViewById(R.id.root).performClick(); // row 0 is the pull-to-refresh header
		return menu;
	}

	/** Nurse 1 has grabbed order 401 and done its steps up to status; she opens it from her work list. */
	static Activity reach(int status) {
		for (int i = 0; i < status; i++) {
			String r = op(STEPS[i]);
			assertTrue(r, r.contains("\"status\":\"0\""));
		}
		tap(false);
		return next();
	}

	static void confirm(Activity a, int button, String question) {
		click(a, button);
		assertEquals(question, text(popup(), R.id.text));
		clickPopup(R.id.yes);
	}

	@Test
	public void fetchTheDrugs() {
		Activity get = reach(1);
		assertTrue(get instanceof GetDrugOrderActivity);
		assertEquals("天河区中心医院护理管控中心", text(get, R.id.address));
		ViewGroup drugs = get.findViewById(R.id.descdetaillist);
		assertEquals(2, drugs.getChildCount());
		assertEquals("头孢曲松钠", text(drugs.getChildAt(0), R.id.name));
		assertEquals("成组：0.9%氯化钠注射液", text(drugs.getChildAt(0), R.id.groupname));
		assertEquals(View.GONE, drugs.getChildAt(1).findViewById(R.id.groupname).getVisibility());
		waitFor("the countdown", () -> !text(get, R.id.hour).isEmpty());
		assertEquals(View.GONE, get.findViewById(R.id.chao).getVisibility());
		confirm(get, R.id.logout, "已取药，是否前往约定地点?");
		assertEquals("已取药，提交成功！", toast());
		assertTrue(next() instanceof GotoPatientAddressActivity);
		assertEquals("2", status());
	}

	@Test
	public void giveTheOrderBackNotWithinFiveHoursOrOverdue() {
		Activity get = reach(1);
		confirm(get, R.id.addBtn, "您确定要退回工作单吗？");
		assertEquals("成功退回到管控中心！", toast());
		assertTrue(get.isFinishing());
		assertEquals("0", status());
		assertEquals("", order().get("nurseid").getAsString());

		order().addProperty("agreetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 3600_000)));
		get = reach(1);
		assertEquals(View.VISIBLE, get.findViewById(R.id.chao).getVisibility()); // overdue: counts the time past
		confirm(get, R.id.addBtn, "您确定要退回工作单吗？");
		assertEquals("倒计时已在5小时之内，无法退回。", toast());
		assertEquals("倒计时已在5小时之内，无法退回。", text(popup(), R.id.text));
		assertFalse(get.isFinishing());
		assertEquals("1", status());
	}

	@Test
	public void goToThePatient() {
		order().addProperty("agreetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 3590_000)));
		Activity go = reach(2);
		assertTrue(go instanceof GotoPatientAddressActivity);
		assertEquals(View.VISIBLE, go.findViewById(R.id.chao).getVisibility());
		waitFor("the overdue time to count up past the hour", () -> text(go, R.id.hour).equals("1"));
		assertEquals("天河区中心医院护理管控中心", text(go, R.id.address));
		click(go, R.id.contactpatient);
		assertEquals("呼叫：13912340005", text(popup(), R.id.call));
		clickPopup(R.id.call);
		assertEquals("tel:13912340005", started().getDataString());
		click(go, R.id.map);
		assertEquals("113.3281", started().getStringExtra("longitude"));
		confirm(go, R.id.logout, "已到约定地点开始治疗，将计时是否确定?");
		assertTrue(next() instanceof DrugCuringActivity);
		assertEquals("3", status());
	}

	@Test
	public void giveTheTreatment() {
		Activity cure = reach(3);
		assertTrue(cure instanceof DrugCuringActivity);
		ViewGroup drugs = cure.findViewById(R.id.descdetaillist);
		assertEquals(2, drugs.getChildCount());
		assertEquals("头孢曲松钠1g/支", text(drugs.getChildAt(0), R.id.drugname));
		waitFor("the elapsed time", () -> !text(cure, R.id.min).isEmpty());
		assertEquals("0", text(cure, R.id.hour));
		confirm(cure, R.id.logout, "治疗完成，确定是否进入下次约定地点？");
		assertTrue(next() instanceof AgreeDrugAddressActivity);
		assertEquals("4", status());
	}

	@Test
	public void sendThePrescriptionBackToTheDoctor() {
		Activity cure = reach(3);
		confirm(cure, R.id.addBtn, "当前处方不适用病人，将取消处方是否确定。");
		assertEquals("退回医生，提交成功！", toast());
		assertTrue(cure.isFinishing());
		assertEquals("9", status());
		tap(true);
		assertNull(started());
		assertEquals("此处方单已被退回给医生！", toast());
	}

	@Test
	public void agreeTheNextPlace() {
		Activity agree = reach(4);
		assertTrue(agree instanceof AgreeDrugAddressActivity);
		assertEquals("广州市天河区体育西路56号2201", text(agree, R.id.address));
		click(agree, R.id.next);
		assertTrue(next() instanceof DrugFreeActivity);
		assertEquals("5", status());
	}

	@Test
	public void takeTheFee() {
		Activity fee = reach(5);
		assertTrue(fee instanceof DrugFreeActivity);
		ViewGroup nurse = fee.findViewById(R.id.nursinglist), drugs = fee.findViewById(R.id.druglist);
		assertEquals("90.00(30.00 × 3)", text(nurse.getChildAt(0), R.id.number));
		assertEquals("55.50(18.50 × 3)", text(drugs.getChildAt(0), R.id.number));
		assertEquals("12.00(4.00 × 3)", text(drugs.getChildAt(0), R.id.usage));
		assertEquals("6.00(3.0公里)", text(fee, R.id.distancefee));
		assertEquals("79.50", text(fee, R.id.drugfee));
		assertEquals("200.50", text(fee, R.id.totalfee));
		click(fee, R.id.erweimabtn);
		assertEquals("支付宝支付", text(popup(), R.id.text));
		ImageView qr = popup().findViewById(R.id.erweima2);
		waitFor("the pay QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
		clickPopup(R.id.cancle);
		confirm(fee, R.id.nextbtn, "是否确认收费?");
		assertEquals("处方单收费成功!", toast());
		assertTrue(next() instanceof DrugConfirmFreeActivity);
		assertEquals("6", status());
		assertEquals("200.50", order().get("charged").getAsString());
	}

	@Test
	public void handTheFeeIn() {
		Activity confirm = reach(6);
		assertTrue(confirm instanceof DrugConfirmFreeActivity);
		assertEquals("200.50", text(confirm, R.id.totalfee));
		assertEquals("90.00", text(confirm, R.id.totalnursingfee));
		confirm(confirm, R.id.nextbtn, "是否要确认上缴费用?");
		Activity menu = next();
		assertTrue(menu instanceof MyWrokMenuActivity);
		assertEquals("7", status());
		click(menu, R.id.waiting_deal);
		ListView list = menu.findViewById(R.id.listview);
		assertEquals("刘晓东", text(list.getAdapter().getView(1, null, list), R.id.name));
	}

	@Test
	public void prescriptionDetailAndItsMap() {
		Activity get = reach(1);
		click(get, R.id.workdetail);
		Activity detail = next();
		assertTrue(detail instanceof DrugOrderDetailActivity);
		assertEquals("刘晓东", text(detail, R.id.name));
		assertEquals("男 56岁", text(detail, R.id.sex_ages));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.items)).getChildCount());
		click(detail, R.id.map);
		Activity map = next();
		assertTrue(map instanceof AMapSingleActivity);
		assertEquals("113.3261", map.getIntent().getStringExtra("longitude"));
	}

	@Test
	public void aStepOutOfTurnOrOfAnotherNurseIsRefused() {
		Activity get = reach(1);
		op("PrescriptionAffirmMedicine");
		confirm(get, R.id.logout, "已取药，是否前往约定地点?");
		assertTrue(toast().startsWith("订单状态不符"));
		assertNull(started());
		assertEquals("2", status());
		order().addProperty("nurseid", "2");
		Activity go = open(GotoPatientAddressActivity.class, get.getIntent());
		assertEquals("这不是您的订单！", toast());
		confirm(go, R.id.logout, "已到约定地点开始治疗，将计时是否确定?");
		assertEquals("这不是您的订单！", toast());
		assertEquals("2", status());
	}

	@Test
	public void theTreatmentTimerOfAnOrderWithNoEventsStartsAtNought() {
		for (int i = 0; i < 3; i++) op(STEPS[i]);
		order().add("detaillist", new com.google.gson.JsonArray());
		tap(false);
		Activity cure = next();
		waitFor("the elapsed time", () -> text(cure, R.id.hour).equals("0") && text(cure, R.id.min).equals("0"));
	}

	@Test
	public void theButtonsWaitForARefusedDetail() {
		Activity get = reach(1);
		order().addProperty("nurseid", "2");
		for (Class<? extends Activity> c : java.util.List.of(GetDrugOrderActivity.class, GotoPatientAddressActivity.class, DrugCuringActivity.class)) {
			Activity a = open(c, get.getIntent());
			assertEquals("这不是您的订单！", toast());
			click(a, R.id.contacthospital);
			click(a, R.id.workdetail);
			assertNull(popup());
			assertNull(started());
		}
	}
}
