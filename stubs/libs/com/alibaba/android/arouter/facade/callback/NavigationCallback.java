// Stand-in for ARouter's NavigationCallback: the outcome of Postcard.navigation.
package com.alibaba.android.arouter.facade.callback;

import com.alibaba.android.arouter.facade.Postcard;

public interface NavigationCallback {
    void onFound(Postcard postcard);

    void onLost(Postcard postcard);

    void onArrival(Postcard postcard);

    /** Not called: the stand-in has no interceptors. */
    void onInterrupt(Postcard postcard);
}
