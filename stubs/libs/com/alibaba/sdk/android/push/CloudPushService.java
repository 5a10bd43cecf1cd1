// Stand-in for Aliyun push's CloudPushService: device registration with the push channel.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void setLogLevel(int level);

    /** Answers onSuccess with this device's id. */
    void register(Context context, CommonCallback callback);
}
