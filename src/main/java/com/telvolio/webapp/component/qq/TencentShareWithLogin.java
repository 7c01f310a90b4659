/*
 * Wraps the Tencent QQ SDK for sharing to QQ or Qzone and for QQ login. Each instance holds its
 * own Tencent object, but the listeners and the pending login listener and callback are static, so
 * the latest qqLogin call decides who receives a login result. Results come back through the host
 * activity's onActivityResult into shareResultHandle, which sends the login request code to the
 * login listener and every other code to the share listener. Share outcomes are published on
 * EventBus as the strings "shareSuccess" or "shareLose".
 */
package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.utils.LogUtils;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * QQ 分享与登录（TencentComponent 通过反射调用）
 */
public class TencentShareWithLogin {

    /**
     * Set by qqLogin and read by loginUiListener; it stays set after use.
     */
    private static LoginListener loginListener;
    private static String loginCallback;
    private final Tencent tencent;

    /**
     * 分享结果交给页面："shareSuccess" / "shareLose"
     */
    private static final IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post("shareSuccess");
        }

        @Override
        public void onError(UiError error) {
            EventBus.getDefault().post("shareLose");
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post("shareLose");
        }
    };

    private static final IUiListener loginUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The raw SDK response becomes the user info string, with nickname, avatar and forward
            // passed as null. qqLogin must have run first so that loginListener is set.
            loginListener.onLoginSuccess(null, null, response.toString(), null, loginCallback);
        }

        @Override
        public void onError(UiError error) {
            LogUtils.error("QQ登录失败 " + error.errorMessage);
        }

        // A cancelled login notifies nobody.
        @Override
        public void onCancel() {
        }
    };

    public TencentShareWithLogin(Context context, String appId) {
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, String url, String title, String description, String image, int flag) {
        Bundle params = params(url, title, description);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
        // flag is passed through unchanged as the SDK's extra int option.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, flag);
        tencent.shareToQQ(activity, params, shareListener);
    }

    public void publishToQzone(Activity activity, String url, String title, String description, String image, int flag) {
        Bundle params = params(url, title, description);
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        ArrayList<String> images = new ArrayList<>();
        images.add(image);
        // Qzone takes a list of image URLs under the same image key, here a one-element list.
        params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.publishToQzone(activity, params, shareListener);
    }

    public void shareMusic(Activity activity, String title, String url, String authorUrl, String authorName) {
        // For music, the author URL becomes the target link and the author name the summary, while
        // url is the audio stream.
        Bundle params = params(authorUrl, title, authorName);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
        params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, url);
        tencent.shareToQQ(activity, params, shareListener);
    }

    private Bundle params(String url, String title, String summary) {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        return params;
    }

    public static void shareResultHandle(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any request code other than the SDK login code is handled as a share result.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                requestCode == Constants.REQUEST_LOGIN ? loginUiListener : shareListener);
    }

    public void qqLogin(Context context, String appid, String callback, LoginListener l) {
        loginListener = l;
        loginCallback = callback;
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        tencent.login((Activity) context, "all", loginUiListener);
    }
}
