/*
 * Shows the signed-in user's work orders in a paged pull-to-refresh list with two tabs:
 * in-progress orders (finishstatus 1) and finished orders (finishstatus 2). initData, the tab
 * clicks, onResume, onRefresh and onLoadMore all reset or advance page and then call
 * initMyWorkMenu. initMyWorkMenu fetches one page from AppConfig.URL and appends its orders to
 * dataList, which backs the adapter. A page with at least ten orders allows further load-more
 * calls. A failed request rolls page back so the same page can be asked for again.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.LockActivity;
import com.alvatix.susannursing.MainActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.MyWorkOrderAdapter;
import com.alvatix.susannursing.bean.MyWorkOrder;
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

/**
 * 
 *  我的工作单
 *
 */
public class MyWrokMenuActivity extends BaseActivity implements XListView.IXListViewListener{
	//正在进行、待完成
	private static final int doing = 1;
	/**
	 * Finished-orders tab. Like doing, this value is sent as finishstatus and copied into
	 * adapter.type so rows render for that tab.
	 */
	private static final int done = 2;
	/**
	 * Stays "normal" unless the launching intent carries a from_way extra. Only other values lead
	 * to the LockActivity check in initData.
	 */
	private String from_way="normal";
	/**
	 * One-based page index. Tab switches, refresh and resume reset it to 1, onLoadMore increments
	 * it, and onFailure undoes that increment.
	 */
	private int page = 1;
	private String userid;
	/**
	 * Lets onResume skip its reload the first time it runs and reload on every later resume.
	 */
	private boolean is_first = true;
	/**
	 * Holds the orders of every page loaded so far and is the list given to the adapter.
	 * currentList holds only the newest page.
	 */
	private List<MyWorkOrder> dataList = new ArrayList<MyWorkOrder>();
	private List<MyWorkOrder> currentList = new ArrayList<MyWorkOrder>();
	private MyWorkOrderAdapter adapter;
	private int current_ordertype = doing;//现在是哪一种单子	1 正在进行    2 完成
	/**
	 * Becomes true only when the last page returned ten or more orders. onLoadMore checks it
	 * before requesting the next page.
	 */
	private boolean is_able_to_load = false;//是否允许加载更多
	@ViewInject(R.id.waiting_deal)
	private TextView waiting_deal;
	
	@ViewInject(R.id.dealing)
	private TextView dealing;
	
	@ViewInject(R.id.nolistview)
	private TextView nolistview;
	
	@ViewInject(R.id.listview)
	private XListView listview;
	/**
	 * Sets the BaseActivity fields for this screen: the activity reference, the layout to inflate,
	 * and the login-required flag.
	 */
	public MyWrokMenuActivity() {
		activity = this;
		R_layout_id = R.layout.activity_my_wrok_menu;
		request_login = true;
	}
	
	/**
	 * Returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above it are cleared,
	 * and then closes this one.
	 */
	@OnClick(R.id.back)
	private void backOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@OnClick(R.id.dealing)
	private void dealingOnClick(View v){
		// Restyles the two tabs only on an actual switch. Tapping the active tab still clears and
		// reloads its list.
		if(current_ordertype!=doing){
			dealing.setTextColor(getResources().getColor(R.color.white));
			dealing.setBackgroundResource(R.drawable.pink_selector);
			waiting_deal.setTextColor(getResources().getColor(R.color.normal_color));
			waiting_deal.setBackgroundColor(getResources().getColor(R.color.no_color));
		}
		current_ordertype = doing;
		adapter.type = current_ordertype;
		// Drops the old tab's orders and starts again at page 1, with load-more re-enabled until
		// the first response decides otherwise.
		if(dataList!=null&&dataList.size()>0){
			dataList.clear();
		}
		if(currentList!=null&&currentList.size()>0){
			currentList.clear();
		}
		page = 1;
		is_able_to_load = false;
		listview.setPullLoadEnable(true);
		initMyWorkMenu(doing);
	}
	
	@OnClick(R.id.waiting_deal)
	private void waitdealOnClick(View v){
		if(current_ordertype!=done){
			waiting_deal.setTextColor(getResources().getColor(R.color.white));
			waiting_deal.setBackgroundResource(R.drawable.pink_selector);
			dealing.setTextColor(getResources().getColor(R.color.normal_color));
			dealing.setBackgroundColor(getResources().getColor(R.color.no_color));
		}
		current_ordertype = done;
		if(!isNetWork()){
			current_ordertype = doing;
			userid = MySharedPreference.get("userid", "-1", getApplicationContext());
			initMyWorkMenu(doing);
			adapter = new MyWorkOrderAdapter(dataList,activity,current_ordertype);
			listview.setAdapter(adapter);
			adapter.type = current_ordertype;
		}else{
			adapter.type = current_ordertype;
		}
		if(dataList!=null&&dataList.size()>0){
			dataList.clear();
		}
		if(currentList!=null&&currentList.size()>0){
			currentList.clear();
		}
		page = 1;
		is_able_to_load = false;
		listview.setPullLoadEnable(true);
		initMyWorkMenu(done);
	}
	@Override
	protected void initData() {
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setDividerHeight(0);
		// A missing extras bundle keeps from_way at "normal". A bundle without the key sets it to
		// null, and null also counts as not normal below.
		if(getIntent().getExtras()!=null){
			from_way = getIntent().getExtras().getString("from_way");
		}
		// The lock screen is considered only when the stored "is_have_lock" value is "yes" and the
		// screen was opened some way other than "normal".
		if(!"normal".equals(from_way)&&"yes".equals(MySharedPreference.get("is_have_lock", "-1", getApplicationContext()))){
			if(is_lock){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LockActivity.class);
				startActivity(intent);
			}else if("LockActivity".equals(MySharedPreference.get("topActivity", "-1", activity))){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("from_way", from_way);
				bundle.putInt("is_begin", 1);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(), LockActivity.class);
				startActivity(intent);
			}
		}
		// The request is asynchronous, so the adapter built over dataList just below is in place
		// when the response appends rows and calls notifyDataSetChanged.
		current_ordertype = doing;
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		initMyWorkMenu(doing);
		adapter = new MyWorkOrderAdapter(dataList,activity,current_ordertype);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 获取我的工单
	 * 
	 */
	private void initMyWorkMenu(final int current_ordertype) {
		// The dialog is dismissed on status handling, on a JSON parse error, and in onFailure.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkOrder");
		params.add("page", String.valueOf(page));
		// current_ordertype here is the parameter, which hides the field of the same name. The tab
		// that is sent is whichever one the caller passes.
		params.add("finishstatus", String.valueOf(current_ordertype));
		params.add("userid", userid);
		System.out.println("---GetWorkOrder->"+params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					int status = jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<List<MyWorkOrder>>(){}.getType();
						// Replaces currentList with just this page. Its items are then appended to
						// dataList so earlier pages stay visible.
						currentList = gson.fromJson(result, type);
						if(currentList!=null){
							if(currentList.size()>0){
								for (MyWorkOrder myWorkOrder : currentList) {
									dataList.add(myWorkOrder);
								}
								adapter.type = current_ordertype;
								adapter.notifyDataSetChanged();
								listview.setVisibility( View.VISIBLE );
								nolistview.setVisibility( View.GONE );
							}
							// Ten is treated as a full page. For example, a response with 10
							// orders allows another load-more, while 7 orders shows the "all
							// loaded" toast and disables pull-to-load.
							if(currentList.size()>=10){
								is_able_to_load = true;
							}else{
								Toast.makeText(getApplicationContext(), "单子已经加载完毕！", Toast.LENGTH_SHORT).show();
								is_able_to_load = false;
								listview.setPullLoadEnable(false);
							}
							// Shows the empty-state text when nothing has loaded on any page, such
							// as page 1 returning an empty array.
							if(dataList.size()<=0){
								listview.setVisibility( View.GONE );
								nolistview.setVisibility( View.VISIBLE );
							}
						}else{
							listview.setVisibility( View.GONE );
							nolistview.setVisibility( View.VISIBLE );
						}
						break;
					default:
						break;
					}
					if(loadingDialog!=null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if(loadingDialog!=null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
				// Ends both the load-more and refresh indicators for any response, whether it was
				// parsed or not.
				listview.stopLoadMore();
    	        listview.stopRefresh();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if(loadingDialog!=null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				// Undoes the increment made by onLoadMore. If loading page 3 fails, page returns
				// to 2 and the next pull asks for page 3 again. Page 1 is never lowered.
				if(page>1){
					page = page-1;
				}
				listview.stopLoadMore();
    	        listview.stopRefresh();
			}
		});
	}
	
	@Override
	public void onResume() {
		// Reloads page 1 of the in-progress tab after returning from another screen. The finished
		// tab is left as it was.
		if(current_ordertype==doing&&!is_first){
			dataList.clear();
			currentList.clear();
			page = 1;
			listview.setPullLoadEnable(true);
			initMyWorkMenu(doing);
		}else{
			is_first = false;
		}
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Clears only dataList. currentList is replaced when the page-1 response arrives.
		listview.setPullLoadEnable(true);
		page = 1;
		dataList.clear();
		initMyWorkMenu(current_ordertype);
	}

	@Override
	public void onLoadMore() {
		// When the previous page was short, no request is sent and page is not advanced.
		if(is_able_to_load){
			page = page+1;
			initMyWorkMenu(current_ordertype);
		}else{
			Toast.makeText(getApplicationContext(), "单子已经加载完毕！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event, ignoring key repeats. It opens MainActivity with
		// CLEAR_TOP but, unlike the back button, does not call finish here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
