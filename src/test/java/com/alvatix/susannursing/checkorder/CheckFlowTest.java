package com.alvatix.susannursing.checkorder;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatix.susannursing.R;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ApiServer;

/** The check order (ordertype "-1") worked step by step by 王丽华 from her work list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowTest {

	@Before
	public void nurse() {
		server();
		login("13800000001", "123456");
	}

	/** The order as the server keeps it. */
	/** Puts the order at a step of nurse 1, as grabbed (GarbOrder) and worked so far. */
	private static JsonObject at(String id, String status) {
		JsonObject o = order(id);
		o.addProperty("nurseid", "1");
		o.addProperty("orderstatus", status);
		return o;
	}

	private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

	/** Opens a step screen as the work list does (MyWorkOrderAdapter: extra orderid). */
	private static <T extends Activity> T step(Class<T> cls, String orderid) {
		Bundle b = new Bundle();
		b.putString("orderid", orderid);
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b));
	}

	private static String popupText(int id) { return ((TextView) popup().findViewById(id)).getText().toString(); }

	/** Row i of the work list, as its adapter binds it. */
	private static View row(MyWrokMenuActivity list, int i) {
		ListView rows = list.findViewById(R.id.listview);
		return rows.getAdapter().getView(i + rows.getHeaderViewsCount(), null, rows);
	}

	/** Taps the button, then 是 in the confirm popup it shows. */
	private static void confirm(Activity a, int id) {
		click(a, id);
		clickPopup(R.id.yes);
	}

	@Test
	public void meetThePatient() throws Exception {
		at("101", "1");
		row(open(MyWrokMenuActivity.class), 0).findViewById(R.id.root).performClick();
		FacetofaceCheckActivity f = (FacetofaceCheckActivity) next();
		assertEquals("越秀区人民医院门诊大厅", text(f, R.id.address));
		assertEquals(View.GONE, f.findViewById(R.id.chao).getVisibility());
		long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(order("101"), "agreetime")).getTime() - System.currentTimeMillis();
		waitFor("the countdown", () -> text(f, R.id.hour).equals(String.valueOf(left / 3600_000L)));
		click(f, R.id.contactpatient);
		assertEquals("呼叫：13912340001", popupText(R.id.call));
		clickPopup(R.id.message);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912340001", sms.getDataString());
		click(f, R.id.contacthospital);
		clickPopup(R.id.call);
		assertEquals("tel:13711110001", started().getDataString());
		click(f, R.id.map);
		Intent map = started();
		assertEquals(AMapSingleActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("113.2705", map.getStringExtra("longitude"));

		click(f, R.id.logout);
		assertEquals("是否确定已碰面？", popupText(R.id.text));
		clickPopup(R.id.yes);
		assertEquals("碰面成功！", toast());
		assertEquals("2", s(order("101"), "orderstatus"));
		assertEquals("已碰面", s(order("101").getAsJsonArray("detaillist").get(0).getAsJsonObject(), "title"));
		assertTrue(next() instanceof CheckFreeOrderActivity);
		assertTrue(f.isFinishing());
	}

	@Test
	public void takeTheFee() throws Exception {
		at("101", "2");
		CheckFreeOrderActivity c = step(CheckFreeOrderActivity.class, "101");
		ViewGroup rows = c.findViewById(R.id.nursinglist);
		assertEquals(2, rows.getChildCount());
		assertEquals("心电图", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("50.00", ((TextView) rows.getChildAt(0).findViewById(R.id.number)).getText().toString());
		assertEquals("170.00元", text(c, R.id.totalnursingfee));
		assertEquals("32.00元", text(c, R.id.totalservicefee));
		assertEquals("202.00元", text(c, R.id.totalfee));

		click(c, R.id.erweima);
		assertEquals("支付宝支付", popupText(R.id.text));
		ImageView qr = popup().findViewById(R.id.erweima2);
		waitFor("the pay QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
		clickPopup(R.id.update);
		assertNull(popup());

		confirm(c, R.id.nextBtn);
		assertEquals("检查单收费成功!", toast());
		JsonObject o = order("101");
		assertEquals("3", s(o, "orderstatus"));
		assertEquals("202.00", s(o, "charged"));
		assertTrue(next() instanceof CheckingActivity);
	}

	@Test
	public void doTheCheck() {
		at("101", "3");
		CheckingActivity c = step(CheckingActivity.class, "101");
		ViewGroup items = c.findViewById(R.id.descdetaillist);
		assertEquals(2, items.getChildCount());
		assertEquals("腹部B超", ((TextView) items.getChildAt(1)).getText().toString());
		waitFor("the timer", () -> !text(c, R.id.hour).equals("0"));
		confirm(c, R.id.logout);
		assertEquals("检查完成，提交成功！", toast());
		assertEquals("4", s(order("101"), "orderstatus"));
		assertTrue(next() instanceof AgreeCheckAddressActivity);
	}

	@Test
	public void reportTheResultTime() {
		at("101", "4");
		AgreeCheckAddressActivity a = step(AgreeCheckAddressActivity.class, "101");
		click(a, R.id.nextBtn);
		assertEquals("请选择约定时间", toast());
		click(a, R.id.timeLayout);
		((kankan.wheel.widget.WheelView) popup().findViewById(R.id.wheel4)).setCurrentItem(15);
		((kankan.wheel.widget.WheelView) popup().findViewById(R.id.wheel5)).setCurrentItem(30);
		clickPopup(R.id.yes);
		String when = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 15:30";
		assertEquals(when, text(a, R.id.time));
		confirm(a, R.id.nextBtn);
		assertEquals("5", s(order("101"), "orderstatus"));
		assertEquals(when, s(order("101"), "resulttime"));
		assertTrue(next() instanceof CheckUploadImageActivity);
	}

	/** Picks the images through the grid's add cell (the picker answers their paths) and uploads them to the doctor/patient. */
	private static void upload(CheckUploadImageActivity u, int to, File... images) {
		GridView grid = u.findViewById(R.id.imageList);
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
		assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.intent.getAction());
		assertEquals(200, pick.requestCode);
		String[] paths = new String[images.length];
		for (int i = 0; i < images.length; i++) paths[i] = images[i].getPath();
		shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
		assertEquals(images.length + 1, grid.getAdapter().getCount());
		click(u, R.id.gotoW);
		((kankan.wheel.widget.WheelView) popup().findViewById(R.id.wheel1)).setCurrentItem(to - 1);
		clickPopup(R.id.yes);
		click(u, R.id.uploadImage);
	}

	private static final String PNG = "\u0089PNG ";

	private static File image(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), (PNG + name).getBytes("ISO-8859-1"));
		return f;
	}

	@Test
	public void uploadTheReportImages() throws Exception {
		at("101", "5").addProperty("charged", "202.00");
		CheckUploadImageActivity u = step(CheckUploadImageActivity.class, "101");
		click(u, R.id.uploadImage);
		assertEquals("请选择上传去向！", toast());
		click(u, R.id.gotoW);
		clickPopup(R.id.no);
		click(u, R.id.uploadImage);
		assertEquals("请选择上传去向！", toast());
		File a = image("a.png"), b = image("b.png");
		upload(u, 2, a, b);
		assertEquals("交病人", text(u, R.id.gotoW));
		Activity next = next();
		assertTrue(next instanceof CheckConfirmFreeActivity);
		JsonObject o = order("101");
		assertEquals("6", s(o, "orderstatus"));
		assertEquals("2", s(o, "orderposition"));
		assertEquals(2, o.getAsJsonArray("logoarry").size());
		java.util.Set<String> served = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++)
			try (InputStream in = new URL(s(o.getAsJsonArray("logoarry").get(i).getAsJsonObject(), "logo")).openStream()) {
				served.add(new String(in.readAllBytes(), "ISO-8859-1"));
			}
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(PNG + "a.png", PNG + "b.png")), served);
	}

	/** An image that can't be read fails its upload with a message; tapping upload again sends them all once. */
	@Test
	public void aFailedUploadIsTriedAgain() throws Exception {
		at("101", "5").addProperty("charged", "202.00");
		CheckUploadImageActivity u = step(CheckUploadImageActivity.class, "101");
		File a = image("a.png"), b = image("b.png");
		b.delete();
		upload(u, 2, a, b);
		waitFor("the failure", () -> "上传失败".equals(toast()));
		image("b.png");
		click(u, R.id.uploadImage);
		assertTrue(next() instanceof CheckConfirmFreeActivity);
		assertEquals(2, order("101").getAsJsonArray("logoarry").size());
	}

	@Test
	public void handTheFeeIn() {
		at("101", "6").addProperty("charged", "202.00");
		CheckConfirmFreeActivity c = step(CheckConfirmFreeActivity.class, "101");
		assertEquals("202.00元", text(c, R.id.totalfee));
		assertEquals("120.00元", ((TextView) ((ViewGroup) c.findViewById(R.id.nursinglist)).getChildAt(1).findViewById(R.id.number)).getText().toString());
		confirm(c, R.id.next);
		assertEquals("检查单上缴费用成功!", toast());
		assertEquals("7", s(order("101"), "orderstatus"));
		assertEquals("202.00", s(order("101"), "handedover"));
		MyWrokMenuActivity list = (MyWrokMenuActivity) next();
		click(list, R.id.waiting_deal);
		assertEquals("JC20240601001", ((TextView) row(list, 0).findViewById(R.id.orderno)).getText().toString());
	}

	/** CheckGoPlace and CheckAffirmUpload take the fee steps only when the order has a fee to take on site. */
	@Test
	public void anOrderWithNoFeeSkipsTakingAndHandingIn() throws Exception {
		at("102", "1");
		confirm(step(FacetofaceCheckActivity.class, "102"), R.id.logout);
		assertEquals("3", s(order("102"), "orderstatus"));
		assertTrue(next() instanceof CheckingActivity);
		at("102", "5");
		upload(step(CheckUploadImageActivity.class, "102"), 3, image("c.png"));
		assertTrue(next() instanceof MyWrokMenuActivity);
		assertEquals("8", s(order("102"), "orderstatus"));
		assertEquals("3", s(order("102"), "orderposition"));
	}

	/** A step out of turn, or on another nurse's order, is refused with the server's message and the screen stays. */
	@Test
	public void refusedStepsKeepTheScreen() {
		at("101", "1");
		CheckingActivity c = step(CheckingActivity.class, "101");
		confirm(c, R.id.logout);
		assertTrue(toast(), toast().startsWith("订单状态不符"));
		assertEquals("1", s(order("101"), "orderstatus"));
		assertNull(started());
		assertFalse(c.isFinishing());

		order("101").addProperty("nurseid", "2");
		FacetofaceCheckActivity f = step(FacetofaceCheckActivity.class, "101");
		assertEquals("这不是您的订单！", toast());
		confirm(f, R.id.logout);
		assertEquals("这不是您的订单！", toast());
		assertEquals("1", s(order("101"), "orderstatus"));
		assertNull(started());
	}


	/** On another nurse's order the detail is refused: the buttons that need it do nothing. */
	@Test
	public void buttonsNeedingARefusedDetailDoNothing() {
		at("101", "1").addProperty("nurseid", "2");
		for (Activity a : new Activity[]{step(FacetofaceCheckActivity.class, "101"), step(CheckingActivity.class, "101")})
			for (int id : new int[]{R.id.workdetail, R.id.map, R.id.contacthospital, R.id.contactpatient, R.id.contactcontrol})
				if (a.findViewById(id) != null) click(a, id);
		assertNull(popup());
		assertNull(started());
	}

	/** The server's agreetime ("yyyy-MM-dd HH:mm:ss") gone by: the face-to-face screen counts up the overtime. */
	@Test
	public void anAgreedTimeGoneByShowsTheOvertime() {
		long ago = (2 * 60 + 10) * 60_000L;
		at("101", "1").addProperty("agreetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ago)));
		FacetofaceCheckActivity f = step(FacetofaceCheckActivity.class, "101");
		assertEquals(View.VISIBLE, f.findViewById(R.id.chao).getVisibility());
		waitFor("the timer", () -> text(f, R.id.hour).equals("2"));
		assertEquals("10", text(f, R.id.min));
	}
}
