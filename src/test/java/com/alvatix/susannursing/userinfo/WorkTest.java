package com.alvatix.susannursing.userinfo;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allthelucky.common.view.ImageIndicatorView;
import com.alvatix.susannursing.MainActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.assay.*;
import com.alvatix.susannursing.bean.MyWorkOrder;
import com.alvatix.susannursing.checkorder.*;
import com.alvatix.susannursing.drug.*;
import com.alvatix.susannursing.nursing.*;
import com.alvatix.susannursing.util.MySharedPreference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JsonObject order(String id) {
		for (com.google.gson.JsonElement e : ApiServer.get().state().getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("orderid").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** Row i (0 = first order) of an XListView or ListView, as the list would show it. */
	private static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		int off = list.getHeaderViewsCount();
		return a.getView(i + off, null, list);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Activity home() {
		login("13800000001", "123456");
		return open(MainActivity.class);
	}

	@Test
	public void browseThePoolAsListAndMap() {
		server();
		Activity main = home();
		click(main, R.id.grab);
		GrabActivity grab = (GrabActivity) next();
		ListView list = grab.findViewById(R.id.listview);
		assertEquals(5, rows(list));
		assertEquals("检查单", text(row(list, 0), R.id.ordertype));
		assertEquals("越秀区人民医院门诊大厅", text(row(list, 0), R.id.address));

		click(grab, R.id.mapBtn);
		MapView map = grab.findViewById(R.id.mapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		List<Overlay> markers = map.getMap().getOverlays();
		int[] icons = {R.drawable.nav_qiangdan_b, R.drawable.nav_qiangdan_b, R.drawable.nav_qiangdan_d, R.drawable.nav_qiangdan_c, R.drawable.nav_qiangdan_a};
		assertEquals(5, markers.size());
		for (int i = 0; i < 5; i++) assertEquals(icons[i], ((Marker) markers.get(i)).getIcon().getResId());
		Marker nursing = (Marker) markers.get(3);
		assertEquals(23.1291, nursing.getPosition().latitude, 1e-6);
		assertTrue(map.getMap().performMarkerClick(nursing));
		TextView bubble = (TextView) map.getMap().getInfoWindow().getView();
		assertEquals("地址:广州市越秀区北京路120号4楼\n单子类型:护理单", bubble.getText().toString());
		bubble.performClick();
		Intent open = started();
		assertEquals(WorkMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("301", open.getStringExtra("orderid"));
		assertEquals("2", open.getStringExtra("ordertype"));

		click(grab, R.id.listBtn);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
	}

	@Test
	public void poolPagesByTenWithRefreshAndLoadMore() {
		server();
		JsonArray orders = ApiServer.get().state().getAsJsonArray("orders");
		for (int i = 0; i < 8; i++) {
			JsonObject o = orders.get(0).getAsJsonObject().deepCopy();
			o.addProperty("orderid", String.valueOf(500 + i));
			orders.add(o);
		}
		home();
		MySharedPreference.save("userid", "1", RuntimeEnvironment.getApplication());
		GrabActivity grab = open(GrabActivity.class);
		ListView list = grab.findViewById(R.id.listview);
		assertEquals(10, rows(list));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
		settle();
		assertEquals(13, rows(list));
		order("101").addProperty("orderstatus", "1"); // taken meanwhile
		list.getAdapter().getView(0, null, list).performClick(); // 下拉刷新
		settle();
		assertEquals(10, rows(list));
		assertEquals("102", ((com.alvatix.susannursing.bean.Order) list.getAdapter().getItem(1)).getOrderid());
	}

	@Test
	public void viewAnOrderAndGrabIt() {
		server();
		home();
		GrabActivity grab = open(GrabActivity.class);
		ListView list = grab.findViewById(R.id.listview);
		row(list, 3).findViewById(R.id.root).performClick();
		WorkMenuActivity menu = (WorkMenuActivity) next();
		assertEquals("吴秀英", text(menu.getWindow().getDecorView(), R.id.name));
		assertEquals("女 80岁", text(menu.getWindow().getDecorView(), R.id.sex_ages));
		assertEquals("广州市越秀区北京路120号4楼", text(menu.getWindow().getDecorView(), R.id.address));
		assertEquals("取器材后上门护理，完成后约定收费地点并收费", text(menu.getWindow().getDecorView(), R.id.workcontent));
		assertEquals("护理清单", text(menu.getWindow().getDecorView(), R.id.datatype));
		LinearLayout items = menu.findViewById(R.id.datalist);
		assertEquals(2, items.getChildCount());
		assertEquals("伤口换药", text(items.getChildAt(1), R.id.name));
		assertEquals("备注：注意无菌操作", text(items.getChildAt(1), R.id.memo));

		click(menu, R.id.receive);
		assertEquals("抢单成功！", toast());
		assertTrue(menu.isFinishing());
		assertTrue(next() instanceof MyWrokMenuActivity);
		assertEquals("1", order("301").get("nurseid").getAsString());
		assertEquals("1", order("301").get("orderstatus").getAsString());
		assertEquals("接单", order("301").getAsJsonArray("detaillist").get(0).getAsJsonObject().get("title").getAsString());
		assertEquals(4, rows(open(GrabActivity.class).<ListView>findViewById(R.id.listview)));
	}

	@Test
	public void eachTypeShowsItsListAndATakenOrderIsRefused() {
		server();
		home();
		String[][] cases = {{"401", "3", "处方清单", "头孢曲松钠 1g/支", "用法：静脉注射"}, {"201", "1", "化验清单", "血常规", null}, {"101", "-1", "清单", null, null}};
		for (String[] c : cases) {
			WorkMenuActivity menu = open(WorkMenuActivity.class, new Intent().putExtra("orderid", c[0]).putExtra("ordertype", c[1]));
			assertEquals(c[2], text(menu.getWindow().getDecorView(), R.id.datatype));
			LinearLayout items = menu.findViewById(R.id.datalist);
			if (c[3] == null) { assertEquals(0, items.getChildCount()); continue; }
			assertEquals(c[3], text(items.getChildAt(0), R.id.name));
			if (c[4] != null) assertEquals(c[4], text(items.getChildAt(0), R.id.usage));
			else assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.memo).getVisibility());
		}
		// 第二位护士来抢已被抢走的单
		order("201").addProperty("orderstatus", "1");
		order("201").addProperty("nurseid", "2");
		WorkMenuActivity menu = open(WorkMenuActivity.class, new Intent().putExtra("orderid", "201").putExtra("ordertype", "1"));
		click(menu, R.id.receive);
		assertEquals("抢单失败！", toast());
		assertFalse(menu.isFinishing());
		assertEquals("2", order("201").get("nurseid").getAsString());
		// 从工作步骤打开时没有抢单按钮
		menu = open(WorkMenuActivity.class, new Intent().putExtra("orderid", "201").putExtra("ordertype", "1").putExtra("wayfrom", "wayfrom"));
		assertEquals(View.GONE, menu.findViewById(R.id.receive).getVisibility());
	}

	@Test
	public void myWorkListSplitsTabsPagesAndOpensEachStep() {
		server();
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
				JsonObject o = order((String) f[0]).deepCopy();
				o.addProperty("orderid", f[0] + "" + s);
				o.addProperty("orderstatus", String.valueOf(s));
				o.addProperty("nurseid", "1");
				ApiServer.get().state().getAsJsonArray("orders").add(o);
				want.put(f[0] + "" + s, f[s]);
			}
		click(home(), R.id.workmenu);
		MyWrokMenuActivity work = (MyWrokMenuActivity) next();
		ListView list = work.findViewById(R.id.listview);
		for (int n : new int[]{10, 20, 25}) {
			assertEquals(n, rows(list));
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
			settle();
		}
		assertEquals("单子已经加载完毕！", toast());
		assertEquals(25, rows(list));
		tapAll(list, want, View.VISIBLE);
		click(work, R.id.waiting_deal);
		assertEquals(9, rows(list));
		tapAll(list, want, View.GONE);
		assertTrue(want.isEmpty());
	}

	/** Taps every row of the work list: each opens the screen of its type and status, or says why not. */
	private static void tapAll(ListView list, Map<String, Object> want, int label) {
		for (int i = 0; i < rows(list); i++) {
			View r = row(list, i);
			MyWorkOrder o = (MyWorkOrder) list.getAdapter().getItem(i + list.getHeaderViewsCount());
			assertEquals(label, r.findViewById(R.id.orderstatus).getVisibility());
			r.findViewById(R.id.root).performClick();
			Object w = want.remove(o.getOrderid());
			Intent in = started();
			if (w instanceof String) {
				assertNull(in);
				assertEquals(w, toast());
				continue;
			}
			assertEquals(o.getOrderid(), ((Class<?>) w).getName(), in.getComponent().getClassName());
			assertEquals(o.getOrderid(), in.getStringExtra("orderid"));
			assertEquals(w == WorkDetailActivity.class ? o.getOrdertype() : null, in.getStringExtra("ordertypeid"));
		}
	}

	@Test
	public void orderHistoryListsStepsAndReportImages() {
		server();
		JsonObject o = order("201");
		o.addProperty("nurseid", "1");
		o.addProperty("orderstatus", "8");
		o.addProperty("logomemo", "血常规已出结果");
		o.add("logoarry", JsonParser.parseString("[{\"logo\":\"http://www.care-api.example/files/payqr.png\"},{\"logo\":\"http://www.care-api.example/files/payqr.png\"}]"));
		o.add("detaillist", JsonParser.parseString("[{\"title\":\"已上缴费用\",\"memo\":\"\",\"createtime\":\"2024-06-04 09:00:00\"},"
				+ "{\"title\":\"上传化验单\",\"memo\":\"\",\"createtime\":\"2024-06-03 18:00:00\"},"
				+ "{\"title\":\"约定出结果时间\",\"memo\":\"2024-06-03 17:00\",\"createtime\":\"2024-06-02 10:00:00\"},"
				+ "{\"title\":\"接单\",\"memo\":\"\",\"createtime\":\"2024-06-01 08:00:00\"}]"));
		click(home(), R.id.workmenu);
		MyWrokMenuActivity work = (MyWrokMenuActivity) next();
		click(work, R.id.waiting_deal);
		row(work.findViewById(R.id.listview), 0).findViewById(R.id.root).performClick();
		WorkDetailActivity detail = (WorkDetailActivity) next();
		View screen = detail.getWindow().getDecorView();
		assertEquals("黄志强", text(screen, R.id.name));
		assertEquals("男 72岁", text(screen, R.id.sex_age));
		assertEquals("广州市天河区石牌东路88号6栋301", text(screen, R.id.address));
		ListView steps = detail.findViewById(R.id.listview);
		assertEquals(4, rows(steps));
		assertEquals("已上缴费用", text(row(steps, 0), R.id.title));
		assertEquals("约定出结果时间2024-06-03 17:00", text(row(steps, 2), R.id.title));
		assertEquals(View.GONE, row(steps, 0).findViewById(R.id.cureimage1).getVisibility());
		View upload = row(steps, 1);
		assertEquals("备注：血常规已出结果", text(upload, R.id.curememo));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.cureimage2).getVisibility());
		assertEquals(View.INVISIBLE, upload.findViewById(R.id.cureimage3).getVisibility());
		upload.findViewById(R.id.imagelook).performClick();
		assertEquals(2, ((ImageIndicatorView) popup().findViewById(R.id.guanggao)).getTotalCount());
		upload.findViewById(R.id.add).performClick();
		Intent more = started();
		assertEquals(AssayUploadActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("血常规已出结果", more.getStringExtra("logomemo"));
		// 别人的检查单：服务器拒绝，护士看到原因
		open(WorkDetailActivity.class, new Intent().putExtra("orderid", "101").putExtra("ordertypeid", "-1"));
		assertEquals("这不是您的订单！", toast());
	}

	@Test
	public void orderMapShowsTheOrderAndNavigatesWithBaiduMaps() {
		server();
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.12);
		here.setLongitude(113.3);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		home();
		WorkMenuActivity menu = open(WorkMenuActivity.class, new Intent().putExtra("orderid", "301").putExtra("ordertype", "2"));
		click(menu, R.id.map);
		AMapSingleActivity map = (AMapSingleActivity) next();
		BaiduMap baidu = map.<MapView>findViewById(R.id.mapView).getMap();
		assertEquals(1, baidu.getOverlays().size());
		Marker m = (Marker) baidu.getOverlays().get(0);
		assertEquals(R.drawable.nav_qiangdan_c, m.getIcon().getResId());
		assertEquals(23.1291, m.getPosition().latitude, 1e-6);
		assertEquals(113.2761, m.getPosition().longitude, 1e-6);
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
		String[][] pushes = {{"{\"pushPage\":\"2\"}", "0"}, {"{\"pushPage\":\"1\"}", "2"}, {"{\"pushPage\":\"1\"}", "0"}};
		for (String[] p : pushes)
			app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
					.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, p[0]).putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, Long.parseLong(p[1])));
		Intent in = started();
		assertEquals(MyWrokMenuActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("WorkMenu", in.getStringExtra("from_way"));
		assertNull("only the clicked work-list push opens a screen", started());
		assertTrue(open(MyWrokMenuActivity.class, in) instanceof MyWrokMenuActivity);
	}
}
