/*
 * Answers a web page's file request by offering to take a photo or pick files, then starts the
 * chosen intent from the WebFragment with UPLOAD_REQUEST so the result lands in the fragment's
 * onActivityResult. Cancelling the dialog hands null to the fragment, which releases the page's
 * pending callback.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;

import java.io.File;

/**
 * 页面选择文件：拍照或选择文件
 */
public class UploadDialog {

    private final MainActivity activity;

    public UploadDialog(MainActivity activity) {
        this.activity = activity;
    }

    public void show(final WebFragment fragment) {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "选择文件"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (which == 0) {
                    // The camera writes to a fresh timestamped file in the external cache; the
                    // fragment keeps this URI because the capture result may carry no data.
                    fragment.cameraUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg"));
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.cameraUri);
                } else {
                    // Cleared so a photo URI from an earlier capture is not returned for a file
                    // pick.
                    fragment.cameraUri = null;
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fragment.multiple);
                }
                // Started from the fragment rather than the activity so the fragment's own
                // onActivityResult receives the result.
                fragment.startActivityForResult(intent, WebFragment.UPLOAD_REQUEST);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fragment.onFilesChosen(null);
            }
        }).show();
    }
}
