/*
 * Defines the callbacks of a page hook: EventBus messages, creation, resume, stop, destroy,
 * permission results and activity results. MainActivity forwards this same set of events to its
 * two hook objects, and the boolean returns let a hook report whether it handled a result.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.modes.EventBusMessage;

/**
 * 页面钩子：MainActivity 与 WebFragment 的生命周期都交给它
 */
public interface HookLifecycle {

    void onEventMainThread(EventBusMessage msg);

    void onCreateActivity(Activity activity);

    void onCreateFragment(Fragment fragment);

    void resume();

    void onStop();

    void onDestory();

    boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
