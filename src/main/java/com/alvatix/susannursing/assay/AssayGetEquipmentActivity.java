/*
 * Shows the equipment-pickup step for one assay order. initData reads the order id from the intent
 * and the user id from shared preferences, then requestHttp fetches the order detail, fills the
 * address and item list, and starts the countdown to the agreed time. The fetched AssayOrderDetail
 * is shared state, and the map, work-detail and contact buttons do nothing or show a toast until
 * it arrives. The next button asks for confirmation and then reports the pickup, and the back
 * button asks for confirmation and then refuses the order. All three requests go to AppConfig.URL
 * with an op parameter and read an integer status, where 0 means success.
 */
package com.alvatix.susannursing.assay;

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
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.bean.AssayProjectlist;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.userinfo.WorkMenuActivity;
import com.alvatix.susannursing.util.DownTime;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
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

public class AssayGetEquipmentActivity extends BaseActivity{
	/**
	 * Three popups: popw confirms returning the order, popW confirms the pickup, and popWC offers
	 * a call or message for the current phone. popw and popW are built on first use and reused,
	 * while popWC is rebuilt on each contact tap.
	 */
	private PopupWindow popw, popW, popWC;
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	@ViewInject(R.id.chao)
	TextView chaoText;
	@ViewInject(R.id.hour)
	TextView hourText;
	@ViewInject(R.id.min)
	TextView minText;
	@ViewInject(R.id.shi)
	TextView shiText;
	@ViewInject(R.id.hour)
	TextView hour;
	@ViewInject(R.id.min)
	TextView min;
	@ViewInject(R.id.workdetail)
	TextView workdetail;
	@ViewInject(R.id.address)
	TextView address; 
	@ViewInject(R.id.descdetaillist)
	LinearLayout mLinlayoutdesc; 
	/**
	 * phone holds the number last chosen by a contact button; the call popup's listeners read it
	 * when tapped, so it must be set before CallPopw runs.
	 */
	private String orderid, userid, phone;
	/**
	 * Null until requestHttp succeeds with status 0. The button handlers check it for null first,
	 * and afterRequestHttp is only called after it has been set.
	 */
	private AssayOrderDetail assayOrderDetail;
	{
		// The instance initializer runs during construction, so the inherited activity, layout id
		// and request_login fields are set before any lifecycle callback runs.
		activity = this;
		R_layout_id = R.layout.activity_assay_get_equipment;
		request_login = true;
	}

	@OnClick(R.id.bar_back)
	private void bar_backOnClick(View view) {
		finish();
	}

	/**
	 * 工单详情
	 */
	@OnClick(R.id.workdetail)
	private void workdetailOnClick(View view) {
		// Ignore the tap until the order detail has loaded, because the coordinates come from it.
		if (assayOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), WorkMenuActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		bundle.putString("ordertype", "1");
		// Passes the agreed meeting point, not the center coordinates that map uses.
		bundle.putString("longitude", assayOrderDetail.getAgreelongitude());
		bundle.putString("latitude", assayOrderDetail.getAgreelatitude());
		bundle.putString("wayfrom", "wayfrom");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 下一步
	 */
	@OnClick(R.id.next)
	private void nextOnClick(View view) {
		// Built on the first tap only; later taps show the same popup again.
		if (popW == null) {
			initPopw();
		}

		popW.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 返回管控中心
	 */
	@OnClick(R.id.backBtn)
	private void backBtnOnClick(View view) {
		// Same lazy build as popW: the confirmation popup is created once and reused.
		if (popw == null) {
			showBackPopw();
		}

		popw.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * getExtras() is used without a null check, so the launching intent must carry a bundle with
	 * orderid. A missing userid falls back to "-1".
	 */
	@Override
	protected void initData() {
		/* 获取上个界面传递的数据(orderid) */
		orderid = getIntent().getExtras().getString("orderid");
		/* 获取SharedPreferences中的数据(userid) */
		userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		/* 请求服务器，显示UI */
		requestHttp();
	}

	/**
	 * 导航
	 */
	@OnClick(R.id.map)
	public void map(View view) {
		if (assayOrderDetail == null) return;
		Intent intent = new Intent();
		intent.setClass(activity, AMapSingleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ordertype", "1");
		// Navigates to the control center's coordinates, whereas the work detail screen gets the
		// agreed ones.
		bundle.putString("longitude", assayOrderDetail.getCenterlongitude());
		bundle.putString("latitude", assayOrderDetail.getCenterlatitude());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 联系医院
	 */
	@OnClick(R.id.contacthospital)
	public void contacthospital(View view) {
		// Only a non-null doctor phone opens the popup; otherwise a toast reports that the number
		// could not be fetched.
		if (assayOrderDetail != null && assayOrderDetail.getDoctorphone() != null) {
			phone = assayOrderDetail.getDoctorphone();
			// phone is assigned before CallPopw so that the new popup's call label shows this
			// number.
			CallPopw();
			popWC.showAtLocation(view, Gravity.CENTER, 0,
					0);
		} else {
			Toast.makeText(getApplicationContext(), "获取电话失败！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 联系患者
	 */
	@OnClick(R.id.contactpatient)
	public void contactpatient(View view) {
		if (assayOrderDetail != null && assayOrderDetail.getPatientphone() != null) {
			phone = assayOrderDetail.getPatientphone();
			CallPopw();
			popWC.showAtLocation(view, Gravity.CENTER, 0,
					0);
		} else {
			Toast.makeText(getApplicationContext(), "获取电话失败！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 联系管控中心
	 */
	@OnClick(R.id.contactcontrol)
	public void contactcontrol(View view) {
		if (assayOrderDetail == null) return;
		// 管控中心电话
		phone = assayOrderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 进行倒计时
	 */
	private void afterRequestHttp() {
		// 获取约定时间
		String agreetime = assayOrderDetail.getAgreetime();
		// 将Sring类型的时间转化为Date类型
		Date agreeDate = Tools.StringtoDate(agreetime);
		// 获取当前时间
		Date nowDate = new Date();
		// 时间差（毫秒）（约定时间剪去当前时间，正值没有超时，负值超时）
		long haveTime = agreeDate.getTime() - nowDate.getTime();

		// 已超时
		if (haveTime < 0) {
			// 显示超与时
			chaoText.setVisibility(View.VISIBLE);
			// The overdue labels are only ever made visible here; nothing in this class hides them
			// again.
			shiText.setVisibility(View.VISIBLE);
			// Negating the value lets the split below work on the size of the difference in both
			// cases. For example, an order due 5,430,000 ms ago gives hour 1, min 90 - 60 = 30 and
			// seconds 5430 - 3600 - 1800 = 30, which are passed to DownTime along with hourText,
			// minText and tasks_view.
			haveTime = -1 * haveTime;
		}
		// 计算时间差(小时)
		long hour = haveTime / (1000 * 60 * 60);
		// 计算时间差(分钟)
		long min = (haveTime / (1000 * 60)) - hour * 60;
		// 计算时间差(秒)
		long seconds = (haveTime / (1000)) - hour * 60 * 60 - min * 60;
		// 倒计时类
		DownTime downTime = new DownTime();
		// 开始倒计时
		downTime.downTime((int) hour, (int) min, (int) seconds, hourText,
				minText, tasks_view);
	}

	/**
	 * 创建popW
	 */
	private void CallPopw() {
		// Inflates a fresh layout and PopupWindow on every call and replaces popWC, so callers can
		// show it right away.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.popw_sendmsg, null);
		popWC = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView message = (TextView) view.findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the inherited is_not_need_to_lock flag before handing the number to Tools,
				// as the call button below also does.
				is_not_need_to_lock = true;
				Tools.sendMessage(activity, phone);
				popWC.dismiss();
			}
		});
		TextView call = (TextView) view.findViewById(R.id.call);
		// The label shows phone as it is now, while the listeners read the field again at click
		// time.
		call.setText("呼叫：" + phone);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				Tools.callPhone(activity, phone);
			}
		});
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}

	/**
	 * 请求服务器，显示UI
	 */
	private void requestHttp() {
		// The loading dialog is dismissed on every outcome below: success, JSON parse error and
		// network failure.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkCheckAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);

		// The callbacks run only after the response arrives, so nothing after client.get can rely
		// on assayOrderDetail being set.
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// new String(byte[]) decodes the body with the platform default charset.
				String resultText = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<AssayOrderDetail>() {
						}.getType();
						// Status 0 carries the order as a JSON string under result, which Gson
						// parses into the shared field.
						assayOrderDetail = gson.fromJson(result, type);
						/* 显示地址 */
						address.setText(assayOrderDetail.getCenteraddress());
						/* 显示描述列表 */
						if(assayOrderDetail.getAssayprojectlist().size()>0){
							// Each project becomes one row in the drug order item layout, showing
							// only its name and a fixed ×1 count, with dosage, usage and memo
							// hidden. Rows are appended to whatever mLinlayoutdesc already holds.
							for(AssayProjectlist assayProjectlist:assayOrderDetail.getAssayprojectlist()){
								View view = LayoutInflater.from(activity).inflate(
										R.layout.item_drug_order, null);
								HoldView holdView = new HoldView();
								holdView.textname = (TextView) view.findViewById(R.id.name);
								holdView.textnum = (TextView) view.findViewById(R.id.number);
								holdView.dosage = (TextView) view.findViewById(R.id.dosage);
								holdView.usage = (TextView) view.findViewById(R.id.usage);
								holdView.memo = (TextView) view.findViewById(R.id.memo);
								holdView.textname.setText(assayProjectlist.getName());
								holdView.textnum.setText("×1");
								holdView.dosage.setVisibility(View.GONE);
								holdView.usage.setVisibility(View.GONE);
								holdView.memo.setVisibility(View.GONE);
								mLinlayoutdesc.addView(view);
							}
						}
						// The countdown starts only after the detail is parsed, because it reads
						// the agreed time from it.
						afterRequestHttp();

						// Any non-zero status leaves the screen unfilled and shows no message.
						default:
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
				Toast.makeText(activity, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Holds the views of one inflated row while it is filled; the holder is not kept after the
	 * loop.
	 */
	class HoldView {
		TextView textname;
		TextView textnum;
		TextView dosage;
		TextView usage;
		TextView memo;
	}
	/**
	 * 退回管控中心popW
	 */
	private void showBackPopw() {
		// Both buttons dismiss popw only if it is currently showing.
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
				null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView yes = (TextView) view.findViewById(R.id.yes);

		TextView textview = (TextView) view.findViewById(R.id.text);
		textview.setText("您确定要将单子退回到管控中心吗?");

		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击否按钮，popW消失
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
		// Yes sends the RefuseOrder request and closes the popup without waiting for the reply.
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将订单退回到管控中心
				backToCenter();
				// 点击是按钮，popW消失
				if (popw != null && popw.isShowing()) {
					popw.dismiss();
				}
			}
		});
	}

	/**
	 * 下一步（检查化验所需器械领取已经确认）
	 */
	private void nextStep() {
		// Reports that the equipment was picked up. On success it opens AssayVisitActivity with
		// the same orderid and finishes this screen, so Back does not return here.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayAffirmDevice");
		params.add("userid", userid);
		params.add("orderid", orderid);
		
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "检查化验单所需器材领取已经确认!",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								AssayVisitActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					default:
						Toast.makeText(getApplicationContext(), "检查化验单所需器材确认失败!",
								Toast.LENGTH_SHORT).show();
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
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss(); 
				}

				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 退回管控中心
	 */
	private void backToCenter() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "RefuseOrder");
		params.add("userid", userid);
		params.add("orderid", orderid);
		// ordertype "1" is the same value this screen passes to the map and work detail screens.
		params.add("ordertype", "1");
		
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog is dismissed before parsing, so it is also closed when the JSON is
				// malformed.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String result = new String(responseBody);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					Intent intent;
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(), "成功退回到管控中心！",
								Toast.LENGTH_SHORT).show();
						intent = new Intent();
						intent.setClass(getApplicationContext(),
								MyWrokMenuActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
						// MyWrokMenuActivity in the task, which removes this screen when that menu
						// is below it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					// Status 1 means a required field was empty and status 2 means an unknown
					// user; any other non-zero status shows a generic failure.
					case 1:
						Toast.makeText(getApplicationContext(), "必填项不能为空！",
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "用户不存在！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getApplicationContext(), "退回失败！",
								Toast.LENGTH_SHORT).show();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, "服务器请求繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 下一步popW
	 */
	private void initPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
				null);
		popW = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView textview = (TextView) view.findViewById(R.id.text);
		textview.setText("已取器材，是否前往约定地点?");

		TextView yes = (TextView) view.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the popup first so it is closed while the confirmation request is in
				// flight.
				popW.dismiss();
	
				// 请求服务器，确认器材领取
				nextStep();
			}
		});
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popW.dismiss();
			}
		});
	}
}
