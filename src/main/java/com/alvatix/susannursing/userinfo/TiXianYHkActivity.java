/*
 * Lets a nurse withdraw wallet money to a bank card: on setup it fills the bank spinner, the
 * wallet balance and the saved payout details from the server, and the confirm button sends the
 * withdrawal. All four requests are asynchronous GET calls to AppConfig.URL carrying an "op" name
 * and the userid from MySharedPreference (default "-1"). Each response is JSON whose "status" of 0
 * means success and whose "result" holds either data or a message to toast. One shared
 * loadingDialog is shown by every request and dismissed by every response that still finds it
 * showing. A successful withdrawal opens TiXianSuccessActivity.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.Bank_adapter;
import com.alvatix.susannursing.bean.Bank;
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

public class TiXianYHkActivity extends BaseActivity {

	@ViewInject(R.id.spinner2)
	Spinner spinner2;
	@ViewInject(R.id.banknumber)
	EditText banknumber;
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.amount)
	EditText amount;
	@ViewInject(R.id.amount_tv)
	TextView amount_tv;
	private String bankid = "";
	private String bankcard = "";
	private String amount2 = "";
	/**
	 * Amount text read from the input at confirm time; it is sent as "amount" and passed on to the
	 * success screen.
	 */
	private String tixianmoney = "";
	private PopupWindow popw;
	/**
	 * Read only in initData; it starts false and is only ever set to false, so initData always
	 * requests the saved details.
	 */
	private boolean isFirst;
	/**
	 * Bank id of the spinner's current item: null until the spinner first reports a selection, "0"
	 * for the placeholder entry, and editBtn rejects both.
	 */
	private String bankidnew;
	private String bankcard2;
	private String bankname2;
	private String linkman2;
	private String alipay2;
	private String name2 = "";

	private Bank_adapter adapter;
	/**
	 * Spinner items in display order, with the placeholder at index 0 and server banks after it,
	 * so a spinner position indexes this list directly.
	 */
	private List<Bank> dataList = new ArrayList<Bank>();
	private List<Bank> tempList = new ArrayList<Bank>();

	public TiXianYHkActivity() {
		activity = this;
		R_layout_id = R.layout.activity_tixian_yhk;
	}

	@OnClick(R.id.btn_back)
	private void backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_explain)
	private void explainOnClick(View v) {
		// The popup is built on the first tap and reused on later taps.
		if (popw == null) {
			initpopw();
		}
		popw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void initpopw() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_cancle,
				null);
		popw = new PopupWindow(v, LayoutParams.MATCH_PARENT,

		LayoutParams.MATCH_PARENT);
		TextView tv = (TextView) v.findViewById(R.id.text);
		// The text states a minimum of 100 yuan per withdrawal and at most 1000 yuan per day in
		// total; editBtn itself only requires a non-empty amount.
		tv.setText("每次提现最低100元，\n每天累计最多1000元。");
		TextView yes = (TextView) v.findViewById(R.id.update);
		yes.setText("确定");
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popw.dismiss();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the screen comes back, for example from TiXianSuccessActivity, so the
		// balance and saved details are requested again.
		GetNurseWallet();
		GetWithdrawalsInfo();
	}

	@Override
	protected void initData() {

		GetBank();
		GetNurseWallet();
		if (!isFirst) {
			GetWithdrawalsInfo();
		}
		tixianmoney = amount.getText().toString();
		// The requests above are still pending here, so amount2 holds only what an earlier
		// response stored; the wallet response handler sets the label itself when it arrives.
		amount_tv.setText(amount2);
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {// 添加事件Spinner事件监听

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						bankcard = arg0.getItemAtPosition(arg2).toString();
						// The adapter is built from dataList, so position arg2 maps to the same
						// Bank; position 0 gives the placeholder id "0".
						bankidnew = dataList.get(arg2).getBankid();// 获取item中的数据
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	@OnClick(R.id.bt_sure)
	private void editBtn(View v) {
		// Checks run in order (holder name, bank, card number, amount) and the first failure shows
		// a toast and sends nothing; a field containing only spaces still passes because only the
		// empty string is rejected.
		tixianmoney = amount.getText().toString();
		if (name.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "开户姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (bankidnew == null || bankidnew.equals("0")) {
			Toast.makeText(getApplicationContext(), "所属银行不能为空", Toast.LENGTH_SHORT).show();
		} else if (banknumber.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "银行账户不能为空", Toast.LENGTH_SHORT).show();
		} else if (tixianmoney.equals("")) {
			Toast.makeText(getApplicationContext(), "输入的金额不能为空", Toast.LENGTH_SHORT).show();
		} else {
			NurseWithdrawals();
		}
	}

	/**
	 * Sends the entered details; on status 0 it opens the success screen, on any other status it
	 * toasts the server's "result" message and stays on this screen.
	 */
	public void NurseWithdrawals() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "NurseWithdrawals");// 你的请求类型
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		params.add("amount", tixianmoney);
		params.add("bankid", bankidnew);
		params.add("bankcard", banknumber.getText().toString());
		params.add("linkman", name.getText().toString());
		params.add("type", "1");
		System.out.println("--GetDoctorWallet-->");
		asyncHttpClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Decodes the body with the platform default charset.
				String resultText = new String(arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultText);
					// getString also accepts a numeric status, turning it into text before
					// parsing, so both "0" and 0 reach case 0.
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();

						}
						isFirst = false;
						Intent intent2 = new Intent();
						Bundle bundle = new Bundle();
						// The success screen receives the amount exactly as typed plus the tag
						// "yhk" identifying the bank-card route.
						bundle.putString("amount", tixianmoney);
						bundle.putString("from", "yhk");
						intent2.putExtras(bundle);
						intent2.setClass(getApplicationContext(),TiXianSuccessActivity.class);
						startActivity(intent2);
						break;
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

	/**
	 * Prefills the card number, holder name and bank selection from the payout details the server
	 * returns for this user.
	 */
	public void GetWithdrawalsInfo() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWithdrawalsInfo");// 你的请求类型
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetWithdrawalsInfo-->" + params);
		asyncHttpClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText = new String(arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultText);
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// "result" is read as a string and parsed again, so it works whether the
						// server sends a nested object or a JSON string.
						JSONObject jObject = new JSONObject(jsonObject.getString("result"));

						bankcard2 = jObject.getString("bankcard");
						banknumber.setText(bankcard2);
						bankname2 = jObject.getString("bankname");
						linkman2 = jObject.getString("linkman");
						alipay2 = jObject.getString("alipay");
						name.setText(linkman2);
						// The parsed bankid is passed straight in as a spinner position; with the
						// placeholder at 0, an id of 3 selects dataList index 3, and the listener
						// then sets bankidnew from that entry.
						spinner2.setSelection(Integer.parseInt(jObject.getString("bankid")), true);
						break;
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

	/**
	 * Loads the wallet balance, storing it in amount2 and showing it in amount_tv.
	 */
	public void GetNurseWallet() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetNurseWallet");// 你的请求类型
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetNurseWallet-->" + params);
		asyncHttpClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText = new String(arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultText);
					int status = Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						JSONObject jObject = new JSONObject(jsonObject.getString("result"));
						jObject.getString("name");
						// The balance stays a string exactly as the server formatted it.
						amount2 = jObject.getString("amount");
						amount_tv.setText(jObject.getString("amount"));
						break;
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

	/**
	 * 初始化所属银行下拉
	 */
	public void GetBank() {
		loadingDialog.show();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetBank");// 你的请求类型
		String userid = MySharedPreference.get("userid", "-1",
				getApplicationContext());
		params.add("userid", userid);
		System.out.println("--GetBank-->" + params);
		asyncHttpClient.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String resultText = new String(arg2);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultText);
					if (jsonObject.getString("status").equals("0")) {

						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						String result = jsonObject.getString("result");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<Bank>>() {
						}.getType();
						tempList = gson.fromJson(result, listType);
						// The placeholder goes first so index 0 reads "选择所属银行" with id "0", which
						// editBtn rejects; server banks follow in response order.
						dataList.add(new Bank("0", "选择所属银行"));
						for (Bank bank : tempList) {
							dataList.add(bank);
						}
						// The adapter is created only once the list has arrived, so the spinner
						// stays empty until then; dataList is appended to and never cleared, and
						// GetBank runs only from initData.
						adapter = new Bank_adapter(activity, dataList);
						spinner2.setAdapter(adapter);
						adapter.notifyDataSetChanged();


						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
