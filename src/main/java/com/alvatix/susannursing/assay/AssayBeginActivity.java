/*
 * Loads one assay order's details from the server for the order id passed in the launching intent,
 * then shows the time left until the agreed time, or the time since it once that has passed. The
 * response callback in getAssayBegin stores assayOrderDetail and only then calls afterRequestHttp;
 * the map and contact handlers read that object and do nothing while it is null. The contact
 * buttons put a number into the shared phone field before building a call-or-message popup, and
 * confirming the start popup sends the start-sampling request, which on success opens
 * AssayReportTimeActivity and closes this screen.
 */
package com.alvatix.susannursing.assay;

import android.content.Intent;
import android.os.Bundle;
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
import com.alvatix.susannursing.bean.AssayOrderDetail;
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

public class AssayBeginActivity extends BaseActivity {
	
	@ViewInject(R.id.workdetail)
	TextView workdetail;
	
	@ViewInject(R.id.tasks_view)
	TasksCompletedView tasks_view;
	/**
	 * Bound to the same view id as hourText, and min to the same id as minText; afterRequestHttp
	 * reaches these views through hourText and minText.
	 */
	@ViewInject(R.id.hour)
	TextView hour ;
	@ViewInject(R.id.hour)
	TextView hourText ;
	@ViewInject(R.id.min)
	TextView min ;
	@ViewInject(R.id.min)
	TextView minText ;
	
	@ViewInject(R.id.chao) TextView chaoText;
	@ViewInject(R.id.shi) TextView shiText;
	/**
	 * Built on the first bottom-button click and reused for every later click.
	 */
	private PopupWindow popw ;
	
	private String userid ;
	private String orderid;
	/**
	 * 详情对象
	 */
	private AssayOrderDetail assayOrderDetail;
	/**
	 * Rebuilt on each contact click, so its call label shows the number just chosen.
	 */
	private PopupWindow popWC ;
	/**
	 * The popup listeners read this field when clicked, so they use whichever number was set last.
	 */
	private String phone = "" ;
	
	/**
	 * Sets the layout id, login flag and activity reference inherited from BaseActivity.
	 */
	public  AssayBeginActivity (){
		R_layout_id = R.layout.activity_assay_begin;
		request_login = true;
		activity = this;
	}
	
	@OnClick(R.id.workdetail) private void workdetailOnClick(View v){
		if (assayOrderDetail == null) return;
		Intent intent = new Intent() ;
		intent.setClass(getApplicationContext(), WorkMenuActivity.class) ;
		Bundle bundle = new Bundle() ;
		bundle.putString("orderid", orderid) ;
		bundle.putString("ordertype", "1");
		// Does nothing until getAssayBegin has loaded assayOrderDetail, nor do the three contact
		// handlers below.
		bundle.putString("longitude", assayOrderDetail.getAgreelongitude()) ;
		bundle.putString("latitude", assayOrderDetail.getAgreelatitude()) ;
		bundle.putString("wayfrom", "wayfrom") ;
		intent.putExtras(bundle) ;
		startActivity(intent) ; 
	}
	@OnClick(R.id.back_btn) private void backBtnOnClick(View v){ finish(); }
	@OnClick(R.id.bottom) private void nextOnClick(View v){
		if(popw == null)
			showBeginAssayPopw();
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.contacthospital) public void contacthospital(View v){
		if (assayOrderDetail == null) return;
		phone = assayOrderDetail.getDoctorphone() ;
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.contactpatient) public void contactpatient(View v){
		if (assayOrderDetail == null) return;
		phone = assayOrderDetail.getPatientphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@OnClick(R.id.contactcontrol) public void contactcontrol(View v){
		if (assayOrderDetail == null) return;
		phone = assayOrderDetail.getCenterphone();
		CallPopw();
		popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void initData() {
		// Falls back to "-1" when no user id is stored.
		userid = MySharedPreference.get("userid", "-1", activity);
		// The intent must carry extras with an orderid, or getExtras() returns null and this line
		// throws.
		orderid = getIntent().getExtras().getString("orderid");
		getAssayBegin();
	}

	/**
	 * 后台请求之后，根据约定时间设置倒计时
	 */
	private void afterRequestHttp(){
		// Called only after the server response has set assayOrderDetail, so no null check is
		// needed here.
		String agreetime = assayOrderDetail.getAgreetime();
		/**
		 * 1、转化为时间毫秒数
		 * 2、和当前系统时间相减 
		 * 3、转化为 小时和分钟
		 * 4、设置倒计时
		 */
		Date agreeDate = Tools.StringtoDate(agreetime);
		Date nowDate   = new Date();
		long haveTime  = agreeDate.getTime() - nowDate.getTime() ;//毫秒数
		// A negative gap means the agreed time has passed: the overdue labels are shown and the
		// gap's magnitude is counted instead.
		if(haveTime < 0){
			chaoText.setVisibility(View.VISIBLE);
			shiText.setVisibility(View.VISIBLE);
			haveTime = -haveTime ;
		}
		// Example: a gap of 5,430,000 ms gives hour = 1, min = 90 - 60 = 30 and s = 5430 - 3600 -
		// 1800 = 30. These locals hide the hour and min fields.
		long  hour = haveTime/(60 * 60 * 1000);
		long  min  = ((haveTime/(60 * 1000)) - hour * 60);
		long  s    =(haveTime/1000 - hour * 60 * 60 - min * 60 );
		DownTime downTime = new DownTime() ;
		downTime.downTime((int)hour, (int)min,(int)s,hourText, minText,tasks_view);
	}
	
	private void CallPopw(){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg, null);
		popWC   = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView message = (TextView) v.findViewById(R.id.message) ;
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Set before leaving for the messaging app. The call button below sets it the same
				// way.
				is_not_need_to_lock = true;
				Tools.sendMessage(activity, phone);
				popWC.dismiss();
			}
		});
		TextView call = (TextView)v.findViewById(R.id.call) ;
		call.setText("呼叫："+phone);
		call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_not_need_to_lock = true;
				popWC.dismiss();
				Tools.callPhone(activity, phone);
			}
		});
		TextView cancle = (TextView) v.findViewById(R.id.cancle) ;
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWC.dismiss();
			}
		});
	}
	
	private void getAssayBegin() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkCheckAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform's default charset.
						String resultText = new String(responseBody);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(resultText);
							int status = jsonObject.getInt("status");
							// Only status 0 fills assayOrderDetail. Any other status leaves it
							// null, so no countdown starts and the detail and contact buttons stay
							// inert.
							switch (status) {
							case 0:
								String result = jsonObject.getString("result");
								Gson gson = new Gson();
								Type type = new TypeToken<AssayOrderDetail>() {
								}.getType();
								assayOrderDetail = gson.fromJson(result, type);
								// Must follow the assignment above, because afterRequestHttp reads
								// assayOrderDetail.
								afterRequestHttp();
								break;
							default:
								break;
							}
							// The dialog is closed on every path: after the switch, on a JSON
							// error, and in onFailure.
							if ((loadingDialog != null && loadingDialog.isShowing())) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if ((loadingDialog != null && loadingDialog.isShowing())) {
								loadingDialog.dismiss();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A network failure closes the dialog without telling the user.
						if ((loadingDialog != null && loadingDialog.isShowing())) {
							loadingDialog.dismiss();
						}
					}
				});
	}
	private void beginCure() {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayAffirmSample");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						// On success the screen hands the same orderid to the report-time screen.
						Toast.makeText(getApplicationContext(), "开始取样!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent() ;
						intent.setClass(getApplicationContext(), AssayReportTimeActivity.class) ;
						Bundle bundle = new Bundle() ;
						bundle.putString("orderid", orderid) ;
						intent.putExtras(bundle) ;
						startActivity(intent) ; 
						// Closes this screen so that Back does not return to an order that has
						// already started.
						finish();
						break;
					default:
						// A non-zero status leaves the user on this screen to try again.
						Toast.makeText(getApplicationContext(), "开始取样失败!", Toast.LENGTH_SHORT).show();
						break;
					}
					if ((loadingDialog != null && loadingDialog.isShowing())) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if ((loadingDialog != null && loadingDialog.isShowing())) {
						loadingDialog.dismiss();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if ((loadingDialog != null && loadingDialog.isShowing())) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 就绪
	 * 下一步
	 */
	private void showBeginAssayPopw() {
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("是否准备就绪，开始取样，将计时，是否确定?");
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popw != null && popw.isShowing())
					popw.dismiss();
			}
		});

		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs asynchronously, so the popup closes at once while the loading
				// dialog covers the wait.
				beginCure();
				if (popw != null && popw.isShowing())
					popw.dismiss();
			}
		});
	}
}
