/*
 * Loads the detail of one order, lets the user pick images and a delivery direction, and then
 * uploads the images before confirming the order with the server. Images come in through
 * onActivityResult into dataT, which the grid adapter shows. On confirming, a Timer and the
 * sendMsg Handler share index, nowitem and threadNumber under a lock on dataT: the timer starts
 * background uploads, and each reported success starts the next upload. Once successes equal the
 * image count, requestHttp sends the comma-joined addresses from urlList with the direction code
 * and memo, then opens the next screen according to the server's result.
 */
package com.alvatix.susannursing.assay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.GalleryAdapter;
import com.alvatix.susannursing.bean.AssayOrderDetail;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.util.MyGridView;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luminous.pick.CustomGallery;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AssayUploadActivity extends BaseActivity {
	GalleryAdapter adapter;
	ImageLoader imageLoader;
	/**
	 * Images chosen for upload; each entry's sdcardPath is the file sent, the adapter shows this
	 * list, and the list is also the lock for the upload counters.
	 */
	ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
	ArrayList<CustomGallery> dataTtmp = new ArrayList<CustomGallery>();
	@ViewInject(R.id.gotoW)
	TextView text;
	@ViewInject(R.id.imgQueue)
	ImageView imgQueue;
	@ViewInject(R.id.imageList)
	MyGridView imageList;// 图片区域
	@ViewInject(R.id.logomemo) EditText et_logomemo;
	/**
	 * Position in dataT of the next image to upload, advanced by both the timer task and the
	 * handler.
	 */
	int index = 0;
	/**
	 * Number of successful uploads reported to the handler; the confirm request is sent when it
	 * reaches dataT.size().
	 */
	int nowitem = 0;
	/**
	 * Chosen direction as the 1-based wheel position; 0 means nothing chosen and blocks
	 * submitting.
	 */
	int flag = 0;// 默认为0
	String orderid;
	/**
	 * Uploads started by the timer task, which only starts another while this is below 3.
	 */
	int threadNumber = 0;
	Timer timer;

	private String[] directionList = { "交医生", "交病人", "交管控中心" };
	// 选择交送方向以交还的值，默认是交医生
	private String directionText = "";
	private PopupWindow popWS;

	/**
	 * Synchronized because upload threads add to it concurrently; entries follow completion order,
	 * not the order of dataT.
	 */
	List<String> urlList = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Fills the inherited activity and layout-id fields before any lifecycle call runs.
	 */
	public AssayUploadActivity() {
		activity = this;
		R_layout_id = R.layout.activity_check_upload_image;
	}

	@Override
	protected void initData() {

		// The starting intent must carry extras; orderid is sent with every request below.
		Bundle b = getIntent().getExtras();
		orderid = b.getString("orderid");

		initImageLoader();
		imageList.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader, activity, dataT);
		adapter.setMultiplePick(false);
		imageList.setAdapter(adapter);

		// The memo shown here is read back from the field when the confirm request is built.
		logomemo = getIntent().getExtras().getString("logomemo");
		et_logomemo.setText(logomemo);
		// Fills assayOrderDetail asynchronously; until it arrives the call buttons do nothing.
		getOrderDetail();
	}

	@OnClick(R.id.left)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.gotoW)
	public void gotoWhere(View v) {
		// The popup is built once on the first tap; later taps reuse it, so the wheel keeps its
		// last position.
		if (popWS == null) {
			initDirectionPopW();
			popWS.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else {
			popWS.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	@OnClick(R.id.jpname)
	public void patientOnClick(View v) {
		if (assayOrderDetail != null) {
			is_not_need_to_lock = true;
			Tools.callPhone(activity, assayOrderDetail.getPatientphone());
		}
	}

	@OnClick(R.id.jdname)
	public void doctorOnClick(View v) {
		if (assayOrderDetail != null) {
			is_not_need_to_lock = true;
			Tools.callPhone(activity, assayOrderDetail.getDoctorphone());
		}

	}

	@OnClick(R.id.upload)
	public void uploadOnClick(View v) {
		is_not_need_to_lock = true;
		// Confirmation popup is built on the first tap only.
		if (popW == null) {
			initPopw();
		}
		popW.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	// 选择交送方向的弹出框
	public void initDirectionPopW() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_select_hospital, null);
		popWS = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popWS.setFocusable(true);
		popWS.setBackgroundDrawable(new BitmapDrawable());
		popWS.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final WheelView wheel1 = (WheelView) v.findViewById(R.id.wheel1);
		// 初始值
		directionText = "交医生";
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), directionList));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);
		wheel1.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the text follows the wheel; flag changes only when yes is pressed.
				directionText = directionList[newValue];
			}
		});

		Button no = (Button) v.findViewById(R.id.no);
		Button yes = (Button) v.findViewById(R.id.yes);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWS.dismiss();

			}
		});

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				text.setText(directionText);
				// 防止0跟1冲突
				flag = wheel1.getCurrentItem() + 1;
				popWS.dismiss();
			}
		});
	}

	private void initImageLoader() {
		// Images are cached on disc, decoded as RGB_565 and held in a weak memory cache.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private void requestHttp() {
		loadingDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAssayAffirmUpload");
		String userid = MySharedPreference.get("userid", "-1", activity);
		params.add("userid", userid);
		params.add("orderid", orderid);
		params.add("orderposition", flag + "");// 交送方向，1交医生，2交病人，3交管控中心
		// Joins the uploaded addresses with commas, e.g. ["a","b","c"] gives "a,b,c"; an empty
		// list gives "".
		String array = "";
		int i = 0;
		for (String url : urlList) {
			if (i == 0) {
				array = array + url;
			} else {
				array = array + "," + url;
			}
			i++;
		}
		params.add("logoarr", array);// 图片地址
		logomemo = et_logomemo.getText().toString();
		params.add("logomemo", logomemo);
		System.out.println("-CheckAssayAffirmUpload--->" + params);

		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				String result = new String(arg2);
				try {
					JSONObject jo = new JSONObject(result);

					int status = jo.getInt("status");
					switch (status) {
					case 0:

						Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
						// This local string shadows the direction field; a result of "7" opens
						// AssayConfirmActivity with the order id, any other result returns to the
						// work menu, clearing activities above it.
						String flag = jo.getString("result");
						Intent i = new Intent();
						if (flag.equals("7")) {
							i.setClass(AssayUploadActivity.this.getApplicationContext(), AssayConfirmActivity.class);
						} else {

							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.setClass(AssayUploadActivity.this.getApplicationContext(), MyWrokMenuActivity.class);
						}
						Bundle b = new Bundle();
						b.putString("orderid", orderid);
						i.putExtras(b);
						startActivity(i);
						finish();

						break;

					default:
						// For any non-zero status the server's result text is shown and the screen
						// stays open.
						Toast.makeText(activity, jo.getString("result"), Toast.LENGTH_SHORT).show();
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A network failure only shows a toast; a new submit clears urlList and uploads
				// every image again.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();

			}
		});

	}

	private AssayOrderDetail assayOrderDetail;

	private void getOrderDetail() {
		loadingDialog.show();
		String userid = MySharedPreference.get("userid", "-1", activity);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "GetWorkCheckAssayOrderDetail");
		params.add("userid", userid);
		params.add("orderid", orderid);
		client.get(AppConfig.URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.getInt("status");
					switch (status) {
					case 0:
						// The result is a JSON string parsed into AssayOrderDetail; any other
						// status leaves the detail null without a message.
						String res = jo.getString("result");
						Gson gson = new Gson();
						Type type = new TypeToken<AssayOrderDetail>() {
						}.getType();
						assayOrderDetail = gson.fromJson(res, type);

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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}
		});
	}

	private String logomemo = " ";
	private final int SYSTEM_CAMERA_REQUESTCODE = 1;// 返回码
	private final int MYAPP_CAMERA_REQUESTCODE = 2;// 返回码

	public Uri imageFileUri = null;

	private final int TYPE_FILE_IMAGE = 1;
	private final int TYPE_FILE_VEDIO = 2;

	/**
	 * Created while the activity is constructed, so messages from upload threads are handled on
	 * the main thread; what == 1 means one image uploaded.
	 */
	Handler sendMsg = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Holds the same lock as the timer task so index and nowitem are not changed by both
			// at once.
			if (msg.what == 1) synchronized (dataT) {
				nowitem++;

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				// Example with 5 images: the timer starts images 0–2, the first two successes
				// start 3 and 4 here, and the fifth success makes nowitem 5, which sends the
				// confirm request.
				if (index >= dataT.size()) {
					if (nowitem == dataT.size()) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						requestHttp();
					}
				} else {
					uploadImage(dataT.get(index++).sdcardPath);
				}

			} else {
				// Reached when the server returned a non-zero status or the reply could not be
				// parsed; no further upload is started from here.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void uploadImage(final String url) {
		String userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		// The user id travels in the query string; Tools.uploadImage sends the file at the given
		// path.
		final String uploadurl = AppConfig.URL+"?op=UploadCheckLogo&userid=" + userid;

		new Thread(new Runnable() {

			@Override
			public void run() {
				// what defaults to 0, so every path that does not set it reports a failure.
				Message m = new Message();
				String result = Tools.uploadImage(uploadurl, url);
				try {
					JSONObject jo = new JSONObject(result);
					int status = Integer.parseInt(jo.getString("status"));
					switch (status) {
					case 0:
						String logo = jo.getString("result");
						m.what = 1;
						// The address is stored before the message is sent, so it is in urlList
						// when the handler counts this success.
						urlList.add(logo);
						break;
					default:
						m.what = 0;
						break;
					}
					sendMsg.sendMessage(m);

				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg.sendMessage(m);
				}

			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 200 returns the chosen file paths in the "all_path" array; each becomes a
		// new entry in dataT.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			String[] all_path = data.getStringArrayExtra("all_path");
			for (String string : all_path) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = string;
				dataT.add(item);
			}
			adapter.addAll(dataT);
		}
		if (requestCode == SYSTEM_CAMERA_REQUESTCODE && resultCode == Activity.RESULT_OK) {

			CustomGallery item = new CustomGallery();
			// imageFileUri must already point at the photo file, as the camera result carries no
			// path; its encoded path is used as the file path.
			item.sdcardPath = imageFileUri.getEncodedPath();

			dataT.add(item);
			adapter.addAll(dataT);
		}

	}

	private PopupWindow popW;

	private void initPopw() {

		View v = LayoutInflater.from(activity).inflate(R.layout.popw_yes_no, null);
		popW = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText("是否确定提交?");

		TextView yes = (TextView) v.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popW.dismiss();
				// Submitting needs both a chosen direction and at least one image.
				if (flag != 0) {

					if (dataT.size() > 0) {

						loadingDialog.show();
						// Counters and collected addresses are reset so a new submit starts again
						// from the first image.
						index = nowitem = threadNumber = 0;
						urlList.clear();
						timer = new Timer();
						// 每秒检查一次，最多同时启动3个上传线程
						timer.schedule(new TimerTask() {

							@Override
							public void run() {

								if (threadNumber < 3) synchronized (dataT) {
									if (index >= dataT.size()) {
										timer.cancel();
									} else {
										uploadImage(dataT.get(index++).sdcardPath);
										threadNumber++;
									}
								}

							}
						}, 0, 1000);
					} else {
						Toast.makeText(activity, "请选择图片！", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(activity, "请选择上传去向！", Toast.LENGTH_SHORT).show();
				}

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
