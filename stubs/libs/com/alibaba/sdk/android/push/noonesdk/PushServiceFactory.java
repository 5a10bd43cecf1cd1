// Stand-in for Aliyun push's PushServiceFactory: a local channel that registers without reaching a server.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;
import com.alibaba.sdk.android.tool.NetworkUtils;

import java.util.UUID;

public class PushServiceFactory {
    private static final Channel CHANNEL = new Channel();

    public static void init(PushInitConfig config) {
        CHANNEL.application = config.application;
    }

    public static CloudPushService getCloudPushService() {
        return CHANNEL;
    }

    public static PushControlService getPushControlService() {
        return CHANNEL;
    }

    /** Connected once registered and (re)connected while the network is up; a network drop takes it down. */
    private static final class Channel implements CloudPushService, PushControlService {
        private Application application, watched;
        private boolean registered, connected;
        private ConnectionChangeListener listener;

        /**
         * The level is ignored in this stub, unlike the Aliyun SDK, which sets how much its push
         * library logs.
         */
        @Override
        public void setLogLevel(int level) {
        }

        /** The device id is a random UUID kept in the app's preferences. */
        @Override
        public void register(Context context, CommonCallback callback) {
            if (application == null) {
                callback.onFailed("NOT_INIT", "PushServiceFactory.init was not called");
                return;
            }
            SharedPreferences prefs = application.getSharedPreferences("push_channel", Context.MODE_PRIVATE);
            String deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
            registered = true;
            callback.onSuccess(deviceId);
            watchNetwork();
            reconnect();
        }

        /** When the network goes down, the channel drops and the listener hears of it. */
        private void watchNetwork() {
            if (watched == application) return;
            watched = application;
            application.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (connected && !NetworkUtils.isNetworkConnected(application)) {
                        connected = false;
                        if (listener != null) listener.onDisconnect("NETWORK_UNAVAILABLE", "network is down");
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public boolean isConnected() {
            return connected && NetworkUtils.isNetworkConnected(application);
        }

        /** Brings a registered channel back while the network is up. */
        @Override
        public void reconnect() {
            if (!registered || !NetworkUtils.isNetworkConnected(application)) return;
            connected = true;
            if (listener != null) listener.onConnect();
        }

        @Override
        public void reset() {
            registered = false;
            connected = false;
        }

        @Override
        public void setConnectionChangeListener(ConnectionChangeListener listener) {
            this.listener = listener;
        }
    }
}
