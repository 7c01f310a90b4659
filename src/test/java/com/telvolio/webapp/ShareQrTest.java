package com.telvolio.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.ConfigUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class ShareQrTest extends AppTest {

    private static byte[] qr(String text) throws Exception {
        // The 200×200 QR matrix is drawn pixel for pixel, black on white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder sees exactly the drawn modules. The quality value has no
        // effect on PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The image that the share chooser offers. */
    private byte[] sharedImage() throws Exception {
        // The share chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // EXTRA_STREAM must be a file-path Uri, because its path is read straight from disk.
        return Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
    }

    private void postAfterDebounce(String event) throws Exception {
        Field last = ConfigUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting lastClickTime to -1000 puts it at least 500 ms before any uptime, so isBusy lets
        // the event through. Without this, events early in uptime or right after another click are
        // dropped.
        last.setLong(null, -1000);
        post(event);
    }

    @Test
    public void shareCutImageSavesAndSharesTheImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        byte[] png = qr("cut");
        EventBusMessage message = new EventBusMessage("shareCutImage", 0, null);
        // NO_WRAP keeps the base64 on one line inside the data URI.
        message.mapData.put("data", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        post(message);
        assertArrayEquals(png, sharedImage());
    }

    @Test
    public void shareImageWaitsForStoragePermissionThenSharesTheDownloadedImage() throws Exception {
        byte[] png = qr("item");
        served.put("/item.png", new MockResponse().setBody(new Buffer().write(png)));
        start();
        post(new EventBusMessage("shareImage", 0, new ShareItem("t", "d", url("/item.png"), "http://page/", "")));
        // Without storage permission the share first requests it with code 1231.
        assertEquals(1231, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Only the permission request was started. The share waits until the result arrives.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1231, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The shared file must match the served bytes exactly.
        assertArrayEquals(png, sharedImage());
    }

    @Test
    public void shareOpensTheShareSheetWithThePageUrl() throws Exception {
        start();
        postAfterDebounce("share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.webapp.example/"));
    }

    @Test
    public void qrzxingDecodesThePressedImageOrOpensTheScannerAndAContentUriDecodesToo() throws Exception {
        served.put("/url.png", new MockResponse().setBody(new Buffer().write(qr("http://127.0.0.1/x"))));
        served.put("/text.png", new MockResponse().setBody(new Buffer().write(qr("plain words"))));
        start();
        // The pressed image's URL is read from config.pendingUrl.
        config.pendingUrl = url("/url.png");
        postAfterDebounce("qrzxing");
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Decoded text that is a URL opens in ACTION_VIEW.
        assertEquals("http://127.0.0.1/x", view.getDataString());

        config.pendingUrl = url("/text.png");
        postAfterDebounce("qrzxing");
        // The dialog appears asynchronously after download and decode, so the test polls for it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Decoded text that is not a URL is shown in a dialog instead.
        assertEquals("plain words", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no pendingUrl, the scanner opens for a result, carrying qrCallbackType as its
        // "callback" extra.
        config.pendingUrl = null;
        config.qrCallbackType = "scanned";
        postAfterDebounce("qrzxing");
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan result is matched on request code 1000.
        assertEquals(1000, scan.requestCode);
        assertEquals("com.momo.zxing.activity.CaptureActivity", scan.intent.getComponent().getClassName());
        assertEquals("scanned", scan.intent.getStringExtra("callback"));

        Uri uri = Uri.parse("content://images/qr");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(qr("http://127.0.0.1/y")));
        // A content Uri goes through the same decode path and ends in the same ACTION_VIEW.
        QRCodeComponent.image(activity, uri);
        assertEquals("http://127.0.0.1/y", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
