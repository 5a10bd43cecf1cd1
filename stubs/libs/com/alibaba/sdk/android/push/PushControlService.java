// Stand-in for Aliyun push's PushControlService: state and control of the push channel connection.
package com.alibaba.sdk.android.push;

public interface PushControlService {
    interface ConnectionChangeListener {
        void onConnect();

        void onDisconnect(String code, String msg);
    }

    boolean isConnected();

    void reconnect();

    void reset();

    void setConnectionChangeListener(ConnectionChangeListener listener);
}
