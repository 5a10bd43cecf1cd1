package com.velnotro.parking.base.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * App-wide activity events forwarded by ActivityLifecycleListener. The screens keep their own
 * stack (ActivityManager), so the defaults do nothing; override to react.
 */
public class ActivityLifecycleCallback {

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
