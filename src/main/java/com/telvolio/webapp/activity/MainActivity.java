package com.telvolio.webapp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.kogrso.kzukwez.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.Threeparty;
import com.telvolio.webapp.modes.UpdateMode;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.ConfigUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MainActivity extends FragmentActivity implements LoginListener {

    /**
     * Both hooks are created with the activity; the web fragment hook is later handed the fragment
     * by WebFragment.onActivityCreated.
     */
    public MainActivityHook mainActivityHook = new MainActivityHook();
    public WebFragmentHook webFragmentHook = new WebFragmentHook();
    public TextView copyright;
    public boolean startScreenshort;
    public ContentObserver contentObserver;
    private WebFragment webFragment;
    private ListView leftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig config = AppConfig.getInstance(this);
        copyright = (TextView) findViewById(R.id.copyright);
        copyright.setText(AppGlobals.copyright);
        copyright.setVisibility(config.copyrightButtonEnabled ? View.VISIBLE : View.GONE);
        // 侧边菜单：点击发送该项的地址
        final List<LayoutItem> items = config.uiConfig.getLeftMenu().getItems();
        // Titles are collected in the same order as items, so adapter position i always maps back
        // to items.get(i) in the click listener.
        List<String> titles = new ArrayList<>();
        for (LayoutItem item : items) {
            titles.add(item.getTitle());
        }
        leftMenu = (ListView) findViewById(R.id.left_menu);
        leftMenu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu item's URL is posted as a bare String event; whatever subscribes on the
                // default bus decides how to open it.
                EventBus.getDefault().post(items.get(position).getMenuUrl());
            }
        });
        leftMenu.setVisibility(config.leftMenuEnabled ? View.VISIBLE : View.GONE);
        // The main hook is notified before the fragment transaction is committed.
        mainActivityHook.onCreateActivity(this);
        webFragment = new WebFragment();
        // commit is asynchronous, so getWebFragment().getBrowser() returns null until the fragment
        // has run onCreateView.
        getSupportFragmentManager().beginTransaction().add(R.id.web_container, webFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainActivityHook.resume();
        webFragmentHook.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mainActivityHook.onStop();
        webFragmentHook.onStop();
    }

    @Override
    protected void onDestroy() {
        // Hooks are torn down before super.onDestroy, while the activity has not yet run its own
        // teardown.
        mainActivityHook.onDestory();
        webFragmentHook.onDestory();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called; the result goes only to the two hooks, including the request code
        // 100 used by getPermission.
        mainActivityHook.onActivityResutlForPermission(requestCode, permissions, grantResults);
        webFragmentHook.onActivityResutlForPermission(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainActivityHook.onActivityResult(requestCode, resultCode, data);
        webFragmentHook.onActivityResult(requestCode, resultCode, data);
        TencentComponent.handleShareResult(this, requestCode, resultCode, data);
    }

    public WebFragment getWebFragment() {
        return webFragment;
    }

    public void closeLeftMenu() {
        // The list is hidden, not removed, so making it VISIBLE again brings it back with the same
        // adapter.
        leftMenu.setVisibility(View.GONE);
    }

    /**
     * 选择微信或 QQ 登录
     */
    public void showLoginDialog() {
        new AlertDialog.Builder(this).setItems(new String[]{"微信登录", "QQ登录"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item index: 0 starts WeChat login and anything else starts
                // QQ login. QQ login gets this activity as listener and a null callback, so
                // onLoginSuccess receives null nickname, avatar, forward and callback and only
                // sets the stored user name and avatar to null.
                if (which == 0) {
                    WechatComponent.factory(MainActivity.this, getString(R.string.wx_app_id),
                            getString(R.string.wx_app_secret)).login(null, null);
                } else {
                    new TencentComponent(MainActivity.this, getString(R.string.qq_app_id))
                            .qqLogin(MainActivity.this, getString(R.string.qq_app_id), null, MainActivity.this);
                }
            }
        }).show();
    }

    @Override
    public void onLoginSuccess(String nickname, String avatar, String userInfo, String forword, String callback) {
        // Name and avatar are stored globally first. A non-empty callback wins and receives the
        // user info string as a JavaScript call in the page; otherwise a non-empty forward URL is
        // posted on EventBus; if both are empty nothing more happens.
        AppGlobals.userName = nickname;
        AppGlobals.userAvatar = avatar;
        if (!TextUtils.isEmpty(callback)) {
            JavaScriptUtils.postJsInWebView(this, webFragment.getBrowser(),
                    JavaScriptUtils.geneciCallbackFunction(callback, userInfo));
        } else if (!TextUtils.isEmpty(forword)) {
            EventBus.getDefault().post(forword);
        }
    }

    /**
     * 检查更新：有新版本时提示
     */
    public void checkUpdate() {
        // The endpoint is read on the calling thread, and the blocking execute call runs on a new
        // thread.
        final String api = AppConfig.getInstance(this).apiUpdate;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateMode update = MainApplication.webApi.checkUpdate(api).execute().body();
                    // Versions are compared as integers: server "12" against local "11" shows the
                    // dialog, while an equal or lower version does nothing. A non-numeric version,
                    // a null body or a failed call throws and is only logged by the catch below.
                    if (Integer.parseInt(update.version) > Integer.parseInt(AppGlobals.versionCode)) {
                        AppGlobals.updateVersion = update.version;
                        // The dialog must be built on the UI thread, so it is posted there from
                        // the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(MainActivity.this).setMessage("发现新版本 " + update.version)
                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.url)));
                                            }
                                        }).setNegativeButton("取消", null).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * 下载广告图片，保存到应用的文件目录
     */
    public void downloadAd() {
        final AppConfig config = AppConfig.getInstance(this);
        // When ads are disabled this returns at once and no thread is started.
        if (!config.adveEnabled) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two steps: the ad API returns an AdveMode, and its image URL is then fetched
                    // whole into memory with the shared client.
                    AdveMode ad = MainApplication.webApi.getAdvertise(config.apiAdve).execute().body();
                    byte[] bytes = MainApplication.httpClient.newCall(new Request.Builder().url(ad.image).build())
                            .execute().body().bytes();
                    // The bytes replace any earlier file named adve in private app storage; a
                    // failure before this point is logged and leaves the earlier file untouched.
                    FileOutputStream out = openFileOutput("adve", MODE_PRIVATE);
                    out.write(bytes);
                    out.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * 广告点击上报，带上 WebView 的 User-Agent
     */
    public void adClickReport(final Threeparty threeparty) {
        // The user agent is read here on the UI thread from whichever WebView the fragment
        // created, since WebView must be used from its own thread; the worker then only uses the
        // string.
        final String ua = ConfigUtils.isSystemWebView(this)
                ? webFragment.getLocalBrowser().getSettings().getUserAgentString()
                : webFragment.getX5Browser().getSettings().getUserAgentString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Click URLs are requested one after another; a failing one is logged and the loop
                // carries on with the next.
                for (String url : threeparty.clickUrls) {
                    try {
                        MainApplication.webApi.getWithAgent(url, ua).execute();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 按配置的开关申请权限
     */
    public void getPermission() {
        AppConfig config = AppConfig.getInstance(this);
        // Only the permissions switched on in AppConfig are asked for, in one request with code
        // 100; with none enabled no request is made.
        List<String> permissions = new ArrayList<>();
        if (config.isReadContacts) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (config.isReadPhone) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (config.locationEnabled) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[0]), 100);
        }
    }
}
