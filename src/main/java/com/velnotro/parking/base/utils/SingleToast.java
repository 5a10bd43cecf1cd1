/*
 * Shows one custom toast at a time from any thread. Each call posts to the main looper, cancels
 * the toast kept in the static field, then inflates the common toast layout, sets the text and
 * shows a new centred toast that replaces the old one in that field.
 */
package com.velnotro.parking.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnotro.parking.base.R;

public class SingleToast {

    private static Toast sToast;
    private static Object lock = new Object();

    /**
     * Built on the main looper so that show can be called from background threads while the toast
     * itself is always created and shown on the UI thread.
     */
    private static final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private SingleToast() {

    }

    public static void show(final Context context, final String msg) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                // When the context or message is null, the previous toast is still cancelled but
                // no new one appears.
                if (context != null && msg != null) {
                    View layout = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
                    TextView textView = layout.findViewById(R.id.tv_common_toast_msg);
                    textView.setText(msg);
                    // The toast is tied to the application context so the static field holds no
                    // activity, while the layout is inflated with the caller's context.
                    sToast = new Toast(context.getApplicationContext());
                    sToast.setView(layout);
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                    sToast.show();
                }
            }
        });
    }
}
