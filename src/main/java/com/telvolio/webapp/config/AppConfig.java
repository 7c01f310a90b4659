/*
 * Holds the app's settings, which XStream maps from an XML "config" element onto the aliased
 * fields, and keeps one shared instance per process. getInstance lazily builds that instance, and
 * setInstance can replace it with another object. After the raw fields are filled,
 * initialize(context) derives runtime state from them: it prunes and normalizes the bottom tab and
 * left menu items in uiConfig, converts the alpha strings, parses the color strings into ints,
 * builds the icon map, resolves the cache time and, if enabled, loads replacement rules into
 * AppGlobals. Fields marked XStreamOmitField are never read from XML; they are computed here or
 * set by other code at runtime.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonSyntaxException;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.db.entity.IpRecord;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.ThemeConfig;
import com.telvolio.webapp.uiconfig.ThemeConfigFactory;
import com.telvolio.webapp.uiconfig.UiConfig;
import com.telvolio.webapp.uiconfig.UiConfigFactory;
import com.telvolio.webapp.utils.ConfigUtils;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.kogrso.kzukwez.R;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alias makes XStream read and write this class as the XML element named "config".
 */
@XStreamAlias("config")
public class AppConfig {

    /**
     * Volatile so that the double-checked locking in getInstance and the unlocked write in
     * setInstance are seen by other threads; it is omitted so it never becomes part of the XML.
     */
    @XStreamOmitField
    private static volatile AppConfig instance;

    @XStreamAlias("is_Refresh")
    public boolean isRefresh;

    @XStreamAlias("is_left_menu")
    public boolean leftMenuEnabled;

    @XStreamAlias("is_left_menu_top_image")
    public boolean leftMenuTopImage;

    @XStreamAlias("is_left_menu_top_image_circle")
    public boolean leftMenuTopImageCircle;

    @XStreamAlias("left_menu_type")
    public String leftMenuType;

    @XStreamAlias("is_guid_images")
    public boolean guideImagesEnabled;

    @XStreamAlias("guide_images")
    public GuideImages guideImages;

    @XStreamAlias("enterType")
    public String enterType;

    @XStreamAlias("splashAnimator")
    public int splashAnimator;

    @XStreamAlias("isGuideEvery")
    public boolean isGuideEvery;

    @XStreamAlias("LeftBGImage")
    public String leftBgImage;

    @XStreamAlias("keyListen")
    public boolean keyListenEnabled;

    /**
     * Defaults to true when the object is built through the constructor, so a missing element
     * leaves the nav title on.
     */
    @XStreamAlias("isNavTitle")
    public boolean navTitleEnabled = true;

    @XStreamAlias("StatusBarColor")
    public String statusBarColor;

    @XStreamAlias("stateBarTextColor")
    public int statusBarTextColor;

    @XStreamAlias("jsCallNativeNav")
    public boolean jsCallNativeNav;

    @XStreamAlias("interceptVideo")
    public boolean interceptVideo;

    @XStreamAlias("isReadResource")
    public boolean isReadResource;

    @XStreamAlias("isReadContacts")
    public boolean isReadContacts;

    @XStreamAlias("isReadPhone")
    public boolean isReadPhone;

    @XStreamAlias("CacheLimitSize")
    public int cacheLimitSize = 100;

    @XStreamAlias("open_new_window")
    public boolean openNewWindow;

    @XStreamAlias("nav_back_icon")
    public String navBackIcon;

    @XStreamAlias("LeftBtn")
    public String leftButton;

    @XStreamAlias("RightBtn")
    public String rightButton;

    /**
     * Built by UiConfigFactory in the constructor rather than read from XML; initialize later
     * rewrites its tab bar and left menu item lists in place.
     */
    @XStreamOmitField
    public UiConfig uiConfig;

    @XStreamAlias("nav_color")
    public String navColor;

    @XStreamAlias("nav_text_color")
    public String navTextColor;

    @XStreamAlias("controlHidenTabBar")
    public String hideTabBarControl;

    @XStreamAlias("controlHidenNavBar")
    public String hideNavBarControl;

    /**
     * Raw alpha text; initialize passes it through ConfigUtils.convertAlpha and stores the result
     * in navBarAlphaValue, and does the same for tabBarAlpha.
     */
    @XStreamAlias("NavBarAlpha")
    public String navBarAlpha;

    @XStreamAlias("TabbarAlpha")
    public String tabBarAlpha;

    @XStreamOmitField
    public String navBarAlphaValue;

    @XStreamOmitField
    public String tabBarAlphaValue;

    @XStreamAlias("title_text_size")
    public String titleTextSize;

    @XStreamAlias("is_clear_cache")
    public boolean isClearCache;

    /**
     * Raw text; parseCacheTime reads it only when isClearCache is true and copies the parsed
     * number unchanged into cacheTimeMillis, with no unit conversion.
     */
    @XStreamAlias("CacheTime")
    public String cacheTime;

    /**
     * Set to -1 unless isClearCache is true and cacheTime parses to a positive long, so a negative
     * value means no cache time applies.
     */
    @XStreamOmitField
    public long cacheTimeMillis;

    /**
     * Int form of statusBarColor, filled by parseColors during initialize.
     */
    @XStreamOmitField
    public int statusBarColorValue;

    /**
     * Filled only when navEnabled is true, as is navTextColorValue; otherwise both keep their
     * previous value, which is 0 on a fresh object.
     */
    @XStreamOmitField
    public int navColorValue;

    @XStreamOmitField
    public int navTextColorValue;

    /**
     * Resource id that ResourceUtils resolves from the leftBgImage name in parseColors.
     */
    @XStreamOmitField
    public int leftBgImageResId;

    /**
     * Lazy cache for getIpRecords; it stays null until a database query succeeds.
     */
    @XStreamOmitField
    public List<IpRecord> ipRecords;

    /**
     * Maps string codes to drawable ids; initIconMap rebuilds it on every initialize.
     */
    @XStreamOmitField
    public Map<String, Integer> iconResIds;

    @XStreamAlias("is_bottom_menu")
    public boolean bottomMenuEnabled;

    @XStreamAlias("is_nav")
    public boolean navEnabled;

    @XStreamAlias("is_share")
    public boolean shareEnabled;

    @XStreamAlias("isShareByPlatform")
    public boolean shareByPlatform;

    @XStreamAlias("is_qrcode")
    public boolean qrCodeEnabled;

    @XStreamAlias("qrCallbackType")
    public String qrCallbackType;

    @XStreamAlias("is_loading")
    public boolean loadingEnabled;

    @XStreamAlias("load_animation")
    public String loadAnimation;

    @XStreamAlias("loadType")
    public String loadType;

    @XStreamAlias("webType")
    public String webType;

    @XStreamAlias("exit_type")
    public String exitType;

    @XStreamOmitField
    public String currentUrl;

    /**
     * The most recent context passed to the constructor or to initialize; loadReplaceRules and the
     * resource lookups use it.
     */
    @XStreamOmitField
    private Context context;

    @XStreamOmitField
    public ThemeConfig themeConfig;

    @XStreamAlias("is_push_message")
    public boolean pushMessageEnabled;

    @XStreamAlias("x5_video_full")
    public boolean x5VideoFull;

    @XStreamAlias("file_upload_type")
    public int fileUploadType;

    @XStreamAlias("back_key_func")
    public int backKeyFunc;

    @XStreamOmitField
    public String pendingUrl;

    @XStreamAlias("mainUrl")
    public String mainUrl;

    @XStreamAlias("exit_mode")
    public String exitMode;

    @XStreamAlias("notification_icon")
    public String notificationIcon;

    @XStreamOmitField
    public String defaultTitle = "";

    @XStreamAlias("api_updata")
    public String apiUpdate;

    @XStreamAlias("api_updata2")
    public String apiUpdate2;

    @XStreamAlias("is_adve")
    public boolean adveEnabled;

    @XStreamAlias("adveType")
    public String adveType;

    @XStreamAlias("api_adve")
    public String apiAdve;

    @XStreamAlias("is_tag_push")
    public boolean tagPushEnabled;

    @XStreamOmitField
    public String lastTag;

    @XStreamAlias("is_js_navigator")
    public boolean jsNavigatorEnabled;

    @XStreamAlias("is_js_BottomTab")
    public boolean jsBottomTabEnabled;

    @XStreamAlias("is_js_LeftMenu")
    public boolean jsLeftMenuEnabled;

    @XStreamAlias("is_js_screen")
    public boolean jsScreenEnabled;

    /**
     * Defaults to "utf-8" and changes only through setEncoding.
     */
    @XStreamOmitField
    public String encoding = "utf-8";

    @XStreamOmitField
    public ArrayList<String> pageUrls;

    @XStreamAlias("is_location")
    public boolean locationEnabled;

    /**
     * Starts as an empty list so callers can add to it without a null check.
     */
    @XStreamOmitField
    public ArrayList<String> recentList = new ArrayList<>();

    @XStreamAlias("isLongClick")
    public boolean longClickEnabled;

    @XStreamAlias("longClickSaveImage")
    public boolean longClickSaveImage;

    @XStreamAlias("longClickCopyImageUrl")
    public boolean longClickCopyImageUrl;

    @XStreamAlias("longClickCopyUrl")
    public boolean longClickCopyUrl;

    @XStreamAlias("isFinger")
    public boolean isFinger;

    @XStreamAlias("is_copyrightBtn")
    public boolean copyrightButtonEnabled;

    @XStreamAlias("start_page_time")
    public String startPageTime;

    @XStreamAlias("is_timeout")
    public boolean timeout;

    @XStreamAlias("loadingTime_70")
    public String loadingTime_70;

    @XStreamAlias("loadingTime_100")
    public String loadingTime_100;

    @XStreamAlias("hiddeLunchImgProsess")
    public String hiddeLunchImgProsess;

    @XStreamAlias("clear_load_animation")
    public String clear_load_animation;

    @XStreamAlias("is_pay")
    public boolean is_pay;

    @XStreamAlias("is_login")
    public boolean is_login;

    @XStreamAlias("is_portrait")
    public boolean is_portrait;

    @XStreamAlias("is_browser")
    public boolean is_browser;

    @XStreamAlias("isIntentExternal")
    public boolean isIntentExternal;

    @XStreamAlias("appoint_browser")
    public String appoint_browser;

    @XStreamAlias("isNetMethod")
    public boolean isNetMethod;

    @XStreamAlias("isCheckAppInstall")
    public boolean isCheckAppInstall;

    @XStreamAlias("CustomUA")
    public String customUa;

    @XStreamAlias("is_imei")
    public boolean is_imei;

    @XStreamAlias("is_exit_dialog")
    public boolean is_exit_dialog;

    @XStreamAlias("isPushSound")
    public boolean isPushSound;

    @XStreamAlias("TabBarLineColor")
    public String tabBarLineColor;

    @XStreamAlias("NavBarLineColor")
    public String navBarLineColor;

    @XStreamAlias("is_swipe")
    public String is_swipe;

    @XStreamAlias("is_ssid")
    public boolean is_ssid;

    @XStreamAlias("userAgentType")
    public String userAgentType;

    @XStreamAlias("jsDownloadFile")
    public boolean jsDownloadFile;

    @XStreamAlias("jsButtonMethod")
    public String jsButtonMethod;

    @XStreamAlias("SlideHideNavWithTabLayout")
    public boolean SlideHideNavWithTabLayout;

    @XStreamAlias("slideHideNavWithTabBar")
    public boolean slideHideNavWithTabBar;

    @XStreamAlias("jsAudioSwitch")
    public boolean jsAudioSwitch;

    @XStreamAlias("isJsScreenshot")
    public boolean isJsScreenshot;

    @XStreamAlias("isOpenStep")
    public boolean isOpenStep;

    @XStreamAlias("jsOpenXCX")
    public boolean jsOpenXCX;

    @XStreamAlias("IsAutoClearCache")
    public boolean isAutoClearCache;

    @XStreamAlias("jsControlRefresh")
    public boolean jsControlRefresh;

    @XStreamAlias("NavBarRightBtnFunction")
    public String NavBarRightBtnFunction;

    @XStreamAlias("NavBarLeftBtnFunction")
    public String NavBarLeftBtnFunction;

    @XStreamAlias("IsBrightness")
    public boolean IsBrightness;

    @XStreamAlias("isFloatBt")
    public boolean isFloatBt;

    @XStreamAlias("floatBtLocation")
    public String floatBtLocation;

    @XStreamAlias("isFree")
    public boolean isFree;

    @XStreamAlias("hbMark")
    public String hbMark;

    @XStreamAlias("wx_mch_id")
    public String wxMchId;

    @XStreamAlias("wx_pay_notif_url")
    public String wxPayNotifUrl;

    @XStreamAlias("wx_mch_key")
    public String wxMchKey;

    @XStreamAlias("inid")
    public String inid;



    /**
     * Replaces the shared instance without locking; the volatile write makes the new object
     * visible, and later getInstance calls return it instead of building one. Passing null makes
     * the next getInstance build a fresh object.
     */
    public static void setInstance(AppConfig instance){
        AppConfig.instance = instance;
    }

    /**
     * Private, so in this class only getInstance creates objects; uiConfig is built at once
     * because the menu setup in initialize dereferences it.
     */
    private AppConfig(Context context) {
        this.context = context;
        uiConfig = UiConfigFactory.create(context);
    }

    /**
     * Derives all runtime values and returns this for chaining. The menu setup runs first and
     * needs a non-null uiConfig. statusBarColor, and navColor and navTextColor when navEnabled is
     * true, must be valid color strings, because Color.parseColor throws IllegalArgumentException
     * and nothing here catches it. themeConfig is created only when it is absent, so repeated
     * calls keep the first one.
     */
    public AppConfig initialize(Context context) {
        this.context = context;
        if (instance == null) {
            new Throwable("先调用getInstance()方法");
        }

        if (themeConfig == null) {
            themeConfig = ThemeConfigFactory.create(context);
        }

        this.setupBottomMenuLayout(context);
        this.setupLeftMenuLayout(context);
        this.navBarAlphaValue = ConfigUtils.convertAlpha(navBarAlpha);
        this.tabBarAlphaValue = ConfigUtils.convertAlpha(tabBarAlpha);
        this.parseColors(context);
        this.initIconMap();
        this.parseCacheTime();
        this.loadReplaceRules();
        return this;
    }

    /**
     * 尝试加载替换规则
     *
     */
    private void loadReplaceRules() {
        // Runs only when isReadResource is true: the text named "replace" is read through
        // ConfigUtils and parsed as JSON into AppGlobals.extras. On malformed JSON the stack trace
        // is printed and extras keeps its previous value.
        if (this.isReadResource) {
            String content = ConfigUtils.readText(context, "replace");
            try {
                AppGlobals.extras = JsonUtils.parse(content);
            } catch (JsonSyntaxException jse) {
                ThrowableExtension.printStackTrace(jse);
            }
        }
    }

    /**
     * 解析缓存时间
     *
     */
    private void parseCacheTime() {
        // Reset on every call so a value from an earlier initialize cannot survive. With
        // isClearCache true, "3600" gives 3600, while "0", "-5" or "abc" leave -1; with
        // isClearCache false the result is -1 whatever cacheTime holds.
        this.cacheTimeMillis = -1;
        long _cacheTime = -1;
        if (this.isClearCache) {
            try {
                _cacheTime = Long.parseLong(this.cacheTime);
            } catch (NumberFormatException ex) {
                ThrowableExtension.printStackTrace(ex);
            }

            if (_cacheTime > 0) {
                this.cacheTimeMillis = _cacheTime;
            }
        }
    }

    /**
     * 处理底部菜单布局
     */
    private void setupBottomMenuLayout(Context context) {
        pruneBottomMenuItems();
        // This branch runs when the bottom menu is off, or when it is on but pruning left no
        // items. The tabs are then replaced by one selected item with an empty title pointing at
        // mainUrl, and bottomMenuEnabled is forced to false so the app shows a single page.
        if (!bottomMenuEnabled || (bottomMenuEnabled && uiConfig != null && uiConfig.getTabBar().getItems().isEmpty())) {
            // 不显示底部菜单或菜单为空时，采用默认主界面，取出一个设为默认导航地址
            uiConfig.getTabBar().setDefaultIndex(0);
            List<LayoutItem> items = new ArrayList<>();
            LayoutItem item = new LayoutItem();
            item.setUrl(this.mainUrl);
            item.setTitle("");
            items.add(item);
            item.setSelected(true);
            uiConfig.getTabBar().setItems(items);
            bottomMenuEnabled = false;
        } else if (bottomMenuEnabled && uiConfig != null && !uiConfig.getTabBar().getItems().isEmpty()) {
            // Keeps the configured default tab if its index is in range, otherwise falls back to
            // 0, then points that tab at mainUrl. With 3 items and a default index of 5, 5 > 2, so
            // the index becomes 0 and item 0 gets mainUrl.
            int currentIndex = uiConfig.getTabBar().getDefaultIndex();
            LayoutItem defaultItem;
            if (currentIndex <= uiConfig.getTabBar().getItems().size() - 1) {
                // 正常的菜单顺序
                defaultItem = uiConfig.getTabBar().getItems().get(currentIndex);
            } else {
                // 出现顺序异常，回到0
                uiConfig.getTabBar().setDefaultIndex(0);
                defaultItem = uiConfig.getTabBar().getItems().get(0);
            }
            defaultItem.setUrl(this.mainUrl);
        }
    }

    /**
     * 处理侧边菜单布局
     */
    private void setupLeftMenuLayout(Context context) {
        // Pruning runs only when leftMenuEnabled is true, but this emptiness check always runs, so
        // an empty list turns the left menu off either way.
        pruneLeftMenuItems();
        if (uiConfig.getLeftMenu().getItems().isEmpty()) {
            leftMenuEnabled = false;
        }
    }

    /**
     * 移除底部菜单中缺少必要内容的项
     */
    private void pruneBottomMenuItems() {
        if (bottomMenuEnabled && uiConfig != null && !uiConfig.getTabBar().getItems().isEmpty()) {
            List<LayoutItem> list = uiConfig.getTabBar().getItems();
            // Walks backwards so that removing index i does not shift the items still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                LayoutItem item = list.get(i);
                // A tab is dropped if it has neither a title nor an icon, or if it lacks a URL or
                // a selected icon. A tab with title "Home", no icon, and both a URL and a selected
                // icon is kept; the same tab without a selected icon is removed.
                if ((TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getIcon()))
                        || TextUtils.isEmpty(item.getUrl())
                        || TextUtils.isEmpty(item.getSelectedIcon())) {
                    uiConfig.getTabBar().getItems().remove(i);
                }
            }
        }
    }

    /**
     * 移除侧边菜单中缺少必要内容的项
     */
    private void pruneLeftMenuItems() {
        if (leftMenuEnabled && uiConfig != null && !uiConfig.getLeftMenu().getItems().isEmpty()) {
            List<LayoutItem> list = uiConfig.getLeftMenu().getItems();
            for (int i = list.size() - 1; i >= 0; i--) {
                LayoutItem item = list.get(i);
                // A left menu item is dropped if it has neither a title nor a menu icon, or if it
                // has no menu URL; unlike tabs, it needs no selected icon.
                if (TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getMenuIcon())) {
                    uiConfig.getLeftMenu().getItems().remove(i);
                } else if (TextUtils.isEmpty(item.getMenuUrl())) {
                    uiConfig.getLeftMenu().getItems().remove(i);
                }
            }
        }
    }

    private void parseColors(Context context) {
        // Nav colors are parsed only when the nav bar is enabled, so navColor and navTextColor may
        // be absent otherwise.
        if (navEnabled){
            this.navColorValue = Color.parseColor(navColor);
            this.navTextColorValue = Color.parseColor(navTextColor);
        }
        // Parsed whenever this runs, so statusBarColor must always hold a valid color string.
        this.statusBarColorValue = Color.parseColor(statusBarColor);
        this.leftBgImageResId = ResourceUtils.getResourceId(context, leftBgImage);
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building one. The context is used only on
     * first creation, so later calls ignore their argument.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }


    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public ArrayList<String> getPageUrls() {
        return pageUrls;
    }

    /**
     * Returns the cached list after a successful query. If queryAll throws, the trace is printed,
     * null is returned and the cache stays null, so the next call queries again; a null result
     * from queryAll is also retried on the next call.
     */
    public List<IpRecord> getIpRecords() {
        if (this.ipRecords != null) {
            return this.ipRecords;
        }
        try {
            this.ipRecords = MainApplication.ipDao.queryAll();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return null;
        }
        return this.ipRecords;
    }

    /**
     * Keys are string codes; "6", "15" and "16" all map to the same back icon, and a code with no
     * entry, such as "10", yields null from get.
     */
    private void initIconMap() {
        this.iconResIds = new HashMap<>();
        this.iconResIds.put("0", R.drawable.js_share);
        this.iconResIds.put("1", R.drawable.js_qr);
        this.iconResIds.put("2", R.drawable.js_about);
        this.iconResIds.put("3", R.drawable.js_clear);
        this.iconResIds.put("4", R.drawable.js_link);
        this.iconResIds.put("5", R.drawable.js_go);
        this.iconResIds.put("6", R.drawable.js_back);
        this.iconResIds.put("15", R.drawable.js_back);
        this.iconResIds.put("16", R.drawable.js_back);
        this.iconResIds.put("7", R.drawable.js_refresh);
        this.iconResIds.put("8", R.drawable.js_close);
        this.iconResIds.put("9", R.drawable.js_slide);
    }

}
