/*
 * Runs the face-to-face order check screen. On start it reads the order id from the launching
 * intent and asynchronously fetches the order detail. When that arrives, it shows the agreed
 * address and starts a count-up or count-down clock relative to the agreed time. The contact
 * buttons store a phone number in a shared field, then build a popup that offers a text message or
 * a call. The logout button asks for confirmation, reports the meeting to the server and, on
 * success, opens one of two follow-up screens and closes this one.
 */
package com.alvatix.susannursing.checkorder;

import android.content.Intent;
import android.net.Uri;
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
import com.alvatix.susannursing.bean.WorkCheckOrderDetail;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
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

/**
 * 面对面核单页面
 */
public class FacetofaceCheckActivity extends BaseActivity
{
    
    /**
     * Progress view handed to UpTime or DownTime together with the hour and minute text views once
     * the order detail has loaded.
     */
    @ViewInject(R.id.tasks_view)
    TasksCompletedView tasks_view;
    
    @ViewInject(R.id.hour)
    TextView hourText;
    
    @ViewInject(R.id.min)
    TextView minText;
    
    /**
     * Made visible, together with shiText, only in the branch of afterRequestHttp where the agreed
     * time has already passed.
     */
    @ViewInject(R.id.chao)
    TextView chaoText;
    
    @ViewInject(R.id.shi)
    TextView shiText;
    
    @ViewInject(R.id.workdetail)
    TextView workdetailText;
    
    @ViewInject(R.id.address)
    TextView address;
    
    /**
     * Stays null until getOrderDetail gets status 0 and parses the result, so handlers that read
     * it return early before then.
     */
    private WorkCheckOrderDetail orderDetail;
    
    /**
     * Taken from the intent extras in initData, sent with both server requests and forwarded to
     * the work detail screen.
     */
    private String orderid;
    
    /**
     * Confirmation popup, built lazily on the first logout click and reused afterwards.
     */
    private PopupWindow popW;
    
    /**
     * Call/message popup, rebuilt by CallPopw on every contact click so its call label shows the
     * current number.
     */
    private PopupWindow popWC;
    
    /**
     * Shared between the three contact handlers and the popup listeners; the listeners read it
     * when tapped, so they use whichever number was stored last.
     */
    private String phone = "";
    
    /**
     * 跳转到工作项单详情
     * 
     * @param v
     */
    @OnClick(R.id.workdetail)
    private void workdetailOnClick(View v)
    {
        // Until the detail request has succeeded there are no coordinates to pass, so the tap is
        // ignored.
        if (orderDetail == null) return;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WorkMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderid", orderid);
        bundle.putString("ordertype", "-1");
        bundle.putString("longitude", orderDetail.getAgreelongitude());
        bundle.putString("latitude", orderDetail.getAgreelatitude());
        bundle.putString("wayfrom", "wayfrom");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Sets the inherited activity reference and layout id before any lifecycle method runs.
     */
    public FacetofaceCheckActivity()
    {
        activity = this;
        R_layout_id = R.layout.activity_facetoface_check;
    }
    
    @Override
    protected void initData()
    {
        // Expects the launching intent to carry extras with an orderid entry; getOrderDetail sends
        // whatever value is found here.
        Bundle bundle = getIntent().getExtras();
        orderid = bundle.getString("orderid");
        // The request is asynchronous, so initData returns before orderDetail is filled.
        getOrderDetail();
    }
    
    @OnClick(R.id.retuenImgage)
    public void back(View v)
    {
        finish();
    }
    
    @OnClick(R.id.shopImage)
    public void addBtn(View v)
    {
        
    }
    
    @OnClick(R.id.map)
    public void map(View v)
    {
        if (orderDetail == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, AMapSingleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("longitude", orderDetail.getCenterlongitude());
        bundle.putString("latitude", orderDetail.getCenterlatitude());
        bundle.putString("ordertype", "-1");
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @OnClick(R.id.contacthospital)
    public void contacthospital(View v)
    {
        if (orderDetail == null) return;
        // The number must be stored before CallPopw runs, because CallPopw writes it into the call
        // label while building the popup.
        phone = orderDetail.getDoctorphone();
        // Creates a new popWC each time; it has to come before showAtLocation, which would
        // otherwise hit a null popup on the first click.
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    
    @OnClick(R.id.contactpatient)
    public void contactpatient(View v)
    {
        if (orderDetail == null) return;
        phone = orderDetail.getPatientphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    
    @OnClick(R.id.contactcontrol)
    public void contactcontrol(View v)
    {
        if (orderDetail == null) return;
        phone = orderDetail.getCenterphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    
    @OnClick(R.id.logout)
    public void logout(View v)
    {
        // Built only once; later clicks show the same popup again.
        if (popW == null)
        {
            initPopw();
        }
        popW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    
    private void afterRequestHttp()
    {
        // Runs only after orderDetail has been assigned from a status-0 response.
        address.setText(orderDetail.getAgreeaddress());
        String agreetime = orderDetail.getAgreetime();
        Date agreeDate = Tools.StringtoDate(agreetime);
        Date nowDate = new Date();
        // Positive when the agreed time is still ahead, negative once it has passed.
        long haveTime = agreeDate.getTime() - nowDate.getTime();
        if (haveTime < 0)
        {
            /**
             * 正时
             */
            chaoText.setVisibility(View.VISIBLE);
            shiText.setVisibility(View.VISIBLE);
            // Negated so the same hour, minute and second split below works on elapsed time.
            haveTime = -haveTime;
            // Example: 5,025,000 ms gives hour 1, min 83 - 60 = 23 and s 5025 - 3600 - 1380 = 45,
            // that is 1:23:45.
            long hour = (haveTime / (1000 * 60 * 60));
            long min = ((haveTime / (1000 * 60)) - (hour * 60));
            long s = ((haveTime / 1000) - (hour * 60 * 60) - (min * 60));
            UpTime upTime = new UpTime();
            // Counts up from the elapsed time; the long parts are cast to int for UpTime.
            upTime.upTime((int)hour, (int)min, (int)s, hourText, minText, tasks_view);
        }
        else
        {
            // Same split applied to the time remaining before the agreed moment, which DownTime
            // counts down from.
            long hour = (haveTime / (1000 * 60 * 60));
            long min = ((haveTime / (1000 * 60)) - (hour * 60));
            long s = ((haveTime / 1000) - (hour * 60 * 60) - (min * 60));
            DownTime downTime = new DownTime();
            downTime.downTime((int)hour, (int)min, (int)s, hourText, minText, tasks_view);
        }
    }
    
    private void initPopw()
    {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
                null);
        // Filling the parent in both directions lets the popup cover the whole screen behind the
        // dialog.
        popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView text = (TextView)v.findViewById(R.id.text);
        text.setText("是否确定已碰面？");
        TextView yes = (TextView)v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is dismissed first; goPlace then shows the loading dialog while the
                // request runs.
                popW.dismiss();
                goPlace();
            }
        });
        TextView no = (TextView)v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popW.dismiss();
            }
        });
    }
    
    private void CallPopw()
    {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg,
                null);
        popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView message = (TextView)v.findViewById(R.id.message);
        message.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends a text message to the number stored in phone when this item is tapped.
                Tools.sendMessage(activity, phone);
                popWC.dismiss();
            }
        });
        TextView call = (TextView)v.findViewById(R.id.call);
        call.setText("呼叫：" + phone);
        call.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popWC.dismiss();
                // The popup is closed before the call intent starts; callPhone handles an empty or
                // null number.
                callPhone(phone);
            }
        });
        TextView cancle = (TextView)v.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popWC.dismiss();
            }
        });
    }
    
    private void goPlace()
    {
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Reports the meeting to the server for the current user and order.
        params.add("op", "CheckGoPlace");
        // Falls back to "-1" when no user id has been stored.
        String userid = MySharedPreference.get("userid", "-1", activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
                String resultText = new String(responseBody);
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");
                    switch (status)
                    {
                        case 0:
                            Toast.makeText(activity, "碰面成功！", Toast.LENGTH_SHORT)
                                    .show();
                            Intent intent = new Intent();
                            // The result field decides the next screen: "2" opens
                            // CheckFreeOrderActivity, any other value opens CheckingActivity.
                            if (jsonObject.getString("result").equals("2"))
                            {
                                // 免费上门
                                intent.setClass(activity,
                                        CheckFreeOrderActivity.class);
                            }
                            else
                            {
                                // 已碰面
                                intent.setClass(activity,
                                        CheckingActivity.class);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("orderid", orderid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Closed so that going back from the next screen does not return here.
                            finish();
                            break;
                        
                        default:
                            // For any non-zero status, the server's result text is shown as the
                            // message.
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // The loading dialog is dismissed after either status branch; the
                    // JSONException and failure paths dismiss it as well.
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                }
                catch (JSONException e)
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error)
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                // Network or HTTP failures only show the generic request-failed text; the screen
                // stays as it was.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.request_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 获取核单详情
     */
    private void getOrderDetail()
    {
        // Shown here and dismissed on every response path below.
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "GetWorkCheckOrderDetail");
        String userid = MySharedPreference.get("userid", "-1", activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody)
            {
                String resultText = new String(responseBody);
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");
                    switch (status)
                    {
                        case 0:
                            String reslut = jsonObject.getString("result");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the bean type that Gson
                            // uses to map the result JSON.
                            Type type = new TypeToken<WorkCheckOrderDetail>()
                            {}.getType();
                            // Parses the result string as JSON into the bean; from now on the
                            // guarded click handlers proceed.
                            orderDetail = gson.fromJson(reslut, type);
                            // Fills the address and starts the timer directly from the response
                            // callback.
                            afterRequestHttp();
                            break;
                        
                        default:
                            // A non-zero status leaves orderDetail null, so the detail-dependent
                            // buttons stay inert.
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                }
                catch (JSONException e)
                {
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error)
            {
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.request_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 拨打电话
     * 
     * @param callPhone
     */
    private void callPhone(String callPhone)
    {
        // "".equals(null) is false, so the second check is what sends a null number to the toast
        // branch together with an empty one.
        if (!"".equals(callPhone) && callPhone != null)
        {
            // ACTION_CALL places the call directly without a dialer step, which Android allows
            // only when the app holds the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + callPhone));
            startActivity(intent);
        }
        else
        {
            // Shown when the selected contact has no phone number, so no call is attempted.
            Toast.makeText(getApplicationContext(), "没有获取到电话，无法拨打", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
