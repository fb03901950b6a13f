/*
 * Shows the logged-in nurse's profile from MySharedPreference, opens the edit screens, logs out
 * and replaces the profile picture. The picture change is a chain of activity results: the popup
 * starts the camera (request 1) or the gallery picker (2), either result is sent to crop (3), and
 * the cropped bitmap is saved to external storage and uploaded on a background thread. That thread
 * writes the outcome into message and posts to sendMsg, whose handler updates headImg, closes
 * loadingDialog and shows a toast. Text fields are reloaded in onResume, so changes made on the
 * edit screens show up on return.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.util.AppConfig;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.MyImageLoader;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.alvatix.susannursing.view.RoundImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity {

	@ViewInject(R.id.name)
	TextView nameText;//姓名

	@ViewInject(R.id.phone)
	TextView phoneText;//手机

	@ViewInject(R.id.work)
	TextView workText;//职位

	@ViewInject(R.id.hospital)//就职医院
	TextView hospital;

	@ViewInject(R.id.editmyhead)
	RoundImageView headImg;//头像

	private PopupWindow popW;

	/**
	 * Distinct request codes let onActivityResult tell the three steps apart; inside initPopw a
	 * local TextView named camera hides this field.
	 */
	private int camera = 1, ablum = 2, cut = 3;
	/**
	 * Set by takePhoto only when storage is mounted, and deleted after the crop result arrives.
	 */
	private File tempFile = null;
	private Bitmap bitmap;
	/**
	 * Holds the camera file path at first; saveBitmap replaces it with the path of the saved crop,
	 * which the upload thread reads.
	 */
	private String upLoadimg = "";

	public UserinfoActivity() {
		activity = this;
		R_layout_id = R.layout.activity_userinfo;
	}
	private String nameStr,phoneStr,positionStr,hospitalnameStr;
	@Override
	protected void initData() {
		//数据更新
		String logo = MySharedPreference.get("logo", "", getApplicationContext());
		// The loader is configured before it displays the saved picture URL, which a successful
		// upload replaces in preferences.
		ImageLoader.getInstance().init(MyImageLoader.getConfig(getApplicationContext()));
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(logo, headImg, MyImageLoader.getOptionHead());

	}

	@OnClick(R.id.back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.loginout)//退出登录
	public void logout(View v) {
		// Clears every saved preference, including userid and logo, before opening login; finish
		// takes this screen off the back stack.
		MySharedPreference.clear(activity);
		Intent intent = new Intent();		
		intent.setClass(activity,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	@OnClick(R.id.head)
	public void headOnClick(View v){
		if(popW==null){
			initPopw();
		}
		popW.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	//跳转修改姓名界面
	@OnClick(R.id.nameLayout)
	public void nameOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditNameActivity.class);
		startActivity(intent);
	}
	//跳转修改手机界面
	@OnClick(R.id.phoneLayout)
	public void phoneOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditPhoneActivity.class);
		startActivity(intent);
	}
	//跳转修改工作界面
	@OnClick(R.id.workLayout)
	public void workOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditWorkActivity.class);
		startActivity(intent);
	}
	//跳转修我的意向界面
	@OnClick(R.id.mapurpase)
	public void mypurpaseOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,MyPurpaseActivity.class);
		startActivity(intent);
	}

	//跳转修改医院和优势界面
	@OnClick(R.id.edithospitalLayout)
	public void editadvantageOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditHospitalActivity.class);
		startActivity(intent);
	}

	//修改登录密码
	@OnClick(R.id.editpassword)
	public void editpasswordOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditPasswordActivity.class);
		startActivity(intent);
	}
	//修改锁屏密码
	@OnClick(R.id.screenpassword)
	public void screenOnClick(View v){
		Intent intent = new Intent();		
		intent.setClass(activity,EditScreenPassActivity.class);
		Bundle bundle = new Bundle();  	    
        bundle.putString("type", "0");  
        // type "0" is passed on to EditScreenPassActivity, which interprets it.
        intent.putExtras(bundle);  
		startActivity(intent);
	}

	//修改头像popW
	public void initPopw(){
		View v=LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_editheadlogo, null);
		popW=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView cancle=(TextView) v.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popW.dismiss();
			}
		});
		TextView camera=(TextView) v.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				popW.dismiss();
			}
		});
		TextView album=(TextView) v.findViewById(R.id.album);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPhoto();
				popW.dismiss();
			}
		});

	}

	private void takePhoto(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture target is set only when storage is mounted; otherwise a toast is shown and
		// the camera still starts, without EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//拍照保存的文件
			tempFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime()+".jpg");
			upLoadimg = tempFile.getPath();
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
		}else {  
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_not_use), Toast.LENGTH_LONG).show();
		}  
		startActivityForResult(intent, camera);
	}
	private void getPhoto(){
		Intent intent=new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, ablum);
	}

	/**
	 * 裁剪图片
	 * @param uri
	 */
	private void crop(Uri uri){
		// Asks for a 1:1 crop scaled to 250x250. With return-data true, the bitmap comes back in
		// the result's "data" extra, and the cut branch reads it from there.
		Intent intent=new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, cut);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked here; crop starts only when an intent with data comes back.
		if(requestCode==ablum){// 读取相册缩放图片
			if(data!=null){
				Uri uri = data.getData();
				crop(uri);
			}
		}else if(requestCode==camera&&resultCode==RESULT_OK){// 调用相机拍照
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		}
		else if(requestCode==cut){// 生成裁剪图片
			if(data!=null&&data.getParcelableExtra("data")!=null){
				bitmap=data.getParcelableExtra("data");
				// Set to the folder first; saveBitmap replaces it with the file path before the
				// thread starts reading it.
				upLoadimg = Environment.getExternalStorageDirectory().toString()+"/SusanNursing/images/";
				saveBitmap(upLoadimg, bitmap);
				final String userid = MySharedPreference.get("userid", "-1", getApplicationContext());	
				// userid is added straight into the query string of the upload URL.
				final String uploadurl = AppConfig.URL+"?op=UploadNurseLogo&userid="+userid;
				loadingDialog.show();
				// The upload runs off the main thread, and its result reaches the UI only through
				// sendMsg.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String resultText = Tools.uploadImage(uploadurl, upLoadimg);
						try {
							JSONObject jsonObject = new JSONObject(resultText);
							int status = Integer.parseInt(jsonObject.getString("status"));
							switch (status) {
							case 0:
								String logo = jsonObject.getString("result");
								MySharedPreference.save("logo", logo, getApplicationContext());
								message = "修改成功";

								break;
							default:
								message ="修改失败";
								break;
							}
							sendMsg.sendMessage(new Message());
						} catch (JSONException e) {
							e.printStackTrace();
							message ="修改失败";
							sendMsg.sendMessage(new Message());
						}
					}
				}).start();
			}	
			// Runs for every cut result, even when no bitmap came back, so the camera file is
			// removed after each crop.
			try {
				if(tempFile!=null){
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared after every result, whichever request it answers.
		is_lock = false;
	}

	/**
	 * Written by the upload thread just before sendMessage and read in handleMessage; the message
	 * queue makes the write come first.
	 */
	private String message="";
	/**
	 * A Handler built without a Looper binds to the thread that builds it; this field is set when
	 * the activity is constructed, so handleMessage runs on that thread.
	 */
	Handler sendMsg = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Only on success is the cropped bitmap still held in the field shown in headImg.
			if (message.equals("修改成功")) { 
				headImg.setImageBitmap(bitmap); 
			} 
			if (loadingDialog.isShowing()) { 
				loadingDialog.dismiss();
			}
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	};

	public void saveBitmap(String imageurl, Bitmap bm) { 
		// f is the folder itself; File.delete removes it only if it is empty, and mkdirs then
		// creates any missing parent folders.
		File f = new File(imageurl); 
		if (f.exists()) { 
			f.delete();
		} 
		if (!f.exists()) { 
			f.mkdirs();
		} 
		// A millisecond timestamp gives each saved crop a new file name inside the folder.
		File image = new File(imageurl, System.currentTimeMillis()+".jpg");
		upLoadimg = image.getPath();
		try { 
			FileOutputStream out = new FileOutputStream(image); 
			// The bytes are encoded as PNG, which is lossless, so the quality value 90 has no
			// effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out); 
			out.flush(); 
			out.close();
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace(); 
		}
	}
	@Override
	public void onResume() {  
		super.onResume();  
		// A key that was never saved returns "-1".
		nameStr = MySharedPreference.get("name", "-1", activity);
		phoneStr = MySharedPreference.get("phone", "-1", activity);
		positionStr = MySharedPreference.get("position", "-1", activity);
		hospitalnameStr = MySharedPreference.get("hospitalname", "-1", activity);
		// Both "-1" and "" show the placeholder; for example, a nurse with no saved name sees
		// "尚未设置".
		nameText.setText(!"-1".equals(nameStr)&&!"".equals(nameStr)?nameStr:"尚未设置");
		workText.setText(!"-1".equals(positionStr)&&!"".equals(positionStr)?positionStr:"尚未设置");
		hospital.setText(!"-1".equals(hospitalnameStr)&&!"".equals(hospitalnameStr)?hospitalnameStr:"尚未设置");
		phoneText.setText(!"-1".equals(phoneStr)&&!"".equals(phoneStr)?phoneStr:"尚未设置");
	}
}
