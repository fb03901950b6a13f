/*
 * Shows the logged-in user's notices in a paged pull-to-refresh list. getMessage fetches op
 * GetNotice for the stored userid and the current page, and appends the items to dataList, the
 * same list the adapter displays. onRefresh resets to page 1 and clears the list before fetching,
 * while onLoadMore fetches the next page. On a server error or network failure the page counter
 * steps back, so the next load-more asks for the same page again. Tapping a row opens
 * MyMessageDetailActivity with that notice's fields.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.MyMessage_adapter;
import com.alvatix.susannursing.bean.Message;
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

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener {
	private MyMessage_adapter adapter;
	@ViewInject(R.id.messagelist)
	XListView messagelist;
	@ViewInject(R.id.nomessage)
	TextView nomessage;
	/**
	 * Pages start at 1; onLoadMore raises it before each fetch, and errors roll it back.
	 */
	private  int page=1;
	/**
	 * The adapter holds this same list instance, so it is only changed in place with add and
	 * clear, then followed by notifyDataSetChanged.
	 */
	private List<Message> dataList=new ArrayList<Message>();
	/**
	 * Replaced by each successful reply; its size is checked to tell whether more pages remain.
	 */
	private List<Message> tempList=new ArrayList<Message>();
	public MyMessageActivity() {
		request_login=true;
		activity=this;
		R_layout_id=R.layout.activity_my_message;
	}
	@Override
	protected void initData() {
		messagelist.setPullLoadEnable(true);
		messagelist.setPullRefreshEnable(true);
		messagelist.setXListViewListener(this);
		adapter=new MyMessage_adapter(activity,dataList);
		messagelist.setAdapter(adapter);
		messagelist.setDividerHeight(0);
		getMessage();
		messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(activity, MyMessageDetailActivity.class);
				Bundle bundle= new Bundle();
				// Rows are read at position-1, so list position 1 maps to dataList index 0.
				bundle.putString("name", dataList.get(position-1).getTitle());
				bundle.putString("time", dataList.get(position-1).getCareatetime());
				bundle.putString("content", dataList.get(position-1).getContent());
				bundle.putString("id", dataList.get(position-1).getNoticeid());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	@OnClick(R.id.back_Img)
	public void backBtn(View view){
		finish();
	}
	@OnClick(R.id.refresh)
	public void refreshBtn(View view){
		onRefresh();
	}
	
	private void getMessage(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetNotice");
		String userid=MySharedPreference.get("userid", "-1", getApplicationContext());
		params.add("userid", userid);
		params.add("page", page+"");
		System.out.println("--GetNotice->"+params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("--onSuccess->onSuccess");
				String responseString=new String(responseBody);
				try {
					JSONObject json=new JSONObject(responseString);
					int status=Integer.parseInt(json.getString("status"));
					switch (status) {
					case 0:
						String reslut=json.getString("result");
						Gson gson=new Gson();
						Type type=new TypeToken<List<Message>>(){}.getType();
						tempList=gson.fromJson(reslut, type);
						// Items are appended rather than replaced, so successive pages accumulate;
						// only onRefresh empties the list.
						for (Message msg:tempList) {
							dataList.add(msg);
						}
						adapter.notifyDataSetChanged();
						// The empty label shows only when no notices have been loaded across all
						// pages so far.
						if(dataList.size()>0){
							messagelist.setVisibility(View.VISIBLE);
							nomessage.setVisibility(View.GONE);
						}else {
							messagelist.setVisibility(View.GONE);
							nomessage.setVisibility(View.VISIBLE);
						}
						// A page with fewer than 10 items disables pull-to-load; for example, 7
						// items stops further paging until onRefresh turns it back on.
						if(tempList.size()<10){
							messagelist.setPullLoadEnable(false);
						}
						messagelist.stopLoadMore();
						messagelist.stopRefresh();
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
						break;

					default:
						Toast.makeText(getApplicationContext(), json.getString("result"), Toast.LENGTH_SHORT).show();
						// Undoes the increment from onLoadMore so the failed page is requested
						// again. Page 1 is never lowered.
						if(page>1)
							page=page-1;
						messagelist.stopLoadMore();
						messagelist.stopRefresh();
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("--onFailure->onFailure");
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if(page>1)
					page=page-1;
				messagelist.stopLoadMore();
				messagelist.stopRefresh();
			}
		});
		
	}
	/**
	 * Re-enables pull-to-load, which a short last page may have turned off, and starts again from
	 * an empty list at page 1.
	 */
	@Override
	public void onRefresh() {
		messagelist.setPullLoadEnable(true);
		page=1;
		dataList.clear();
		getMessage();
	}
	@Override
	public void onLoadMore() {
		page=page+1;
		getMessage();
	}
}
