/*
 * Shows the fee breakdown of one inspection order and lets the user confirm that the fees were
 * paid. initData reads the order id from the launching intent and the user id from shared
 * preferences, then initCharge requests the costs (op CheckGetCost) and fills the four total
 * fields plus one row per project in nursinglist. The next button opens a yes/no popup, built on
 * the first click; choosing yes runs nextStep, which sends op CheckPayFee and, on status 0,
 * returns to MyWrokMenuActivity. Both requests show loadingDialog and dismiss it once the response
 * is handled or the request fails.
 */
package com.alvatix.susannursing.checkorder;

import android.content.Intent;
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
import com.alvatix.susannursing.bean.CheckCost;
import com.alvatix.susannursing.bean.CheckCostList;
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

public class CheckConfirmFreeActivity extends BaseActivity
{

	@ViewInject(R.id.totalfee)
	private TextView					totalfee;
	@ViewInject(R.id.totalservicefee)
	private TextView					totalservicefee;
	@ViewInject(R.id.totalnursingfee)
	private TextView					totalnursingfee;
	@ViewInject(R.id.curefee)
	private TextView					curefee;
	@ViewInject(R.id.nursinglist)
	LinearLayout						nursinglist;
	private PopupWindow					popw;
	private String						userid;
	private String						orderid;
	private CheckCost					checkCost;

	/**
	 * Fills fields inherited from BaseActivity at construction time, before any lifecycle method
	 * runs.
	 */
	public CheckConfirmFreeActivity()
	{
		activity = this;
		R_layout_id = R.layout.activity_check_confirm_free;
	}

	@OnClick(R.id.back)
	private void backOnClick(View view)
	{
		finish();
	}

	@OnClick(R.id.next)
	private void nextBtnOnClick(View view)
	{
		// The popup is built only on the first click; later clicks reuse the same window and its
		// listeners.
		if (popw == null)
		{
			showPayPopw();
		}
		popw.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void initData()
	{
		// The launching intent must carry an extras bundle with an orderid string, since
		// getExtras() is dereferenced directly.
		orderid = getIntent().getExtras().getString("orderid");
		// Falls back to "-1" when no user id has been stored.
		userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		initCharge();
	}
	/**
	 * Holds the name and price views of one inflated row; a new holder is made for each row and is
	 * not kept after the row is filled.
	 */
	class HoldView
	{
		TextView		textname;
		TextView		textnum;
	}
	private void initCharge()
	{
		// Shown before the request starts; the callbacks below close it.
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckGetCost");
		params.add("userid", userid);
		params.add("orderid", orderid);

		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				String responseStr = new String(arg2);

				try
				{
					JSONObject json = new JSONObject(responseStr);
					int status = json.getInt("status");

					// Only status 0 is handled; any other status leaves the fee fields as laid out
					// and just closes the dialog.
					switch (status)
					{
					case 0:
						String jsonStr = json.getString("result");

						Gson gson = new Gson();
						Type type = new TypeToken<CheckCost>()
						{

						}.getType();
						checkCost = gson.fromJson(jsonStr, type);
						// Rows are appended to nursinglist without clearing it, so loading the
						// costs a second time would duplicate the list.
						if (checkCost.getCheckprojectlist().size() > 0)
						{
							for (CheckCostList nursingfeelist : checkCost.getCheckprojectlist())
							{
								View mView;
								HoldView holdView;
								mView = LayoutInflater.from(activity).inflate(R.layout.item_drug_order, null);
								holdView = new HoldView();
								holdView.textname = (TextView) mView.findViewById(R.id.name);
								holdView.textnum = (TextView) mView.findViewById(R.id.number);
								holdView.textname.setText(nursingfeelist.getName());
								// The price is joined with the yuan sign, so a price of 30 shows
								// as 30元.
								holdView.textnum.setText(nursingfeelist.getPrice() + "元");

								nursinglist.addView(mView);
							}
						}

						totalfee.setText(checkCost.getTotalfee() + "元");
						totalservicefee.setText(checkCost.getTotalservicefee() + "元");
						// The project-fee total is written into the view named totalnursingfee.
						totalnursingfee.setText(checkCost.getTotalcheckprojectfee() + "元");
						curefee.setText(checkCost.getCurefee() + "元");
						break;

					}

					if (null != loadingDialog && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				} catch (JSONException e)
				{
					if (null != loadingDialog && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				if (null != loadingDialog && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				// Network or HTTP failure only shows a "server busy, try again later" toast; the
				// fee fields stay unfilled.
				Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();

			}
		});
	}
	private void showPayPopw()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);

		// Sized to fill the parent so the yes/no prompt covers the whole screen.
		popw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("是否要确认已经上缴费用?");
		TextView no = (TextView) view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (popw != null && popw.isShowing())
				{
					popw.dismiss();
				}
			}
		});
		yes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The request is started and the popup is closed at once, without waiting for the
				// server's answer.
				nextStep();
				if (popw != null && popw.isShowing())
				{
					popw.dismiss();
				}
			}
		});
	}
	private void nextStep()
	{
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckPayFee");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				String responseStr = new String(arg2);

				try
				{
					JSONObject json = new JSONObject(responseStr);
					int status = json.getInt("status");
					switch (status)
					{
					case 0:

						Toast.makeText(getApplicationContext(), "检查单上缴费用成功!", Toast.LENGTH_SHORT).show();

						Intent mIntent = new Intent();
						mIntent.setClass(getApplicationContext(), MyWrokMenuActivity.class);
						// CLEAR_TOP removes the activities above an existing MyWrokMenuActivity in
						// the task, and finish() also closes this screen, so the user does not
						// come back here after paying.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle xBundle = new Bundle();
						xBundle.putString("orderid", orderid);
						mIntent.putExtras(xBundle);
						startActivity(mIntent);
						finish();
						break;

					// Any non-zero status counts as failure; this screen stays open so the user
					// can confirm again.
					default:
						Toast.makeText(getApplicationContext(), "检查单上缴失败!", Toast.LENGTH_SHORT).show();
						break;
					}

					if (null != loadingDialog && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				} catch (JSONException e)
				{
					// A malformed response only logs the exception and closes the dialog, without
					// a toast.
					e.printStackTrace();
					if (null != loadingDialog && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				if (null != loadingDialog && loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试!", Toast.LENGTH_SHORT).show();

			}
		});
	}
}
