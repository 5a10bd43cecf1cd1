/*
 * Forwards every Application activity lifecycle event to one ActivityLifecycleCallback given at
 * construction, and also keeps a running count of activities between onActivityStarted and
 * onActivityStopped. The callback may be null, in which case events only update the count.
 * getRefCount exposes the count, which is back at 0 once every started activity has been stopped.
 */
package com.velnotro.parking.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks{

    private ActivityLifecycleCallback mCallback;
    /**
     * Equals started minus stopped activities since registration; e.g. A starts (1), B starts (2),
     * A stops (1).
     */
    private int refCount= 0;

    public ActivityLifecycleListener(ActivityLifecycleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (null != mCallback){
            mCallback.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count is raised before forwarding, so the callback already sees the new value.
        refCount++;
        if (null != mCallback){
            mCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != mCallback){
            mCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (null != mCallback){
            mCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is lowered before forwarding, so a callback reading 0 here knows no started
        // activity remains.
        refCount--;
        if (null != mCallback){
            mCallback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (null != mCallback){
            mCallback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (null != mCallback){
            mCallback.onActivityDestroyed(activity);
        }
    }

    public int getRefCount() {
        return refCount;
    }
}
