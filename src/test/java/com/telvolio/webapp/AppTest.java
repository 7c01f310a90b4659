package com.telvolio.webapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test helpers: the app's activity, a local HTTP server, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * config is the shared instance. stop() clears it so the next test builds a new one.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AppConfig config = AppConfig.getInstance(app);
    protected final Map<String, MockResponse> served = new HashMap<>();
    protected MockWebServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start() {
        // setup() drives the activity through create, start and resume before the test sees it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    @After
    public void stop() throws Exception {
        // Destroy the activity before shutting the server and clearing config, so teardown never
        // finds either gone.
        if (controller != null) {
            controller.destroy();
        }
        if (server != null) {
            server.shutdown();
        }
        AppConfig.setInstance(null);
    }

    protected void post(Object event) {
        EventBus.getDefault().post(event);
        // Idling the main looper runs scripts queued by postJsInWebView before the test asserts.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ShadowWebView web() {
        ViewGroup browser = activity.getWebFragment().getBrowser();
        // An X5 browser is unwrapped through getView to reach the android WebView whose loads the
        // shadow records.
        return shadowOf(browser instanceof WebView ? (WebView) browser
                : (WebView) ((com.tencent.smtt.sdk.WebView) browser).getView());
    }

    /** The next n scripts that the page gets. */
    protected List<String> js(int n) throws Exception {
        List<String> seen = new ArrayList<>();
        String last = web().getLastLoadedUrl();
        long end = System.currentTimeMillis() + 5000;
        while (seen.size() < n) {
            // Fails after 5 seconds and lists the scripts seen so far.
            assertTrue("page got " + seen, System.currentTimeMillis() < end);
            idle();
            String url = web().getLastLoadedUrl();
            // This compares references, not text, so two identical scripts loaded one after the
            // other still count as two.
            if (url != last) {
                seen.add(last = url);
            }
            Thread.sleep(5);
        }
        return seen;
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms and idles the looper between checks, so results posted from background
        // threads get delivered.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    protected Intent nextStartedActivity() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // peek waits without consuming, then get removes the intent so the next call sees the one
        // after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** URL of path on the local server; paths not in served answer 404. */
    protected String url(String path) throws Exception {
        // The server starts on the first call and is shared for the rest of the test. stop() shuts
        // it down.
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Matched on the encoded path only, so query strings never affect the
                    // response.
                    MockResponse response = served.get(request.getRequestUrl().encodedPath());
                    return response != null ? response : new MockResponse().setResponseCode(404);
                }
            });
            server.start();
        }
        return server.url(path).toString();
    }

    /** A content provider of one row (MediaStore's newest image); keeps the arguments of the last query. */
    public static class Provider extends ContentProvider {
        /**
         * Static, so the value carries across provider instances and tests until reassigned.
         */
        public static String row;
        public static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the single row whatever the uri, selection or order. Only the
            // last query's args are kept.
            Provider.args = args;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{row});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
