/*
 * Shows one drug-pickup work order and lets the nurse act on it. initData reads the order id from
 * the starting intent and requests the order detail. On success the reply is parsed into
 * orderDetail, and afterRequestHttp fills the center address, the prescription rows and a timer
 * measured from the agreed time. Several click handlers return early while orderDetail is still
 * null. Contact buttons store a number in phone before CallPopw builds the text-or-call popup. The
 * yes/no popups send either the picked-up request, which then opens GotoPatientAddressActivity, or
 * the return-order request.
 */
package com.alvatix.susannursing.drug;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.PrescriptionList;
import com.alvatix.susannursing.bean.PrescriptionOrderDetail;
import com.alvatix.susannursing.userinfo.AMapSingleActivity;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前往取药
 */
public class GetDrugOrderActivity extends BaseActivity {

    // 控件
    @ViewInject(R.id.descdetaillist)
    LinearLayout descdetaillist;
    @ViewInject(R.id.workdetail)
    TextView workdetailText;
    /**
     * Made visible by afterRequestHttp only when the agreed time is already past; it is shown
     * together with shiText and nothing here hides either again.
     */
    @ViewInject(R.id.chao)
    TextView chaoText;
    @ViewInject(R.id.shi)
    TextView shiText;

    // 时分秒控件
    @ViewInject(R.id.hour)
    TextView hourText;
    @ViewInject(R.id.min)
    TextView minText;
    @ViewInject(R.id.tasks_view)
    TasksCompletedView tasks_view;

    @ViewInject(R.id.address)
    TextView address;


    // 上个界面传来的变量
    private String orderid;

    // 订单详情
    private PrescriptionOrderDetail orderDetail;
    /**
     * Built lazily by initPopw on the first press of the picked-up button, then reused for later
     * presses.
     */
    private PopupWindow popW;

    // 打给哪个电话
    private String phone = "";

    // 弹popw
    private PopupWindow popWB;
    /**
     * Replaced by a new window on every contact click, so its call label always shows the number
     * chosen by that click.
     */
    private PopupWindow popWC;
    /**
     * Created by initPopwSure and shown by addBtn to confirm returning the order.
     */
    private PopupWindow popWSure;

    /**
     * Sets the inherited activity reference and layout id in the constructor, so both are already
     * assigned before any lifecycle callback runs.
     */
    public GetDrugOrderActivity() {
        activity = this;
        R_layout_id = R.layout.activity_get_drug_order;
    }

    @Override
    protected void initData() {
        // Requires the starting intent to carry an extras bundle holding orderid; with no extras b
        // is null and the next line throws.
        Bundle b = getIntent().getExtras();
        orderid = b.getString("orderid");

        // The request is asynchronous, so orderDetail stays null until its success branch parses
        // the reply.
        getOrderDetail();
    }

    /*
     * 点击详情
     */
    @OnClick(R.id.workdetail)
    private void workdetailOnClick(View v) {
        // Ignores taps until the detail has loaded, because the extras below come from
        // orderDetail.
        if (orderDetail == null) return;
        Intent i = new Intent();
        i.setClass(getApplicationContext(), DrugOrderDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("orderid", orderid);

        // Passes the agreed meeting coordinates, unlike map, which sends the center coordinates.
        b.putString("longitude", orderDetail.getAgreelongitude());
        b.putString("latitude", orderDetail.getAgreelatitude());
        b.putString("wayfrom", "wayfrom");

        i.putExtras(b);
        startActivity(i);
    }

    /*
     * 点击联系医院
     */
    @OnClick(R.id.contacthospital)
    public void contacthospital(View v) {
        if (orderDetail == null) return;
        // phone must be assigned before CallPopw, because that method writes it into the call
        // label and its listeners read the field when tapped.
        phone = orderDetail.getDoctorphone();

        CallPopw();

        // Safe to show without a null check, because CallPopw has just created popWC.
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /*
     * 点击联系病人
     */
    @OnClick(R.id.contactpatient)
    public void contactpatient(View v) {
        if (orderDetail == null) return;
        phone = orderDetail.getPatientphone();

        CallPopw();

        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /*
     * 点击联系控制中心
     */
    @OnClick(R.id.contactcontrol)
    public void contactcontrol(View v) {
        if (orderDetail == null) return;
        phone = orderDetail.getCenterphone();

        CallPopw();

        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /*
     * 点击返回
     */
    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    /*
     * 点击退回工作单
     */
    @OnClick(R.id.addBtn)
    public void addBtn(View v) {
        if (popWB == null) {
            initPopwSure();
        }

        popWSure.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /*
     * 点击地图
     */
    @OnClick(R.id.map)
    public void map(View v) {
        if (orderDetail == null) return;
        Intent i = new Intent();
        i.setClass(activity, AMapSingleActivity.class);
        Bundle b = new Bundle();

        b.putString("ordertype", "3");
        // Sends the center coordinates with ordertype "3"; the agreed coordinates are used only by
        // the detail screen.
        b.putString("longitude", orderDetail.getCenterlongitude());
        b.putString("latitude", orderDetail.getCenterlatitude());
        i.putExtras(b);

        startActivity(i);
    }

    /*
     * 点击已取药
     */
    @OnClick(R.id.logout)
    public void logout(View v) {
        // Builds the picked-up confirmation only once and keeps it in popW.
        if (popW == null) {
            initPopw();
        }

        popW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /*
     * 获得详细之后肯定是一些数据的刷新
     */
    private void afterRequestHttp() {
        // Runs only from the success branch of getOrderDetail, so orderDetail is non-null here.
        address.setText(orderDetail.getCenteraddress());

        // 把处方添加进去
        addItems(orderDetail.getPrescriptionlist());

        // 适用于做倒计时的
        String agreetime = orderDetail.getAgreetime();
        Date agreeDate = Tools.StringtoDate(agreetime);
        Date nowDate = new Date();
        // Positive while the agreed time is still ahead of now, negative once it has passed.
        long havetime = agreeDate.getTime() - nowDate.getTime();

        if (havetime < 0) {
            chaoText.setVisibility(View.VISIBLE);
            shiText.setVisibility(View.VISIBLE);
            // Takes the absolute value so that the hour, minute and second split below works the
            // same way for late orders.
            havetime = -havetime;
        }

        // Splits milliseconds into whole hours, leftover minutes and leftover seconds; for example
        // 7,530,000 ms gives hour 2, min 125-120=5 and s 7530-7200-300=30.
        long hour = havetime / (60 * 60 * 1000);
        long min = (havetime / (60 * 1000)) - hour * 60;
        long s = (havetime / 1000) - hour * 60 * 60 - min * 60;

        // Uses the same nowDate as the sign test above, so late orders go to UpTime and others to
        // DownTime. An exact tie (havetime 0) goes to DownTime with all zeros.
        if (agreeDate.before(nowDate)) {
            UpTime upTime = new UpTime();
            upTime.upTime((int) hour, (int) min, (int) s, hourText, minText, tasks_view);
            return;
        }
        DownTime downTime = new DownTime();
        downTime.downTime((int) hour, (int) min, (int) s, hourText, minText,
                tasks_view);
    }

    /**
     * 添加item
     *
     * @param prescriptionList 处方列表
     */
    private void addItems(List<PrescriptionList> prescriptionList) {
        // Appends one inflated row per prescription to descdetaillist without clearing it first,
        // so each call adds a full set; an empty list adds nothing.
        LayoutInflater lf = LayoutInflater.from(activity);

        for (PrescriptionList prescription : prescriptionList) {

            // With a null parent the row root's layout_ attributes are not applied, and addView
            // gives it default layout params.
            View v = lf.inflate(R.layout.item_prescriptionlist, null);

            TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(prescription.getName());

            TextView number = (TextView) v.findViewById(R.id.number);
            number.setText(prescription.getNumber());

            TextView model = (TextView) v.findViewById(R.id.model);
            model.setText(prescription.getModel());

            TextView groupname = (TextView) v.findViewById(R.id.groupname);
            // An empty group name hides the row instead of showing a bare prefix; the getter must
            // not return null, or equals throws.
            if (prescription.getGroupmedicinename().equals("")) {
                groupname.setVisibility(View.GONE);
            } else {
                groupname.setText("成组："
                        + prescription.getGroupmedicinename());
            }

            TextView groupmedicinemodel = (TextView) v
                    .findViewById(R.id.groupmedicinemodel);
            if (prescription.getGroupmedicinemodel().equals("")) {
                groupmedicinemodel.setVisibility(View.GONE);
            } else {
                // Appending "" turns the value into a String before setText.
                groupmedicinemodel.setText(prescription.getGroupmedicinemodel()
                        + "");
            }

            // 展示
            descdetaillist.addView(v);
        }
    }

    /**
     * 点击一键联系后弹出
     */
    private void CallPopw() {
        // Inflates a new full-screen popup on every call rather than reusing one, so listeners and
        // label always match the current phone.
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_sendmsg,
                null);
        popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 发信息
        TextView message = (TextView) v.findViewById(R.id.message);
        message.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Sets the inherited is_not_need_to_lock flag before leaving for the messaging or
                // dialer screen.
                is_not_need_to_lock = true;

                // Reads phone at tap time, which is the number stored by the contact handler that
                // opened this popup.
                Tools.sendMessage(activity, phone);
                popWC.dismiss();
            }
        });

        // 打电话
        TextView call = (TextView) v.findViewById(R.id.call);
        call.setText("呼叫：" + phone);
        call.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                is_not_need_to_lock = true;

                popWC.dismiss();
                // Dismisses first, then calls; callPhone shows a toast instead of dialing when the
                // number is empty or null.
                callPhone(phone);
            }
        });

        // 取消
        TextView cancle = (TextView) v.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popWC.dismiss();
            }
        });
    }

    /**
     * 点击查看是否前往约定地点
     */
    private void initPopw() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
                null);
        popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 设置
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText("已取药，是否前往约定地点?");

        // 设置
        TextView yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popW.dismiss();
                // Closes the prompt before starting the request, so the loading dialog is not
                // covered by it.
                finishGetDrug();
            }
        });

        // 取消
        TextView no = (TextView) v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popW.dismiss();
            }
        });
    }

    /**
     * 确认退回工作单
     */
    private void initPopwSure() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no,
                null);
        popWSure = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 设置
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText("您确定要退回工作单吗？");

        // 设置
        TextView yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popWSure.dismiss();
                // Dismisses before sending the return request; success finishes the screen, and
                // any nonzero status shows the warning popup.
                orderBack();
            }
        });

        // 取消
        TextView no = (TextView) v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popWSure.dismiss();
            }
        });

        popWSure.showAtLocation(text, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 无法退回提示
     */
    private void initPopwBack() {
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_waring,
                null);
        popWB = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // 设置
        TextView text = (TextView) v.findViewById(R.id.text);
        // Fixed warning text; orderBack shows it after any nonzero status from the server,
        // whatever the reason in the reply.
        text.setText("倒计时已在5小时之内，无法退回。");

        // 设置
        TextView yes = (TextView) v.findViewById(R.id.backbtn);
        yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popWB.dismiss();
            }
        });
    }

    /**
     * 退回工作单
     */
    private void orderBack() {

        // 打开等待框
        loadingDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "RefuseOrder");
        // Falls back to "-1" when no user id has been stored.
        String userid = MySharedPreference.get("userid", "-1", activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        params.add("ordertype", "3");

        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decodes the reply with the platform default charset.
                String resultText = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");

                    // Status 0 means the return was accepted. Any other status shows the server's
                    // result text and then the warning popup.
                    switch (status) {
                        case 0:
                            // 正确
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            // Closes this screen because the order is no longer assigned to this
                            // user.
                            finish();
                            break;
                        default:
                            // 错误
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            // Creates the warning popup once and reuses it on later failures.
                            if (popWB == null) {
                                initPopwBack();
                            }
                            // address is used only as an anchor view to supply a window token;
                            // Gravity.CENTER places the popup in the middle of the screen.
                            popWB.showAtLocation(address, Gravity.CENTER, 0, 0);
                            break;
                    }

                    // Closes the loading dialog after either branch; if parsing throws first, the
                    // catch block closes it instead.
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
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // 失败 就关闭
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Any transport failure shows the generic request_failed string, with no retry.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.request_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 完成取药
     */
    private void finishGetDrug() {

        // 打开等待框
        loadingDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Confirms the drug pickup on the server for this order and user.
        params.add("op", "PrescriptionAffirmMedicine");
        String userid = MySharedPreference.get("userid", "-1", activity);
        params.add("userid", userid);
        params.add("orderid", orderid);

        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String resultText = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");

                    switch (status) {
                        case 0:
                            // 正确
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();

                            // 跳转到前往患者地址页面
                            Intent i = new Intent();
                            // Hands the same orderid to the next step so that screen can load the
                            // order itself.
                            i.setClass(activity, GotoPatientAddressActivity.class);

                            Bundle b = new Bundle();
                            b.putString("orderid", orderid);

                            i.putExtras(b);
                            startActivity(i);

                            // Finishing after startActivity takes this screen off the back stack,
                            // so pressing back from the next screen does not return here.
                            finish();
                            break;
                        default:
                            // 错误
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            // On a nonzero status the screen stays open and only the server's
                            // message is shown, so the nurse can try again.
                            break;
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
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

                // 失败 就关闭
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.request_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 拿订单详细
     */
    private void getOrderDetail() {
        // 打开等待框
        loadingDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Fetches the full order detail that orderDetail and afterRequestHttp depend on.
        params.add("op", "GetWorkPrescriptionOrderDetail");
        String userid = MySharedPreference.get("userid", "-1", activity);
        params.add("userid", userid);
        params.add("orderid", orderid);

        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String resultText = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(resultText);
                    int status = jsonObject.getInt("status");

                    switch (status) {
                        case 0:
                            // 正确
                            String reslut = jsonObject.getString("result");
                            Gson gson = new Gson();
                            Type type = new TypeToken<PrescriptionOrderDetail>() {
                            }.getType();
                            // Gson maps the result JSON string onto PrescriptionOrderDetail; this
                            // assignment is what lets the guarded click handlers proceed.
                            orderDetail = gson.fromJson(reslut, type);

                            // Fills the views while the loading dialog is still showing; it is
                            // dismissed just after the switch.
                            afterRequestHttp();

                            break;
                        default:
                            // 错误
                            Toast.makeText(activity,
                                    jsonObject.getString("result"),
                                    Toast.LENGTH_SHORT).show();
                            // On a nonzero status orderDetail stays null, so the detail, contact
                            // and map buttons keep doing nothing.
                            break;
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
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // 失败 就关闭
                if (loadingDialog != null && loadingDialog.isShowing()) {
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
     * @param callPhone 电话号码
     */
    private void callPhone(String callPhone) {
        // "".equals(null) is false, so the empty test cannot throw and the null test still catches
        // a missing number.
        if ("".equals(callPhone) || callPhone == null) {
            Toast.makeText(getApplicationContext(), "没有获取到电话，无法拨打",
                    Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_CALL places the call directly instead of opening the dialer, which on Android
            // needs the CALL_PHONE permission.
            Intent intent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:" + callPhone));
            // Starts the call with request code 0.
            startActivityForResult(intent, 0);
        }
    }

}
