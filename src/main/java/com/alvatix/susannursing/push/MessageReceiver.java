/*
 * Receives Tencent XG push callbacks for registration, tags, shown and clicked notifications and
 * text messages. Most callbacks build a status text, log a fixed tag and pass the text to show,
 * whose body is empty. Only a notification click with action type 0 acts: it parses the custom
 * JSON content and opens MyWrokMenuActivity when pushPage is "1". The helpers getHomes, isHome,
 * isBackground and getTopActivity query the package and activity managers for launcher and
 * foreground state, and none of the callbacks in this class calls them.
 */
package com.alvatix.susannursing.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * Log tag used by every Log.d call in the callbacks.
     */
    public static final String LogTag = "TPushReceiver";

    /**
     * Empty body, so the texts the callbacks pass in have no visible effect.
     */
    private void show(Context context, String text) {
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        // Each callback returns early on a null context or result object before reading anything.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Log.d(LogTag, "onNotifactionShowedResult");
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 is treated as success; any other value is appended to the failure
        // text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, "onUnregisterResult");
        show(context, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"" + "设置成功";

        } else {
            text = "\"" + tagName + "\"" + "设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, "onSetTagResult");
        show(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"" + "删除成功";
        } else {
            text = "\"" + tagName + "\"" + "删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, "onDeleteTagResult");
        show(context, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        String pushPage = "";
        // 获取自定义key-value
        message.getCustomContent();

        // Action type 0 is handled as a notification click that launched the app.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击启动应用
            text = "通知被打开 :" + message;
            Log.d(LogTag, "收到的推送消息>>>>>>>>>" + message.toString());
            try {
                // A null custom content is replaced by "{}", so getString("pushPage") throws
                // JSONException, which is caught and logged, and no activity starts.
                JSONObject jo = new JSONObject(message.getCustomContent() != null ? message.getCustomContent() : "{}");
                pushPage = jo.getString("pushPage");

                if ("1".equals(pushPage)) {// 1：打开工作任务列表
                    Intent intent = new Intent();
                    intent.setClass(context, MyWrokMenuActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from_way", "WorkMenu");
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除，不做处理
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // The custom content is parsed a second time, independently; null or empty content skips
        // this block.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // 读取自定义字段 key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, "onNotifactionClickedResult");
        show(context, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, "onRegisterResult");
        show(context, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        String text = message.getContent();
        show(context, text);
    }

    private List<String> getHomes(Context context) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        // MAIN action plus HOME category matches launcher apps; MATCH_DEFAULT_ONLY keeps only
        // those that also declare the DEFAULT category.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
            System.out.println(ri.activityInfo.packageName);
        }
        return names;
    }

    public boolean isHome(Context context) {
        List<String> home = getHomes(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the top one, and reads entry 0, so it expects the list to be
        // non-empty.
        List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(1);
        String p = rt.get(0).topActivity.getPackageName();
        // True when the top task's package belongs to any installed launcher.
        return home.contains(p);
    }


    public static boolean isBackground(Context context) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // Stops at the first process named like the app package; if none matches, the result stays
        // false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(),
                        "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // counts as background.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    result = true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    result = false;
                }
                break;
            }
        }
        return result;
    }

    // 获取当前运行的activity
    @SuppressWarnings("deprecation")
    public String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Like isHome, reads only the top running task and returns its component name as text.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        System.out.println("Top Activity>>>>>>>" + list.get(0).topActivity.toString());
        return list != null ? list.get(0).topActivity.toString() : null;
    }
}
