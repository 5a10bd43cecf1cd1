// Stand-in for ARouter's Postcard: a route path, its activity and the extras to start it with.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;

public final class Postcard {
    private final Class<?> destination;
    private Bundle extras;

    /** A null destination means no activity has the path. */
    public Postcard(Class<?> destination) {
        this.destination = destination;
    }

    public Postcard with(Bundle bundle) {
        extras = bundle;
        return this;
    }

    public Object navigation(Context context, NavigationCallback callback) {
        navigate(context, -1, callback);
        return null;
    }

    public void navigation(Activity activity, int requestCode, NavigationCallback callback) {
        navigate(activity, requestCode, callback);
    }

    private void navigate(Context context, int requestCode, NavigationCallback callback) {
        // When no activity has the path this just returns, after onLost if there is a callback;
        // ARouter instead calls onLost, or, with no callback, the app's DegradeService if one is
        // registered.
        if (destination == null) {
            if (callback != null) {
                callback.onLost(this);
            }
            return;
        }
        if (callback != null) {
            callback.onFound(this);
        }
        Intent intent = new Intent(context, destination);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (callback != null) {
            callback.onArrival(this);
        }
    }
}
