/*
 * Runs Android runtime permission requests for either an Activity or a Fragment and reports the
 * outcome through a callback. requestPermissions stores the callback and finds the permissions not
 * yet granted. It then either reports success at once or asks the system. The host must forward
 * its own onRequestPermissionsResult call to this object, which sorts the results into success or
 * a list of denied permissions. The callback lives in a field, so each new request replaces the
 * one still waiting for a result.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    /**
     * Exactly one of activity and fragment is set, by whichever constructor was used.
     */
    private Activity activity;
    private Fragment fragment;
    private RequestPermissionCallBack requestCallBack;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public PermissionsManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestPermissions(int requestCode, RequestPermissionCallBack requestCallBack, String... permissions) {
        this.requestCallBack = requestCallBack;

        //获得上下文，避免下面大量判断工作
        Context context = activity == null ? fragment == null ? null : fragment.getContext() : activity;
        // The activity is preferred over the fragment. With neither one, the request throws only
        // when a callback was given.
        if (context == null && requestCallBack != null) {
            throw new IllegalArgumentException("when new PermissionManager,please provide activity or fragment instance");
        }

        // 1. 获取当前缺失的权限，加入到 List 中
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }

        // 2. 判断是否为空
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            // When every permission is already granted, success is reported synchronously and the
            // system is never asked.
            if (requestCallBack != null) requestCallBack.onPermissionsSuccess(requestCode);
        } else {//请求权限方法
            String[] requestList = new String[mPermissionList.size()];
            mPermissionList.toArray(requestList);
            // Activity requests go through ActivityCompat, while fragment requests go to the
            // fragment so that its own result method gets the answer.
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, requestList, requestCode);
            } else if (fragment != null) {
                fragment.requestPermissions(requestList, requestCode);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Assumes permissions and grantResults line up index by index, as the system delivers
        // them.
        for (int index = 0; index < permissions.length; index++) {
            Log.i("PermissionsLog", permissions[index] + " " + grantResults[index]);
        }
        //将未确认的权限存储到集合
        List<String> failPermissions = new ArrayList<>();

        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                Log.i("PermissionsLog", permissions[index] + " != PackageManager.PERMISSION_GRANTED");
                failPermissions.add(permissions[index]);
            }
        }

        Log.i("PermissionsLog", "failPermissions.size() == " + failPermissions.size());
        //执行成功或失败的回调
        if (failPermissions.size() == 0) {
            if (requestCallBack != null) requestCallBack.onPermissionsSuccess(requestCode);
        } else {
            // Any single denial sends the result to the failure callback, which gets only the
            // denied permission names.
            if (requestCallBack != null) requestCallBack.onPermissionsFailure(requestCode, failPermissions);
        }
    }

    //权限请求结果回调接口
    public interface RequestPermissionCallBack {
        //该方法将不会返回未确认的权限集合，全部为权限组合确认权限成功时返回
        void onPermissionsSuccess(int requestCode);

        //该方法将会将确认失败的权限放入List返回，若失败则返回List
        void onPermissionsFailure(int requestCode, List<String> failPermissions);
    }


    /**
     * 判断GPS是否开启，只依据GPS卫星定位是否开启
     */
    public  boolean isGPSOpen() {

        // The context is resolved as in requestPermissions, with the activity first.
        Context context = activity == null ? fragment == null ? null : fragment.getContext() : activity;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置，结果不参与判断
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }


}
