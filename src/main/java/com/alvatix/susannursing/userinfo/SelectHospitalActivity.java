/*
 * Lets the user pick an area and then a hospital in it, and returns the hospital to the caller as
 * an activity result. Province, city and region lists are read once in initData. Three linked
 * wheels in a popup filter cities by the chosen province and regions by the chosen city.
 * Confirming an area queries the server for its hospitals and stores them in dataList. The
 * hospital button offers that list in a second popup, and confirming a real hospital sets
 * RESULT_OK with its id and name, then finishes.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.City;
import com.alvatix.susannursing.bean.Hospital;
import com.alvatix.susannursing.bean.Province;
import com.alvatix.susannursing.bean.Region;
import com.alvatix.susannursing.util.GetCity;
import com.alvatix.susannursing.util.GetProvince;
import com.alvatix.susannursing.util.GetRegion;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时选择医院：选地区，再从该地区的医院中选一个，返回 hospitalid、hospitalname
 */
public class SelectHospitalActivity extends BaseActivity {
	@ViewInject(R.id.addressID)
	TextView addressID;

	private PopupWindow popw;
	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;

	private List<Province> provinceList;
	private List<City> cityList;
	private List<Region> regionList;
	/**
	 * These hold the filtered cities and regions shown in wheel2 and wheel3. A wheel's current
	 * index is an index into these lists, so each list is rebuilt together with its adapter.
	 */
	private List<City> cityTempList = new ArrayList<City>();
	private List<Region> regionTempList = new ArrayList<Region>();
	/**
	 * Holds the hospitals of the last confirmed area. It stays empty until a query succeeds, and
	 * hospitalOnClick uses that emptiness to tell that no area has been chosen.
	 */
	private List<Hospital> dataList = new ArrayList<Hospital>();

	{
		// Runs as an instance initializer inside every constructor, so the inherited fields are
		// set before any lifecycle callback.
		activity = this;
		R_layout_id = R.layout.activity_select_hospital;
	}

	@Override
	protected void initData() {
		// Each call parses the area asset again and returns an empty list if reading fails.
		provinceList = new GetProvince().getProvinces(getApplicationContext());
		cityList = new GetCity().getCity(getApplicationContext());
		regionList = new GetRegion().getRegion(getApplicationContext());
	}

	@OnClick(R.id.backLayout)
	private void backBtn(View v) {
		finish();
	}

	/**
	 * 地区选择弹出框
	 */
	@OnClick(R.id.addressID)
	private void addressOnClick(View v) {
		// The area popup is built on first use and kept, so later openings show the wheels where
		// the user left them.
		if (popw == null) {
			View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_area, null);
			popw = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popw.setFocusable(true);
			// A non-null background lets the focusable popup be dismissed by an outside touch or
			// the back key.
			popw.setBackgroundDrawable(new BitmapDrawable());
			wheel1 = (WheelView) inflate.findViewById(R.id.wheel1);
			wheel2 = (WheelView) inflate.findViewById(R.id.wheel2);
			wheel3 = (WheelView) inflate.findViewById(R.id.wheel3);
			String[] provinceArray = new String[provinceList.size()];
			for (int i = 0; i < provinceArray.length; i++) {
				provinceArray[i] = provinceList.get(i).getProvincename();
			}
			wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), provinceArray));
			wheel1.setVisibleItems(7);
			wheel2.setVisibleItems(7);
			wheel3.setVisibleItems(7);
			// Fills wheel2 and wheel3 for the first province before the popup is first shown.
			setCities(0);
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Only wheel1 and wheel2 carry this listener. wheel3's position is read only
					// when the user confirms.
					if (wheel == wheel1) {
						setCities(newValue);
					} else if (wheel == wheel2) {
						setRegions(newValue);
					}
				}
			};
			wheel1.addChangingListener(listener);
			wheel2.addChangingListener(listener);
			inflate.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popw.dismiss();
				}
			});
			inflate.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each index is valid for its list because every adapter was built from that
					// same list in the same order.
					Province province = provinceList.get(wheel1.getCurrentItem());
					City city = cityTempList.get(wheel2.getCurrentItem());
					Region region = regionTempList.get(wheel3.getCurrentItem());
					addressID.setText(province.getProvincename() + "  " + city.getCityname() + "  "
							+ region.getRegionname());
					popw.dismiss();
					// Each confirmed area starts a new hospital query, and dataList is replaced
					// only when the server answers with status 0.
					getHospital(province.getProvinceid(), city.getCityid(), region.getRegionid());
				}
			});
		}
		popw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	// 省份变了，换成该省的城市
	private void setCities(int index) {
		// Keeps, in file order, the cities whose parentid equals the chosen province's id. For
		// example, province id 3 keeps only cities with parentid 3.
		cityTempList.clear();
		for (City ct : cityList) {
			if (ct.getParentid() == provinceList.get(index).getProvinceid()) {
				cityTempList.add(ct);
			}
		}
		String[] cityArray = new String[cityTempList.size()];
		for (int i = 0; i < cityArray.length; i++) {
			cityArray[i] = cityTempList.get(i).getCityname();
		}
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), cityArray));
		// Regions are reloaded for the first city only after cityTempList has been refilled,
		// because setRegions indexes into that list.
		setRegions(0);
	}

	// 城市变了，换成该市的区县
	private void setRegions(int index) {
		regionTempList.clear();
		for (Region rt : regionList) {
			if (rt.getParentid() == cityTempList.get(index).getCityid()) {
				regionTempList.add(rt);
			}
		}
		String[] regionArray = new String[regionTempList.size()];
		for (int i = 0; i < regionArray.length; i++) {
			regionArray[i] = regionTempList.get(i).getRegionname();
		}
		wheel3.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), regionArray));
	}

	/**
	 * 请求Http，获取该地区的医院
	 */
	private void getHospital(int provinceId, int cityId, int regionId) {
		// Both callbacks dismiss this dialog, and on success it is dismissed before any parsing.
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetHospital");
		params.add("provinceid", provinceId + "");
		params.add("cityid", cityId + "");
		params.add("regionid", regionId + "");
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// status arrives as a string. 0 means success, and result then holds
							// the hospital array as JSON text.
							if (Integer.parseInt(jsonObject.getString("status")) == 0) {
								dataList = new Gson().fromJson(jsonObject.getString("result"),
										new TypeToken<List<Hospital>>() {
										}.getType());
								// An empty result becomes one placeholder with id "-1", so the
								// wheel shows a message and the confirm handler below ignores that
								// entry.
								if (dataList.size() == 0) {
									dataList.add(new Hospital("-1", "没有搜索到医院"));
								}
							} else {
								// On a non-zero status the server's result text is shown, and
								// dataList keeps its previous content.
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.time_out),
								Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 医院选择弹出框，确定后把所选医院返回给注册页面
	 */
	@OnClick(R.id.hospital)
	private void hospitalOnClick(View v) {
		// The list is empty only before the first successful query, since a successful but empty
		// answer leaves the placeholder in it.
		if (dataList.size() == 0) {
			Toast.makeText(activity, "请选择城市！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Unlike the area popup, this one is rebuilt on every tap so it always shows the current
		// dataList.
		View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_hospital, null);
		final PopupWindow popWH = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popWH.setFocusable(true);
		popWH.setBackgroundDrawable(new BitmapDrawable());
		final WheelView wheel = (WheelView) inflate.findViewById(R.id.wheel1);
		String[] hospitalArray = new String[dataList.size()];
		for (int i = 0; i < hospitalArray.length; i++) {
			hospitalArray[i] = dataList.get(i).getHospitalname();
		}
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), hospitalArray));
		wheel.setVisibleItems(7);
		inflate.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWH.dismiss();
			}
		});
		inflate.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWH.dismiss();
				Hospital hospital = dataList.get(wheel.getCurrentItem());
				// Picking the placeholder only closes the popup. Any other hospital is returned to
				// the caller.
				if (!hospital.getHospitalid().equals("-1")) {
					Intent intent = new Intent();
					intent.putExtra("hospitalid", hospital.getHospitalid());
					intent.putExtra("hospitalname", hospital.getHospitalname());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		popWH.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
