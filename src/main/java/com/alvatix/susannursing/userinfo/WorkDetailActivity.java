/*
 * Loads one work order's details from the server and shows the patient's name, address, sex and
 * age plus a list of the order's detail rows. initData reads the order id and order type from the
 * launching intent and picks one of four loaders by type. Each loader sends a GET to AppConfig.URL
 * with a different "op" value, turns a status-0 reply into its own detail bean with Gson, fills
 * the header views, and attaches a WorkDetailAdapter. setListViewHeightBasedOnChildren then sizes
 * the list to fit every row. Every success, error and failure path dismisses the loading dialog
 * shown when the request starts.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.WorkDetailAdapter;
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.bean.NursingOrderDetail;
import com.alvatix.susannursing.bean.PrescriptionOrderDetail;
import com.alvatix.susannursing.bean.WorkCheckOrderDetail;
import com.alvatix.susannursing.bean.logoarry;
import com.alvatix.susannursing.util.MySharedPreference;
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

/**工单详情
 * 
 * */

public class WorkDetailActivity extends BaseActivity {
	
	/**
	 * Order id from the intent extra "orderid"; each loader sends it as the "orderid" request
	 * parameter.
	 */
	private String orderid;
	@ViewInject(R.id.name)
	private TextView name;
	private WorkDetailAdapter adapter;
	private AssayOrderDetail assayOrderDetail;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.sex_age)
	private TextView sex_age;
	@ViewInject(R.id.listview)
	ListView listview;
	private PrescriptionOrderDetail orderDetail;
	private NursingOrderDetail nursingOrderDetail;
	private WorkCheckOrderDetail workorderDetail;
	/**
	 * Sex label shared by the first three loaders and overwritten on each success; initJCD_Detail
	 * declares its own local variable instead.
	 */
	private String sex;
	private String logoMemo;
	
	/**
	 * userid is read once in initData, but only initHLD_Detail and initHYD_Detail use this field;
	 * the other two loaders read the preference again into a local variable.
	 */
	private String ordertypeid,userid;
	/**
	 * Logo strings passed to every adapter. Only the assay path adds to this list, so the other
	 * paths hand the adapter whatever it already holds, which is empty on a fresh screen.
	 */
	private List<String> logoList= new ArrayList<String>();
	/**
	 * Sets the base class's layout id and activity reference in the constructor, so both are in
	 * place before any lifecycle method on this object can run.
	 */
	public WorkDetailActivity() {
		R_layout_id=R.layout.activity_work_detail;
		activity=this;
	}

	@OnClick(R.id.tv_back)
	public void back(View v){
		finish();
	}

	/**
	 * Reads the "orderid" and "ordertypeid" string extras and the stored user id, passing "-1" as
	 * the second argument to MySharedPreference.get, then starts exactly one request.
	 */
	@Override
	protected void initData() {
		
		orderid = getIntent().getExtras().getString("orderid");
		ordertypeid=getIntent().getExtras().getString("ordertypeid");
		userid=MySharedPreference.get("userid", "-1", activity);
		
		/**
		 * 1.化验单  2:护理单   3.处方单   4.检查单
		 * 
		 * */
		System.out.println("---ordertypeid->"+ordertypeid);		
		// Matching uses "x".equals(ordertypeid), so a null or unknown type never throws here and
		// falls through to initJCD_Detail.
		if ("3".equals(ordertypeid)) {
			initCFD_Detail();
		}else if ("2".equals(ordertypeid)) {
			initHLD_Detail();
		}else if ("1".equals(ordertypeid)) {
			initHYD_Detail();
		}else {
			initJCD_Detail();
		}
	}
	
	/**
	 * Requests op GetWorkPrescriptionOrderDetail. It shows the dialog before sending, so the
	 * handler's callbacks must dismiss it on every outcome.
	 */
	private void initCFD_Detail(){
		loadingDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("op", "GetWorkPrescriptionOrderDetail");
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decodes the body with the platform default charset before JSON parsing.
				String resultText =new String( arg2);
				try {
					JSONObject jsonObject=new JSONObject(resultText);
					int status=jsonObject.getInt("status");
					// Only status 0 carries a detail object under "result". For any other status,
					// "result" is read as a message for the toast.
					switch (status) {
					case 0:
						String reslut = jsonObject.getString("result");
						System.out.println("--GetWorkPrescriptionOrderDetail-->"+reslut);
						Gson gson = new Gson();
						// The anonymous TypeToken subclass gives Gson the target type. Gson also
						// throws its own unchecked parse exceptions, which the JSONException catch
						// below does not handle.
						Type type =new TypeToken<PrescriptionOrderDetail>(){}.getType();
						orderDetail=gson.fromJson(reslut, type);
						name.setText(orderDetail.getPatientname());
						address.setText(orderDetail.getAgreeaddress());
						// Only the exact string "1" shows 男. Any other value shows 女.
						if (orderDetail.getSex().equals("1")) {
							sex="男";
						}else {
							sex="女";
						}
						sex_age.setText(sex+" "+orderDetail.getAge()+"岁");
						// Passes an empty logo memo and turns the order id into a string by
						// concatenation with "".
						adapter = new WorkDetailAdapter(activity,orderDetail.getDetaillist(),logoList,"",""+orderDetail.getOrderid());
						listview.setAdapter(adapter);
						// Must run after setAdapter, because the sizing method reads the adapter
						// back from the ListView and returns early if there is none.
						setListViewHeightBasedOnChildren(listview);
						
						break;
					// The server message is shown as the toast text.
					default:
						Toast.makeText(activity, jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
					}
					// Dismisses the dialog whatever the status. The catch block repeats this so a
					// malformed body still clears it.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
				
			
				
			}

			// Network or HTTP errors dismiss the dialog and show the request_failed string
			// resource.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();	
			}
		});
		
		
	}
	
	/**
	 * Requests op GetWorkNursingOrderDetail using the userid field read in initData.
	 */
	private void initHLD_Detail(){
		loadingDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("op", "GetWorkNursingOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText =new String( arg2);
				try {
					JSONObject jsonObject=new JSONObject(resultText);
					int status=jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						System.out.println("-HLDGetWorkNursingOrderDetail->"+result);
						Gson gson = new Gson();
						Type type =new TypeToken<NursingOrderDetail>(){}.getType();
						nursingOrderDetail=gson.fromJson(result, type);
						name.setText(nursingOrderDetail.getPatientname());
						address.setText(nursingOrderDetail.getAgreeaddress());
						if (nursingOrderDetail.getSex().equals("1")) {
							sex="男";
						}else {
							sex="女";
						}
						sex_age.setText(sex+" "+nursingOrderDetail.getAge()+"岁");
						adapter = new WorkDetailAdapter(activity,nursingOrderDetail.getDetaillist(),logoList,"",""+nursingOrderDetail.getOrderid());
						listview.setAdapter(adapter);
						setListViewHeightBasedOnChildren(listview);
						
						
						
						break;
					// A non-zero status shows nothing to the user; the dialog is still dismissed
					// after the switch.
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Failure here only dismisses the dialog, with no toast.
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
		
	}
	
	/**
	 * Requests op GetWorkCheckAssayOrderDetail. This is the only path that fills logoList and
	 * passes a logo memo to the adapter.
	 */
	private void initHYD_Detail(){
		loadingDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("op", "GetWorkCheckAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		System.out.println("--params-->"+params);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText =new String( arg2);
				try {
					JSONObject jsonObject=new JSONObject(resultText);
					int status=jsonObject.getInt("status");
					switch (status) {
					case 0:
						String result = jsonObject.getString("result");
						System.out.println("-HYDGetWorkAssayOrderDetail->"+result);
						Gson gson = new Gson();
						Type type =new TypeToken<AssayOrderDetail>(){}.getType();
						assayOrderDetail=gson.fromJson(result, type);
						name.setText(assayOrderDetail.getPatientname());
						address.setText(assayOrderDetail.getAgreeaddress());
						if (assayOrderDetail.getSex().equals("1")) {
							sex="男";
						}else {
							sex="女";
						}
						sex_age.setText(sex+" "+assayOrderDetail.getAge()+"岁");
						// Each logo is appended to the existing list.
						for (logoarry logo: assayOrderDetail.getLogoarry()) {
							logoList.add(logo.getLogo());
						}
						// Stores the logo memo under the "logomemo" preference key with the
						// application context, so the value outlives this screen.
						MySharedPreference.save("logomemo", assayOrderDetail.getLogomemo(), getApplicationContext());
						
						// Unlike the other loaders, this passes the memo and the bean's order id
						// directly.
						adapter = new WorkDetailAdapter(activity,assayOrderDetail.getDetaillist(),logoList,assayOrderDetail.getLogomemo(),assayOrderDetail.getOrderid());
						listview.setAdapter(adapter);
						setListViewHeightBasedOnChildren(listview);
						
						break;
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Shows a fixed Chinese busy message instead of the request_failed resource used
				// by the other loaders.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
		
		
		
	}
	/**
	 * Requests op GetWorkCheckOrderDetail. It is also the fallback for any order type other than
	 * "1", "2" or "3".
	 */
	private void initJCD_Detail(){
		loadingDialog.show();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.add("op", "GetWorkCheckOrderDetail");
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText =new String( arg2);
				try {
					JSONObject jsonObject=new JSONObject(resultText);
					int status=jsonObject.getInt("status");
					switch (status) {
					case 0:
						String reslut = jsonObject.getString("result");
						System.out.println("-JCDGetWorkAssayOrderDetail->"+reslut);
						Gson gson = new Gson();
						Type type =new TypeToken<WorkCheckOrderDetail>(){}.getType();
						workorderDetail=gson.fromJson(reslut, type);
						name.setText(workorderDetail.getPatientname());
						address.setText(workorderDetail.getAgreeaddress());
						// This local variable shadows the sex field, so this path leaves the field
						// unchanged.
						String sex;
						if (workorderDetail.getSex().equals("1")) {
							sex="男";
						}else {
							sex="女";
						}
						// Uses three spaces between sex and age, where the other paths use one.
						sex_age.setText(sex+"   "+workorderDetail.getAge()+"岁");
						
						adapter = new WorkDetailAdapter(activity,workorderDetail.getDetaillist(),logoList,"",""+workorderDetail.getOrderid());
						listview.setAdapter(adapter);
						setListViewHeightBasedOnChildren(listview);
						
						break;
					default:
						Toast.makeText(activity, jsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (JSONException e) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
				
				
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (loadingDialog!=null&&loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();	
			}
		});
		
		
	}
	
	/**
	 * Gives the ListView a fixed height equal to its rows plus dividers, so every row is laid out
	 * at once rather than the list scrolling inside its own smaller box.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
	    // 获取ListView对应的Adapter   	    
	    ListAdapter listAdapter = listView.getAdapter();    	    
	    // With no adapter set yet, the current layout height is left unchanged.
	    if (listAdapter == null) {   	        
	        return;   	    
	        } 	    
	    int totalHeight = 0;   	    
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目    	        
	    	View listItem = listAdapter.getView(i, null, listView);   	        
	    	// A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
	    	// height. This ignores the list's real width, so rows that wrap text may come out
	    	// shorter than on screen.
	    	listItem.measure(0, 0); // 计算子项View 的宽高    	        
	    	totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   	        
	    	}  	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   	    
	    // Dividers only sit between rows, so there are count minus one of them. For example, three
	    // rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
	    params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  	    
	    // listView.getDividerHeight()获取子项间分隔符占用的高度    	    
	    // params.height最后得到整个ListView完整显示需要的高度    	    
	    listView.setLayoutParams(params);   	
	    }

}
