package com.telvolio.webapp.service;

import static org.junit.Assert.assertArrayEquals;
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
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.Threeparty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Downloads and the back-end messages that MainActivityHook hands on. */
public class DownloadBackendTest extends AppTest {

    /**
     * This folder is passed as the message's "path", and files are expected directly inside it.
     */
    private final File dir = new File(app.getFilesDir(), "dl");

    private EventBusMessage download(String... paths) throws Exception {
        StringBuilder urls = new StringBuilder();
        for (String path : paths) {
            // The first URL opens the array and later ones add a comma; the closing bracket is
            // added when data is set.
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
        // Robolectric records started services but does not run them, so the service is built from
        // the recorded intent and given one start command.
        Intent started = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadFileExcutorService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadsEachFileToThePathAndCallsThePageBack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        served.put("/a.txt", new MockResponse().setBody("AAA"));
        // The encoded "../" must not lead out of dir: the file is expected at dir/b.txt. Its body
        // is delayed 300 ms, yet the callbacks are still expected in request order, a then b.
        served.put("/x/..%2Fb.txt", new MockResponse().setBody("BBB").setBodyDelay(300, TimeUnit.MILLISECONDS));
        start();
        post(download("/a.txt", "/x/..%2Fb.txt"));
        runService();
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        // Each successful file calls done('1', saved path).
        assertEquals(Arrays.asList("javascript:done('1','" + a + "')", "javascript:done('1','" + b + "')"), js(2));
        assertEquals("AAA", new String(Files.readAllBytes(a.toPath())));
        assertEquals("BBB", new String(Files.readAllBytes(b.toPath())));
    }

    @Test
    public void waitsForThePermissionReportsFailureAndAsksForNotifications() throws Exception {
        start();
        post(download("/"));
        // Without write permission no service starts, and permission request code 150 is expected
        // instead.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(150, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reporting the grant is expected to start the download that was waiting.
        activity.onRequestPermissionsResult(150, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        runService();
        // Nothing is served at "/", so failure '0' is reported. A URL without a file name is
        // expected to map to dir/download.
        assertEquals("javascript:done('0','" + new File(dir, "download") + "')", js(1).get(0));

        // With notifications off, a download is expected to show a dialog rather than start the
        // service.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        post(download("/a.txt"));
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Waits up to 5 s for the request, then 300 ms for the answer to be handled off the main
     * thread, then runs the main looper's queued work. takeRequest gives null on timeout rather
     * than failing, so a missing request shows only in the later asserts.
     */
    private void checkUp(String answer) throws Exception {
        served.put("/update", new MockResponse().setBody(answer));
        post(new EventBusMessage("checkUp", 0, null));
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        idle();
    }

    @Test
    public void checkUpAsksForPermissionsAndOffersOnlyANewerVersion() throws Exception {
        start();
        config.apiUpdate = url("/update");
        config.isReadContacts = true;
        // It is cleared so the final check reflects only the answers given here.
        AppGlobals.updateVersion = null;
        // Version "1" is expected to bring no dialog, while "2" is stored and offered.
        checkUp("{\"version\":\"1\",\"url\":\"http://dl/\"}");
        // isReadContacts makes checkUp ask for READ_CONTACTS.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An answer that is not JSON must not stop the next check.
        checkUp("not json");
        checkUp("{\"version\":\"2\",\"url\":\"http://dl/\"}");
        assertEquals("2", AppGlobals.updateVersion);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void downloadAdSavesTheAdImageOnlyWhenAdsAreOn() throws Exception {
        start();
        served.put("/ad", new MockResponse().setBody("{\"image\":\"" + url("/ad.png") + "\"}"));
        served.put("/ad.png", new MockResponse().setBody("PNG-BYTES"));
        config.apiAdve = url("/ad");
        // With ads off no request is expected, so the final count of 2 is the ad JSON plus the
        // image fetched by the second call.
        config.adveEnabled = false;
        post(new EventBusMessage("downloadAd", 0, null));
        config.adveEnabled = true;
        post(new EventBusMessage("downloadAd", 0, null));
        final File saved = new File(app.getFilesDir(), "adve");
        // The image is saved off the test thread, so this polls until the file holds the whole
        // body.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return saved.exists() && "PNG-BYTES".equals(new String(Files.readAllBytes(saved.toPath())));
            }
        });
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void clickAdReportsEachUrlWithTheWebViewsUserAgent() throws Exception {
        start();
        Threeparty ad = new Threeparty();
        ad.clickUrls = Arrays.asList(url("/click1"), url("/click2"));
        EventBusMessage message = new EventBusMessage("clickAd", 0, null);
        message.model = ad;
        post(message);
        // Each click URL is expected to be requested in list order, carrying the web view's own
        // User-Agent.
        String userAgent = activity.getWebFragment().getLocalBrowser().getSettings().getUserAgentString();
        for (String path : new String[]{"/click1", "/click2"}) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals(path, request.getPath());
            assertEquals(userAgent, request.getHeader("User-Agent"));
        }
    }
}
