/*
 * Runs the medication-care screen for one order, identified by the orderid extra. On start,
 * getOrderDetail fetches the order from AppConfig.URL and parses it with Gson into orderDetail,
 * then afterRequestHttp lists the prescriptions and starts a running timer from the first detail
 * entry's creation time. The remaining click handlers act only after that request has filled
 * orderDetail: they open the order detail screen, offer SMS or calls to the doctor or the centre,
 * send the order back (SendBackOrder), or finish this step (PrescriptionStartCure) and move on to
 * AgreeDrugAddressActivity. Each request shows the inherited loadingDialog and dismisses it on
 * every success, parse-error and failure path.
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
 * 任务-开始治疗-用药护理
 */
public class DrugCuringActivity extends BaseActivity {

    /**
     * Handed to UpTime together with hourText and minText, which drive the elapsed-time display.
     */
    @ViewInject(R.id.tasks_view)
    TasksCompletedView tasks_view;

    /**
     * Container that receives one inflated item_drugorder row per prescription from addItems.
     */
    @ViewInject(R.id.descdetaillist)
    LinearLayout items;
    @ViewInject(R.id.hour)
    TextView hourText;
    @ViewInject(R.id.min)
    TextView minText;
    @ViewInject(R.id.chao)
    TextView chaoText;
    @ViewInject(R.id.shi)
    TextView shiText;
    @ViewInject(R.id.workdetail)
    TextView workdetailText;

    /**
     * Stays null until GetWorkPrescriptionOrderDetail returns status 0; the detail and contact
     * handlers return early while it is null.
     */
    private PrescriptionOrderDetail orderDetail;
    private String orderid;
    /**
     * Number shared between the contact handlers and the popWC listeners; it is set just before
     * CallPopw builds the popup, so the label and the click actions use the same value.
     */
    private String phone = "";
    /**
     * createtime of the first entry in the order's detail list, used as the timer's start point;
     * it stays null when that list is empty.
     */
    private String creattime;
    /**
     * popW is rebuilt on every logout click, popWC on every contact click, and popWSure is built
     * once and reused.
     */
    private PopupWindow popW;
    private PopupWindow popWC;
    private PopupWindow popWSure;

    /**
     * Fills the inherited activity and R_layout_id fields in the constructor, so they already hold
     * values when any lifecycle method runs.
     */
    public DrugCuringActivity() {
        activity = this;
        R_layout_id = R.layout.activity_drug_curing;
    }

    @Override
    protected void initData() {
        // Expects the starting Intent to carry extras with an orderid string; the detail request
        // goes out with that id straight away.
        orderid = getIntent().getExtras().getString("orderid");
        getOrderDetail();
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.addBtn)
    public void addBtn(View v) {
        // Built lazily on the first click and kept, so later clicks reuse the same confirmation
        // window.
        if (popWSure == null) {
            initPopwSure();
        }
        popWSure.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.workdetail)
    private void workdetailOnClick(View v) {
        // Ignored until the order detail has loaded, because the coordinates come from
        // orderDetail.
        if (orderDetail == null) return;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DrugOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderid", orderid);
        bundle.putString("longitude", orderDetail.getAgreelongitude());
        bundle.putString("latitude", orderDetail.getAgreelatitude());
        // Passes orderid, the agreed coordinates and a fixed wayfrom value to the detail screen.
        bundle.putString("wayfrom", "wayfrom");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick({R.id.contacthospital})
    public void contacthospital(View v) {
        if (orderDetail == null) return;
        // CallPopw builds a fresh popup each time, so its call label shows the doctor's number
        // taken here.
        phone = orderDetail.getDoctorphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick({R.id.contactcontrol})
    public void contactcontrol(View v) {
        if (orderDetail == null) return;
        // Same flow as contacthospital, but with the centre's phone number.
        phone = orderDetail.getCenterphone();
        CallPopw();
        popWC.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @OnClick({R.id.logout})
    public void logout(View v) {
        // Builds and shows a new yes/no popup on every click.
        initPopw();
    }

    private void afterRequestHttp() {
        // Renders the prescription rows first, then computes the elapsed time for the timer.
        addItems(orderDetail.getPrescriptionlist());

        Date agreeDate = Tools.StringtoDate(creattime);
        Date nowDate = new Date();
        // Only the magnitude of the gap matters: the sign is dropped, so a creation time in the
        // future gives the same result as one in the past.
        long haveTime = agreeDate.getTime() - nowDate.getTime();
        if (haveTime < 0) {
            haveTime = -haveTime;
        }
        // Splits the gap into whole hours, remaining minutes and remaining seconds; for 3,725,000
        // ms, hour = 1, min = 62 - 60 = 2, s = 3725 - 3600 - 120 = 5, that is 1:02:05.
        long hour = haveTime / (1000 * 60 * 60);
        long min = haveTime / (1000 * 60) - 60 * hour;
        long s = haveTime / (1000) - (60 * hour * 60) - (60 * min);
        // 计时
        UpTime upTime = new UpTime();
        // The long parts are narrowed to int for UpTime, which continues counting from this offset
        // on the given views.
        upTime.upTime((int) hour, (int) min, (int) s, hourText, minText,
                tasks_view);

    }

    /**
     * Confirmation shown from logout; a yes dismisses the popup and sends the finish request,
     * while a no only dismisses it.
     */
    private void initPopw() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.popw_yes_no, null);
        popW = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText("治疗完成，确定是否进入下次约定地点？");
        TextView yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popW.dismiss();
                // The popup is dismissed before the request starts, so a double tap cannot send a
                // second request from this window.
                finishCuring();
            }
        });
        TextView no = (TextView) v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popW.dismiss();
            }
        });
        popW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Only builds popWC and does not show it; both contact handlers call showAtLocation right
     * after this returns.
     */
    private void CallPopw() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.popw_sendmsg, null);
        popWC = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView message = (TextView) v.findViewById(R.id.message);
        message.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inherited is_not_need_to_lock flag is set before handing off to the
                // messaging app.
                is_not_need_to_lock = true;
                Tools.sendMessage(activity, phone);
                popWC.dismiss();

            }
        });
        TextView call = (TextView) v.findViewById(R.id.call);
        call.setText("呼叫：" + phone);
        call.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                is_not_need_to_lock = true;
                popWC.dismiss();
                // The popup is dismissed before dialing, so it is gone when the user returns to
                // this screen.
                callPhone(phone);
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

    /**
     * Builds the cancel-prescription confirmation without showing it; addBtn shows it after this
     * returns.
     */
    private void initPopwSure() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.popw_yes_no, null);
        popWSure = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText("当前处方不适用病人，将取消处方是否确定。");
        TextView yes = (TextView) v.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popWSure.dismiss();
                orderBack();
            }
        });
        TextView no = (TextView) v.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popWSure.dismiss();
            }
        });
    }

    /**
     * 返回任务
     */
    private void orderBack() {
        // Sends SendBackOrder with the stored userid, which defaults to "-1" when none is saved,
        // and the current orderid.
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "SendBackOrder");
        String userid = MySharedPreference.get("userid", "-1",
                activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultText = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(resultText);
                            // A status of 0 means success; any other status only shows the
                            // server's result text as a toast.
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 0:
                                    Toast.makeText(activity,
                                            jsonObject.getString("result"),
                                            Toast.LENGTH_SHORT).show();
                                    // On success the screen closes, since the order has been
                                    // returned.
                                    finish();
                                    break;

                                default:
                                    Toast.makeText(activity,
                                            jsonObject.getString("result"),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            // The dialog is dismissed after the switch, so it covers both the
                            // success and the non-zero status branch.
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Network or HTTP failure: closes the dialog and shows the generic
                        // request_failed string.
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
     * 开始治疗
     */
    private void finishCuring() {
        // Sends PrescriptionStartCure for this order; on status 0 the app moves on to choosing the
        // next agreed address.
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "PrescriptionStartCure");
        String userid = MySharedPreference.get("userid", "-1",
                activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultText = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(resultText);
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 0:
                                    Toast.makeText(activity,
                                            jsonObject.getString("result"),
                                            Toast.LENGTH_SHORT).show();
                                    // Hands orderid to AgreeDrugAddressActivity and finishes this
                                    // screen, so back navigation skips the completed step.
                                    Intent intent = new Intent();
                                    intent.setClass(activity, AgreeDrugAddressActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderid", orderid);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    break;

                                default:
                                    Toast.makeText(activity,
                                            jsonObject.getString("result"),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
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
     * Appends one row per prescription to items; rows already present are kept, so each call adds
     * to the list.
     */
    private void addItems(List<PrescriptionList> prescriptionlist) {

        LayoutInflater lf = LayoutInflater.from(activity);
        for (PrescriptionList prescription : prescriptionlist) {
            View v = lf.inflate(R.layout.item_drugorder, null);
            TextView drugname = (TextView) v.findViewById(R.id.drugname);
            // Name and model are joined with no separator, while the usage and group fields below
            // are joined with two spaces.
            drugname.setText(prescription.getName() + prescription.getModel());
            TextView drugnum = (TextView) v.findViewById(R.id.drugnum);
            drugnum.setText(prescription.getNumber());

            TextView yongliangtext = (TextView) v
                    .findViewById(R.id.yongliangtext);
            yongliangtext
                    .setText(prescription.getUsenumber());
            TextView yongfatext = (TextView) v.findViewById(R.id.yongfatext);
            yongfatext.setText(prescription.getUsetype() + "  " + prescription.getUsetimes());
            TextView tianshutext = (TextView) v
                    .findViewById(R.id.tianshutext);
            tianshutext.setText(prescription.getUsedays());
            TextView chengzutext = (TextView) v
                    .findViewById(R.id.chengzutext);
            chengzutext.setText(prescription.getGroupmedicinename() + "  "
                    + prescription.getGroupmedicinemodel());
            TextView beizhutext = (TextView) v.findViewById(R.id.beizhutext);
            beizhutext.setText(prescription.getMemo());

            // Rows are added in list order, so the on-screen order matches the server's
            // prescription order.
            items.addView(v);
        }
    }

    /**
     * Loads the order detail; on status 0 it fills orderDetail and creattime, then calls
     * afterRequestHttp, while other statuses only show a toast.
     */
    private void getOrderDetail() {
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "GetWorkPrescriptionOrderDetail");
        String userid = MySharedPreference.get("userid", "-1",
                activity);
        params.add("userid", userid);
        params.add("orderid", orderid);
        // Prints the request parameters to standard output.
        System.out.println("==GetWorkPrescriptionOrderDetail=" + params);
        client.get(AppConfig.URL, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String resultText = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(resultText);
                            int status = jsonObject.getInt("status");
                            switch (status) {
                                case 0:
                                    String reslut = jsonObject
                                            .getString("result");
                                    Gson gson = new Gson();
                                    // The TypeToken gives Gson the target type, so the result
                                    // string is bound straight to a PrescriptionOrderDetail.
                                    Type type = new TypeToken<PrescriptionOrderDetail>() {
                                    }.getType();
                                    orderDetail = gson.fromJson(reslut,
                                            type);
                                    // Only the first detail entry's createtime is used; when the
                                    // list is empty, creattime keeps its previous value.
                                    if (orderDetail.getDetaillist().size() > 0) {
                                        creattime = orderDetail.getDetaillist()
                                                .get(0).getCreatetime();
                                    }
                                    System.out.println("==creattime="
                                            + creattime);

                                    // Rendering and the timer start only on status 0, after
                                    // orderDetail and creattime are assigned.
                                    afterRequestHttp();
                                    break;

                                default:
                                    Toast.makeText(activity,
                                            jsonObject.getString("result"),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.request_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void callPhone(String callPhone) {
        // An empty or null number shows a toast and returns without dialing.
        if ("".equals(callPhone) || callPhone == null) {
            Toast.makeText(getApplicationContext(),
                    "没有获取到电话，无法拨打", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // ACTION_CALL asks the system to place the call directly rather than opening the dialer
        // with the number filled in.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + callPhone));
        startActivity(intent);
    }
}
