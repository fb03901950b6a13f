/*
 * Lets the user pick an expected report date and time on five scroll wheels, confirm it in a
 * yes/no popup, and send it to the server as a CheckResultTime GET request. The order id arrives
 * in the launching intent's extras. The time popup writes the chosen value into dataTime and into
 * the time label. The next button refuses to continue while dataTime is empty. On a success status
 * the screen forwards the order id to CheckUploadImageActivity and closes itself; any other status
 * only shows the server's message.
 */
package com.alvatix.susannursing.checkorder;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认预计报告时间
 */
public class AgreeCheckAddressActivity extends BaseActivity {

	/**
	 * Label that shows the formatted dataTime once the time popup is confirmed.
	 */
	@ViewInject(R.id.time) TextView time;
	/**
	 * In order: year, month, day, hour and minute wheels, bound to the layout ids wheel1 to
	 * wheel5.
	 */
	private WheelView wheel4, wheel5, wheel6, wheel7, wheel8;
	/**
	 * Year wheel bounds, both inclusive, giving 201 entries; a wheel index plus START_YEAR gives
	 * the year.
	 */
	private static int START_YEAR = 1900, END_YEAR = 2100;
	
	private String orderid = "";
	/**
	 * Stays empty until the time popup's yes button formats a value, and nextOnClick checks this
	 * emptiness.
	 */
	private String dataTime = "";
	
	/**
	 * Months with 31 days. February is in neither list, so it falls through to the leap-year test.
	 */
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	/**
	 * Field copies of the month lists; initTimePopw declares locals with the same names, and its
	 * listeners use those locals.
	 */
	final List<String> list_big = Arrays.asList(months_big);
	final List<String> list_little = Arrays.asList(months_little);
	
	/**
	 * Stores this instance and the layout resource id in fields inherited from BaseActivity.
	 */
	public AgreeCheckAddressActivity(){
		activity = this;
		R_layout_id = R.layout.activity_agree_check_address;
	}
	
	@Override
	protected void initData() {
		// Requires the launching intent to carry an extras bundle with "orderid", because
		// getExtras() returns null when no extras were put.
		orderid = getIntent().getExtras().getString("orderid");
		
	}
	
	@OnClick(R.id.backBtn)
	public void backBtn(View v){
		finish();
	}
	
	/**
	 * 点击空白区域
	 * @param v
	 */
	@OnClick(R.id.root)
	private void rootOnClick( View v ) {
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 确认按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.nextBtn)
	public void nextOnClick(View v){
		// A value produced by the time popup is never empty, so this only catches the case where
		// no time was confirmed yet.
		if( dataTime.equals("") ){
			Toast.makeText(activity, "请选择约定时间", Toast.LENGTH_SHORT).show();
		} else{
			// The confirm popup is built once and reused on every later click.
			if( popWSure == null )
				initPopwSure();
			
			popWSure.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
		
	}
	
	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	@OnClick(R.id.timeLayout)
	public void timeOnClick(View v){
		// Both branches show the same popup; only the first click builds it, with the wheels set
		// to today's date, and later clicks reuse the earlier wheel positions.
		if( popWT == null ){
			initTimePopw();
			popWT.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else{
			popWT.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 请求网络，确认预计报告时间
	 */
	private void requestHttp(){
		// The dialog shown here is dismissed on every callback path below.
		loadingDialog.show();
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.add("op", "CheckResultTime");
		// Falls back to "-1" when no user id has been saved.
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);//用户id
		params.add("orderid", orderid);//订单id
		params.add("resulttime", dataTime);//预计报告时间
		
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String resultText = new String(responseBody);
				
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					// Status 0 means success; every other status shows the server's "result" text
					// and keeps the user on this screen.
					switch (status) {
					case 0://成功
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The next screen gets the same order id in its extras.
						bundle.putString("orderid", orderid);
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(), CheckUploadImageActivity.class);
						Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						startActivity(intent);
						// Finishing removes this screen, so pressing back from the upload screen
						// skips it.
						finish();
						break;

					default:
						Toast.makeText(activity, jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Runs after the switch on both branches, including after finish() on success.
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				} catch (JSONException e) {
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					e.printStackTrace();
				}
				
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a network or HTTP failure the dialog closes and a generic request-failed
				// message is shown.
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				Toast.makeText(AgreeCheckAddressActivity.this.getApplicationContext(),
						AgreeCheckAddressActivity.this.getResources().getString(R.string.request_failed),
						Toast.LENGTH_SHORT).show();
				
			}
			
		});
		
		
	}
	
	private PopupWindow popWSure;
	/**
	 * Builds a full-screen yes/no popup; yes closes it before starting the request, no only closes
	 * it.
	 */
	private void initPopwSure() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popWSure = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView text = (TextView)v.findViewById(R.id.text);
		text.setText("是否确认预计报告时间？");
		TextView yes = (TextView)v.findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popWSure.dismiss();
				requestHttp();//请求网络，确认预计报告时间
			}
		});
		TextView no = (TextView)v.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popWSure.dismiss();
			}
		});
	}
	
	/**
	 * 选择预计的报告时间
	 */
	private void initTimePopw() {
		//数据获取
		Calendar calendar = Calendar.getInstance();  
        int year = calendar.get(Calendar.YEAR);  
        // Calendar.MONTH is zero-based, so it serves directly as the month wheel index, and month
        // + 1 is the month number.
        int month = calendar.get(Calendar.MONTH);  
        int day = calendar.get(Calendar.DATE);
		
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		//popw
		LayoutInflater lf = LayoutInflater.from(getApplicationContext());  
		View v = lf.inflate(R.layout.popw_select_time, null);
		popWT = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popWT.setFocusable(true);
		// A background drawable is set so the focusable popup can be closed by an outside touch or
		// the back key.
		popWT.setBackgroundDrawable(new BitmapDrawable());
		popWT.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		wheel4 = (WheelView)v.findViewById(R.id.wheel1);
		wheel5 = (WheelView)v.findViewById(R.id.wheel2);
		wheel6 = (WheelView)v.findViewById(R.id.wheel3);
		wheel7 = (WheelView)v.findViewById(R.id.wheel4);
		wheel8 = (WheelView)v.findViewById(R.id.wheel5);
		
		//第一个wheel进度条
		wheel4.setCyclic(true);
		String[] yearList = getIntList(START_YEAR, END_YEAR);
		wheel4.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), yearList));
		// Example: 2024 - 1900 gives index 124, which displays "2024".
		wheel4.setCurrentItem(year - START_YEAR);
		wheel4.setVisibleItems(7);//设置可见条目
		
		//第二个进度条
		wheel5.setCyclic(true);
		String[] monthList = getIntList(1, 12);
		wheel5.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), monthList));
		wheel5.setCurrentItem(month);
		wheel5.setVisibleItems(7);//设置可见条目
		
		//第三个进度条
		wheel6.setCyclic(true);
		// Picks the day count for the current month. Example: February gives month 1, so "2" is in
		// neither list, and 2024 passes the leap test, giving days 1 to 29.
		if( list_big.contains(String.valueOf(month + 1)) ){
			wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 31)));
		} else if( list_little.contains(String.valueOf(month + 1)) ){
			wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 30)));
		} else{
			// Gregorian leap rule: 2000 is a leap year, 1900 is not, and 2024 is.
			if( ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0) ){
				wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 29)));
			} else{
				wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 28)));
			}
		}
		// Days are 1-based and wheel indexes are 0-based, hence day - 1.
		wheel6.setCurrentItem(day - 1);
		wheel6.setVisibleItems(7);//设置可见条目
		
		//第四个进度条
		wheel7.setCyclic(true);
		// For hours and minutes the index equals the value, and both wheels start at 00.
		wheel7.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(0, 23)));
		wheel7.setCurrentItem(0);
		wheel7.setVisibleItems(7);
		
		//第五个进度条
		wheel8.setCyclic(true);
		wheel8.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(0, 59)));
		wheel8.setCurrentItem(0);
		wheel8.setVisibleItems(7);
		
		Button no = (Button)v.findViewById(R.id.no);
		Button yes = (Button)v.findViewById(R.id.yes);
		no.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popWT.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The "00" pattern pads to two digits. Example: month index 2, day index 4, hour 9
				// and minute 7 give "2024-03-05 09:07".
				String parten = "00";
				DecimalFormat decimal = new DecimalFormat(parten);
				// The year is not padded; every value from 1900 to 2100 already has four digits.
				dataTime = (wheel4.getCurrentItem() + START_YEAR) + "-" + decimal.format(wheel5.getCurrentItem() + 1)
						+ "-" + decimal.format(wheel6.getCurrentItem() + 1) + " " + 
						decimal.format(wheel7.getCurrentItem() ) + ":" + decimal.format(wheel8.getCurrentItem() ) ;
				time.setText(dataTime);
				popWT.dismiss();
			}
		});
		
		// year wheel
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				if( list_big.contains(String.valueOf(wheel5.getCurrentItem() + 1)) ){
					wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 31)));
				} else if( list_little.contains(String.valueOf(wheel5.getCurrentItem() + 1)) ){
					wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 30)));
				} else{
					if( ((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0) ){
						wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 29)));
					} else{
						wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 28)));
					}
				}
			}
		};
		
		// month wheel
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the zero-based index, so adding 1 gives the month number to look up
				// in the lists.
				int month_num = newValue + 1;
				if( list_big.contains(String.valueOf(month_num)) ){
					wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 31)));
				} else if( list_little.contains(String.valueOf(month_num)) ){
					wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 30)));
				} else {
					// Uses the year currently on the year wheel to decide between 29 and 28 days
					// for February.
					if( ((wheel4.getCurrentItem() + START_YEAR) % 4 == 0 && (wheel4.getCurrentItem() + START_YEAR) % 100 != 0) ||
														((wheel4.getCurrentItem() + START_YEAR) % 400 == 0) ){
						wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 29)));
					} else{
						wheel6.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), getIntList(1, 28)));
					}
				}
			}
		};
		
		// Changing listeners fire while the wheels scroll, so the day count follows the year and
		// month wheels.
		wheel4.addChangingListener(wheelListener_year);
		wheel5.addChangingListener(wheelListener_month);
		
	}
	/**
	 * Created lazily by initTimePopw and reused, so the wheel positions persist between openings.
	 */
	private PopupWindow popWT;
	
	/**
	 * Returns the numbers from start to end inclusive as strings, so the length is end - start +
	 * 1. Example: (1, 12) gives "1" to "12", and (0, 59) gives 60 entries.
	 */
	private String[] getIntList(int start, int end){
		String[] dataList = new String[end - start + 1];
		for( int i = start, j = 0; j < dataList.length; i++, j++ )
			dataList[j] = String.valueOf(i);
		return dataList;
	}
	
}
