/*
 * Shows the fee breakdown of one nursing order and lets the user confirm payment. initData reads
 * the order id from the launching intent and the user id from shared preferences, then initCharge
 * requests the cost with op NursingGetCost, parses it into a NursingCost and fills one inflated
 * row per fee item plus the summary text views. The next button opens a yes/no popup; choosing yes
 * calls nextStep, which sends NursingPayFee for the same two ids and, on status 0, returns to
 * MyWrokMenuActivity. Both requests show the inherited loadingDialog and dismiss it on every
 * callback path.
 */
package com.alvatix.susannursing.nursing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.bean.NursingCost;
import com.alvatix.susannursing.bean.Nursingfeelist;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//确认护理单费用界面
public class NursingConfirmFeeActivity extends BaseActivity {

    /**
     * Order id taken from the launching intent; sent with both requests and handed on to the menu
     * screen after a successful payment.
     */
    private String orderid;
    /**
     * Stored user id, or "-1" when none has been saved; sent with both requests.
     */
    private String userid;

    @ViewInject(R.id.distancefee)
    TextView distancefee;
    @ViewInject(R.id.timefee)
    TextView timefee;
    @ViewInject(R.id.curefee)
    TextView curefee;
    @ViewInject(R.id.totalfee)
    private TextView totalfee;
    @ViewInject(R.id.totalservicefee)
    private TextView totalservicefee;
    @ViewInject(R.id.totalnursingfee)
    private TextView totalnursingfee;
    @ViewInject(R.id.nursinglist)
    LinearLayout nursinglist;
    /**
     * Parsed cost response; stays null until a cost request returns status 0.
     */
    private NursingCost nursingCost;
    /**
     * Confirmation popup, built on the first tap of the next button and reused on later taps.
     */
    private PopupWindow popw;

    /**
     * Sets fields the base class uses: the activity reference, the layout to inflate and the
     * request_login flag.
     */
    public NursingConfirmFeeActivity() {
        activity =this;
        R_layout_id =R.layout.activity_nursing_confirm_fee;
        request_login =true;
    }

    @Override
    protected void initData() {
        // getExtras() must return a bundle here, so the caller has to start this screen with
        // extras; a missing "orderid" key gives null.
        orderid = getIntent().getExtras().getString("orderid");
        userid = MySharedPreference.get("userid", "-1", getApplicationContext());
        initCharge();
    }

    private void initCharge() {
        // Shown before the request is sent; each callback below dismisses it.
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "NursingGetCost");
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The body is decoded with the platform default charset before JSON parsing.
                String resultText = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(resultText);

                    int status = jsonObject.getInt("status");
                    // Only status 0 fills the screen; any other status just dismisses the loading
                    // dialog, leaving the views as they were.
                    switch (status) {
                        case 0:
                            String result = jsonObject.getString("result");
                            Gson gson = new Gson();
                            Type type = new TypeToken<NursingCost>() {
                            }.getType();
                            nursingCost = gson.fromJson(result, type);
                            // One row is appended to nursinglist per fee item; for example, a
                            // total of 12 with price 6 and number 2 shows as "12(6 x 2)".
                            if (nursingCost.getNursinglist().size() > 0) {
                                for (Nursingfeelist nursingfeelist : nursingCost.getNursinglist()) {
                                    // Inflated with a null parent, so the row's own root layout
                                    // parameters are not applied until addView.
                                    View view = LayoutInflater.from(activity).inflate(R.layout.item_drug_fee, null);
                                    HoldView holdView = new HoldView();
                                    holdView.textname = (TextView) view.findViewById(R.id.name);
                                    holdView.textnum = (TextView) view.findViewById(R.id.number);
                                    holdView.dosage = (TextView) view.findViewById(R.id.dosage);
                                    holdView.usage = (TextView) view.findViewById(R.id.usage);
                                    holdView.textname.setText(nursingfeelist.getName());
                                    holdView.textnum.setText(nursingfeelist.getTotalprice() + "" + "(" + nursingfeelist.getPrice() + " x " + nursingfeelist.getNumber()
                                            + ")");
                                    // The item_drug_fee row also has dosage and usage fields,
                                    // which this screen hides so only the name and amount show.
                                    holdView.dosage.setVisibility(View.GONE);
                                    holdView.usage.setVisibility(View.GONE);
                                    nursinglist.addView(view);

                                }
                            }
                            // The fee and the distance are joined directly with no separator; the
                            // time line below is built the same way.
                            distancefee.setText(nursingCost.getServicefee().getDistancefee() + "" + nursingCost.getServicefee().getDistance());
                            timefee.setText(nursingCost.getServicefee().getServicetimefee() + "" + nursingCost.getServicefee().getServicetime());
                            totalfee.setText(nursingCost.getTotalfee());
                            totalservicefee.setText(nursingCost.getTotalservicefee());
                            totalnursingfee.setText(nursingCost.getTotalnursingfee());
                            curefee.setText(nursingCost.getCurefee());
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Leaves the screen without paying.
     */
    @OnClick(R.id.back)
    private void backOnClick(View view) {
        finish();
    }

    /**
     * Builds the popup only on the first tap, then shows it centred, using the tapped view to
     * reach the window.
     */
    @OnClick(R.id.nextbutton)
    private void nextBtnOnClick(View view) {
        if (popw == null) {
            showPayPopw();
        }
        popw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    //确认缴费
    private void showPayPopw() {
        View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
        // Sized to match the parent in both directions, so the popup covers the whole screen.
        popw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView yes = (TextView) view.findViewById(R.id.yes);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText("是否要确认上缴费用?");
        TextView no = (TextView) view.findViewById(R.id.no);
        // "No" only hides the popup; the instance is kept and shown again on the next tap.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popw != null && popw.isShowing()) {
                    popw.dismiss();
                }
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment request runs asynchronously, so the popup is dismissed right away
                // while the loading dialog stays up.
                nextStep();
                if (popw != null && popw.isShowing()) {
                    popw.dismiss();
                }
            }
        });
    }

    /**
     * Sends the payment request for the current order and user; the server's status field decides
     * success.
     */
    private void nextStep() {
        loadingDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("op", "NursingPayFee");
        params.add("userid", userid);
        params.add("orderid", orderid);
        client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        // On success the user is sent back to the work menu with the order id, and
                        // this screen is finished.
                        case 0:
                            Toast.makeText(getApplicationContext(), "护理单上缴费用成功!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), MyWrokMenuActivity.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if the menu activity is already in the
                            // task, the activities above it are removed so the fee screens do not
                            // stay on the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("orderid", orderid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                            break;
                        // On any non-zero status the screen stays open, so the user can tap the
                        // next button again to retry.
                        default:
                            Toast.makeText(getApplicationContext(), "护理单上缴失败!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Runs after both status branches, so the dialog is dismissed whether or not
                    // the payment succeeded.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the user gets no toast in this case.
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

    /**
     * Holds the four text views of one inflated fee row while it is filled; instances are local to
     * the loop and not stored.
     */
    class HoldView {
        TextView textname;
        TextView textnum;
        TextView dosage;
        TextView usage;

    }
}
