/*
 * Wraps the WeChat Open SDK. An instance registers the app id and sends share, login, payment and
 * mini-program requests through IWXAPI, while the static handleLogin finishes an OAuth login over
 * HTTP. The constructor stores the app id and secret in static fields, so handleLogin works only
 * after a Wechat has been constructed and uses the most recently constructed credentials. All
 * share methods go through send, which wraps a media object with a title and description and
 * stamps a time-based transaction id.
 */
package com.telvolio.webapp.component.wx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.utils.JsonUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信分享、登录、支付、小程序（WechatComponent 通过反射调用）
 */
public class Wechat {

    /**
     * 微信接口地址
     */
    public static String apiBase = "https://api.weixin.qq.com";

    /**
     * Shared by all instances and overwritten by each constructor.
     */
    private static String appId, appSecret;
    private final IWXAPI api;

    public Wechat(Context context, String appId, String appSecret) {
        Wechat.appId = appId;
        Wechat.appSecret = appSecret;
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    /**
     * 分享网页，type 为场景：0 会话，1 朋友圈，2 收藏
     */
    public void shareWX(String title, String content, String location, String imageUrl, int type) {
        // Only the page URL, title and content are sent; imageUrl is not attached, and type is
        // used directly as the scene value.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = location;
        send(webpage, title, content, type);
    }

    public void shareWXTimeline(String title, String text, String requestUrl, String location, int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = location;
        // Always targets the timeline scene.
        send(webpage, title, text, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareMusic(String imagePath, String musicUrl, String shareVia, String location, String content, String title) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        // shareVia "1" sends to the timeline; any other value, including null, sends to a chat
        // session.
        send(music, title, content, "1".equals(shareVia) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    public void shareVideo(String imagePath, String videoUrl, String location, String content, String title) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        // Video is always sent to a chat session.
        send(video, title, content, SendMessageToWX.Req.WXSceneSession);
    }

    private void send(WXMediaMessage.IMediaObject object, String title, String description, int scene) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp is the transaction id, so two sends in the same millisecond
        // share an id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what lets handleLogin later call /sns/userinfo with the
        // resulting token.
        req.scope = "snsapi_userinfo";
        req.state = "webapp_login";
        api.sendReq(req);
    }

    /**
     * 服务端下单返回的 JSON：appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void pay(String json) {
        // Keys must match those listed above; a missing key leaves that request field null, and
        // forward is passed as null.
        Map<String, String> order = JsonUtils.parse(json);
        pay(order.get("appid"), order.get("partnerid"), order.get("prepayid"), order.get("package"),
                order.get("noncestr"), order.get("timestamp"), order.get("sign"), null);
    }

    public void pay(String appId, String partnerId, String prePayId, String packageValues, String nonceStr,
                    String timeStamp, String sign, String forword) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prePayId;
        req.packageValue = packageValues;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        api.sendReq(req);
    }

    public void openXCX(String xcxId, String url, int funcModel) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = xcxId;
        req.path = url;
        req.miniprogramType = funcModel;
        api.sendReq(req);
    }

    /**
     * 用授权 code 换 access_token，再取用户信息，交给 listener
     */
    public static void handleLogin(final String code, final String forword, final String callback, final LoginListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token reply is parsed into a Map; if it has no access_token, for example on
                // an error reply, the failure is logged and the listener is never called.
                try {
                    Map<?, ?> token = new Gson().fromJson(get(apiBase + "/sns/oauth2/access_token?appid=" + appId
                            + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code"), Map.class);
                    if (token.get("access_token") == null) {
                        LogUtils.error("微信登录失败");
                        return;
                    }
                    // The openid from the same token reply selects whose profile is fetched.
                    final String userInfo = get(apiBase + "/sns/userinfo?access_token=" + token.get("access_token")
                            + "&openid=" + token.get("openid"));
                    final Map<?, ?> user = new Gson().fromJson(userInfo, Map.class);
                    // The listener runs on the main looper so it can touch views, as MainActivity
                    // does when it posts into the WebView.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // nickname and headimgurl are cast to String, and the full profile
                            // JSON goes through as the user info.
                            listener.onLoginSuccess((String) user.get("nickname"), (String) user.get("headimgurl"),
                                    userInfo, forword, callback);
                        }
                    });
                } catch (Exception e) {
                    // Network failures, non-2xx replies and JSON errors all end here, and the
                    // listener is not called.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        Response response = MainApplication.httpClient.newCall(new Request.Builder().url(url).build()).execute();
        // A non-2xx reply becomes an IOException carrying the status, for example "HTTP 500".
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return response.body().string();
    }
}
