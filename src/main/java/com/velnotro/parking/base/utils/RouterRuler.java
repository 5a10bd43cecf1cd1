/*
 * Routes screen launches through ARouter by path string: init sets the library up once, and every
 * start helper funnels into startActivity or startActivityForResult. Those two build a postcard
 * for the path, attach the optional Bundle and navigate; when the target is reached, the onArrival
 * callback may finish the caller. The single instance is created lazily by getInstance and holds
 * no state of its own. init must run before any navigation call, since ARouter refuses to build
 * routes until it has been initialised.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;

public class RouterRuler {

    /**
     * Debug and log modes are switched on before ARouter.init so they apply to the route scan and
     * any logging that init itself does; release builds skip both.
     */
    public void init(Application application, boolean isDebug) {
        if (isDebug) {
            ARouter.openDebug();
            ARouter.openLog();
        }
        ARouter.init(application);
    }

    private static RouterRuler sRouterRuler;

    private RouterRuler() {

    }

    /**
     * The null check outside the lock avoids synchronising on every call once the instance exists;
     * the second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static RouterRuler getInstance() {
        if (sRouterRuler == null) {
            synchronized (RouterRuler.class) {
                if (sRouterRuler == null) {
                    sRouterRuler = new RouterRuler();
                }
            }
        }
        return sRouterRuler;
    }

    /**
     * 用户登录
     */
    public static final String ROUTER_PATH_USER_LOGIN = "/user/LoginActivity";

    /**
     * 首页
     */
    public static final String ROUTER_PATH_HOME_ACTIVITY = "/main/HomePageActivity";

    /**
     * 扫描设备界面
     */
    public static final String ROUTER_PATH_DEVICE_SCAN = "/device/SearchDeviceActivity";

    /**
     * 消息详情
     */
    public static final String ROUTER_PATH_MESSAGE_DETAIL = "/message/MessageDetailActivity";

    /**
     * Every path string must match the route registered on the target activity; a mismatch is
     * reported to onLost and nothing opens.
     */
    public static final String ROUTER_PATH_COMMON_WEB_ACTIVITY = "/base/CommonWebPageActivity";

    public void startHomeActivity(Context context) {
        // Passing true finishes the calling activity once the home screen arrives, so back does
        // not return to it.
        startActivity(context, ROUTER_PATH_HOME_ACTIVITY, null, true);
    }

    public void startCommonWebPageActivity(Activity activity, int reCode, Bundle b) {
        // Passing false keeps the caller alive, since it has to receive the result sent back under
        // reCode.
        startActivityForResult(activity, reCode, ROUTER_PATH_COMMON_WEB_ACTIVITY, b, false);
    }

    public void startLoginActivity(Context context) {
        startActivity(context, ROUTER_PATH_USER_LOGIN, null, true);
    }

    public void startSearchDeviceActivity(Context context) {
        startActivity(context, ROUTER_PATH_DEVICE_SCAN, null, true);
    }

    public void startMessageDetailActivity(Context context, Bundle bundle) {
        startActivity(context, ROUTER_PATH_MESSAGE_DETAIL, bundle, true);
    }

    /**
     * The Bundle may be null, as the home, login and scan helpers pass.
     */
    public void startActivity(Context context, String path, Bundle b, final boolean finishSelf) {
        ARouter.getInstance().build(path)
                .with(b)
                .navigation(context, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {

                    }

                    @Override
                    public void onLost(Postcard postcard) {

                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        // A plain Context such as the application cannot be finished, so the
                        // instanceof check limits finishing to activities.
                        if (finishSelf && context != null && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }

    /**
     * Both reCode and the callback are forwarded to navigation, so the target starts for a result
     * and the caller can be finished on arrival in the same way as startActivity.
     */
    public void startActivityForResult(final Activity activity, int reCode, String path, Bundle b, final boolean finishSelf) {
        ARouter.getInstance().build(path)
                .with(b)
                .navigation(activity, reCode, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {

                    }

                    @Override
                    public void onLost(Postcard postcard) {

                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        if (finishSelf && activity != null && activity instanceof Activity) {
                            ((Activity) activity).finish();
                        }
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }
}
