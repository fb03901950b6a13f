/*
 * Lists the signed-in user's withdrawal records page by page in an XListView. Every request goes
 * through GetWithdrawalsRecord, which sends the current page and appends a successful page to
 * dataList, the same list the adapter shows. get_type records what started the request: 3 for the
 * first load, 2 for pull-to-refresh and 1 for load more. It decides which list indicator is
 * stopped when the answer arrives. A page of fewer than 10 records ends paging until the next
 * refresh.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.TixianRecord_adapter;
import com.alvatix.susannursing.bean.TiXianRecord;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class TiXianRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.list_tixian)
	XListView listview;
	/**
	 * Holds the 1-based page number sent with each request. onRefresh resets it to 1, and
	 * onLoadMore increments it before asking.
	 */
	int page = 1;
	/**
	 * Cleared once a short page arrives. After that, onLoadMore only resets the footer.
	 */
	private boolean is_able_to_load = true;
	private TixianRecord_adapter adapter;
	private int get_type = 3;

	@OnClick(R.id.back)
	private void backOnClick(View v) {
		finish();
	}

	private List<TiXianRecord> dataList = new ArrayList<TiXianRecord>();

	public TiXianRecordActivity() {
		activity = this;
		R_layout_id = R.layout.activity_tixian_record;
	}

	@Override
	protected void initData() {
		get_type = 3;
		// The adapter holds dataList itself, so appending to the list and calling
		// notifyDataSetChanged updates the view without a new adapter.
		adapter = new TixianRecord_adapter(this, dataList);

		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setAdapter(adapter);
		GetWithdrawalsRecord(get_type);
	}
	//获取提现记录
	public void GetWithdrawalsRecord(final int get_type) {
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.add("op", "GetWithdrawalsRecord");
		// Without a saved userid the request carries "-1", the value Tools.IS_LOGIN treats as
		// logged out.
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		rp.add("userid", userid);
		rp.add("page", page + "");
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
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jObject = new JSONObject(new String(responseBody));
					int status = jObject.getInt("status");
					switch (status) {
					case 0:
						List<TiXianRecord> list = new Gson().fromJson(jObject.getString("result"),
								new TypeToken<List<TiXianRecord>>() {}.getType());
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
						// Fewer than 10 rows is taken as the last page. For example, 7 rows hide
						// the footer and stop further loads.
						if (list.size() < 10) {
							is_able_to_load = false;
							listview.setPullLoadEnable(false);
						}
						break;

					default:
						Toast.makeText(getApplicationContext(),
								jObject.getString("result"),
								Toast.LENGTH_SHORT).show();
						break;
					}
					// These checks run for any status. The first load (3) stops neither indicator.
					if (get_type == 2) {
						listview.stopRefresh();
					}
					if (get_type == 1) {
						listview.stopLoadMore();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		listview.setPullLoadEnable(true);
		page = 1;
		get_type = 2;
		// The list is emptied before the request, so the first page replaces the old rows instead
		// of following them.
		dataList.clear();
		is_able_to_load = true;
		GetWithdrawalsRecord(get_type);
	}

	@Override
	public void onLoadMore() {
		get_type = 1;
		// The page advances only when more pages may exist. Otherwise the footer's loading state
		// is simply ended.
		if (is_able_to_load) {
			page++;
			GetWithdrawalsRecord(get_type);
		} else {
			listview.stopLoadMore();
		}
	}
}
