package com.telvolio.webapp.eventbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.kogrso.kzukwez.R;
import com.telvolio.webapp.AppTest;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.ActionUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class HooksTest extends AppTest {

    @Test
    public void stringCommandsActOnTheWebViewInUseOfEitherKind() {
        // Each command must act on the web view of either type. The activity is destroyed and the
        // controller cleared at the end of each pass, before the next start().
        for (String webType : new String[]{"0", "1"}) {
            config.webType = webType;
            config.leftMenuEnabled = true;
            start();
            ShadowWebView web = web();
            // Two history entries give goBack and goForward somewhere to move.
            web.pushEntryToHistory("http://a/");
            web.pushEntryToHistory("http://b/");
            post("reload");
            post("goBack");
            post("goForward");
            post("clearCache");
            post("x5Ok");
            assertEquals(1, web.getReloadInvocations());
            assertEquals(1, web.getGoBackInvocations());
            assertEquals(1, web.getGoForwardInvocations());
            assertTrue(web.wasClearCacheCalled());
            // "x5Ok" is expected to show a toast with its own text.
            assertEquals("x5Ok", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.left_menu).getVisibility());
            // A string that is not a command is loaded as a URL, and it is expected to hide the
            // left menu shown before.
            post("http://other/");
            assertEquals("http://other/", web.getLastLoadedUrl());
            assertEquals(View.GONE, activity.findViewById(R.id.left_menu).getVisibility());
            controller.destroy();
            controller = null;
        }
    }

    @Test
    public void messagesCallThePageBackVibrateAndShowTheCopyright() throws Exception {
        start();
        // Share results call the page function named by callbackId, with '1' on success and '0' on
        // failure.
        ActionUtils.callbackId = "cb";
        post("shareSuccess");
        assertEquals("javascript:cb('1')", web().getLastLoadedUrl());
        post("shareLose");
        assertEquals("javascript:cb('0')", web().getLastLoadedUrl());

        post(new EventBusMessage("vibrator", 0, null));
        // In Android's pattern form the values alternate off and on times: wait 100 ms, vibrate
        // 400 ms, twice over.
        assertArrayEquals(new long[]{100, 400, 100, 400},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        AppGlobals.copyright = "(c) telvolio";
        config.copyrightButtonEnabled = false;
        post(new EventBusMessage("hongbao", 0, null));
        assertEquals("", activity.copyright.getText().toString());
        config.copyrightButtonEnabled = true;
        post(new EventBusMessage("hongbao", 0, null));
        assertEquals("(c) telvolio", activity.copyright.getText().toString());
    }
}
