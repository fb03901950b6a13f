package com.alvatix.susannursing.userinfo;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.allthelucky.common.view.ImageIndicatorView;
import com.alvatix.susannursing.MainActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.assay.*;
import com.alvatix.susannursing.bean.*;
import com.alvatix.susannursing.checkorder.*;
import com.alvatix.susannursing.drug.*;
import com.alvatix.susannursing.nursing.*;
import com.baidu.mapapi.map.*;
import com.google.gson.*;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.*;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	/** A copy of order from in the server, as order id at status, held by nurse 1. */
	private static void copy(String from, String id, int status) {
		// deepCopy keeps the template's type, patient and address, so only id, status and owner
		// differ. The status is stored as a string, like the statuses the tests set on seeded
		// orders.
		JsonObject o = order(from).deepCopy();
		o.addProperty("orderid", id);
		o.addProperty("orderstatus", String.valueOf(status));
		o.addProperty("nurseid", "1");
		ApiServer.get().state().getAsJsonArray("orders").add(o);
	}

	/** Row i (0 = first order) as the list shows it; i = -1 the pull-to-refresh header, rows(list) the load-more footer. */
	private static View row(ListView list, int i) {
		// Adding the header count maps i = -1 to the last header view and i = rows(list) to the
		// first footer view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(ListView list) {
		// Only data rows are counted: both header and footer views are subtracted from the
		// adapter's count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Activity home() {
		login("13800000001", "123456");
		return open(MainActivity.class);
	}

	private static WorkMenuActivity menu(String id, String type) {
		// ordertype is the type code the tests use: 1 assay, 2 nursing, 3 prescription, -1 check
		// order.
		return open(WorkMenuActivity.class, new Intent().putExtra("orderid", id).putExtra("ordertype", type));
	}

	@Test
	public void browseThePoolAsListAndMapAndPageIt() {
		// Eight copies of order 101 join the seeded open orders so the pool needs two pages. The
		// first page shows ten and load more brings 13, so the seed has five open orders.
		server();
		for (int i = 0; i < 8; i++) copy("101", "50" + i, 0);
		click(home(), R.id.grab);
		GrabActivity grab = (GrabActivity) next();
		ListView list = grab.findViewById(R.id.listview);
		assertEquals(10, rows(list));
		assertEquals("检查单 越秀区人民医院门诊大厅", text(row(list, 0), R.id.ordertype) + " " + text(row(list, 0), R.id.address));

		// The map gets one marker per loaded order, with an icon by type. The fourth marker is
		// nursing order 301, and tapping its info bubble starts the work menu with id 301 and type
		// 2 while the list stays hidden.
		click(grab, R.id.mapBtn);
		BaiduMap map = grab.<MapView>findViewById(R.id.mapView).getMap();
		assertEquals(10, map.getOverlays().size());
		int[] icons = {R.drawable.nav_qiangdan_b, R.drawable.nav_qiangdan_b, R.drawable.nav_qiangdan_d, R.drawable.nav_qiangdan_c, R.drawable.nav_qiangdan_a};
		for (int i = 0; i < 5; i++) assertEquals(icons[i], ((Marker) map.getOverlays().get(i)).getIcon().getResId());
		assertTrue(map.performMarkerClick((Marker) map.getOverlays().get(3)));
		TextView bubble = (TextView) map.getInfoWindow().getView();
		assertEquals("地址:广州市越秀区北京路120号4楼\n单子类型:护理单", bubble.getText().toString());
		bubble.performClick();
		Intent open = started();
		assertEquals(WorkMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("301/2", open.getStringExtra("orderid") + "/" + open.getStringExtra("ordertype"));
		assertEquals(View.GONE, list.getVisibility());
		click(grab, R.id.listBtn);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grab.findViewById(R.id.mapView).getVisibility());

		// After order 101 is taken, refresh reloads the first page without it, so the second row
		// is 102. Load more then finds 12 open orders in all.
		row(list, rows(list)).performClick(); // 加载更多
		settle();
		assertEquals(13, rows(list));
		order("101").addProperty("orderstatus", "1"); // 已被抢走
		row(list, -1).performClick(); // 下拉刷新
		settle();
		assertEquals(10, rows(list));
		assertEquals("102", ((Order) list.getAdapter().getItem(1)).getOrderid());
		row(list, rows(list)).performClick(); // 刷新后又能加载更多
		settle();
		assertEquals(12, rows(list));
		// With two more taken, ten open orders remain. All of them fit on the refreshed first
		// page, load more finds an empty second page, and the list stays visible with the no-data
		// view hidden.
		order("500").addProperty("orderstatus", "1");
		order("501").addProperty("orderstatus", "1");
		row(list, -1).performClick();
		settle();
		row(list, rows(list)).performClick(); // 第二页是空的
		settle();
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grab.findViewById(R.id.nolistview).getVisibility());
	}

	@Test
	public void viewAnOrderAndGrabIt() {
		server();
		home();
		GrabActivity grab = open(GrabActivity.class);
		// Row 3 is nursing order 301. Its menu shows the patient and the items with name and memo.
		// Grabbing it gives the order to nurse 1 with status 1 and a first detail step, and opens
		// her work list holding that single accepted order.
		row(grab.findViewById(R.id.listview), 3).findViewById(R.id.root).performClick();
		WorkMenuActivity menu = (WorkMenuActivity) next();
		assertEquals("吴秀英", text(menu, R.id.name));
		assertEquals("女 80岁", text(menu, R.id.sex_ages));
		assertEquals("护理清单", text(menu, R.id.datatype));
		LinearLayout items = menu.findViewById(R.id.datalist);
		assertEquals("伤口换药", text(items.getChildAt(1), R.id.name));
		assertEquals("备注：注意无菌操作", text(items.getChildAt(1), R.id.memo));

		click(menu, R.id.receive);
		assertEquals("抢单成功！", toast());
		ListView mine = next().findViewById(R.id.listview);
		assertEquals(1, rows(mine));
		assertEquals("已接单", text(row(mine, 0), R.id.orderstatus));
		JsonObject o = order("301");
		assertEquals("1/1/接单", o.get("nurseid").getAsString() + "/" + o.get("orderstatus").getAsString() + "/"
				+ o.getAsJsonArray("detaillist").get(0).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void eachTypeShowsItsListAndATakenOrderIsRefused() {
		server();
		home();
		// Each type's menu shows its own heading and first item; type -1 shows the plain heading
		// and no items.
		String[][] cases = {{"401", "3", "处方清单", "头孢曲松钠 1g/支"}, {"201", "1", "化验清单", "血常规"}, {"101", "-1", "清单", null}};
		for (String[] c : cases) {
			WorkMenuActivity menu = menu(c[0], c[1]);
			LinearLayout items = menu.findViewById(R.id.datalist);
			assertEquals(c[2], text(menu, R.id.datatype));
			assertEquals(c[3], items.getChildCount() == 0 ? null : text(items.getChildAt(0), R.id.name));
		}
		order("201").addProperty("orderstatus", "1"); // 第二位护士来抢已被抢走的单
		order("201").addProperty("nurseid", "2");
		WorkMenuActivity menu = menu("201", "1");
		click(menu, R.id.receive);
		assertEquals("抢单失败！", toast());
		assertFalse(menu.isFinishing());
		assertEquals("2", order("201").get("nurseid").getAsString());
		menu = open(WorkMenuActivity.class, new Intent().putExtra("orderid", "201").putExtra("ordertype", "1").putExtra("wayfrom", "wayfrom"));
		assertEquals("从工作步骤打开：不能抢单", View.GONE, menu.findViewById(R.id.receive).getVisibility());
	}

	@Test
	public void myWorkListSplitsTabsPagesAndOpensEachStep() {
		server();
		// Each row is a template order followed by what tapping a copy at status s (its 1-based
		// position in the row) must do: open that screen class, or show that toast when nothing
		// opens. Copies are named template id plus status, so 101 at status 3 becomes 1013. 8 + 9
		// + 8 + 9 = 34 copies are made.
		Object[][] flows = {
				{"101", FacetofaceCheckActivity.class, CheckFreeOrderActivity.class, CheckingActivity.class, AgreeCheckAddressActivity.class,
						CheckUploadImageActivity.class, CheckConfirmFreeActivity.class, "检查单已上交，等待财务确认！", WorkDetailActivity.class},
				{"201", AssayGetEquipmentActivity.class, AssayVisitActivity.class, AssayChargeActivity.class, AssayBeginActivity.class,
						AssayReportTimeActivity.class, AssayUploadActivity.class, AssayConfirmActivity.class, WorkDetailActivity.class, WorkDetailActivity.class},
				{"301", NursingGetEquipmentActivity.class, NursingVisitActivity.class, NursingBeginActivity.class, AgreeNursingAddressActivity.class,
						NursingChargeActivity.class, NursingConfirmFeeActivity.class, WorkDetailActivity.class, WorkDetailActivity.class},
				{"401", GetDrugOrderActivity.class, GotoPatientAddressActivity.class, DrugCuringActivity.class, AgreeDrugAddressActivity.class,
						DrugFreeActivity.class, DrugConfirmFreeActivity.class, WorkDetailActivity.class, WorkDetailActivity.class, "此处方单已被退回给医生！"}};
		Map<String, Object> want = new HashMap<>();
		for (Object[] f : flows)
			for (int s = 1; s < f.length; s++) {
				copy((String) f[0], f[0] + "" + s, s);
				want.put(f[0] + "" + s, f[s]);
			}
		click(home(), R.id.workmenu);
		MyWrokMenuActivity work = (MyWrokMenuActivity) next();
		ListView list = work.findViewById(R.id.listview);
		// The in-progress tab pages by ten: 10, 20, then 25. One more load shows the all-loaded
		// toast and adds nothing.
		for (int n : new int[]{10, 20, 25}) {
			assertEquals(n, rows(list));
			row(list, n).performClick(); // 加载更多
			settle();
		}
		assertEquals("单子已经加载完毕！", toast());
		assertEquals(25, rows(list));
		tapAll(list, want, View.VISIBLE);
		// The other tab holds the remaining nine of the 34, with no status label. Tapping both
		// tabs empties want, which proves every copy appeared exactly once.
		click(work, R.id.waiting_deal);
		assertEquals(9, rows(list));
		tapAll(list, want, View.GONE);
		assertTrue(want.isEmpty());
		click(work, R.id.dealing); // 已完成只有一页，回到进行中仍可加载更多
		// After the tab switch the list starts again from one page, so a single load more gives
		// 20.
		row(list, rows(list)).performClick();
		settle();
		assertEquals(20, rows(list));
	}

	/** Taps every row of the work list: each opens the screen of its type and status, or says why not. */
	private static void tapAll(ListView list, Map<String, Object> want, int label) {
		// Adapter item i + 1 assumes exactly one header view. Each tapped order's expectation is
		// removed from want, so an order tapped twice, or one not in want, makes the cast of null
		// throw. Only WorkDetailActivity is expected to get the order type as ordertypeid; other
		// screens get null.
		for (int i = 0; i < rows(list); i++) {
			View r = row(list, i);
			MyWorkOrder o = (MyWorkOrder) list.getAdapter().getItem(i + 1);
			assertEquals(label, r.findViewById(R.id.orderstatus).getVisibility());
			r.findViewById(R.id.root).performClick();
			Object w = want.remove(o.getOrderid());
			// started() is null when the tap opened nothing, and the last toast is compared
			// instead.
			Intent in = started();
			assertEquals(w instanceof String ? w : ((Class<?>) w).getName() + "/" + o.getOrderid() + "/" + (w == WorkDetailActivity.class ? o.getOrdertype() : null),
					in == null ? toast() : in.getComponent().getClassName() + "/" + in.getStringExtra("orderid") + "/" + in.getStringExtra("ordertypeid"));
		}
	}

	@Test
	public void orderHistoryListsStepsAndReportImages() {
		server();
		// Turns seeded order 201 into nurse 1's assay order at status 8, with a memo, two report
		// images and three steps listed newest first. The other tab of the work list shows it, and
		// tapping it opens the detail screen.
		JsonObject o = order("201");
		o.addProperty("nurseid", "1");
		o.addProperty("orderstatus", "8");
		o.addProperty("logomemo", "血常规已出结果");
		String img = "{'logo':'http://www.care-api.example/files/payqr.png'}";
		o.add("logoarry", JsonParser.parseString("[" + img + "," + img + "]"));
		o.add("detaillist", JsonParser.parseString("[{'title':'已上缴费用','memo':'','createtime':'2024-06-04 09:00:00'},"
				+ "{'title':'上传化验单','memo':'','createtime':'2024-06-03 18:00:00'},{'title':'约定出结果时间','memo':'2024-06-03 17:00','createtime':'2024-06-02 10:00:00'}]"));
		click(home(), R.id.workmenu);
		Activity work = next();
		click(work, R.id.waiting_deal);
		row(work.findViewById(R.id.listview), 0).findViewById(R.id.root).performClick();
		WorkDetailActivity detail = (WorkDetailActivity) next();
		assertEquals("黄志强 男 72岁", text(detail, R.id.name) + " " + text(detail, R.id.sex_age));
		ListView steps = detail.findViewById(R.id.listview);
		assertEquals(3, rows(steps));
		assertEquals("已上缴费用", text(row(steps, 0), R.id.title));
		// A step's non-empty memo is appended to its title; the first step's empty memo leaves its
		// title alone.
		assertEquals("约定出结果时间2024-06-03 17:00", text(row(steps, 2), R.id.title));
		// The upload step carries the order's memo and images. With two images the third slot is
		// invisible and the viewer holds two pages, and the add button starts the assay upload
		// screen with the memo.
		View upload = row(steps, 1);
		assertEquals("备注：血常规已出结果", text(upload, R.id.curememo));
		assertEquals(View.INVISIBLE, upload.findViewById(R.id.cureimage3).getVisibility());
		upload.findViewById(R.id.imagelook).performClick();
		assertEquals(2, ((ImageIndicatorView) popup().findViewById(R.id.guanggao)).getTotalCount());
		upload.findViewById(R.id.add).performClick();
		Intent more = started();
		assertEquals(AssayUploadActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("血常规已出结果", more.getStringExtra("logomemo"));
		// Order 101 is not nurse 1's, so the server's refusal shows as a toast.
		open(WorkDetailActivity.class, new Intent().putExtra("orderid", "101").putExtra("ordertypeid", "-1"));
		assertEquals("别人的检查单：服务器拒绝", "这不是您的订单！", toast());
	}

	@Test
	public void orderMapShowsTheOrderAndNavigatesWithBaiduMaps() {
		// A simulated GPS fix at 23.12, 113.3 becomes the route origin. The order map shows one
		// nursing marker at the order's position. Without the Baidu Maps package installed,
		// navigation shows a toast and starts nothing. Once it is installed, a bdapp direction
		// intent is sent to that package, running from the fix to the order.
		server();
		Context app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.12);
		here.setLongitude(113.3);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		home();
		click(menu("301", "2"), R.id.map);
		AMapSingleActivity map = (AMapSingleActivity) next();
		BaiduMap baidu = map.<MapView>findViewById(R.id.mapView).getMap();
		assertEquals(1, baidu.getOverlays().size());
		Marker m = (Marker) baidu.getOverlays().get(0);
		assertEquals(R.drawable.nav_qiangdan_c, m.getIcon().getResId());
		assertEquals("23.1291,113.2761", m.getPosition().latitude + "," + m.getPosition().longitude);
		// Advances the main looper 300 ms, so work the map screen posted with a delay has run
		// before the navigation button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		click(map, R.id.daohang);
		assertEquals("请先下载百度地图客户端", toast());
		assertNull(started());
		PackageInfo baiduApp = new PackageInfo();
		baiduApp.packageName = "com.baidu.BaiduMap";
		shadowOf(app.getPackageManager()).installPackage(baiduApp);
		click(map, R.id.daohang);
		Intent nav = started();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		assertTrue(nav.getDataString(), nav.getDataString().startsWith("bdapp://map/direction?origin=latlng:23.12,113.3|name:我的位置&destination=23.1291,113.2761"));
	}

	@Test
	public void aClickedPushForTheWorkListOpensIt() {
		server();
		home();
		Context app = RuntimeEnvironment.getApplication();
		String[][] pushes = {{null, "0"}, {"{'pushPage':'2'}", "0"}, {"{'pushPage':'1'}", "2"}, {"{'pushPage':'1'}", "0"}}; // 只有最后一条是被点开的工作单推送
		// Pushes with no custom content, with pushPage 2, or with action type 2 start nothing. The
		// second null from started() proves that exactly one intent was started. Opening the list
		// from that intent shows its no-data view on the seed data.
		for (String[] p : pushes)
			app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
					.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, p[0]).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, Long.parseLong(p[1])));
		Intent in = started();
		assertEquals(MyWrokMenuActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("WorkMenu", in.getStringExtra("from_way"));
		assertNull(started());
		assertEquals(View.VISIBLE, open(MyWrokMenuActivity.class, in).findViewById(R.id.nolistview).getVisibility());
	}
}
