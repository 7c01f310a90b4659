/*
 * Bridges EventBus events and the web page shown by a WebFragment: opening an image viewer,
 * watching for screenshots, reporting device location to a JavaScript callback, and browser
 * navigation, reload, sharing and upload dialogs. onCreateFragment must run first to bind the
 * fragment, its MainActivity and the config, and to register on the bus. Pending location requests
 * park the callback name and interval in AppGlobals.pendingLocationCallback and
 * AppGlobals.pendingShareData. The latter is the same global MainActivityHook uses for a pending
 * ShareItem, so each write replaces the other. Request codes 130/1300 replay a location request
 * and 125/1225 a screenshot watch.
 */
package com.telvolio.webapp.eventbus;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.ActionUtils;
import com.telvolio.webapp.utils.ConfigUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ScreenshotUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragmentHook implements HookLifecycle {


	private MainActivity activity;
	private UploadDialog dialog;
	private AppConfig mAppConfig;
	private TencentLocationManager mLocationManager;
	private MyTencentLocationListener locationListener;
	private WebFragment fragment;

	@Override
	public void onCreateFragment(Fragment fragment) {
		// The cast throws ClassCastException unless the fragment is a WebFragment and its activity
		// a MainActivity.
		this.fragment = (WebFragment) fragment;
		this.activity = (MainActivity) this.fragment.getActivity();
		this.mAppConfig = AppConfig.getInstance(activity);
		EventBus.getDefault().register(this);
	}

	public boolean isResit() {
		return EventBus.getDefault().isRegistered(this);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusMessage message) {
		if (message != null && !TextUtils.isEmpty(message.flag1)) {
			switch (message.flag1) {
				case "showImages":
					// The viewer always opens at index 0, and flage2 is used as the orientation.
					showWebImage(message.getArgs(), (ArrayList<String>) message.getObject(), 0, message.flage2);
					// Posts a plain string event; no branch in this class's String subscriber
					// matches it.
					EventBus.getDefault().post("showImages");
					break;

				case "screenshort":
					// flage2 1 starts watching and 0 stops; any other value is ignored.
					if (message.flage2 == 1) {
						// An active watch with a live observer is left as is, so repeated start
						// messages do not register a second observer.
						if (activity.startScreenshort && activity.contentObserver != null) {
							return;
						}
						// The stored value is later used as the name of the JavaScript function in
						// screenshort_send.
						ScreenshotUtils.pendingPath = (String) message.getObject();
						// On a grant the watch starts through onActivityResutlForPermission case
						// 125 or onActivityResult case 1225.
						boolean result = PermissionUtils.checkOrRequest(activity, false, 125, 1225);
						if (result) {
							activity.startScreenshort = true;
							activity.contentObserver = ScreenshotUtils.registerObserver(activity);
						}

					} else if (message.flage2 == 0) {
						activity.startScreenshort = false;
						if (activity.contentObserver != null) {
							ScreenshotUtils.pendingPath = null;
							ScreenshotUtils.unregisterObserver(fragment.getContext().getContentResolver(), activity.contentObserver);
						}
					}
					break;
				case "screenshort_send":
					// A null pendingPath means no watch is active, so nothing is sent.
					if (ScreenshotUtils.pendingPath != null) {
						String data = (String) message.getObject();
						String jsCallJava = JavaScriptUtils.geneciCallbackFunction(ScreenshotUtils.pendingPath, data);
						JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), jsCallJava);
					}
					break;
				case "get_location":
					boolean hasPermission = PermissionUtils.checkOrRequest(this.fragment, 130, 1300);
					if (hasPermission) {
						location(message.flage2, (String) message.getObject());
					} else {
						// These globals let the permission callbacks call location with the same
						// arguments; the interval is stored boxed and read back with an Integer
						// cast.
						AppGlobals.pendingLocationCallback = (String) message.getObject();
						AppGlobals.pendingShareData = message.flage2;
					}
					break;
				case "get_location_cancel":
					if (locationListener != null && mLocationManager != null) {
						mLocationManager.removeUpdates(locationListener);
					}
					break;

			}
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String event) {
		if (event.equals("x5Ok")) {
			Toast.makeText(activity, "x5Ok", Toast.LENGTH_SHORT).show();
		}
		if (event.equals("clearCache")) {
			ViewGroup bwView = fragment.getBrowser();
			ActionUtils.clearCache(activity, bwView, 0);
		}
		if (event.equals("qrzxing")) {
			if (!ConfigUtils.isBusy()) {
				ActionUtils.handleQrcode(activity, mAppConfig.pendingUrl);
			}
		}
		if (event.equals("share") && !ConfigUtils.isBusy()) {
			getShare();
		}
		if (event.equals("goForward")) {

			if (ConfigUtils.isSystemWebView(activity)) {
				if (fragment.getLocalBrowser().canGoForward()) {
					fragment.getLocalBrowser().goForward();
				}
			} else {
				if (fragment.getX5Browser().canGoForward()) {
					fragment.getX5Browser().goForward();
				}
			}
		}
		if (event.equals("goBack")) {

			if (ConfigUtils.isSystemWebView(activity)) {
				if (fragment.getLocalBrowser().canGoBack()) {
					fragment.getLocalBrowser().goBack();
				}
			} else {
				if (fragment.getX5Browser().canGoBack()) {
					fragment.getX5Browser().goBack();
				}
			}
		}


		if (event.equals("reload")) {
			if (ConfigUtils.isSystemWebView(activity)) {
				fragment.getLocalBrowser().reload();
			} else {
				fragment.getX5Browser().reload();
			}
		}

		// Any string starting with http, including https addresses, is treated as a URL to load in
		// the current page.
		if (event.startsWith("http")) {
			activity.closeLeftMenu();
			if (ConfigUtils.isSystemWebView(activity)) {
				fragment.getLocalBrowser().loadUrl(event);
			} else {
				fragment.getX5Browser().loadUrl(event);
			}
		}
		if (event.equals("shareLose")) {
			if (!TextUtils.isEmpty(ActionUtils.callbackId)) {
				// shareLose reports "0" and shareSuccess reports "1" to the same
				// ActionUtils.callbackId.
				String jsCallJava = JavaScriptUtils.geneciCallbackFunction(ActionUtils.callbackId, "0");
				JavaScriptUtils.postJsInWebView(activity, this.fragment.getBrowser(), jsCallJava);
			}
		}
		if (event.equals("shareSuccess")) {
			if (!TextUtils.isEmpty(ActionUtils.callbackId)) {
				String jsCallJava = JavaScriptUtils.geneciCallbackFunction(ActionUtils.callbackId, "1");
				JavaScriptUtils.postJsInWebView(activity, this.fragment.getBrowser(), jsCallJava);
			}
		}

		if ("upload_file_multiple".equals(event)
				|| "upload_file_single".equals(event)) {
			dialog = new UploadDialog(activity);
			dialog.show(fragment);
		}
	}

	/**
	 * Restarts location updates. The interval is in seconds, so time 5 gives 5000 ms. The previous
	 * listener is removed before being replaced, and the manager is created on first use.
	 */
	private void location(int time, String callback) {
		AppGlobals.pendingLocationCallback = callback;
		AppGlobals.pendingShareData = time;
		TencentLocationRequest request = TencentLocationRequest.create()
				.setInterval(time * 1000)
				.setRequestLevel(3);
		stopLocation();
		locationListener = new MyTencentLocationListener(callback, time);
		if (mLocationManager == null) {
			initLocation();
		}
		mLocationManager.requestLocationUpdates(request, locationListener);
	}

	public void initLocation() {
		mLocationManager = TencentLocationManager.getInstance(activity);
	}

	/**
	 * Removes whichever listener is currently stored in locationListener.
	 */
	public void stopLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
		}
	}


	@Override
	public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
		// Both cases read grantResults[0] and report true even when permission is denied.
		switch (requestCode) {
			case 130:
				if (grantResults[0] == PERMISSION_GRANTED) {
					String callback = AppGlobals.pendingLocationCallback;
					location((Integer) AppGlobals.pendingShareData, callback);
				}
				return true;

			case 125:
				if (grantResults[0] == PERMISSION_GRANTED) {
					activity.startScreenshort = true;
					activity.contentObserver = ScreenshotUtils.registerObserver(activity);
				}
				return true;

			default:
				return false;
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1300:
				// No grant array arrives here, so the location permission is re-checked directly.
				if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
						== PERMISSION_GRANTED) {
					String callback = AppGlobals.pendingLocationCallback;
					location((Integer) AppGlobals.pendingShareData, callback);
				}
				return true;

			case 1225:
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PERMISSION_GRANTED) {
					activity.startScreenshort = true;
					activity.contentObserver = ScreenshotUtils.registerObserver(activity);
				}
				return true;

			default:
				return false;
		}
	}


	@Override
	public void onDestory() {
		EventBus.getDefault().unregister(this);
	}


	/**
	 * Takes the title and URL from the active browser. The description is the configured default
	 * title, or the page title when that is empty; for example, an empty default title with a page
	 * titled "News" gives "News".
	 */
	public void getShare() {

		String pageTitle;
		String pageDesc;
		String pageUrl;
		if (ConfigUtils.isSystemWebView(activity)) {
			pageTitle = fragment.getLocalBrowser().getTitle();
			pageDesc = mAppConfig.defaultTitle;
			pageUrl = fragment.getLocalBrowser().getUrl();
		} else {
			pageTitle = fragment.getX5Browser().getTitle();
			pageDesc = mAppConfig.defaultTitle;
			pageUrl = fragment.getX5Browser().getUrl();
		}
		if (TextUtils.isEmpty(pageDesc)) {
			pageDesc = pageTitle;
		}
		ShareItem item = new ShareItem(pageTitle, pageDesc, ConfigUtils.getShareIcon(activity), pageUrl, "");
		ActionUtils.share(activity, item, 0);
	}


	/**
	 * 显示图片
	 */
	public void showWebImage(List<String> current, List<String> modelList, int index, int orientation) {
		// The extras are wrapped in a Bundle stored under the "bundle" key. Titles are added only
		// when present, and orientation is passed as a string.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("list_image", (ArrayList<String>) current);
		if (modelList != null) {
			bundle.putStringArrayList("image_titles", (ArrayList<String>) modelList);
		}
		bundle.putString("orientation", orientation + "");
		bundle.putInt("index", index);
		intent.putExtra("bundle", bundle);
		intent.setClass(activity, ViewPagerActivity.class);
		fragment.startActivity(intent);
	}

	@Override
	public void onCreateActivity(Activity activity) {

	}

	@Override
	public void onStop() {
	}

	@Override
	public void resume() {

	}

	class MyTencentLocationListener implements TencentLocationListener {

		String callback;
		int time;

		public MyTencentLocationListener(String callback, int time) {
			this.callback = callback;
			this.time = time;
		}

		@Override
		public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
			// Zero means a successful fix; on any other code only a log entry is written, and
			// updates continue.
			if (error == 0) {
				// 定位成功
				Map<String, String> map = new HashMap<>();
				map.put("Latitude", tencentLocation.getLatitude() + "");
				map.put("Longitude", tencentLocation.getLongitude() + "");


				String result = new Gson().toJson(map);
				// The JSON holds Latitude and Longitude as strings. For example, callback cb with
				// 30.5 and 114.3 becomes a call to cb with that JSON object quoted as a single
				// string argument.
				String url = "javascript:" + callback + "('" + result + "')";
				JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), url);

				// A time of zero or less makes the request one-shot, so updates stop after the
				// first successful fix.
				if (time <= 0) {
					mLocationManager.removeUpdates(locationListener);
				}

			} else {
				LogUtils.error("定位失败");
			}
		}

		@Override
		public void onStatusUpdate(String name, int status, String desc) {

		}
	}
}
