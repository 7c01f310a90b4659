/*
 * Turns EventBusMessage events into actions on a MainActivity: sharing, starting downloads,
 * vibrating, passing on login data, posting results back into the web page, and calling activity
 * methods. onCreateActivity must run first, because it stores the activity and registers this hook
 * on the default EventBus; onDestory unregisters it. Actions that need storage permission either
 * run at once or park their input in AppGlobals or the msg field. They are replayed when a
 * matching request code comes back through onActivityResutlForPermission or onActivityResult.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.share.ShareHelper;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivityHook implements HookLifecycle {


	private MainActivity activity;
	/**
	 * Holds the latest message that reached the switch in onEventMainThread. startDownload and the
	 * js_download branch read their map data from here, not from the message being handled.
	 */
	private EventBusMessage msg;
	private Gson gson = new Gson();

	/**
	 * The flag1 checks are independent. shareCutImage, shareImage, js_download and login return
	 * early. vibrator falls through, and every other non-empty flag1 reaches the switch, where it
	 * replaces this.msg before the trailing checks run.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusMessage msg) {
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("hongbao")) {

			if (AppConfig.getInstance(activity).copyrightButtonEnabled) {
				activity.copyright.setText(AppGlobals.copyright);
			}
		}


		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("shareCutImage")) {
			String data = (String) msg.getMapData().get("data");
			// The first request code is answered by onActivityResutlForPermission (case 123) and
			// the second by onActivityResult (case 1230). Both replay the share from
			// AppGlobals.cutImageData.
			boolean hasPermission = PermissionUtils.checkOrRequest(activity, true, 123, 1230);
			if (hasPermission) {
				ShareHelper.shareCutImage(data, activity.getWebFragment().getBrowser());
			} else {
				AppGlobals.cutImageData = data;
			}
			return;
		}


		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("shareImage")){
			// The codes pair up as above: 1231 and 12301 both replay the share from
			// AppGlobals.pendingShareData.
			boolean hasPermission = PermissionUtils.checkOrRequest(activity, true, 1231, 12301);
			if (hasPermission) {
				ShareHelper.shareItem(activity, (ShareItem) msg.getObject());
			}else {
				AppGlobals.pendingShareData = msg.getObject();
			}
			return;
		}

		// the callback comes from the download request stored earlier in this.msg
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("js_download")) {
			if (!TextUtils.isEmpty((String) this.msg.getMapData().get("callback"))) {
				// flage2 is turned into a string and becomes the callback's second argument; the
				// message object becomes the third.
				String jsCallJava = JavaScriptUtils.geneciCallbackFunction((String) this.msg.getMapData().get("callback"), msg.flage2 + "", (String) msg.getObject());
				JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), jsCallJava);
			}
			return;
		}

		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("vibrator")) {
			Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
			// With repeat index -1 the pattern plays once: wait 100 ms, vibrate 400 ms, wait 100
			// ms, vibrate 400 ms.
			vibrator.vibrate(new long[]{100, 400, 100, 400}, -1);
		}
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("login")) {
			// Only flage2 == 1 is handed on; any other value ends the handler with no action.
			if (msg.flage2 == 1) {
				WechatComponent.handleLogin((String) msg.getObject(), activity);
			}
			return;
		}
		if (msg != null && !TextUtils.isEmpty(msg.flag1)) {
			this.msg = msg;
			switch (msg.flag1) {
				case "download_file_path":
				case "download_file":

					// If the request is pending, codes 150 and 1500 later call startDownload,
					// which relies on this.msg still holding this message.
					boolean result = PermissionUtils.checkOrRequest(activity, true, 150, 1500);
					if (result) {
						if (NotificationUtils.isEnabled(activity)) {
							startDownload();
						} else {
							// Neither dialog button starts the download; the positive one only
							// opens the notification settings.
							new AlertDialog.Builder(activity)
									.setMessage("您的应用没有开启通知权限,是否前往开启?")
									.setPositiveButton("前往", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											NotificationUtils.openSettings(activity);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
						}
					}
					break;
				case "xcx":
					String jsCallJava = JavaScriptUtils.geneciCallbackFunction(WechatComponent.xcxCallback, "");
					JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), jsCallJava);
			}
		}
		// These checks run for every message that did not return above, including ones already
		// handled by the switch.
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("dialog")) {
			activity.showLoginDialog();
		}
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("downloadAd")) {
			activity.downloadAd();
		}
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("checkUp")) {
			activity.getPermission();
			activity.checkUpdate();
		}
		if (!TextUtils.isEmpty(msg.flag1) && msg.flag1.equals("clickAd")) {
			activity.adClickReport((Threeparty) msg.getModel());
		}

	}

	@Override
	public void onDestory() {
		// activity is set only in onCreateActivity, which is also where registration happens, so a
		// hook that never registered is not unregistered.
		if (activity != null) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onCreateActivity(Activity activity) {
		// A cast failure throws ClassCastException before registration if the activity is not a
		// MainActivity.
		this.activity = (MainActivity) activity;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreateFragment(Fragment fragment) {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void resume() {

	}


	@Override
	public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {

		// Each handled code reads grantResults[0]. Only 150 reports true; 123 and 1231 act on a
		// grant but still return false.
		switch (requestCode) {
			case 123:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ShareHelper.shareCutImage(AppGlobals.cutImageData, activity.getWebFragment().getBrowser());
				}
				return false;

			case 1231:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
					ShareHelper.shareItem(activity, (ShareItem) AppGlobals.pendingShareData);
				}
				return false;

			case 150:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						boolean enable = NotificationUtils.isEnabled(activity);
						if (enable) {
							startDownload();
						} else {
							new AlertDialog.Builder(activity)
									.setMessage("您的应用没有开启通知权限,是否前往开启?")
									.setPositiveButton("前往", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											NotificationUtils.openSettings(activity);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
						}
					} catch (JsonSyntaxException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				return true;

			default:
				return false;
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// No grant array arrives here, so each code re-checks WRITE_EXTERNAL_STORAGE directly and
		// reports true whether or not it was granted.
		switch (requestCode) {
			case 1230:
				if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
						== PackageManager.PERMISSION_GRANTED) {
					ShareHelper.shareCutImage(AppGlobals.cutImageData, activity.getWebFragment().getBrowser());

				}
				return true;
			case 12301:
				if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
						== PackageManager.PERMISSION_GRANTED) {
					ShareHelper.shareItem(activity, (ShareItem) AppGlobals.pendingShareData);
				}
				return true;

			case 1500:
				boolean hasPermission = (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
						== PackageManager.PERMISSION_GRANTED);
				if (hasPermission) {
					startDownload();
				}
				return true;

			default:
				return false;
		}

	}

	/**
	 * Builds the download service Intent from this.msg. For example, type "1" and data ["a","b"]
	 * give urls [a, b] and type 1 with no path. Any other type gives type 2 plus the path entry.
	 */
	private void startDownload() {
		try {
			List<String> urls = gson.fromJson((String) msg.getMapData().get("data"), new TypeToken<ArrayList<String>>() {
			}.getType());
			Intent startDownloadIntent = new Intent(activity, DownloadFileExcutorService.class);
			Bundle bundle = new Bundle();
			if ("1".equals(msg.getMapData().get("type"))) {
				bundle.putInt("type", 1);
			} else {
				bundle.putInt("type", 2);
				bundle.putString("path", (String) msg.getMapData().get("path"));
			}
			// The cast holds because Gson was asked for an ArrayList through the TypeToken.
			bundle.putStringArrayList("urls", (ArrayList<String>) urls);
			startDownloadIntent.putExtras(bundle);
			activity.startService(startDownloadIntent);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
