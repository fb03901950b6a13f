/*
 * Shows one order fetched from the server and lets the signed-in user claim it. initData reads the
 * user id from shared preferences and the order id, type and coordinates from the launching
 * intent. requestHttp then fetches the order, fills the header views and, by order type, chains
 * one of three follow-up requests whose items are inflated as rows into datalist. The map button
 * opens a map screen with the address and coordinates held in fields at that moment. The receive
 * button sends a claim request and, on success, moves to the user's order list. Every request runs
 * through AsyncHttpClient, with callbacks that show or dismiss the shared loadingDialog.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.bean.HLDMedicineDetail;
import com.alvatix.susannursing.bean.JCHYMedicineDetail;
import com.alvatix.susannursing.bean.MedicineDetail;
import com.alvatix.susannursing.bean.NursingOrderDetail;
import com.alvatix.susannursing.bean.OrderDetail;
import com.alvatix.susannursing.bean.WorkCheckOrderDetail;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单
 */
public class WorkMenuActivity extends BaseActivity {
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.sex_ages)
	private TextView sex_ages;
	/**
	 * Hidden by initData whenever the launching intent carries a wayfrom extra, so that path can
	 * only view the order, not claim it.
	 */
	@ViewInject(R.id.receive)
	private Button receive;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.agreeaddress)
	TextView agreeaddress;
	@ViewInject(R.id.workcontent)
	TextView workcontent;
	@ViewInject(R.id.datatype)
	TextView datatype;
	@ViewInject(R.id.curememo)
	TextView curememo;
	/**
	 * Bound to R.id.time and shows the order's agreetime value.
	 */
	@ViewInject(R.id.time)
	TextView agreetime;
	/**
	 * Receives one inflated item_drug_order row per list entry from whichever loader matches
	 * ordertype; nothing here clears it, so each successful load appends after any rows already
	 * present.
	 */
	@ViewInject(R.id.datalist)
	LinearLayout datalist;
	private WorkCheckOrderDetail workCheckOrderDetail;
	/**
	 * Replaced on each successful GetOrderDetail response; it is the source of maddress and of the
	 * coordinates that overwrite the intent values.
	 */
	private OrderDetail orderDetail;
	private AssayOrderDetail assayOrderDetail;
	private NursingOrderDetail nursingOrderDetail;

	private String wayfrom = "normal";
	/**
	 * longitude and latitude start as intent extras and are replaced by the server's values once
	 * the detail arrives; maddress stays null until then, so a map click before the response
	 * passes a null address.
	 */
	private String userid, orderid, longitude, latitude, ordertype, maddress;
	/**
	 * Each of these three lists is filled only by its own loader's response and is used just to
	 * build rows.
	 */
	private List<JCHYMedicineDetail> jcmedicineDetail;
	private List<HLDMedicineDetail> hldmedicineDetail;
	private List<MedicineDetail> medicineDetail2;

	{
		// These inherited fields are set in an instance initializer, which runs during
		// construction and so before any lifecycle callback of this activity.
		activity = WorkMenuActivity.this;
		request_login = true;
		R_layout_id = R.layout.activity_work_menu;
	}

	/**
	 * Reads all request inputs before the first request is sent, because requestHttp and the
	 * loaders read these fields. getExtras() is dereferenced directly, so the intent is expected
	 * to carry a bundle with at least orderid and ordertype.
	 */
	@Override
	protected void initData() {
		userid = MySharedPreference.get("userid", "-1", activity);
		orderid = getIntent().getExtras().getString("orderid");
		ordertype = getIntent().getExtras().getString("ordertype");
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
		// Only whether wayfrom is present matters; its value is not read.
		if (getIntent().getExtras().getString("wayfrom") != null) {
			receive.setVisibility(View.GONE);
		}
		requestHttp();
	}

	/**
	 * Closes this screen without setting a result.
	 */
	@OnClick(R.id.back)
	public void backOnClick(View view) {
		finish();
	}

	/**
	 * Sends the current field values, so the map sees server coordinates after the detail has
	 * loaded and the intent's coordinates before that.
	 */
	@OnClick(R.id.map)
	public void mapOnClick(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AMapSingleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ordertype", ordertype);
		bundle.putString("maddress", maddress);
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Claims the order with the same userid, orderid and ordertype that the detail request used.
	 */
	@OnClick(R.id.receive)
	private void receiveOnClick(View view) {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		// GETTING ORDER
		rp.add("op", "GarbOrder");
		rp.add("userid", userid);
		rp.add("orderid", orderid);
		rp.add("ordertype", ordertype);
		client.get(AppConfig.URL, rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject obj = new JSONObject(result);
							int status = obj.getInt("status");
							// Only status 0 counts as a successful claim; any other value shows
							// the failure toast and leaves the user on this screen.
							switch (status) {
							case 0:
								Toast.makeText(getApplicationContext(), "抢单成功！",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										MyWrokMenuActivity.class);
								// If an instance of the order list is already in the task, the
								// activities above it are cleared and that instance is reused;
								// finish() then also removes this screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								break;
							default:
								Toast.makeText(getApplicationContext(), "抢单失败！",
										Toast.LENGTH_SHORT).show();
								break;
							}
							// Dismissed after either branch; the catch below dismisses it as well,
							// so malformed JSON ends silently with no toast.
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network or HTTP error dismisses the dialog and shows a busy-server
						// toast; the order is not claimed.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "对不起，服务器繁忙！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fetches the order header and, only on status 0, starts exactly one follow-up list request
	 * chosen by ordertype.
	 */
	private void requestHttp() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		// Request the Order deteails.
		rp.add("op", "GetOrderDetail");
		rp.add("userid", userid);
		rp.add("orderid", orderid);
		rp.add("ordertype", ordertype);
		System.out.println("---GetOrderDetail->" + rp);
		client.get(AppConfig.URL, rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("status");
							switch (code) {
							case 0:
								// The result field is a JSON string that Gson maps onto
								// OrderDetail; a TypeToken is used here the same way as for the
								// list types below.
								String info = obj.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<OrderDetail>() {
								}.getType();
								orderDetail = gson.fromJson(info, type);
								name.setText(orderDetail.getPatientname());
								// Sex "1" maps to the first label and any other value, including
								// null, to the second; for example, sex "1" with age "45" displays
								// "男 45岁".
								sex_ages.setText(
										("1".equals(orderDetail.getSex()) ? "男"
												: "女") + " " + orderDetail.getAge()
														+ "岁");
								address.setText(orderDetail.getHomeaddress());
								maddress = orderDetail.getHomeaddress();
								agreeaddress.setText(orderDetail
										.getAgreeaddress());

								curememo.setText(orderDetail.getCurememo());
								agreetime.setText(orderDetail.getAgreetime());
								// Overwrites the intent coordinates so that later map clicks use
								// the server's position.
								longitude = orderDetail.getLongitude();
								latitude = orderDetail.getLatitude();

								workcontent.setText(orderDetail
										.getWorkcontent());

								System.out.println("---ordertype-->" + ordertype);

								// The three checks are independent, so one ordertype triggers at
								// most one loader: "1" loads the assay list, "2" the nursing list
								// and "3" the prescription list; any other value fills the header
								// but shows no list.
								if ("1".equals(ordertype)) {//化验订单
									datatype.setText("化验清单");
									GetCheckAssayProjectOrderInfo();
									System.out.println("---HYordertype-->"+ ordertype);
								}
								if ("2".equals(ordertype)) {
									datatype.setText("护理清单"); // To display the
																		// nursing-order
																		// data.
									GetNurseProjectOrderInfo();
									System.out.println("---Hordertype-->"+ ordertype);
								}
								if ("3".equals(ordertype)) {
									datatype.setText("处方清单");
									GetPrescriptionOrderInfo();
								}

								break;
							default:
								Toast.makeText(getApplicationContext(),
										"订单详情获取失败！", Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both the switch and the catch, so the dialog is dismissed
						// whether the status was 0, nonzero or the JSON failed to parse.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On failure no views are filled and no list request is made.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads the prescription items for orderid and appends one fully populated row per medicine;
	 * ordertype is not sent with this request.
	 */
	private void GetPrescriptionOrderInfo() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "GetPrescriptionOrderInfo");
		rp.add("userid", userid);
		rp.add("orderid", orderid);
		System.out.println("--GetPrescriptionOrderInfo->" + rp);
		client.get(AppConfig.URL, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject obj = new JSONObject(result);
							int status = obj.getInt("status");
							// A nonzero status adds no rows and shows no message; only the dialog
							// is dismissed.
							switch (status) {
							case 0:
								String jsonstr = obj.getString("result");
								System.out.println("--result->" + jsonstr);
								Gson gson = new Gson();
								Type type = new TypeToken<List<MedicineDetail>>() {
								}.getType();
								medicineDetail2 = gson.fromJson(jsonstr, type);
								// An empty list skips the loop, so datalist stays as it was.
								if (medicineDetail2.size() > 0) {
									for (MedicineDetail medicineDetail : medicineDetail2) {
										// Inflating with a null parent means the row takes
										// datalist's default layout parameters when it is added
										// below.
										View view = LayoutInflater.from(
												WorkMenuActivity.this.activity)
												.inflate(R.layout.item_drug_order,
														null);
										HoldView holdView = new HoldView();
										holdView.textname = (TextView) view
												.findViewById(R.id.name);
										holdView.times = (TextView) view
												.findViewById(R.id.times);
										holdView.number = (TextView) view
												.findViewById(R.id.number);
										holdView.dosage = (TextView) view
												.findViewById(R.id.dosage);
										holdView.usage = (TextView) view
												.findViewById(R.id.usage);
										holdView.memo = (TextView) view
												.findViewById(R.id.memo);
										holdView.textname.setText(medicineDetail
												.getMedicinename());
										// Each field gets a fixed label prefix, so times "3" is
										// shown as "使用频次：3"; a null value is concatenated as the
										// text "null".
										holdView.times.setText("使用频次："
												+ medicineDetail.getTimes());
										holdView.number.setText("数量："
												+ medicineDetail.getNumber());
										holdView.dosage.setText("用量："
												+ medicineDetail.getDosage());
										holdView.usage.setText("用法："
												+ medicineDetail.getUsage());
										holdView.memo.setText("备注："
												+ medicineDetail.getMemo());
										datalist.addView(view);
									}
								}
								break;
							default:
								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					// Shows the busy-server toast before dismissing the dialog; rows already in
					// datalist are left untouched.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}
				});
	}

	/**
	 * Loads the nursing items for orderid and reuses the drug row layout, filling only the name,
	 * count and memo.
	 */
	private void GetNurseProjectOrderInfo() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "GetNurseProjectOrderInfo");
		rp.add("userid", userid);
		rp.add("orderid", orderid);
		client.get(AppConfig.URL, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject obj = new JSONObject(result);

							int status = obj.getInt("status");
							switch (status) {
							case 0:
								String jsonstr = obj.getString("result");
								System.out.println("--result->" + jsonstr);
								Gson gson = new Gson();
								Type type = new TypeToken<List<HLDMedicineDetail>>() {
								}.getType();
								// Replaces the previous list reference; the rows built from it are
								// not tied to it after they are added.
								hldmedicineDetail = gson.fromJson(jsonstr, type);
								if (hldmedicineDetail.size() > 0) {
									for (HLDMedicineDetail hmedicineDetail : hldmedicineDetail) {
										View view = LayoutInflater.from(
												WorkMenuActivity.this.activity)
												.inflate(R.layout.item_drug_order,
														null);
										HoldView holdView = new HoldView();
										holdView.textname = (TextView) view
												.findViewById(R.id.name);
										holdView.times = (TextView) view
												.findViewById(R.id.times);
										holdView.number = (TextView) view
												.findViewById(R.id.number);
										holdView.dosage = (TextView) view
												.findViewById(R.id.dosage);
										holdView.usage = (TextView) view
												.findViewById(R.id.usage);
										holdView.memo = (TextView) view
												.findViewById(R.id.memo);

										holdView.textname
												.setText(hmedicineDetail
														.getNurseprojectname());
										// The nursing project's times value goes into the same
										// view that prescriptions use for frequency, under a
										// different label.
										holdView.times.setText("次数："
												+ hmedicineDetail.getTimes());

										// The nursing rows have no quantity, dosage or usage, so
										// these views are hidden (GONE) and take no space.
										holdView.number.setVisibility(View.GONE);
										holdView.dosage.setVisibility(View.GONE);
										holdView.usage.setVisibility(View.GONE);
										holdView.memo.setText("备注："
												+ hmedicineDetail.getMemo());
										datalist.addView(view);
									}
								}
								break;
							default:
								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}
				});
	}

	// Retrive checked assay project detail infos
	private void GetCheckAssayProjectOrderInfo() {
		// Loads the assay items for orderid. Each row shows only the project name, because all
		// five detail views are hidden.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "GetCheckAssayProjectOrderInfo");
		rp.add("userid", userid);
		rp.add("orderid", orderid);
		System.out.println("--GetCheckAssayProjectOrderInfo-->"+rp);
		client.get(AppConfig.URL, rp,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject obj = new JSONObject(result);

							int status = obj.getInt("status");
							switch (status) {
							case 0:
								String jsonstr = obj.getString("result");
								System.out.println("--result->" + jsonstr);
								Gson gson = new Gson();
								Type type = new TypeToken<List<JCHYMedicineDetail>>() {
								}.getType();
								// The result string is mapped to a list of JCHYMedicineDetail; an
								// empty array adds no rows.
								jcmedicineDetail = gson.fromJson(jsonstr, type);
								if (jcmedicineDetail.size() > 0) {
									for (JCHYMedicineDetail hmedicineDetail : jcmedicineDetail) {
										View view = LayoutInflater.from(
												WorkMenuActivity.this.activity)
												.inflate(
														R.layout.item_drug_order,
														null);
										HoldView holdView = new HoldView();
										holdView.textname = (TextView) view
												.findViewById(R.id.name);

										holdView.times = (TextView) view
												.findViewById(R.id.times);
										holdView.number = (TextView) view
												.findViewById(R.id.number);
										holdView.dosage = (TextView) view
												.findViewById(R.id.dosage);
										holdView.usage = (TextView) view
												.findViewById(R.id.usage);
										holdView.memo = (TextView) view
												.findViewById(R.id.memo);

										holdView.textname
												.setText(hmedicineDetail
														.getCheckprojectname());
										// All detail views except the name are GONE, so each assay
										// row shrinks to a single line of text.
										holdView.times.setVisibility(View.GONE);
										holdView.number.setVisibility(View.GONE);
										holdView.dosage.setVisibility(View.GONE);
										holdView.usage.setVisibility(View.GONE);
										holdView.memo.setVisibility(View.GONE);
										datalist.addView(view);
									}
								}
								break;
							default:
								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

					// Same failure handling as the other two loaders: a busy-server toast, then
					// the dialog is dismissed.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Groups the six TextViews of one inflated item_drug_order row so each loader can fill or hide
	 * them by role; a new instance is made for every row and is not attached to the view.
	 */
	class HoldView {
		TextView textname;
		TextView times;
		TextView number;
		TextView dosage;
		TextView usage;
		TextView memo;
	}

}
