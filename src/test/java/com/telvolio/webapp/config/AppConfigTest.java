package com.telvolio.webapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.UiConfig;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class AppConfigTest extends AppTest {

    /**
     * The url argument is spliced in raw, so callers pass "'a'" for a string, "''" for an empty
     * one and "null" for a JSON null.
     */
    private static String tab(String title, String url) {
        return "{'title':'" + title + "','icon':'i','selectedIcon':'s','url':" + url + "}";
    }

    @Test
    public void initializeDropsIncompleteMenuItemsAndGivesTheDefaultTabMainUrl() {
        // Tabs B and C have no usable url. Two tabs are expected to remain: A first, and the one
        // now at defaultIndex 1 holding mainUrl.
        config.uiConfig = new Gson().fromJson("{'tabBar':{'defaultIndex':1,'items':[" + tab("A", "'a'") + "," + tab("B", "null")
                + "," + tab("C", "''") + "," + tab("D", "'d'") + "]},'leftMenu':{'items':[{'title':'x'},{'title':'y'}]}}", UiConfig.class);
        config.mainUrl = "http://main/";
        config.bottomMenuEnabled = true;
        config.leftMenuEnabled = true;
        config.initialize(app);
        List<LayoutItem> tabs = config.uiConfig.getTabBar().getItems();
        assertEquals(2, tabs.size());
        assertEquals("A", tabs.get(0).getTitle());
        assertEquals("http://main/", tabs.get(1).getUrl());
        // Left-menu items that carry only a title are expected to leave the left menu disabled.
        assertFalse(config.leftMenuEnabled);

        // This runs again on the already trimmed config. With the bottom menu off, a single tab
        // holding mainUrl is expected.
        config.bottomMenuEnabled = false;
        config.initialize(app);
        assertEquals(1, config.uiConfig.getTabBar().getItems().size());
        assertEquals("http://main/", config.uiConfig.getTabBar().getItems().get(0).getUrl());
    }

    @Test
    public void initializeParsesColoursCacheTimeReplaceRulesAndReadsIpRecords() {
        config.statusBarColor = "#FF0000";
        config.isClearCache = true;
        config.cacheTime = "30";
        config.isReadResource = true;
        // It is cleared first, so the check below shows that initialize itself sets extras to an
        // empty map.
        AppGlobals.extras = null;
        config.initialize(app);
        // A six-digit colour comes back with full alpha: "#FF0000" gives 0xFFFF0000.
        assertEquals(0xFFFF0000, config.statusBarColorValue);
        // cacheTime is taken unscaled: "30" gives 30.
        assertEquals(30, config.cacheTimeMillis);
        assertEquals(Collections.emptyMap(), AppGlobals.extras);
        // A cache time that is not a number is expected to give -1.
        config.cacheTime = "x";
        config.initialize(app);
        assertEquals(-1, config.cacheTimeMillis);

        // Rows go straight into the ip_record table, and getIpRecords is expected to return them
        // in insertion order.
        for (String ip : new String[]{"10.0.0.1", "10.0.0.2"}) {
            ContentValues row = new ContentValues();
            row.put("ip", ip);
            MainApplication.ipDao.getWritableDatabase().insert("ip_record", null, row);
        }
        assertEquals("10.0.0.2", config.getIpRecords().get(1).ip);
        assertEquals(2, config.getIpRecords().size());
    }
}
