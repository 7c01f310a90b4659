/*
 * Watches the external image store and posts an EventBus message, with the file path as payload,
 * whenever the newest image's path contains "screenshot". registerObserver returns the observer so
 * the caller can later pass it with the same resolver to unregisterObserver. Change callbacks run
 * through a Handler on the main looper.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

public class ScreenshotUtils {

    /**
     * 页面接收截图的回调
     */
    public static String pendingPath;

    /**
     * 监听相册，新增截图时发送 "screenshort_send"
     */
    public static ContentObserver registerObserver(Activity activity) {
        final ContentResolver resolver = activity.getContentResolver();
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Sorting by date added descending makes the first row the newest image; each
                // change re-reads only that row, so repeated notifications for the same image post
                // its path again.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor == null) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    // The match ignores case, e.g. "/Pictures/Screenshots/a.png" passes.
                    if (path != null && path.toLowerCase().contains("screenshot")) {
                        EventBus.getDefault().post(new EventBusMessage("screenshort_send", 0, path));
                    }
                }
                cursor.close();
            }
        };
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return observer;
    }

    public static void unregisterObserver(ContentResolver resolver, ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }
}
