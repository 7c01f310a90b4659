package com.telvolio.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.kogrso.kzukwez.R;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.modes.EventBusMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** What the page asks of WebFragmentHook: images, screenshots, uploads, location. */
public class PageTest extends AppTest {

    @Test
    public void showImagesOpensTheViewerOnTheFirstImageWithItsTitle() {
        start();
        // The data holds the titles, and args holds the image paths, in the same order.
        EventBusMessage message = new EventBusMessage("showImages", 1, new ArrayList<>(Arrays.asList("A", "B")));
        message.args = new ArrayList<>(Arrays.asList("a.png", "b.png"));
        post(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The title shows as the image's title, then its position out of the total: "A 1/2" for
        // the first of two.
        assertEquals("A 1/2", ((TextView) viewer.findViewById(R.id.image_title)).getText().toString());
        // The viewer always asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
    }

    private void newImage(String path) {
        // The row is set before notifying, so the observer's query returns this path.
        Provider.row = path;
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling lets the content observer run and pass the path on.
        idle();
    }

    @Test
    public void screenshotsReachThePageUntilWatchingStops() {
        // Registers Provider under the "media" authority so MediaStore image queries reach it.
        Robolectric.setupContentProvider(Provider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // Arg 1 starts watching, and "shot" is the page callback that receives each screenshot
        // path.
        post(new EventBusMessage("screenshort", 1, "shot"));
        newImage("/sdcard/Pictures/Screenshots/Screenshot_1.png");
        assertEquals("javascript:shot('/sdcard/Pictures/Screenshots/Screenshot_1.png')", web().getLastLoadedUrl());
        // A path outside Screenshots must not reach the page, so the last script stays
        // Screenshot_1.
        newImage("/sdcard/DCIM/photo.jpg");
        // Arg 0 stops watching, so Screenshot_2 below must not be delivered.
        post(new EventBusMessage("screenshort", 0, null));
        newImage("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        assertEquals("javascript:shot('/sdcard/Pictures/Screenshots/Screenshot_1.png')", web().getLastLoadedUrl());
    }

    @Test
    public void thePagesFileChooserGetsThePickedFileOrNullOnCancel() {
        start();
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        WebChromeClient client = web().getWebChromeClient();
        client.onShowFileChooser(null, callback, new Params());
        idle();
        // Item 1, the second entry in the dialog, starts the picker whose result is fed back
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Uri picked = Uri.parse("content://files/1");
        // RESULT_OK with data gives the page a one-element array holding that Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        client.onShowFileChooser(null, callback, new Params());
        idle();
        // Cancelling the dialog, without picking anything, must hand the page null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNull(chosen[0]);
    }

    /**
     * Minimal params: single-file mode, no accept types, no capture, no intent.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return null;
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current elapsed time, so each fix is as new as the clock.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(location);
        // Advances the main looper clock by 6 seconds so timed location work runs before the
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private void assertPageGot(String latitude, String longitude) {
        // Whole-number fixes print as doubles, so 3 becomes "3.0", while 31.2304 stays as written.
        assertEquals("javascript:loc('{\"Latitude\":\"" + latitude + "\",\"Longitude\":\"" + longitude + "\"}')",
                web().getLastLoadedUrl());
    }

    @Test
    public void theFixReachesThePageOnceOrEveryIntervalUntilCancelled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // Arg 0 asks for a single fix, so the later fix (1, 2) must not replace it.
        post(new EventBusMessage("get_location", 0, "loc"));
        fix(31.2304, 121.4737);
        assertPageGot("31.2304", "121.4737");
        fix(1, 2);
        assertPageGot("31.2304", "121.4737");

        post(new EventBusMessage("get_location", 5, "loc"));
        // Posting the same request twice must still leave every later fix reaching the page.
        post(new EventBusMessage("get_location", 5, "loc"));
        fix(3, 4);
        assertPageGot("3.0", "4.0");
        fix(5, 6);
        assertPageGot("5.0", "6.0");
        // After cancelling, fix (7, 8) must not reach the page.
        post(new EventBusMessage("get_location_cancel", 0, null));
        fix(7, 8);
        assertPageGot("5.0", "6.0");
    }

    @Test
    public void nothingIsAskedOfTheLocationManagerUntilThePermissionIsGranted() {
        start();
        post(new EventBusMessage("get_location", 0, "loc"));
        // Without the permission, only request code 130 is raised and the location manager gets no
        // request.
        assertEquals(130, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(locations().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The test grants the permission first and then reports the result, as the system would.
        activity.onRequestPermissionsResult(130, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(31.2304, 121.4737);
        assertPageGot("31.2304", "121.4737");
    }
}
