/*
 * Lets a user set a new password for the user id passed in the intent extras. The edit button
 * checks that both fields are filled and equal, then requestHttp shows the loading dialog and
 * posts an UpdatePass request. The callbacks dismiss the dialog and show a message. A JSON status
 * of 0 opens LoginActivity and closes this screen; any other status shows the server's result
 * text.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePsdActivity extends BaseActivity {

    /**
     * Read once in initData and sent unchanged as the userid parameter.
     */
    private String userid;
    @ViewInject(R.id.confirmpassword)
    EditText confirmpassword;
    @ViewInject(R.id.newpassword)
    EditText newpassword;

    public ChangePsdActivity(){
        activity = this;
        R_layout_id = R.layout.activity_change_psd;
    }

    @Override
    protected void initData() {
        userid = getIntent().getExtras().getString("userid");
    }

    @OnClick(R.id.back_imgbtn)
    public void backOnClick(View v){
        finish();
    }

    @OnClick(R.id.editbtn)
    public void editbtnONClick(View v){
        // Only fully empty text counts as missing; a value made only of spaces passes on to the
        // equality check.
        if(newpassword.getText().toString().equals("") || confirmpassword.getText().toString().equals("")){
            Toast.makeText(activity, "请填写密码", Toast.LENGTH_SHORT).show();
        } else if (newpassword.getText().toString().equals(confirmpassword.getText().toString())){
            requestHttp();
        } else {
            Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
        }

    }

    // httppost 修改密码
    private void requestHttp() {
        // Shown here and dismissed in the success and failure callbacks.
        loadingDialog.show();

        String pass = newpassword.getText().toString();

        // A new client is created for each submission; the request runs asynchronously, and its
        // results arrive in the handler below.
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 创建异步请求的client
        RequestParams params = new RequestParams();
        params.add("op", "UpdatePass");
        params.add("pass", pass);
        params.add("userid", userid);
        // Sends the form parameters op=UpdatePass, pass and userid to AppConfig.URL.
        asyncHttpClient.post(AppConfig.URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {// 失败，调用
                        // AsyncHttpResponseHandler calls onFailure for network errors and non-2xx
                        // responses; the user sees the time_out string.
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.time_out),
                                Toast.LENGTH_SHORT).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {// 成功执行

                        String json = new String(responseBody);// 将字节数组转换成字符串
                        JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject(json);
                            // The status comes as a string, for example "0", and is converted to
                            // an int for the switch.
                            int status = Integer.parseInt(jsonObject
                                    .getString("status"));
                            switch (status) {
                                case 0:
                                    Toast.makeText(getApplicationContext(), "新密码设置成功", Toast.LENGTH_SHORT)
                                            .show();
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }

                                    Intent intent = new Intent();
                                    intent.setClass(activity, LoginActivity.class);
                                    // With CLEAR_TOP, if LoginActivity is already in the task, the
                                    // activities above it are removed and it comes to the front.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                                    break;

                                // Any non-zero status shows the server's result field as the
                                // message.
                                default:
                                    Toast.makeText(getApplicationContext(),
                                            jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    break;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

}
