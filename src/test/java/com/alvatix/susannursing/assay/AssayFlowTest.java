/*
 * Walks assay order 201 through its steps, each test opening one step screen directly with the
 * order set to that step's status. Afterwards it checks the order record held by ApiServer. The
 * setup resets the server, sets userid 1 in preferences and claims the order with a direct API
 * request, so every test starts with the order assigned to nurse 1. The statuses run 1 fetch
 * equipment, 2 visit, 3 charge, 4 take sample, 5 report time, 6 upload, 7 hand in, 8 done; later
 * tests check refusals.
 */
package com.alvatix.susannursing.assay;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.userinfo.WorkDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.ApiServer;

/** The assay order (201) worked through its steps by nurse 王丽华, each step opened as the work list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AssayFlowTest {

	@Before
	public void grab() throws Exception {
		server();
		com.alvatix.susannursing.util.MySharedPreference.save("userid", "1", RuntimeEnvironment.getApplication());
		// The claim goes over HTTP, not through the app, and its reply must contain the success
		// text.
		assertTrue(new String(get("http://127.0.0.1/api/nurseinterface.aspx?op=GarbOrder&userid=1&orderid=201"), "UTF-8").contains("抢单成功"));
	}

	private static JsonObject order() {
		// The class-qualified call is required because this class's own order() hides every
		// statically imported order method.
		return com.alvatix.susannursing.AppDriver.order("201");
	}

	private static String status() { return order().get("orderstatus").getAsString(); }

	/**
	 * The first entry in the order's detail list.
	 */
	private static String event() { return order().getAsJsonArray("detaillist").get(0).getAsJsonObject().get("title").getAsString(); }

	/** Opens the step screen as the work list does (extra orderid), the order being at that status. */
	private static <T extends Activity> T step(Class<T> cls, String status) {
		// The status is written into the server state before the screen opens, so the screen loads
		// the order at that step.
		order().addProperty("orderstatus", status);
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("orderid", "201"));
	}

	/** The view under root showing exactly this text, or null. */
	private static View shown(View root, String text) {
		// Depth-first search that returns the first TextView whose whole text equals text.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = shown(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String image(String name, int b) throws Exception {
		File f = File.createTempFile("sheet" + name, ".jpg");
		// The bytes are the JPEG start marker followed by b. The uploads are later told apart by
		// that third byte.
		Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) b});
		return f.getPath();
	}

	/** Taps the grid's add cell and returns these paths from the picker. */
	private static void pick(Activity a, String... paths) {
		((ViewGroup) a.findViewById(R.id.imageList)).getChildAt(0).performClick();
		// Tapping the grid's first cell must start the multiple-pick intent; the chosen paths are
		// then returned in all_path as the picker's result.
		Intent pick = started();
		assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
	}

	private static void confirm(Activity a, int id) {
		// These actions ask in a popup first, and yes is tapped to go ahead.
		click(a, id);
		clickPopup(R.id.yes);
	}

	@Test
	public void fetchTheEquipment() {
		AssayGetEquipmentActivity a = step(AssayGetEquipmentActivity.class, "1");
		assertEquals("天河区中心医院护理管控中心", text(a, R.id.address));
		ViewGroup items = a.findViewById(R.id.descdetaillist);
		assertEquals(2, items.getChildCount());
		assertEquals("血常规", text(items.getChildAt(0), R.id.name));
		// Waits until the countdown's hour field holds something other than "0".
		waitFor("the countdown", () -> !text(a, R.id.hour).equals("0"));
		confirm(a, R.id.next);
		assertEquals("2", status());
		assertTrue(next() instanceof AssayVisitActivity);
	}

	@Test
	public void giveTheOrderBack() {
		AssayGetEquipmentActivity a = step(AssayGetEquipmentActivity.class, "1");
		confirm(a, R.id.backBtn);
		assertEquals("成功退回到管控中心！", toast());
		assertEquals("0", status());
		// Giving the order back resets it to status 0 and clears nurseid to an empty string.
		assertEquals("", order().get("nurseid").getAsString());
		assertTrue(next() instanceof MyWrokMenuActivity);
	}

	@Test
	public void goToThePatient() {
		// GPS is enabled with a known last location; the same coordinates must be stored on the
		// order as the nurse's longitude and latitude.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1338);
		here.setLongitude(113.3421);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AssayVisitActivity a = step(AssayVisitActivity.class, "2");
		assertEquals("广州市天河区石牌东路88号6栋301", text(a, R.id.address));
		confirm(a, R.id.next);
		Activity charge = next();
		assertTrue(charge instanceof AssayChargeActivity);
		assertEquals("3", status());
		assertEquals("113.3421", order().get("nurselongitude").getAsString());
		assertEquals("23.1338", order().get("nurselatitude").getAsString());
	}

	@Test
	public void takeTheFee() {
		AssayChargeActivity a = step(AssayChargeActivity.class, "3");
		ViewGroup fees = a.findViewById(R.id.nursinglist);
		assertEquals(2, fees.getChildCount());
		assertEquals("25.00(25.00 x 1)", text(fees.getChildAt(0), R.id.number));
		assertEquals("40.00", text(a, R.id.totalnursingfee));
		assertEquals("8.00(4.0公里)", text(a, R.id.distancefee));
		assertEquals("73.00", text(a, R.id.totalfee));
		click(a, R.id.erweima2);
		assertEquals("支付宝支付", text(popup(), R.id.text));
		// The QR image loads later, so this waits until the popup's ImageView has a drawable.
		waitFor("the QR image", () -> ((android.widget.ImageView) popup().findViewById(R.id.erweima2)).getDrawable() != null);
		clickPopup(R.id.update);
		confirm(a, R.id.nextBtn);
		assertEquals("检查化验单收费成功!", toast());
		assertEquals("4", status());
		// The amount charged on the server must equal the total shown.
		assertEquals("73.00", order().get("charged").getAsString());
		assertTrue(next() instanceof AssayBeginActivity);
	}

	@Test
	public void takeTheSampleAndReportTheTime() {
		AssayBeginActivity a = step(AssayBeginActivity.class, "4");
		confirm(a, R.id.bottom);
		assertEquals("5", status());
		Activity r = next();
		assertTrue(r instanceof AssayReportTimeActivity);
		click(r, R.id.timeLayout);
		((kankan.wheel.widget.WheelView) popup().findViewById(R.id.wheel4)).setCurrentItem(15);
		clickPopup(R.id.yes);
		String time = text(r, R.id.time);
		assertTrue(time, time.endsWith(" 15:00"));
		confirm(r, R.id.nextBtn);
		assertEquals("6", status());
		assertEquals(time, order().get("resulttime").getAsString());
		assertTrue(next() instanceof AssayUploadActivity);
	}

	@Test
	public void uploadTheLabSheet() throws Exception {
		AssayUploadActivity a = step(AssayUploadActivity.class, "6");
		click(a, R.id.gotoW);
		clickPopup(R.id.yes);
		// Choosing yes sets the destination label and, according to the check below, orderposition
		// 1.
		assertEquals("交医生", text(a, R.id.gotoW));
		pick(a, image("a", 1), image("b", 2));
		type(a, R.id.logomemo, "已送检验科");
		confirm(a, R.id.upload);
		assertTrue(next() instanceof AssayConfirmActivity);
		assertEquals("7", status());
		assertEquals("1", order().get("orderposition").getAsString());
		// Fetches each uploaded logo and keeps its third byte; comparing sets checks that both
		// files arrived, in any order.
		java.util.Set<Byte> got = new java.util.HashSet<>();
		for (com.google.gson.JsonElement l : order().getAsJsonArray("logoarry"))
			got.add(get(l.getAsJsonObject().get("logo").getAsString())[2]);
		assertEquals(java.util.Set.of((byte) 1, (byte) 2), got);
		Activity h = open(WorkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity.class)
				.putExtra("orderid", "201").putExtra("ordertypeid", "1"));
		assertNotNull(shown(h.getWindow().getDecorView(), "上传化验单"));
		assertEquals("备注：已送检验科", text(h, R.id.curememo));
		android.widget.ListAdapter rows = ((android.widget.ListView) h.findViewById(R.id.listview)).getAdapter();
		// The row view built for position 0 is passed back for position 1. Add must be visible on
		// the first row and hidden on the second, with the memo hidden as well, so a reused row is
		// reset.
		View row = rows.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.add).getVisibility());
		rows.getView(1, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.add).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.curememo).getVisibility());
	}

	@Test
	public void aFailedUploadIsTriedAgain() throws Exception {
		AssayUploadActivity a = step(AssayUploadActivity.class, "6");
		click(a, R.id.gotoW);
		clickPopup(R.id.yes);
		String b = image("b", 2);
		// The second file is deleted so the first upload fails. It is written again before the
		// retry, which must end with exactly 2 logos.
		new File(b).delete();
		pick(a, image("a", 1), b);
		confirm(a, R.id.upload);
		waitFor("the failure", () -> "上传失败".equals(toast()));
		Files.write(new File(b).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 2});
		confirm(a, R.id.upload);
		assertTrue(next() instanceof AssayConfirmActivity);
		assertEquals(2, order().getAsJsonArray("logoarry").size());
	}

	@Test
	public void handTheFeeIn() {
		AssayConfirmActivity a = step(AssayConfirmActivity.class, "7");
		assertEquals("73.00", text(a, R.id.totalfee));
		confirm(a, R.id.next_button);
		assertEquals("化验单上缴费用成功!", toast());
		assertEquals("8", status());
		Activity list = next();
		click(list, R.id.waiting_deal);
		// After the fee is handed in, the work list's waiting tab must show the order number.
		assertNotNull(shown(list.getWindow().getDecorView(), "HY20240601001"));
	}

	@Test
	public void confirmTheSample() {
		AgreeAssayAddressActivity a = step(AgreeAssayAddressActivity.class, "2");
		assertEquals("天河区中心医院护理管控中心", text(a, R.id.address));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.descdetaillist)).getChildCount());
		click(a, R.id.TextView01);
		assertEquals("取样完成已经确认!", toast());
		assertEquals("2", status());
		assertEquals("取样完成已确认", event());
		assertTrue(next() instanceof AssayVisitActivity);
	}

	@Test
	public void noGivingBackWithinFiveHours() {
		// agreetime is set 4 hours ahead, inside the five-hour window, so giving the order back is
		// refused and the order keeps status 1 and nurse 1.
		order().addProperty("agreetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 4 * 3600_000L)));
		confirm(step(AssayGetEquipmentActivity.class, "1"), R.id.backBtn);
		assertEquals("退回失败！", toast());
		assertEquals("1", status());
		assertEquals("1", order().get("nurseid").getAsString());
		assertNull(started());
	}

	@Test
	public void aStepOutOfTurnOrOnAnotherNursesOrderIsRefused() {
		// Handing in at status 6 is out of turn; after that, nurseid 2 makes the order another
		// nurse's, and both refusals leave the status unchanged.
		confirm(step(AssayConfirmActivity.class, "6"), R.id.next_button);
		assertEquals("订单状态不符（当前：已约定出结果时间），无法执行此操作！", toast());
		assertEquals("6", status());
		order().addProperty("nurseid", "2");
		confirm(step(AssayConfirmActivity.class, "7"), R.id.next_button);
		assertEquals("这不是您的订单！", toast());
		assertEquals("7", status());
		assertNull(started());
	}


	@Test
	public void buttonsNeedingARefusedDetailDoNothing() {
		// With nurseid 2 the order's detail is refused, so none of these buttons may open a popup
		// or a screen.
		order().addProperty("nurseid", "2");
		Activity[] screens = {step(AssayGetEquipmentActivity.class, "1"), step(AgreeAssayAddressActivity.class, "2"),
				step(AssayVisitActivity.class, "2"), step(AssayBeginActivity.class, "4")};
		for (Activity a : screens)
			for (int id : new int[]{R.id.workdetail, R.id.map, R.id.contacthospital, R.id.contactpatient, R.id.contactcontrol})
				if (a.findViewById(id) != null) click(a, id);
		assertNull(popup());
		assertNull(started());
	}

	@Test
	public void reportTimeAndUploadNeedTheirChoices() {
		// Each step refuses to go on without its choice: no time picked, no destination,
		// destination declined with no, no image. The status stays 6 and no screen starts.
		click(step(AssayReportTimeActivity.class, "5"), R.id.nextBtn);
		assertEquals("请选择约定时间", toast());
		AssayUploadActivity a = step(AssayUploadActivity.class, "6");
		confirm(a, R.id.upload);
		assertEquals("请选择上传去向！", toast());
		click(a, R.id.gotoW);
		clickPopup(R.id.no);
		confirm(a, R.id.upload);
		assertEquals("请选择上传去向！", toast());
		click(a, R.id.gotoW);
		clickPopup(R.id.yes);
		confirm(a, R.id.upload);
		assertEquals("请选择图片！", toast());
		assertEquals("6", status());
		assertNull(started());
	}

	@Test
	public void addingToTheSheetOfADoneOrderFromTheHistoryKeepsItDone() throws Exception {
		AssayUploadActivity a = step(AssayUploadActivity.class, "6");
		click(a, R.id.gotoW);
		clickPopup(R.id.yes);
		pick(a, image("a", 1));
		type(a, R.id.logomemo, "第一张");
		confirm(a, R.id.upload);
		next();
		// The order is marked done before the history opens, so the second upload is made on a
		// finished order.
		order().addProperty("orderstatus", "8");
		Activity h = open(WorkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity.class)
				.putExtra("orderid", "201").putExtra("ordertypeid", "1"));
		click(h, R.id.add);
		Activity more = next();
		assertEquals("第一张", text(more, R.id.logomemo));
		click(more, R.id.gotoW);
		clickPopup(R.id.yes);
		pick(more, image("b", 2));
		confirm(more, R.id.upload);
		assertTrue(next() instanceof MyWrokMenuActivity);
		assertEquals("8", status());
		assertEquals(2, order().getAsJsonArray("logoarry").size());
		// Splitting with limit -1 keeps trailing empty parts, so length minus 1 counts the upload
		// events: exactly one after two uploads.
		assertEquals(1, order().get("detaillist").toString().split("上传化验单", -1).length - 1);
	}
}
