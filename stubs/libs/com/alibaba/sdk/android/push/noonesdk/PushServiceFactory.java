// Stand-in for Aliyun push's PushServiceFactory: a local channel that registers without reaching a server.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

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

    /** Connected while registered and the network is up. */
    private static final class Channel implements CloudPushService, PushControlService {
        private Application application;
        private boolean registered;
        private ConnectionChangeListener listener;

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
            reconnect();
        }

        @Override
        public boolean isConnected() {
            return registered && NetworkUtils.isNetworkConnected(application);
        }

        @Override
        public void reconnect() {
            if (isConnected() && listener != null) {
                listener.onConnect();
            }
        }

        @Override
        public void reset() {
            registered = false;
        }

        @Override
        public void setConnectionChangeListener(ConnectionChangeListener listener) {
            this.listener = listener;
        }
    }
}
