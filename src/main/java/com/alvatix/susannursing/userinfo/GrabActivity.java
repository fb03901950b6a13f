/*
 * Lists orders for the stored user, paged from AppConfig.URL with op GetOrder and parsed by Gson,
 * and can switch to a Baidu map that shows one marker per loaded order. dataList collects every
 * page and feeds both the list adapter and the markers. Tapping a marker opens a button bubble,
 * and tapping the bubble starts WorkMenuActivity with the order's id, type and coordinates.
 * Pull-to-refresh clears dataList and reloads page 1. Load-more asks for the next page only while
 * the last page returned at least 10 orders. The Activity's pause, resume and destroy are passed
 * on to the MapView.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.OrderAdapter;
import com.alvatix.susannursing.bean.Order;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.view.XListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * 1-based page number; a failed request lowers it only when it is above 1.
	 */
	private int page = 1;
	/**
	 * Set true only when the latest page returned 10 or more orders.
	 */
	private boolean is_able_to_load = false;// 是否允许加载更多
	@ViewInject(R.id.listview)
	private XListView listview;
	@ViewInject(R.id.mapView)
	private MapView mMapView;
	@ViewInject(R.id.nolistview)
	private TextView nolistview;
	private BaiduMap mBaiduMap;
	/**
	 * Holds only the latest page as parsed, while dataList holds every page loaded since the last
	 * refresh.
	 */
	private List<Order> currentList;
	private List<Order> dataList=new ArrayList<Order>();
	/**
	 * Filled in initData, or "-1" when no user id is stored.
	 */
	private String userid="";
	private OrderAdapter adapter;
	private InfoWindow mInfoWindow;
	@ViewInject(R.id.mapBtn)
	private TextView mapBtn;
	@ViewInject(R.id.listBtn)
	private TextView listBtn;
	private static final int NOW_MAP=1;
	private static final int NOW_List=2;
	
	public GrabActivity(){
		request_login=true;
		R_layout_id=R.layout.activity_grab;
		activity=this;
		
	}
	@Override
	protected void initData() {
		// The user id must be read before requestHttp, because the request sends it.
		userid=MySharedPreference.get("userid", "-1", activity);
		requestHttp();
		mBaiduMap = mMapView.getMap();
		// Starts the map at zoom level 14.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setDividerHeight(0);
	}
	
	/**
	 * With orders loaded, swaps the list for the map, swaps the toggle buttons and redraws the
	 * markers; with none, shows the empty-text view instead.
	 */
	@OnClick(R.id.mapBtn)
	private void showMapOnClick(View v){
		if (dataList.size()>0) {
			listview.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			nolistview.setVisibility(View.GONE);
			mapBtn.setVisibility(View.GONE);
			listBtn.setVisibility(View.VISIBLE);
			addInfosOverlay();
		}else {
			Toast.makeText(getApplicationContext(), "无任何可以显示的订单！", Toast.LENGTH_SHORT).show();
			listview.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);
			mapBtn.setVisibility(View.VISIBLE);
			listBtn.setVisibility(View.GONE);
			nolistview.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick(R.id.back)
	public void backOnClick(View v){
		finish();
	}
	
	@OnClick(R.id.nolistview)
	public void nolistviewOnClick(View v){
		// Retries with the current page number without clearing dataList.
		requestHttp();
	}
	
	@OnClick(R.id.listBtn)
	private void showListOnClick(View v){
		if (dataList.size()>0) {
			listview.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			nolistview.setVisibility(View.GONE);
		}else {
			Toast.makeText(getApplicationContext(), "无任何可以显示的订单！", Toast.LENGTH_SHORT).show();
			listview.setVisibility(View.GONE);
			mMapView.setVisibility(View.GONE);
			nolistview.setVisibility(View.VISIBLE);
		}
		mapBtn.setVisibility(View.VISIBLE);
		listBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Sends a GET request with op GetOrder, the user id and the current page, and on success
	 * appends the page to dataList.
	 */
	private void requestHttp(){
		loadingDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams rp=new RequestParams();
		rp.add("op", "GetOrder");
		rp.add("userid", userid);
		rp.add("page", page+"");
		client.get(AppConfig.URL, rp,new AsyncHttpResponseHandler(){
			public void onSuccess(int responseCode, Header[] headers, byte[] responseBody){
				String result=new String(responseBody);
				try {
					JSONObject jObject=new JSONObject(result);
					int status=jObject.getInt("status");
					switch (status) {
					case 0:
						String jsonString=jObject.getString("result");
						Gson gson = new Gson();
	                    Type type = new TypeToken<List<Order>>(){}.getType();
	                    // A TypeToken is used because List<Order> loses its element type at
	                    // runtime.
	                    currentList=gson.fromJson(jsonString, type);
	                    if (currentList!=null) {
	                    	if (currentList.size()>0) {
	                    		// A new adapter is built over the shared dataList for each
	                    		// non-empty page, so after the append below it shows all pages
	                    		// loaded so far.
	                    		adapter=new OrderAdapter(dataList,activity);
	                    		// A full page of 10 or more means more may follow, for example 10
	                    		// orders enable load-more and 9 disable it.
	                    		if (currentList.size()>=10) {
	                    			listview.setPullLoadEnable(true);
	                    			is_able_to_load=true;
								}else {
									listview.setPullLoadEnable(false);
									is_able_to_load=false;
								}
		                    	for (Order order2 : currentList) {
		                    		dataList.add(order2);
		                    	}
		                    	listview.setAdapter(adapter);
		                    	listview.setVisibility(View.VISIBLE);
		                    	mMapView.setVisibility(View.GONE);
		                    	nolistview.setVisibility(View.GONE);
							}else {
								// An empty page after earlier pages keeps those pages visible; the
								// placeholder appears only if dataList is empty.
								listview.setPullLoadEnable(false);
								is_able_to_load=false;
								listview.setVisibility(dataList.isEmpty() ? View.GONE : View.VISIBLE);
								mMapView.setVisibility(View.GONE);
		                        nolistview.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
							}
						} else {
							// Gson returns null when result is JSON null, which is treated as
							// having no orders.
							listview.setPullLoadEnable(false);
							is_able_to_load=false;
							listview.setVisibility(View.GONE);
							nolistview.setVisibility(View.VISIBLE);
							mMapView.setVisibility(View.GONE);
						}
						break;

					default:
						Toast.makeText(activity, "获取单子详情失败！", Toast.LENGTH_SHORT).show();
						break;
					}
					// Dismisses the dialog and stops both list gestures after either status; the
					// catch block does the same when parsing fails.
					if (loadingDialog!=null&&loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					listview.stopRefresh();
					listview.stopLoadMore();
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog!=null&&loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					listview.stopRefresh();
					listview.stopLoadMore();
				}
			}
			
			public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error){
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				// For example, a failed load-more of page 3 sets page back to 2, while a failed
				// first page stays at 1.
				if (page>1) {
					page--;
				}
				listview.stopRefresh();
				listview.stopLoadMore();
			}
			
		});
	}

	@Override
	public void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	/**
	 * Clears the map and adds one marker per order, choosing the icon by ordertype and parsing the
	 * latitude and longitude strings as doubles. It then centres the camera on the last order's
	 * point. It is called only after dataList has been checked to be non-empty, so point is set
	 * when the camera moves.
	 */
	public void addInfosOverlay() {
		mBaiduMap.clear();
		LatLng point = null;
		for (Order order : dataList) {
			BitmapDescriptor mIconMaker = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_launcher);//单子
			// "3", "-1" and "2" each have their own icon and every other type uses the fourth, so
			// the default icon set above is always replaced.
			if ("3".equals(order.getOrdertype())) {
				mIconMaker = BitmapDescriptorFactory
						.fromResource(R.drawable.nav_qiangdan_a);// 单子a
			}else if ("-1".equals(order.getOrdertype())) {
				mIconMaker = BitmapDescriptorFactory
						.fromResource(R.drawable.nav_qiangdan_b);// 单子b
			}else if ("2".equals(order.getOrdertype())) {
				mIconMaker = BitmapDescriptorFactory
						.fromResource(R.drawable.nav_qiangdan_c);// 单子c
			}else {
				mIconMaker = BitmapDescriptorFactory
						.fromResource(R.drawable.nav_qiangdan_d);// 单子d
			}
			point = new LatLng(Double.parseDouble(order.getLatitude()),
					Double.parseDouble(order.getLongitude()));
			OverlayOptions options = new MarkerOptions().position(point)// 定义标志物
					.icon(mIconMaker).zIndex(5);
			Marker marker = (Marker) (mBaiduMap.addOverlay(options));
			// The order is stored in the marker's extras so the click listener can recover it;
			// putSerializable requires Order to be Serializable.
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			marker.setExtraInfo(bundle);
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		mBaiduMap.setMapStatus(u);
		// Set again on each redraw, so it replaces the listener from the previous call.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				final Order order = (Order) marker.getExtraInfo()
						.get("order");
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setText("地址:" + order.getAddress() + "\n"	+ "单子类型:"
						+ order.getOrdertypename());
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						intent.setClass(getApplicationContext(), WorkMenuActivity.class);
						bundle.putString("orderid", order.getOrderid());
						bundle.putString("ordertype", order.getOrdertype());
						bundle.putString("longitude", order.getLongitude());
						bundle.putString("latitude", order.getLatitude());
						intent.putExtras(bundle);
						startActivity(intent);
						// The bubble is hidden after the next screen has been started.
						mBaiduMap.hideInfoWindow();// 影藏气泡
					}
				});
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(button, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returns true to mark the marker click as handled.
				return true;
			}
		});

	}

	@Override
	public void onRefresh() {
		// Clears the list before requesting so the response replaces the orders instead of
		// appending to them; paging stays disabled until the response decides.
		dataList.clear();
		page=1;
		is_able_to_load=false;
		requestHttp();
	}
	@Override
	public void onLoadMore() {
		// Requests the next page only when the previous page was full.
		if (is_able_to_load) {
			page++;
			requestHttp();
		}
	}
}
