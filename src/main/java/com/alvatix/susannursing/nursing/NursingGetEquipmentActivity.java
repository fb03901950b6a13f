/*
 * Shows one nursing order at the step where the nurse collects its equipment. On start it fetches
 * the order detail from the server, lists the required items, shows the centre address and starts
 * a timer against the agreed time. The work-menu, map and contact buttons all read that detail, so
 * each returns early until the fetch has succeeded. Confirming through the next button sends
 * NursingAffirmDevice and, on success, moves to NursingVisitActivity with the same order id. The
 * back button, after a yes/no popup, sends RefuseOrder to hand the order back. All three requests
 * send the userid and orderid that initData reads, and all share the inherited loading dialog.
 */
package com.alvatix.susannursing.nursing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.NursingOrderDetail;
import com.alvatix.susannursing.bean.Nursinglist;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.alvatix.susannursing.util.DownTime;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.alvatix.susannursing.util.UpTime;
import com.alvatix.susannursing.view.TasksCompletedView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//护理领取器材
public class NursingGetEquipmentActivity extends BaseActivity {

	@ViewInject(R.id.hour)
	TextView hour;
	
	@ViewInject(R.id.min)
	TextView min;

	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;

	@ViewInject(R.id.chao)
	TextView chaoText;

	/**
	 * Bound to the same view id as hour, so this and hour are the same TextView; afterRequestHttp
	 * writes the timer through this one.
	 */
	@ViewInject(R.id.hour)
	TextView hourText;

	/**
	 * Hidden until the agreed time has passed; afterRequestHttp makes it and chaoText visible in
	 * the overdue case.
	 */
	@ViewInject(R.id.shi)
	TextView shiText;

	@ViewInject(R.id.min)
	TextView minText;
	
	@ViewInject(R.id.workdetail)
	TextView workdetail;

	@ViewInject(R.id.address)
	TextView address;

	@ViewInject(R.id.descdetaillist)
	LinearLayout descdetaillist;

	/**
	 * Null until requestHttp gets status 0, and the click handlers test for that.
	 */
	private NursingOrderDetail nursingOrderDetail;

	private String orderid;

	private String userid;

	/**
	 * popW is the confirm-collection popup, built once by initPopw and then reused; popWC is the
	 * contact popup, rebuilt by CallPopw on every contact click.
	 */
	private PopupWindow popW,popWC;

	private PopupWindow popw;

	/**
	 * Set by the contact handlers just before CallPopw, and read by the popup's listeners only
	 * when they are clicked.
	 */
	private String phone = "";

	/**
	 * Sets up the BaseActivity fields: this instance, the layout to inflate, and the request_login
	 * flag.
	 */
	public NursingGetEquipmentActivity() {
		activity = this;
		R_layout_id = R.layout.activity_nursing_get_equipment;
		request_login = true;

	}
	
	
	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View v){
		// The detail arrives asynchronously, so a tap before the fetch finishes does nothing.
		if (nursingOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		// Passes the agreed meeting coordinates to WorkMenuActivity, while the map handler passes
		// the centre's coordinates.
		bundle.putString("ordertype", "2");
		bundle.putString("longitude", nursingOrderDetail.getAgreelongitude());
		bundle.putString("latitude", nursingOrderDetail.getAgreelatitude());
		bundle.putString("wayfrom", "wayfrom");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.next)
	private void nextOnClick(View v) {
		// Built on first use only, so later taps show the same popup and its listeners again.
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	@OnClick(R.id.backBtn)
	private void backBtnOnClick(View v){
		// Same lazy build as popW; the RefuseOrder request only starts from this popup's yes
		// button.
		if(popw==null){
			showBackPopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	
	@OnClick(R.id.bar_back)
	private void bar_backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.map)
	public void map(View v) {
		if (nursingOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(activity, AMapSingleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("longitude", nursingOrderDetail.getCenterlongitude());
		bundle.putString("latitude", nursingOrderDetail.getCenterlatitude());
		bundle.putString("ordertype", "2");
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@OnClick(R.id.contacthospital)
	public void contacthospital(View v) {
		if (nursingOrderDetail == null) return;
		phone = nursingOrderDetail.getDoctorphone();
		// Rebuilds popWC so its "call" label shows the phone number just picked.
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.contactpatient)
	public void contactpatient(View v) {
		if (nursingOrderDetail == null) return;
		phone = nursingOrderDetail.getPatientphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.contactcontrol)
	public void contactcontrol(View v) {
		if (nursingOrderDetail == null) return;
		phone = nursingOrderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);

	}

	@Override
	protected void initData() {
		// Requires the launching intent to carry extras with "orderid"; userid falls back to "-1"
		// when none is stored.
		orderid = getIntent().getExtras().getString("orderid");
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		requestHttp();
	}

	/**
	 * Runs only after nursingOrderDetail has been filled with status 0, and it needs an agreed
	 * time that Tools.StringtoDate can parse.
	 */
	private void afterRequestHttp() {
		String agreetime = nursingOrderDetail.getAgreetime();// 约定时间
		Date agreeDate = Tools.StringtoDate(agreetime);
		Date nowDate = new Date();
		long haveTime = agreeDate.getTime() - nowDate.getTime();// 剩余时间
		// Once overdue, the overdue labels are shown and the sign is flipped, so the same
		// display counts up how long the order has been late.
		if (haveTime < 0) {
			chaoText.setVisibility(View.VISIBLE);
			shiText.setVisibility(View.VISIBLE);
			haveTime = -haveTime;
		}
		// Splits the milliseconds into parts, e.g. 5,415,000 ms gives hour 1, min 90 - 60 = 30,
		// seconds 5415 - 3600 - 1800 = 15.
		long hour = haveTime / (1000 * 60 * 60);
		long min = (haveTime / (1000 * 60)) - 60 * hour;
		long seconds = (haveTime / 1000) - 60 * hour * 60 - 60 * min;
		// Uses the same past-or-future test as haveTime < 0, but haveTime is already positive
		// here, so the branch is picked by dates. Past orders go to UpTime and future ones to
		// DownTime, both with the same views.
		if (agreeDate.before(nowDate)) {
			UpTime upTime = new UpTime();
			upTime.upTime((int) hour, (int) min, (int) seconds, hourText, minText, tasks_view);
			return;
		}
		DownTime downTime = new DownTime();
		downTime.downTime((int) hour, (int) min, (int) seconds, hourText,
				minText, tasks_view);
	}

	/**
	 * Inflates a fresh full-screen popup each time and replaces popWC, so any earlier instance is
	 * no longer referenced by this activity.
	 */
	private void CallPopw() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg,
				null);
		popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView message = (TextView) v.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Set before the message or call leaves the app. Cancel does not set it because it
				// stays inside the activity.
				is_not_need_to_lock = true;
				Tools.sendMessage(activity, phone);
				popWC.dismiss();
			}
		});
		TextView call = (TextView) v.findViewById(R.id.call);
		call.setText("呼叫：" + phone);
		call.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				Tools.callPhone(activity, phone);
			}
		});

		TextView cancle = (TextView) v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}

	/**
	 * Called once, from initData, so the item rows are appended to descdetaillist only once.
	 */
	private void requestHttp() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkNursingOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String resultText = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					// Only status 0 fills the screen. Any other status just closes the loading
					// dialog and leaves the screen empty.
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						Gson gson = new Gson();
						// Converts the "result" string into NursingOrderDetail with Gson; the
						// handlers above depend on this field being set.
						Type type = new TypeToken<NursingOrderDetail>() {
						}.getType();
						nursingOrderDetail = gson.fromJson(result, type);
						address.setText(nursingOrderDetail.getCenteraddress());
						if (nursingOrderDetail.getNursinglist().size() > 0) {
							for (Nursinglist nursinglist : nursingOrderDetail
									.getNursinglist()) {
								View view = LayoutInflater.from(activity)
										.inflate(R.layout.item_drug_order, null);
								HoldView holdView = new HoldView();
								holdView.textname = (TextView) view
										.findViewById(R.id.name);
								holdView.textnum = (TextView) view
										.findViewById(R.id.number);
								holdView.dosage = (TextView) view
										.findViewById(R.id.dosage);
								holdView.usage = (TextView) view
										.findViewById(R.id.usage);
								holdView.memo = (TextView) view
										.findViewById(R.id.memo);
								// The row layout has drug-style fields, and only name and count
								// are shown for equipment.
								holdView.dosage.setVisibility(View.GONE);
								holdView.usage.setVisibility(View.GONE);
								holdView.memo.setVisibility(View.GONE);
								holdView.textname.setText(nursinglist.getName());
								// The count is shown with a multiply sign, e.g. a number of 3
								// reads "×3".
								holdView.textnum.setText("×"
										+ nursinglist.getNumber());
								descdetaillist.addView(view);
							}
						}
						// Called after the rows are added, and only in the success case, because
						// it dereferences nursingOrderDetail.
						afterRequestHttp();
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// No retry is made; the screen stays empty until the activity is opened again.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}
		});
	}

	/**
	 * Yes/no popup asking whether to return the order to the control centre.
	 */
	private void showBackPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		final TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("您确定要将单子退回到管控中心吗?");
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the request first and then closes the popup; the request's result is
				// reported later by toasts.
				backToCenter();
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
	}

	/**
	 * Reached only from the yes button in initPopw, after the nurse confirms the equipment is
	 * collected.
	 */
	private void nextStep() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "NursingAffirmDevice");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "护理单所需器材领取已经确认!", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								NursingVisitActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						// Closes this screen so that back from the visit step does not return to
						// collection.
						finish();
						break;
					default:
						// Any non-zero status keeps the nurse on this screen so that the step can
						// be confirmed again.
						Toast.makeText(getApplicationContext(), "护理单所需器材确认失败!", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Unlike the other requests, this one also sends ordertype "2", the same value this screen
	 * passes to WorkMenuActivity and the map.
	 */
	private void backToCenter() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "RefuseOrder");
		params.add("userid", userid);
		params.add("orderid", orderid);
		params.add("ordertype", "2");
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				// The dialog is closed before parsing, so a JSON error here leaves nothing more to
				// dismiss.
				loadingDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "成功退回到管控中心！", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MyWrokMenuActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// MyWrokMenuActivity in the task, this one included, instead of stacking a
						// new copy on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					// Status codes 1 and 2 get their own messages; any other non-zero status shows
					// the generic failure text.
					case 1:
						Toast.makeText(getApplicationContext(), "必填项不能为空！", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "用户不存在！", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						Toast.makeText(getApplicationContext(), "退回失败！", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(activity, "服务器请求繁忙，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				loadingDialog.dismiss();

			}
		});
	}

	private void initPopw() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
				null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView textView = (TextView) v.findViewById(R.id.text);
		textView.setText("已取器材，是否前往约定地点?");
		TextView yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the popup before the confirm request starts, so the loading dialog is not
				// shown under it.
				popW.dismiss();
				nextStep();
			}
		});
		TextView no = (TextView) v.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popW.dismiss();
			}
		});
	}

	/**
	 * Holds one row's views while requestHttp fills them; each row gets its own instance, and none
	 * is kept after the row is added.
	 */
	class HoldView {
		TextView textname;
		TextView textnum;
		TextView dosage;
		TextView usage;
		TextView memo;
	}

}
