// Stand-in for Aliyun push's PushInitConfig; the stand-in runs no channel process, so only the application is kept.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

public class PushInitConfig {
    final Application application;

    private PushInitConfig(Application application) {
        this.application = application;
    }

    public static class Builder {
        private Application application;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder disableChannelProcess(boolean disable) {
            return this;
        }

        public Builder disableChannelProcessheartbeat(boolean disable) {
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(application);
        }
    }
}
