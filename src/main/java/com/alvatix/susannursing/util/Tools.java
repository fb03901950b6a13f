/*
 * Collects stateless static helpers used across the app: device and login queries, unit
 * conversion, input checks, phone and message intents, date parsing, and an image upload over
 * HttpURLConnection. uploadImage blocks on network I/O, so it must run off the main thread.
 */
package com.alvatix.susannursing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 */
public class Tools {

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 是否已登录 */
	public static boolean IS_LOGIN(Context context) {
		// A userid of "-1", or no saved userid at all, counts as logged out.
		return !"-1".equals(MySharedPreference.get("userid", "-1", context));
	}

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel. For example, 7dp at density 1.5 gives 10.5 + 0.5
		// = 11.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 手机号格式（大陆手机号） */
	public static boolean isMobile(String mobile) {
		// Matches exactly 11 digits: a 1, a digit from 3 to 9, then nine more. A null argument
		// throws NullPointerException.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 拨打电话（拨号界面） */
	public static void callPhone(Activity activity, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	/** 发短信 */
	public static void sendMessage(Activity activity, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		activity.startActivity(intent);
	}

	/** 字符串转时间，解析失败返回当前时间 */
	public static Date StringtoDate(String time) {
		// Patterns run from most to least specific. parse accepts trailing text, so trying the
		// date-only form first would silently drop the time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		if (time != null) {
			for (String pattern : patterns) {
				try {
					return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
				} catch (ParseException e) {
					// 试下一种格式
				}
			}
		}
		// Null or unparseable input returns the current time, never null.
		return new Date();
	}

	/**
	 * 上传图片（multipart/form-data POST，阻塞，需在子线程调用）
	 * @return 服务器返回内容，失败返回""
	 */
	public static String uploadImage(String url, String path) {
		// The timestamp makes the part boundary differ from call to call.
		String boundary = "----SusanNursing" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits 15 s to connect and 30 s for each read before throwing, which returns "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Sends a single part named "file" that carries the file's own name and is always
			// labelled image/jpeg.
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The closing boundary ends with "--" to mark the end of the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// From status 400 up, the error stream is read so the server's error body is still
			// returned. If it is null, the result is "".
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (is != null) {
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			// Any exception returns "". The finally block disconnects in every case.
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
