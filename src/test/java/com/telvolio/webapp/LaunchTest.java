package com.telvolio.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.telvolio.webapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as Android starts it: MainApplication, then the launcher activity. README's start command runs this
 * and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsMainActivityWhichLoadsTheShippedMainUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // The launch intent comes from the manifest, so this exercises the declared launcher, not
        // a chosen class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast to MainActivity below fails if the launcher is a different activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        MainActivity activity = (MainActivity) controller.get();

        String url = shadowOf(activity.getWebFragment().getLocalBrowser()).getLastLoadedUrl();
        System.out.println("MainActivity loaded: " + url);
        // These lines are the output the README's start command shows.
        System.out.println("copyright shown: " + activity.copyright.isShown() + " \"" + activity.copyright.getText() + "\"");
        // Exact match, trailing slash included.
        assertEquals("http://www.webapp.example/", url);
        controller.destroy();
    }
}
