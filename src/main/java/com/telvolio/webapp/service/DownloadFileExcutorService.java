package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载页面给出的文件：type 1 到下载目录，type 2 到 path；每个文件发送一条 "js_download"（1 成功，0 失败）
 */
public class DownloadFileExcutorService extends Service {

    /**
     * At most two downloads run at once and the rest wait in the queue. Every start command shares
     * this pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList<String> urls = intent.getStringArrayListExtra("urls");
        // type defaults to 1. Any other value writes into the "path" extra, which must then be
        // present.
        final File dir = intent.getIntExtra("type", 1) == 1
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : new File(intent.getStringExtra("path"));
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String name = Uri.parse(url).getLastPathSegment();
                    // new File(name).getName() drops any directory part of the segment. A URL with
                    // no path is saved as "download". Two URLs with the same last segment write to
                    // the same file.
                    File file = new File(dir, name == null ? "download" : new File(name).getName());
                    int result = 0;
                    try {
                        Response response = MainApplication.httpClient.newCall(new Request.Builder().url(url).build()).execute();
                        if (response.isSuccessful()) {
                            // The directory is only created after a successful response, so a
                            // failed request leaves no new folder.
                            dir.mkdirs();
                            FileOutputStream out = new FileOutputStream(file);
                            // The whole body is read into memory before it is written.
                            out.write(response.body().bytes());
                            out.close();
                            // Set to 1 only after the write finishes. A non-2xx response leaves it
                            // at 0.
                            result = 1;
                        }
                        response.close();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Posted once for every URL, success or not, from the pool thread rather than
                    // the main thread.
                    EventBus.getDefault().post(new EventBusMessage("js_download", result, file.getAbsolutePath()));
                }
            });
        }
        // Not restarted after the process is killed, so downloads still in the queue are dropped.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cannot be bound; it is only started.
        return null;
    }
}
