/*
 * Hosts the page in either the system WebView or the Tencent X5 WebView, chosen by
 * ConfigUtils.isSystemWebView; after onCreateView exactly one of the two fields is non-null. Once
 * the activity exists, it registers itself with the activity's web fragment hook and loads the URL
 * of the tab bar's default item. A file chooser request from the page is kept as a pending
 * callback and announced on EventBus, and the answer comes back through onActivityResult or
 * onFilesChosen, which deliver it once and clear it.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.uiconfig.UiConfig;
import com.telvolio.webapp.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;

public class WebFragment extends Fragment {

    /**
     * Request code shared with UploadDialog so onActivityResult can pick out its own results.
     */
    public static final int UPLOAD_REQUEST = 2001;

    private WebView localBrowser;
    private com.tencent.smtt.sdk.WebView x5Browser;
    /**
     * Pending page callback; it is cleared after it is answered.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * 拍照时照片的保存位置
     */
    public Uri cameraUri;
    /**
     * Set from the page's chooser mode and read by UploadDialog for EXTRA_ALLOW_MULTIPLE.
     */
    public boolean multiple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ConfigUtils.isSystemWebView(getActivity())) {
            localBrowser = new WebView(getActivity());
            localBrowser.getSettings().setJavaScriptEnabled(true);
            localBrowser.setWebViewClient(new WebViewClient());
            localBrowser.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                    // Returning true tells the WebView the app will answer the callback later.
                    return chooseFile(callback, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                }
            });
        } else {
            x5Browser = new com.tencent.smtt.sdk.WebView(getActivity());
            x5Browser.getSettings().setJavaScriptEnabled(true);
            x5Browser.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient());
            x5Browser.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
                @Override
                public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView,
                                                 com.tencent.smtt.sdk.ValueCallback<Uri[]> callback, FileChooserParams params) {
                    return chooseFile(callback, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
                }
            });
        }
        return getBrowser();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).webFragmentHook.onCreateFragment(this);
        // 默认加载底部菜单默认项的地址（mainUrl）
        UiConfig.Menu tabBar = AppConfig.getInstance(getActivity()).uiConfig.getTabBar();
        // getDefaultIndex must be a valid index into the tab bar items, or this throws.
        String url = tabBar.getItems().get(tabBar.getDefaultIndex()).getUrl();
        if (localBrowser != null) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    private boolean chooseFile(ValueCallback<Uri[]> callback, boolean multiple) {
        filePathCallback = callback;
        this.multiple = multiple;
        // Announces the request as a plain String event naming single or multiple mode.
        EventBus.getDefault().post(multiple ? "upload_file_multiple" : "upload_file_single");
        return true;
    }

    /**
     * 把选中的文件交给页面，取消时为 null
     */
    public void onFilesChosen(Uri[] uris) {
        if (filePathCallback != null) {
            // null means cancelled; the callback is dropped afterwards so a later result cannot
            // answer it a second time.
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored here.
        if (requestCode != UPLOAD_REQUEST) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK) {
            // Multiple picks arrive in ClipData, so three chosen files give a three-element array;
            // a single pick comes in getData; when neither is present, the saved cameraUri from a
            // photo is used. A result other than RESULT_OK gives null.
            if (data != null && data.getClipData() != null) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (cameraUri != null) {
                uris = new Uri[]{cameraUri};
            }
        }
        onFilesChosen(uris);
    }

    public ViewGroup getBrowser() {
        // Returns whichever browser was created, typed as ViewGroup since both WebView classes
        // extend it; it is null before onCreateView.
        return localBrowser != null ? localBrowser : x5Browser;
    }

    public WebView getLocalBrowser() {
        return localBrowser;
    }

    public com.tencent.smtt.sdk.WebView getX5Browser() {
        return x5Browser;
    }

    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }
}
