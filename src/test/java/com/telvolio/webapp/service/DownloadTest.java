package com.telvolio.webapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.modes.EventBusMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class DownloadTest extends AppTest {

    private final File dir = new File(app.getFilesDir(), "dl");

    private EventBusMessage download(String... paths) throws Exception {
        StringBuilder urls = new StringBuilder();
        for (String path : paths) {
            urls.append(urls.length() == 0 ? "[\"" : ",\"").append(url(path)).append("\"");
        }
        EventBusMessage message = new EventBusMessage("download_file", 0, null);
        message.mapData.put("data", urls + "]");
        message.mapData.put("type", "2");
        message.mapData.put("path", dir.getPath());
        message.mapData.put("callback", "done");
        return message;
    }

    private void runService() {
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadFileExcutorService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadsEachFileToThePathAndCallsThePageBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        served.put("/a.txt", new MockResponse().setBody("AAA"));
        served.put("/b.txt", new MockResponse().setBody("BBB").setBodyDelay(300, TimeUnit.MILLISECONDS));
        start();
        post(download("/a.txt", "/b.txt"));
        runService();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        assertEquals(Arrays.asList("javascript:done('1','" + a + "')", "javascript:done('1','" + b + "')"), js(2));
        assertEquals("AAA", new String(Files.readAllBytes(a.toPath())));
        assertEquals("BBB", new String(Files.readAllBytes(b.toPath())));
    }

    @Test
    public void waitsForThePermissionReportsFailureAndAsksForNotifications() throws Exception {
        start();
        post(download("/missing.txt"));
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(150, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(150, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        runService();
        assertEquals("javascript:done('0','" + new File(dir, "missing.txt") + "')", js(1).get(0));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        post(download("/a.txt"));
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
