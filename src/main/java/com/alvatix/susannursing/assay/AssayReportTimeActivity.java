/*
 * Lets the user pick an expected report time for an assay order and sends it to the server.
 * Tapping the time row opens a five-wheel picker whose OK button formats the choice into dataTime
 * and shows it. The confirm button refuses while dataTime is empty, then asks yes or no, and yes
 * runs requestHttp with the orderid read in initData. A status of 0 opens AssayUploadActivity for
 * the same order and finishes this screen; both popups are built on first use and kept, so later
 * openings show the last wheel positions.
 */
package com.alvatix.susannursing.assay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 化验单 确认预计报告时间
 */
public class AssayReportTimeActivity extends BaseActivity {

	@ViewInject(R.id.time) TextView time;
	private WheelView wYear, wMonth, wDay, wHour, wMin;
	/**
	 * The year wheel lists 1900 to 2100, so item index and year differ by START_YEAR: 2024 is item
	 * 124.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;
	private String orderid = "";
	/**
	 * Stays empty until the picker's OK is pressed, which is what nextOnClick checks for.
	 */
	private String dataTime = "";
	private PopupWindow popWT, popWSure;

	public AssayReportTimeActivity(){
		activity = this;
		R_layout_id = R.layout.activity_assay_report_time;
		request_login = true;
	}

	@Override
	protected void initData() {
		// Needs an extras bundle holding orderid, which is also handed on to the upload screen.
		orderid = getIntent().getExtras().getString("orderid");
	}

	@OnClick(R.id.backBtn)
	public void backBtn(View v){
		finish();
	}

	/**
	 * 选择时间
	 */
	@OnClick(R.id.timeLayout)
	public void timeOnClick(View v){
		// Built once and then reused, so the wheels keep the last choice.
		if( popWT == null )
			initTimePopw();
		popWT.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 确认按钮
	 */
	@OnClick(R.id.nextBtn)
	public void nextOnClick(View v){
		if( dataTime.equals("") ){
			Toast.makeText(activity, "请选择约定时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if( popWSure == null ){
			View pv = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
			popWSure = new PopupWindow(pv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			((TextView)pv.findViewById(R.id.text)).setText("是否确认预计报告时间？");
			pv.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popWSure.dismiss();
					requestHttp();//请求网络，确认预计报告时间
				}
			});
			pv.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popWSure.dismiss();
				}
			});
		}
		popWSure.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * 请求网络，确认预计报告时间
	 */
	private void requestHttp(){
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayResultTime");
		params.add("userid", MySharedPreference.get("userid", "-1", activity));//用户id
		params.add("orderid", orderid);//订单id
		params.add("resulttime", dataTime);//预计报告时间
		new AsyncHttpClient().get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// The server's result text is shown whatever the status; only status 0 moves
					// on to the upload screen.
					Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
					if( jsonObject.getInt("status") == 0 ){//成功，去上传化验单
						Intent intent = new Intent(getApplicationContext(), AssayUploadActivity.class);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loadingDialog.dismiss();
				Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 选择预计的报告时间：年 月 日 时 分
	 */
	private void initTimePopw() {
		Calendar c = Calendar.getInstance();
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_time, null);
		popWT = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		wYear = wheel(v, R.id.wheel1, START_YEAR, END_YEAR, c.get(Calendar.YEAR) - START_YEAR);
		// Calendar.MONTH counts from 0, which matches the item index of the list "1" to "12": in
		// March MONTH is 2 and item 2 shows "3". The day index is likewise the date minus 1.
		wMonth = wheel(v, R.id.wheel2, 1, 12, c.get(Calendar.MONTH));
		wDay = wheel(v, R.id.wheel3, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DATE) - 1);
		wHour = wheel(v, R.id.wheel4, 0, 23, 0);
		wMin = wheel(v, R.id.wheel5, 0, 59, 0);
		//年或月变了，日的个数跟着变
		OnWheelChangedListener dayCount = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar m = Calendar.getInstance();
				// Day 1 is set so that moving to a short month cannot roll the date over into the
				// next month. The old day index is then clamped, so day 31 (item 30) becomes item
				// 27, day 28, when February 2023 is picked.
				m.set(wYear.getCurrentItem() + START_YEAR, wMonth.getCurrentItem(), 1);
				int day = wDay.getCurrentItem(), max = m.getActualMaximum(Calendar.DAY_OF_MONTH);
				wDay.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, max)));
				wDay.setCurrentItem(Math.min(day, max - 1));
			}
		};
		wYear.addChangingListener(dayCount);
		wMonth.addChangingListener(dayCount);
		v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWT.dismiss();
			}
		});
		v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wheel items are offsets from each list's start: year item 124, month item 2, day
				// item 4, hour 9 and minute 5 give "2024-03-05 09:05".
				dataTime = String.format("%d-%02d-%02d %02d:%02d", wYear.getCurrentItem() + START_YEAR, wMonth.getCurrentItem() + 1,
						wDay.getCurrentItem() + 1, wHour.getCurrentItem(), wMin.getCurrentItem());
				time.setText(dataTime);
				popWT.dismiss();
			}
		});
	}

	/**
	 * Fills a wheel with the numbers from start to end as strings and selects the item at index
	 * current, which counts from start and is not a value.
	 */
	private WheelView wheel(View v, int id, int start, int end, int current){
		WheelView w = (WheelView)v.findViewById(id);
		w.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(start, end)));
		w.setCurrentItem(current);
		return w;
	}

	/**
	 * Both ends are inclusive: (1, 12) gives 12 strings "1" to "12", and (0, 59) gives 60.
	 */
	private String[] getIntList(int start, int end){
		String[] dataList = new String[end - start + 1];
		for( int i = start, j = 0; j < dataList.length; i++, j++ )
			dataList[j] = String.valueOf(i);
		return dataList;
	}

}
