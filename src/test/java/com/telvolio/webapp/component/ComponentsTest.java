package com.telvolio.webapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.component.pay.alipay.ALPay;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.Wechat;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.ActionUtils;
import com.today.step.lib.TodayStepService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/** WeChat, QQ, Alipay and the step counter, as their components reach them. */
public class ComponentsTest extends AppTest {

    private void assertWeChatGot(String... values) {
        // Consumes the next activity started from the application and checks that the text of its
        // extras contains each value.
        String request = shadowOf(app).getNextStartedActivity().getExtras().toString();
        for (String value : values) {
            assertTrue(request, request.contains(value));
        }
    }

    @Test
    public void eachCallStartsWeChatWithWhatWasGiven() {
        // A package named com.tencent.mm, with the pay entry meta-data, is registered before
        // start() so the calls below have an installed WeChat to start.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
        start();
        // The "dialog" event must show an alert before any WeChat call.
        post(new EventBusMessage("dialog", 0, null));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        WechatComponent wx = WechatComponent.factory(activity, "wxid", "secret");
        wx.shareWX("T1", "D1", "http://p1/", "http://i1/", 0);
        assertWeChatGot("T1", "D1", "http://p1/");
        wx.shareWXTimeline("T2", "D2", "http://i2/", "http://p2/", 0);
        assertWeChatGot("T2", "D2", "http://p2/");
        wx.shareMusic("i", "http://song/", "0", "http://p3/", "D3", "T3");
        assertWeChatGot("T3", "D3", "http://song/");
        wx.shareVideo("i", "http://video/", "http://p4/", "D4", "T4");
        assertWeChatGot("T4", "D4", "http://video/");
        // This JSON uses single quotes, and the pay fields still reach WeChat.
        wx.pay("{'appid':'wxid','partnerid':'P1','prepayid':'PP1','package':'Sign=WXPay','noncestr':'N1','timestamp':'1','sign':'S1'}");
        assertWeChatGot("P1", "PP1", "N1", "S1");
        wx.pay("wxid", "P2", "PP2", "Sign=WXPay", "N2", "2", "S2", null);
        assertWeChatGot("P2", "PP2", "N2", "S2");
        // openXCX queries a content provider under this authority. Provider records the query args
        // checked below.
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
        wx.openXCX("gh_mini", "pages/index", 0, "back");
        assertTrue(Arrays.asList(Provider.args).containsAll(Arrays.asList("gh_mini", "pages/index")));
        // Clears earlier starts so the next one consumed is the login request.
        shadowOf(app).clearNextStartedActivities();
        wx.login(null, null);
        assertWeChatGot("snsapi_userinfo");
        post(new EventBusMessage("xcx", 0, null));
        // The "xcx" event calls the callback given to openXCX with an empty string.
        assertEquals("javascript:back('')", web().getLastLoadedUrl());
    }

    @Test
    public void theLoginCodeBecomesTheUserForThePageOrTheForwardUrl() throws Exception {
        served.put("/sns/oauth2/access_token", new MockResponse().setBody("{'access_token':'AT','openid':'OID'}"));
        served.put("/sns/userinfo", new MockResponse().setBody("{\"nickname\":\"Nick's\",\"headimgurl\":\"http://h/\",\"privilege\":[]}"));
        // Points API calls at the local server. The trailing slash is stripped because paths begin
        // with "/".
        Wechat.apiBase = url("/").replaceAll("/$", "");
        start();
        WechatComponent wx = WechatComponent.factory(activity, "wxid", "secret");
        wx.login(null, "cb");
        post(new EventBusMessage("login", 1, "CODE"));
        // The page gets the userinfo JSON as served, with the apostrophe escaped to \'.
        assertEquals("javascript:cb('{\"nickname\":\"Nick\\'s\",\"headimgurl\":\"http://h/\",\"privilege\":[]}')", js(1).get(0));
        assertEquals("Nick's", AppGlobals.userName);
        // The code is exchanged for a token first. The token and openid then fetch userinfo.
        assertTrue(server.takeRequest().getPath().contains("appid=wxid&secret=secret&code=CODE"));
        assertTrue(server.takeRequest().getPath().contains("access_token=AT&openid=OID"));

        wx.login("http://forward/", null);
        post(new EventBusMessage("login", 1, "CODE"));
        // With a forward URL and no callback, that URL is loaded instead of a script.
        assertEquals("http://forward/", js(1).get(0));

        served.put("/sns/oauth2/access_token", new MockResponse().setResponseCode(500));
        AppGlobals.userName = "";
        post(new EventBusMessage("login", 1, "BAD"));
        // These two calls drain the token and userinfo requests from the forward login, so the
        // next request taken is the one with code=BAD.
        server.takeRequest(5, TimeUnit.SECONDS);
        server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(server.takeRequest().getPath().contains("code=BAD"));
        // Gives the failing exchange time to finish before checking that userName was left at "".
        Thread.sleep(200);
        idle();
        assertEquals("", AppGlobals.userName);
    }

    /** Checks the request that QQ got, then gives QQ's answer. */
    private void qqAnswers(int result, String response, String... given) {
        // Consumes the next activity started for a result and checks that it targets
        // com.tencent.mobileqq.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        String extras = request.intent.getExtras().toString();
        for (String value : given) {
            assertTrue(extras, extras.contains(value));
        }
        // QQ's answer arrives as activity results with key_response, and idling delivers the
        // script.
        shadowOf(activity).receiveResult(request.intent, result, new Intent().putExtra("key_response", response));
        idle();
    }

    @Test
    public void sharesGoToQqAndItsAnswerReachesThePage() {
        start();
        TencentComponent qq = new TencentComponent(activity, "qqid");
        // The page callback is read from static ActionUtils.callbackId, not passed to each share.
        ActionUtils.callbackId = "cb";
        qq.qqShare(activity, "http://u1/", "T1", "D1", "http://img1/", 0);
        qqAnswers(Activity.RESULT_OK, "{\"ret\":0}", "http://u1/", "T1", "D1", "http://img1/");
        // RESULT_OK with ret 0 gives '1'. RESULT_CANCELED gives '0'.
        assertEquals("javascript:cb('1')", web().getLastLoadedUrl());
        qq.qqShareTOZone(activity, "http://u2/", "T2", "D2", "http://img2/", 0);
        qqAnswers(Activity.RESULT_CANCELED, null, "http://u2/", "T2", "D2", "http://img2/");
        assertEquals("javascript:cb('0')", web().getLastLoadedUrl());
        qq.shareMusic(activity, "T3", "http://song/", "http://author/", "A3");
        qqAnswers(Activity.RESULT_OK, "{\"ret\":0}", "T3", "http://song/", "http://author/", "A3");
        assertEquals("javascript:cb('1')", web().getLastLoadedUrl());
    }

    @Test
    public void qqLoginAnswerReachesThePagesCallback() {
        start();
        new TencentComponent(activity, "qqid").qqLogin(activity, "qqid", "cb", activity);
        qqAnswers(Activity.RESULT_OK, "{\"openid\":\"o1\",\"access_token\":\"t1\"}", "qqid");
        // The login response JSON reaches the callback verbatim.
        assertEquals("javascript:cb('{\"openid\":\"o1\",\"access_token\":\"t1\"}')", web().getLastLoadedUrl());
    }

    @Test
    public void alipayEndsInThePayBroadcastWithTheUnpaidStatus() throws Exception {
        start();
        final String[] code = new String[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getStringExtra("code");
            }
        }, new IntentFilter("com.telvolio.webapp.activity.MainActivity.PAY"));
        new ALPay().pay2(activity, "app_id=1&biz_content={}");
        // pay2 finishes asynchronously, so the test polls until a code arrives.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != null;
            }
        });
        assertEquals("4000", code[0]);
    }

    @Test
    public void stepsComeFromTheSensorUntilStopped() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TodayStepService service = Robolectric.setupService(TodayStepService.class);
        // Binding to TodayStepService resolves to this service instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class), service.onBind(null));
        start();
        final SportStepCommponent steps = SportStepCommponent.getStepInstance();
        steps.openStep(activity);
        idle();
        assertEquals(TodayStepService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(steps.isOpenStport());
        // The first reading of 1000 is the baseline, so the total of 1042 counts as 1042 − 1000 =
        // 42 steps.
        for (float total : new float[]{1000, 1042}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[]{total}).setTimestamp(0).build());
        }
        assertEquals(42, steps.getCurrentTimeSportStep());

        steps.stopStep(activity);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // stopStep broadcasts flag "2".
        assertEquals("2", broadcasts.get(broadcasts.size() - 1).getStringExtra("flag"));
        // Stopping is asynchronous: the component still reports open until the service winds down.
        assertTrue(steps.isOpenStport());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !steps.isOpenStport();
            }
        });
    }
}
