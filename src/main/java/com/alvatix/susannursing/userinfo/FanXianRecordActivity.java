/*
 * Shows a paged, pull-to-refresh list of records for the stored user, each holding an amount,
 * creation time, order number and type, fetched from AppConfig.URL with op GetBackRecord. initData
 * connects the XListView to an adapter over dataList and loads page 1. onRefresh clears the list
 * and reloads page 1, and onLoadMore moves to the next page. Every load goes through
 * GetBackRecord, whose get_type argument tells the response handler which list gesture to stop. A
 * page with fewer than 10 rows ends paging until the next refresh.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.FanXianRecord_adapter;
import com.alvatix.susannursing.bean.FanXianRecord;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.view.XListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanXianRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.list_tixian)
	XListView listview;
	/**
	 * 1-based page sent with each request; onLoadMore raises it before requesting, and a failed
	 * load-more lowers it again so the same page is retried.
	 */
	int page = 1;
	/**
	 * Cleared when a page returns fewer than 10 rows; onRefresh sets it back to true.
	 */
	private boolean is_able_to_load = true;
	private FanXianRecord_adapter adapter;
	/**
	 * 3 marks the initial load, 2 a pull-to-refresh and 1 a load-more; only 1 and 2 make the
	 * handler stop a list gesture.
	 */
	private int get_type = 3;
	private PopupWindow popw;

	@OnClick(R.id.back)
	private void backOnClick(View v) {
		finish();
	}

	/**
	 * Backing list shared with the adapter: pages are appended to it and a refresh clears it.
	 */
	private List<FanXianRecord> dataList = new ArrayList<FanXianRecord>();

	/**
	 * Fills the inherited activity and R_layout_id fields in the constructor, before any lifecycle
	 * method runs.
	 */
	public FanXianRecordActivity() {
		activity = this;
		R_layout_id = R.layout.activity_fanxian_record;
	}

	@Override
	protected void initData() {
		get_type = 3;
		adapter = new FanXianRecord_adapter(this, dataList);

		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setAdapter(adapter);
		GetBackRecord(get_type);
	}
	//获取返现记录
	public void GetBackRecord(final int get_type) {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "GetBackRecord");
		// Falls back to "-1" when no user id has been stored.
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		rp.add("userid", userid);
		rp.add("page", page + "");
		System.out.println("--GetBackRecord-->" + rp);
		client.get(AppConfig.URL, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.time_out),
						Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Stops only the gesture that started this request, for example a failed load-more
				// of page 3 stops the footer and sets page back to 2, so the next pull asks for
				// page 3 again.
				if (get_type == 2) {
					listview.stopRefresh();
				}
				if (get_type == 1) {
					listview.stopLoadMore();
					page--;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jObject = new JSONObject(result);
					int status = jObject.getInt("status");
					switch (status) {
					case 0:
						// Status 0 means result is an array of records, which are appended in
						// order.
						JSONArray jsonArray = jObject.getJSONArray("result");
						if (jsonArray.length()>0) {
							
							for (int i = 0; i < jsonArray.length(); i++) {
								FanXianRecord record = new FanXianRecord();
								record.setAmount(jsonArray.getJSONObject(i).getString("amount"));
								record.setCreatetime(jsonArray.getJSONObject(i).getString("createtime"));
								record.setOrderno(jsonArray.getJSONObject(i).getString("orderno"));
								record.setType(jsonArray.getJSONObject(i).getString("type"));
								dataList.add(record);
							}
							adapter.notifyDataSetChanged();
						
						}
						
						// Fewer than 10 rows is read as the last page, so 7 rows on page 2 turns
						// off pull-to-load; an empty array also lands here.
						if (jsonArray.length() < 10) {
							is_able_to_load = false;
							listview.setPullLoadEnable(false);
						}
						break;

					// For a non-zero status the result field holds a message, which is shown as a
					// toast.
					default:
						Toast.makeText(getApplicationContext(),
								jObject.getString("result"),
								Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					}
					if (get_type == 2) {
						listview.stopRefresh();
					}
					if (get_type == 1) {
						listview.stopLoadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so the dialog is dismissed even when the JSON cannot
				// be parsed.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		// Re-enables load-more, resets to page 1 and empties the list, and notifies the adapter so
		// the view clears before the response arrives.
		listview.setPullLoadEnable(true);
		page = 1;
		get_type = 2;
		dataList.clear();
		adapter.notifyDataSetChanged();
		is_able_to_load = true;
		if (is_able_to_load) {

			GetBackRecord(get_type);
		}
	}

	@Override
	public void onLoadMore() {
		// When paging has ended, it only stops the load-more footer so the footer does not keep
		// spinning.
		get_type = 1;

		if (is_able_to_load) {
			page++;
			GetBackRecord(get_type);
		} else {
			listview.stopLoadMore();

		}
	}
}
