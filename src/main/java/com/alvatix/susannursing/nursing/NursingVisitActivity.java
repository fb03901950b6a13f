/*
 * Drives the screen a nurse uses on the way to a home nursing visit. initData reads the user id
 * and order id, then getNursingVisit fetches the order detail, keeps it in nursingOrderDetail,
 * shows the address and starts a timer against the agreed time through afterRequestHttp. The
 * contact, map and work-detail handlers read that shared detail and do nothing until it has
 * loaded. The "next" button opens a yes/no popup; "yes" calls vistHttp, and on success the screen
 * opens NursingBeginActivity for the same order and closes itself.
 */
package com.alvatix.susannursing.nursing;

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
import com.alvatix.susannursing.bean.NursingOrderDetail;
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
 * 上门护理
 */

public class NursingVisitActivity extends BaseActivity {

    @ViewInject(R.id.address)
    TextView address;

    @ViewInject(R.id.chao)
    TextView chaoText;

    @ViewInject(R.id.shi)
    TextView shiText;

    @ViewInject(R.id.hour)
    TextView hourText;

    @ViewInject(R.id.min)
    TextView minText;

    @ViewInject(R.id.tasks_view)
    TasksCompletedView tasks_view;

    /**
     * Same view id as hourText, so both fields refer to the same TextView.
     */
    @ViewInject(R.id.hour)
    TextView hour;

    @ViewInject(R.id.min)
    TextView min;


    @ViewInject(R.id.workdetail)
    TextView workdetail;

    @ViewInject(R.id.totalnursingfee)
    TextView totalnursingfee;


    private String userid;
    private String orderid;
    private PopupWindow popW, popWC;
    private String phone = "";
    /**
     * Stays null until getNursingVisit gets status 0; each click handler that reads it returns
     * early while it is null.
     */
    private NursingOrderDetail nursingOrderDetail;

    /**
     * Sets fields inherited from BaseActivity before any lifecycle method runs, since they are
     * assigned in the constructor.
     */
    public NursingVisitActivity() {
        activity = this;
        R_layout_id = R.layout.activity_nursing_visit;
        request_login = true;
    }

    @OnClick(R.id.workdetail)
    private void workdetailOnClick(View v) {
        if (nursingOrderDetail == null) return;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WorkMenuActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderid", orderid);
        // Order type "2" is also sent to the map screen, so both screens receive the same order
        // type for this flow.
        bundle.putString("ordertype", "2");
        bundle.putString("longitude", nursingOrderDetail.getAgreelongitude());
        bundle.putString("latitude", nursingOrderDetail.getAgreelatitude());
        bundle.putString("wayfrom","wayfrom");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.backBtn)
    private void backBtnOnClick(View v) {
        finish();
    }

    @OnClick(R.id.contacthospital)
    public void contacthospital(View v) {
        if (nursingOrderDetail == null) return;
        // The phone field must be set before CallPopw, because the popup's call label is built
        // from it at creation time.
        phone = nursingOrderDetail.getDoctorphone();
        CallPopw();
        // CallPopw builds a new popWC on every call, so each contact button shows a popup built
        // for the number chosen just before.
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.contactpatient)
    public void contactpatient(View v) {
        if (nursingOrderDetail == null) return;
        phone = nursingOrderDetail.getPatientphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.contactcontrol)
    public void contactcontrol(View v) {
        if (nursingOrderDetail == null) return;
        phone = nursingOrderDetail.getCenterphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.map)
    public void map(View v) {
        if (nursingOrderDetail == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, AMapSingleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("longitude", nursingOrderDetail.getCenterlongitude());
        bundle.putString("latitude", nursingOrderDetail.getCenterlatitude());
        bundle.putString("ordertype", "2");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void afterRequestHttp() {
        // Called only after nursingOrderDetail is set, and relies on Tools.StringtoDate returning
        // a non-null Date for the agreed time.
        String agreetime = nursingOrderDetail.getAgreetime();
        Date agreeDate = Tools.StringtoDate(agreetime);
        Date nowDate = new Date();
        // Milliseconds left until the agreed time; a negative value means the agreed time has
        // already passed.
        long haveTime = agreeDate.getTime() - nowDate.getTime();
        // 已超过约定时间：显示“超时”并按正数计时
        if (haveTime < 0) {
            chaoText.setVisibility(View.VISIBLE);
            shiText.setVisibility(View.VISIBLE);
            // Taking the absolute value lets the hour/minute/second split below work the same way
            // for both late and early cases.
            haveTime = -haveTime;
        }


        // Splits haveTime into whole hours, minutes and seconds; e.g. 5,025,000 ms gives hour = 1,
        // min = 83 − 60 = 23, s = 5025 − 3600 − 1380 = 45.
        long hour = haveTime / (1000 * 60 * 60);
        long min = haveTime / (1000 * 60) - 60 * hour;
        long s = haveTime / 1000 - 60 * hour * 60 - 60 * min;

        // A past agreed time counts upward from the elapsed time; otherwise, including when both
        // times are equal, a countdown starts from the time left.
        if (agreeDate.before(nowDate)) {
            UpTime upTime = new UpTime();
            upTime.upTime((int) hour, (int) min, (int) s, hourText, minText, tasks_view);
            return;
        }
        DownTime downTime = new DownTime();
        downTime.downTime((int) hour, (int) min, (int) s, hourText, minText, tasks_view);
    }

    @OnClick(R.id.next)
    private void nextOnClick(View v) {
        // The confirmation popup is built once, on first use, and reused on later clicks.
        if (popW == null) {
            initPopw();
        }
        popW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    public void vistHttp() {
        loadingDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "NursingGoPlace");
        params.add("userid", userid);
        params.add("orderid", orderid);
        // The response callbacks touch views and start activities directly, which relies on the
        // AsyncHttpClient handler delivering them on the thread that created it, here the UI
        // thread.
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0: // 成功
                            Toast.makeText(getApplicationContext(), "已经成功确认上门!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), NursingBeginActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("orderid", orderid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Closes this screen so that going back from the begin screen does not
                            // return to the travel view.
                            finish();
                            break;
                        default: // 失败
                            Toast.makeText(getApplicationContext(), "确认上门确认失败!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // The loading dialog is dismissed on every path: after any status, on a JSON
                    // parse error and on a network failure.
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void CallPopw() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg, null);
        popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView message = (TextView) v.findViewById(R.id.message);
        message.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving for the messaging app; its meaning is defined in
                // BaseActivity.
                is_not_need_to_lock = true;
                // Reads phone when the item is clicked, which is the value chosen by the contact
                // button that opened this popup.
                Tools.sendMessage(activity, phone);
                popWC.dismiss();
            }
        });
        TextView call = (TextView) v.findViewById(R.id.call);
        call.setText("呼叫：" + phone);
        call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWC.dismiss();
                is_not_need_to_lock = true;
                Tools.callPhone(activity, phone);
            }
        });
        TextView cancle = (TextView) v.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWC.dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        userid = MySharedPreference.get("userid", "-1", activity);
        // 护理订单id
        orderid = getIntent().getExtras().getString("orderid");
        getNursingVisit();// 行程
    }

    private void getNursingVisit() {
        loadingDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "GetWorkNursingOrderDetail");
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resultText = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");
                    // Only status 0 fills in the detail and starts the timer; any other status
                    // just dismisses the dialog and leaves the screen empty.
                    switch (status) {
                        case 0:
                            String result = jsonObject.getString("result");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass supplies Gson with the target type;
                            // for a non-generic class this is the same as
                            // NursingOrderDetail.class.
                            Type type = new TypeToken<NursingOrderDetail>() {
                            }.getType();
                            nursingOrderDetail = gson.fromJson(result, type);

                            address.setText(nursingOrderDetail.getCenteraddress());
                            afterRequestHttp();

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void initPopw() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
        popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText("已到约定地点开始治疗，将计时是否确定。");
        TextView yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the request so that the loading dialog shown by vistHttp is not
                // hidden behind the popup.
                popW.dismiss();
                vistHttp();
            }
        });
        TextView no = (TextView) v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popW.dismiss();
            }
        });
    }

}
