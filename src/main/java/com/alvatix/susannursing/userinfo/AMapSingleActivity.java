/*
 * Shows one order's location as a map marker, tracks the user's own position, and hands both to
 * the external Baidu Maps app for driving directions. initData reads the order's coordinates,
 * address and type from the intent extras and draws the marker. It then starts location updates
 * and, 200 ms later, wires the navigation button. The location listener writes the user's latitude
 * and longitude into fields that the navigation URI later reads as its origin. onResume restarts
 * location each time, and onDestroy releases the icon, the map view and the client.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**订单地图单独页面
 *
 */
public class AMapSingleActivity extends BaseActivity {

	@ViewInject(R.id.mapView) private MapView mMapView;//地图视图

	private BaiduMap mBaiduMap;
	/**
	 * Marker bitmap; addInfosOverlay replaces it according to the order type, and onDestroy
	 * recycles it.
	 */
	private BitmapDescriptor mIconMaker;

    /**
     * Only ordertype starts as ""; the other three start null until initData fills them from the
     * extras. latitude and longitude stay strings and are parsed in addInfosOverlay, so they must
     * hold numeric text.
     */
    private String longitude,latitude,maddress,ordertype = "";
    /**
     * Written only by MyLocationListenner; until the first fix arrives both are 0.0, and that is
     * what the navigation origin would contain.
     */
    private double userlongitude,userlatitude;//用户所在经纬度

    /**定位 */
    LocationClient mLocationClient;
    LocationManager locationManager;
    //定位
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * true only when the network or GPS provider was enabled at the last openGPSSettings call.
     */
    boolean openGPS;

	public AMapSingleActivity() {
		request_login = true;
		activity = this;
		R_layout_id = R.layout.activity_amap_single;
	}

	@Override
	protected void initData() {
        mIconMaker = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_launcher);
        mBaiduMap = mMapView.getMap();
        // 更新地图状态
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		//获取订单列表传入的经纬度及地址
		maddress = getIntent().getExtras().getString("maddress");
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
		ordertype = getIntent().getExtras().getString("ordertype");

		 // Must run after the four extras are read, because the marker position is parsed from
		 // latitude and longitude.
		 addInfosOverlay();
	        /**
	         * 定位及导航
	         */
        openGPSSettings();
        // The click listener is attached 200 ms later on the main thread, so taps in that window
        // do nothing.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                findViewById(R.id.daohang).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AMapSingleActivity.isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {//传入指定应用包名
                            Intent intent = null;
                            try {
                                // Example: userlatitude 31.2, userlongitude 121.4, latitude
                                // "31.3", longitude "121.5" give origin=latlng:31.2,121.4 and
                                // destination=31.3,121.5; the #Intent;...;end tail gives the
                                // scheme and target package.
                                String uri = "intent://map/direction?"
                                        //我的位置写法
                                        + "origin=latlng:" + userlatitude + "," + userlongitude + "|name:我的位置"
                                        + "&destination=" + latitude + "," + longitude + "&mode=driving"
                                        + "&src=" + maddress + "|苏珊护士#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                                System.out.println("导航uri=" + uri);
                                // Intent.getIntent parses the intent: URI text, including the
                                // scheme and package in its tail, into an Intent.
                                intent = Intent.getIntent(uri);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent); //启动调用

                            is_not_need_to_lock = true;
                        } else {//未安装
                            Toast.makeText(getApplicationContext(), "请先下载百度地图客户端", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    		}
    	}, 200);	
    }
    

    /***
     * 网络定位或GPS可用时开始定位
     */
    private void openGPSSettings() {
    	LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	// Location starts only if at least one of these two providers is enabled; otherwise only
    	// openGPS is updated.
    	if ( alm.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
    			||alm.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
    		
    		 locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                openGPS = true;// 定位服务可用

            	// openGPSSettings runs from both initData and onResume, so the earlier client is
            	// stopped before a new one replaces it.
            	if (mLocationClient != null) {
            		mLocationClient.stop();// 停掉上一次的定位，只留一个
            	}
            	mLocationClient = new LocationClient(getApplicationContext());
            	mLocationClient.registerLocationListener(myListener); //注册监听函数
            	//设置定位参数
            	LocationClientOption option = new LocationClientOption();
            	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            	option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
            	// A 10000 ms span asks for a fix every 10 s. However, the listener stops the
            	// client after its first fix, so each start yields about one position.
            	int span=10000;
            	option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
            	option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            	option.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
            	mLocationClient.setLocOption(option);//配置定位参数
            	mLocationClient.start();//开始定位
            }else{
                openGPS = false;
            }
    	}
    //获取安装的应用包名
    public static boolean isAvilible(Context context, String packageName) {
        // Collects the package name of every installed package, then checks whether the requested
        // name is among them.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
    
    /**
	 * 向地图添加覆盖物
	 */
	public void addInfosOverlay() {//单个标记
		// Removes earlier overlays so that only this one marker remains on the map.
		mBaiduMap.clear();
		 //根据订单类型选择标记图标
		mIconMaker = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_launcher);
		// Icon by order type: "3" uses nav_qiangdan_a, "-1" uses nav_qiangdan_b and "2" uses
		// nav_qiangdan_c. Any other value, including null, uses nav_qiangdan_d.
		if("3".equals(ordertype)){
			mIconMaker = BitmapDescriptorFactory
	                .fromResource(R.drawable.nav_qiangdan_a);
		}else if("-1".equals(ordertype)){
			mIconMaker = BitmapDescriptorFactory
	                .fromResource(R.drawable.nav_qiangdan_b);
		}else if("2".equals(ordertype)){
			mIconMaker = BitmapDescriptorFactory
	                .fromResource(R.drawable.nav_qiangdan_c);
		}else{
			mIconMaker = BitmapDescriptorFactory
	                .fromResource(R.drawable.nav_qiangdan_d);
		}
		
		
        // Double.parseDouble turns, for example, "31.3" into 31.3. Text that is not a number
        // throws NumberFormatException here.
        LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    	OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
    			.icon(mIconMaker).zIndex(5);
    	Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
    	// Centres the map on the marker; the zoom set in initData is kept.
    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(u);
	}
	
	@OnClick({ R.id.back_imgbtn })
	private void backOnClick(View v) {
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		
		// Each resume creates a fresh client, which gives a new position fix, because the listener
		// stopped the previous client.
		openGPSSettings();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收 bitmap 资源
		mIconMaker.recycle();
		mMapView.onDestroy();
		 // The client is stopped and cleared only while it is still running. If the listener has
		 // already stopped it, the reference is kept.
		 if (mLocationClient != null && mLocationClient.isStarted()) {
	            mLocationClient.stop();
	            mLocationClient = null;
	        }
	}
    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener{
 
        @Override
        public void onReceiveLocation(BDLocation location) {
        	// Ignores callbacks with no location, or those arriving after onDestroy has cleared
        	// mLocationClient.
        	if (location == null || mMapView == null || mLocationClient == null){

        		return;
        	}

            userlatitude = location.getLatitude();
            userlongitude = location.getLongitude();
			// Stops after one fix; the stored position is refreshed only when openGPSSettings runs
			// again.
			mLocationClient.stop();
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
