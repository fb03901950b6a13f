/*
 * Lets the user pick a province, city and district on three linked wheels, fetch that area's
 * hospitals from the server, pick one on a fourth wheel, and post it as the user's new hospital.
 * initData loads the area lists locally. The area popup is built once, and wheelListener keeps the
 * chosen names and ids in fields that getHospital then sends. A successful getHospital fills
 * dataList, which initHospitalPopW reads each time the hospital button is tapped; its wheel sets
 * hospitalid and hospitalname. The confirm button posts these with the other profile values from
 * shared preferences, and on success saves the choice and closes the screen.
 */
package com.alvatix.susannursing.userinfo;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditHospitalActivity extends BaseActivity {
	@ViewInject(R.id.addressID)
	TextView addressID;

	@ViewInject(R.id.text)
	TextView text;

	private PopupWindow popw;
	private PopupWindow popWH;

	private WheelView wheel1;
	private WheelView wheel2;
	private WheelView wheel3;

	private TextView hospitaltext;

	/**
	 * -1 means no area chosen yet; hospitalOnClick checks provinceId against it, and only initPopw
	 * or wheelListener change it.
	 */
	private int provinceId = -1;
	private int cityId = -1;
	private int regionId = -1;

	private String provinceName = "";
	private String cityName = "";
	private String regionName = "";

	private List<Province> provinceList = new ArrayList<Province>();
	private List<City> cityList = new ArrayList<City>();
	/**
	 * Holds the cities whose parent id is the selected province, in the same order as cityArray
	 * and the items of wheel2, so a wheel index maps straight to an entry; regionTempList does the
	 * same for wheel3.
	 */
	private List<City> cityTempList = new ArrayList<City>();
	private List<Region> regionList = new ArrayList<Region>();
	private List<Region> regionTempList = new ArrayList<Region>();
	/**
	 * Hospitals for the last confirmed area; replaced only when getHospital gets status 0.
	 */
	private List<Hospital> dataList = new ArrayList<Hospital>();

	private String[] provinceArray;
	private String[] cityArray;
	private String[] regionArray;

	/**
	 * "-1" means no hospital picked; sureBtnOnClick refuses to send while it holds this value.
	 */
	private String hospitalid = "-1";
	private String hospitalname = "";

	{
		// Sets fields inherited from BaseActivity, running before any constructor body.
		activity = this;
		R_layout_id = R.layout.activity_edit_hospital;
	}

	/**
	 * 地区选择对话框
	 * 
	 * @param v
	 */
	@OnClick(R.id.addressID)
	private void addressOnClick(View v) {
		// The popup is built on the first tap only, so later taps reuse it and the wheel positions
		// and selected fields persist between openings.
		if (popw == null) {
			initPopw();
			popw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {
			popw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.backLayout)
	private void backBtn(View v) {
		finish();
	}

	@OnClick(R.id.hospital)
	public void hospitalOnClick(View v) {
		if (provinceId != -1) {
			// Rebuilt on every tap so the wheel shows the current dataList and the selection
			// resets to its first entry.
			initHospitalPopW();
			popWH.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {
			Toast.makeText(activity, "请选择城市！", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.sureBtn)
	public void sureBtnOnClick(View v) {
		if (hospitalid.equals("-1")) {
			Toast.makeText(activity, "请选择医院！", Toast.LENGTH_SHORT).show();
		} else {
			reuqestHttp();
		}

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		provinceList = new GetProvince().getProvinces(getApplicationContext());
		cityList = new GetCity().getCity(getApplicationContext());
		regionList = new GetRegion().getRegion(getApplicationContext());
		hospitaltext = (TextView) findViewById(R.id.hospital);
		// Shows the hospital name saved by an earlier successful edit, or a notice when none is
		// stored.
		String hospital_name = MySharedPreference.get("hospitalname", "",
				getApplicationContext());
		if (hospital_name.equals("")) {
			text.setText("您未选择医院");
		} else {
			text.setText("当前选择医院:" + hospital_name);
		}
	}

	/**
	 * 请求Http，修改医院
	 */
	private void reuqestHttp() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// EditUserInfo takes the whole profile, so every field except hospitalid is copied from
		// shared preferences, defaulting to "-1" (or "" for name) when a key is missing.
		params.add("op", "EditUserInfo");
		String name = MySharedPreference.get("name", "", activity);
		params.add("name", name);

		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		String position = MySharedPreference.get("position", "-1",
				getApplicationContext());
		params.add("position", position);

		params.add("hospitalid", hospitalid);

		String phone = MySharedPreference.get("phone", "-1",
				getApplicationContext());
		params.add("phone", phone);
		String speciality = MySharedPreference.get("speciality", "-1",
				getApplicationContext());
		params.add("speciality", speciality);
		String screenpass = MySharedPreference.get("screenpass", "-1",
				getApplicationContext());
		params.add("screenpass", screenpass);
		String pass = MySharedPreference.get("pass", "-1",
				getApplicationContext());
		params.add("pass", pass);

		asyncHttpClient.post(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String responseTxt = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(responseTxt);
							String status = jsonObject.getString("status");
							int statusInt = Integer.parseInt(status);

							switch (statusInt) {
							// Status 0 is success: the id and name are saved so initData shows the
							// new hospital next time, then the screen closes.
							case 0:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								MySharedPreference.save("hospitalid",
										hospitalid, getApplicationContext());
								MySharedPreference.save("hospitalname",
										hospitalname, getApplicationContext());
								finish();
								break;
							default:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					// Any failure, not only a timeout, shows the time-out string.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.time_out), Toast.LENGTH_SHORT)
								.show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 地区选择弹出框
	 */
	private void initPopw() {
		View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_area, null);
		popw = new PopupWindow(inflate, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popw.setFocusable(true);
		// Setting a background lets the focusable popup close on an outside touch or the back key.
		popw.setBackgroundDrawable(new BitmapDrawable());
		wheel1 = (WheelView) inflate.findViewById(R.id.wheel1);
		wheel2 = (WheelView) inflate.findViewById(R.id.wheel2);
		wheel3 = (WheelView) inflate.findViewById(R.id.wheel3);
		// One listener class serves all three wheels and tells them apart by identity.
		wheel1.addChangingListener(new wheelListener());
		wheel2.addChangingListener(new wheelListener());
		wheel3.addChangingListener(new wheelListener());

		Button no = (Button) inflate.findViewById(R.id.no);
		Button yes = (Button) inflate.findViewById(R.id.yes);
		no.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popw.dismiss();

			}
		});
		yes.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Confirms the area shown in the fields and starts the hospital fetch for the
				// current ids.
				addressID.setText(provinceName + "  " + cityName + "  "
						+ regionName);
				popw.dismiss();
				getHospital();
			}
		});

		// Null names become a space so each wheel item has text.
		int i = 0;
		provinceArray = new String[provinceList.size()];
		for (Province pt : provinceList) {
			if (pt.getProvincename() != null) {
				provinceArray[i] = pt.getProvincename();
			} else {
				provinceArray[i] = " ";
			}
			i++;
		}
		// Selection starts at index 0 so the fields match the wheel even if the user never
		// scrolls; provinceList and the filtered city and region lists must each be non-empty
		// here, since get(0) is taken.
		provinceName = provinceList.get(0).getProvincename();
		provinceId = provinceList.get(0).getProvinceid();
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(
				getApplicationContext(), provinceArray));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);

		// cityTempList is still empty here because initPopw runs only once.
		for (City ct : cityList) {
			if (ct.getParentid() == provinceId) {
				cityTempList.add(ct);
			}
		}

		int j = 0;
		cityArray = new String[cityTempList.size()];
		for (City ct : cityTempList) {
			if (ct.getCityname() != null) {
				cityArray[j] = ct.getCityname();
			} else {
				cityArray[j] = " ";
			}
			j++;
		}
		cityName = cityTempList.get(0).getCityname();
		cityId = cityTempList.get(0).getCityid();
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(
				getApplicationContext(), cityArray));
		wheel2.setCurrentItem(0);
		wheel2.setVisibleItems(7);

		// Example: if the first province's cities are ids 5 and 7, city 5 is selected and only
		// regions with parent id 5 fill wheel3.
		for (Region rt : regionList) {
			if (rt.getParentid() == cityId) {
				regionTempList.add(rt);
			}
		}

		int k = 0;
		regionArray = new String[regionTempList.size()];
		for (Region rt : regionTempList) {
			if (rt.getRegionname() != null) {
				regionArray[k] = rt.getRegionname();
			} else {
				regionArray[k] = " ";
			}
			k++;
		}
		regionName = regionTempList.get(0).getRegionname();
		regionId = regionTempList.get(0).getRegionid();
		wheel3.setViewAdapter(new ArrayWheelAdapter<String>(
				getApplicationContext(), regionArray));
		wheel3.setCurrentItem(0);
		wheel3.setVisibleItems(7);
	}

	/**
	 * 请求Http，获取医院信息。
	 */
	private void getHospital() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetHospital");
		// Ids are sent as decimal strings; they cannot be -1 here because this runs only from the
		// area popup's confirm button.
		params.add("provinceid", provinceId + "");
		params.add("cityid", cityId + "");
		params.add("regionid", regionId + "");
		asyncHttpClient.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseTxt = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(responseTxt);
							String status = jsonObject.getString("status");
							int statusInt = Integer.parseInt(status);

							switch (statusInt) {
							case 0:
								String result = jsonObject.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<List<Hospital>>() {
								}.getType();
								// The new list is not shown until the hospital button is tapped
								// again.
								dataList = gson.fromJson(result, type);
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// An empty result becomes one placeholder with id "-1", so the
								// wheel has an item and the confirm step still refuses to send.
								if (dataList.size() == 0) {
									Hospital hospital = new Hospital(
											"-1", "没有搜索到医院");
									dataList.add(hospital);
								}

								break;
							default:
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"),
										Toast.LENGTH_SHORT).show();
								if (loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.time_out), Toast.LENGTH_SHORT)
								.show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	public void initHospitalPopW() {
		View inflate = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.popw_select_hospital, null);
		popWH = new PopupWindow(inflate, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWH.setFocusable(true);
		popWH.setBackgroundDrawable(new BitmapDrawable());
		WheelView wheel1 = (WheelView) inflate.findViewById(R.id.wheel1);
		// The array mirrors dataList's order, so the wheel index newValue maps to
		// dataList.get(newValue).
		int hospitalSize = dataList.size();
		String hospitalList[] = new String[hospitalSize];
		int k = 0;
		for (Hospital hospital : dataList) {
			hospitalList[k] = hospital.getHospitalname();
			k++;
		}
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(
				getApplicationContext(), hospitalList));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);

		// With an empty dataList (no fetch has succeeded yet) hospitalid keeps its previous value.
		if (dataList.size() > 0) {
			hospitalid = dataList.get(0).getHospitalid();
			hospitalname = dataList.get(0).getHospitalname();
		}

		wheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hospitalid = dataList.get(newValue).getHospitalid();
				hospitalname = dataList.get(newValue).getHospitalname();
			}
		});

		Button no = (Button) inflate.findViewById(R.id.no);
		Button yes = (Button) inflate.findViewById(R.id.yes);
		no.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popWH.dismiss();
			}
		});
		yes.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The placeholder entry is never written into the hospital field.
				if (!hospitalid.equals("-1")) {
					hospitaltext.setText(hospitalname);
				}
				popWH.dismiss();
			}
		});
	}

	/**
	 * Keeps the three area wheels consistent: a higher-level change refilters the levels below and
	 * selects their first entries.
	 */
	class wheelListener implements OnWheelChangedListener {

		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// Province change: rebuild the city list, select its first city, then rebuild regions
			// for that city and select the first region.
			if (wheel == wheel1) {
				provinceName = provinceList.get(newValue).getProvincename();
				provinceId = provinceList.get(newValue).getProvinceid();
				int j = 0;

				cityTempList.clear();
				for (City ct : cityList) {
					if (ct.getParentid() == provinceId) {
						cityTempList.add(ct);
					}
				}

				cityArray = new String[cityTempList.size()];
				for (City ct : cityTempList) {
					if (ct.getCityname() != null) {
						cityArray[j] = ct.getCityname();
					} else {
						cityArray[j] = " ";
					}
					j++;
				}

				cityName = cityTempList.get(0).getCityname();
				cityId = cityTempList.get(0).getCityid();
				wheel2.setViewAdapter(new ArrayWheelAdapter<String>(
						getApplicationContext(), cityArray));

				int k = 0;
				regionTempList.clear();
				for (Region rt : regionList) {
					if (rt.getParentid() == cityId) {
						regionTempList.add(rt);
					}
				}

				regionArray = new String[regionTempList.size()];
				for (Region rt : regionTempList) {
					if (rt.getRegionname() != null) {
						regionArray[k] = rt.getRegionname();
					} else {
						regionArray[k] = " ";
					}
					k++;
				}

				regionName = regionTempList.get(0).getRegionname();
				regionId = regionTempList.get(0).getRegionid();
				wheel3.setViewAdapter(new ArrayWheelAdapter<String>(
						getApplicationContext(), regionArray));
			} else if (wheel == wheel2) {
				// City change rebuilds only the region list.
				cityName = cityTempList.get(newValue).getCityname();
				cityId = cityTempList.get(newValue).getCityid();

				int k = 0;
				regionTempList.clear();
				for (Region rt : regionList) {
					if (rt.getParentid() == cityId) {
						regionTempList.add(rt);
					}
				}

				regionArray = new String[regionTempList.size()];
				for (Region rt : regionTempList) {
					if (rt.getRegionname() != null) {
						regionArray[k] = rt.getRegionname();
					} else {
						regionArray[k] = " ";
					}
					k++;
				}

				regionName = regionTempList.get(0).getRegionname();
				regionId = regionTempList.get(0).getRegionid();
				wheel3.setViewAdapter(new ArrayWheelAdapter<String>(
						getApplicationContext(), regionArray));
			} else {
				// Region change only updates the selected region.
				regionName = regionTempList.get(newValue).getRegionname();
				regionId = regionTempList.get(newValue).getRegionid();
			}

		}
	}
}
