/*
 * Lets the user pick an order's photos, choose who they go to, upload each photo to the server,
 * then confirm the order with the list of returned addresses. Picked paths arrive in
 * onActivityResult and are kept in dataT for the grid. The direction popup sets flag, which must
 * be non-zero before uploading starts. uploadOnClick starts uploads from a timer, worker threads
 * report each result to sendMsg, and once every image has succeeded sendMsg calls requestHttp,
 * which opens the next screen.
 */
package com.alvatix.susannursing.checkorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.adapter.GalleryAdapter;
import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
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

/**
 * @category 上传图片页面
 */
public class CheckUploadImageActivity extends BaseActivity {

	@ViewInject(R.id.imageList)
	GridView imageList;//网格类

	GalleryAdapter adapter;//多选选择器数据适配器

	ImageLoader imageLoader;//图片加载器

	/**
	 * Shared by the grid adapter, the timer thread and sendMsg; index is read and advanced only
	 * while holding this list's lock.
	 */
	ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();//多选数据存放处

	String orderid;//订单id
	
	private PopupWindow popWS;//去向选择popwindow
	@ViewInject(R.id.gotoW)TextView text;//去向文本框 ViewInject 是一个属性注解，它可以让你方便的完成对象中的属性的初始化，以取代原来的findViewById繁琐的过程。
	
	/**
	 * Stores this instance and the layout id in inherited fields, before any lifecycle method
	 * runs.
	 */
	public CheckUploadImageActivity() {
		activity = this;
		R_layout_id = R.layout.activity_check_upload_image;
	}

	@Override
	protected void initData() {
		// The order id sent to the server in requestHttp and passed on to the next screen.
		orderid = getIntent().getExtras().getString("orderid");
		initImageLoader();
		// 开启图片列表的快速滚动
		imageList.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader,
				activity, dataT);
		adapter.setMultiplePick(false);//设置是否可以多选
		imageList.setAdapter(adapter);
	}
	
	@OnClick({ R.id.back })//这返回按钮
	public void back(View v) {
		this.finish();
	}
	
	@OnClick({ R.id.gotoW })
	public void gotoWhere(View v) {//选择上传去向
		// The popup is built on the first tap only and then reused, so the wheel keeps its last
		// position between openings.
		if (popWS == null) {
			initDirectionPopW();
			popWS.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}else {
			popWS.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}

	}
	
	@OnClick({R.id.uploadImage })
	public void uploadOnClick(View v) {
		//点击上传图片
		if(flag != 0){
			if(dataT.size()>0){
				loadingDialog.show();//显示加载框	
				// Resets the counters and the collected addresses so a second press starts a fresh
				// batch.
				index = nowitem = threadNumber = 0;
				urlList.clear();
					timer = new Timer();
					// 每秒启动一次上传，最多同时启动3个
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The timer starts at most three uploads, one per second; each later
							// image is started by sendMsg when an earlier upload succeeds.
							if(threadNumber<3) synchronized (dataT) {
							    if(index>=dataT.size()){
							    	timer.cancel();
							    }else{
							    	uploadImage(dataT.get(index++).sdcardPath);//上传路径
									threadNumber++;
							    }
							}
						}
					}, 0,1000);	
			}else{
				Toast.makeText(activity, "请选择图片！", Toast.LENGTH_SHORT)
				.show();
			}
		}else{
			Toast.makeText(activity, "请选择上传去向！", Toast.LENGTH_SHORT)
			.show();
		}
		
		
	}
	Timer timer;//计时器


	int index=0;//下一张待上传图片的下标
	int nowitem = 0;//已上传成功的图片数
	int flag = 0;//去向标记，0表示未选择
	int threadNumber = 0;//已启动的上传线程数
	
   /**
    * Worker threads add to this list at the same time, so it is synchronized; its order follows
    * when responses arrive, not the order the pictures were picked.
    */
   List<String> urlList = Collections.synchronizedList(new ArrayList<String>());
   
   private String[] directionList = {"交医生","交病人","交管控中心"};
   private String directionText = "";
	
    public void initDirectionPopW(){//去向选择popwindow
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());		
		View	viewPopW = mLayoutInflater.inflate(R.layout.popw_select_hospital, null);
		
		this.popWS = new PopupWindow(viewPopW,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	                 android.view.ViewGroup.LayoutParams.MATCH_PARENT);			
		
		popWS.setFocusable(true);
		popWS.setBackgroundDrawable(new BitmapDrawable());
		popWS.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		final WheelView wheel1 = (WheelView) viewPopW
				.findViewById(R.id.wheel1);
		// Matches wheel item 0 so confirming without scrolling still shows a direction.
		this.directionText="交医生";
		wheel1.setViewAdapter(new ArrayWheelAdapter<String>(
				getApplicationContext(), directionList));
		wheel1.setCurrentItem(0);
		wheel1.setVisibleItems(7);
		wheel1.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				directionText = directionList[newValue];
			}
		});
		Button no = (Button)viewPopW.findViewById(R.id.no);
		Button yes = (Button)viewPopW.findViewById(R.id.yes);
		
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
				// The position sent to the server counts from 1: wheel item 0 gives 1, item 2
				// gives 3, leaving 0 for "not chosen".
				flag = wheel1.getCurrentItem()+1;
				popWS.dismiss();
			}
		});
		
	}
    
	private void initImageLoader() {
		// Images are stored on disk, held in a weak memory cache and decoded as RGB_565 to save
		// memory for the grid.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).memoryCache(
				new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * @category 上传完所有图片后完成订单操作
	 */
	private void requestHttp(){
		loadingDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("op", "CheckAffirmUpload");//接口方法
		String userid = MySharedPreference.get("userid", "-1", activity);//读取本地保存的userid
		params.add("userid", userid);//把userid也 给添加上
		params.add("orderid", orderid);//把 orderid 添加上 给服务器
		// Sends the 1-based direction chosen in the popup.
		params.add("orderposition", flag+"");
		String array = "";
		int i=0;
		// Joins the addresses with commas and no trailing comma, e.g. ["a.jpg","b.jpg"] gives
		// "a.jpg,b.jpg".
		for (String url : urlList) {
			if(i==0){
				array = array + url;
			}else{
				array = array + "," + url;
			}
			i++;
		}
		params.add("logoarr",array);
		client.get(AppConfig.URL,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String resultText = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(resultText);
							int status = jsonObject.getInt("status");
							switch (status) {
							case 0:
								Toast.makeText(activity,"上传成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// This local string hides the int field flag; a result of "6"
								// opens the confirm screen, and anything else returns to the work
								// menu, clearing the screens above it.
								String flag = jsonObject.getString("result");
								if (flag.equals("6")) {
									intent.setClass(getApplicationContext(),
											CheckConfirmFreeActivity.class);
								} else {
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(getApplicationContext(),
											MyWrokMenuActivity.class);
								}
								Bundle bundle = new Bundle();
								bundle.putString("orderid", orderid);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
								break;
							default:
								// For a non-zero status the server's result text is shown as the
								// message.
								Toast.makeText(activity,jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
								break;
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
						} catch (JSONException e) {
							if (loadingDialog != null
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.request_failed),
								Toast.LENGTH_SHORT).show();

					}
				});
	}
		
	/**
	 * @category 处理单张图片的上传结果
	 */
	Handler sendMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the activity's UI thread and holds the same lock as the timer, so index and
			// nowitem are not changed by both at once.
			if (msg.what == 1) synchronized (dataT) {
				nowitem++;
				if(loadingDialog!=null&&loadingDialog.isShowing())
				{
					loadingDialog.dismiss();
				}
				// Finishes only when every image has been started and every one has succeeded;
				// with 4 images, the fourth success makes nowitem 4 and triggers requestHttp.
				if(index >= dataT.size()){
					if(nowitem==dataT.size()){
						if(loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(),"上传成功",Toast.LENGTH_SHORT).show();
						requestHttp();
					}
				}else{
					// Each success starts the next waiting image, so uploads continue after the
					// timer stops starting them.
					uploadImage(dataT.get(index++).sdcardPath);
				}
				
			} else {
				// A failed image never adds to nowitem, so requestHttp is not called for this
				// batch.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(),"上传失败",Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void uploadImage(final String url){
		String userid = MySharedPreference.get("userid", "-1", getApplicationContext());
		// Builds a per-user upload address; the id falls back to "-1" when none is saved.
		final String uploadurl=AppConfig.URL+"?op=UploadCheckLogo&userid="+userid;
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// A new Message has what set to 0, so a reply that is not valid JSON reaches
				// sendMsg as a failure.
				Message message = new Message();
				String resultText = Tools.uploadImage(uploadurl, url);
				try {
					JSONObject jsonObject = new JSONObject(resultText);
					// The status is read as a string and then parsed, unlike requestHttp, which
					// reads it as an int.
					int status =Integer.parseInt(jsonObject.getString("status"));
					switch (status) {
					case 0:
						String logo = jsonObject.getString("result");	
						// Saves the address the server returns for this image; requestHttp later
						// sends the collected list.
						urlList.add(logo);
						message.what = 1;
						break;
					default:
						message.what = 0;
						break;
					}
					sendMsg.sendMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMsg.sendMessage(message);
				}
				
			}
		}).start();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 with RESULT_OK carries the picked paths in the "all_path" extra; each
		// becomes a CustomGallery item appended to dataT.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			String[] all_path = data.getStringArrayExtra("all_path");
			for (String string : all_path) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = string;
				dataT.add(item);
			}
			adapter.addAll(dataT);
		} 
	}

}
