/*
 * Shows a dialog announcing an app upgrade, and creating an instance is enough to put it on
 * screen. The constructor inflates the layout and fills it through setView. It then calls show()
 * itself and stretches the window to full width. setView fills three text views: the new version
 * name from the package data, the installed version name from getAppVersionName, and the update
 * log. It also wires the upgrade button so the caller's listener runs first and the dialog then
 * closes.
 */
package com.velnotro.parking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnotro.parking.R;
import com.velnotro.parking.httplib.entity.TSAppUpgradePackage;

/**
 * app升级
 */
public class AppUpgradeTipsDialog extends Dialog {
    private View dialogView;

    public AppUpgradeTipsDialog(Context context, TSAppUpgradePackage data, View.OnClickListener listener) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_app_upgrade_tips, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        // The dialog is not cancellable and ignores outside touches, so within this code only the
        // upgrade button closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setView(data, listener, dialogView);
        // The dialog is shown from inside the constructor, and the width and height below are
        // applied to the window after it is shown.
        show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void setView(TSAppUpgradePackage data, View.OnClickListener listener, View dialogVi) {
        TextView tvNewVersion = dialogVi.findViewById(R.id.tv_new_version);
        TextView tvCurrentVersion = dialogVi.findViewById(R.id.tv_current_version);
        TextView textContent = dialogVi.findViewById(R.id.text_content);

        TextView btnUpgrade = dialogVi.findViewById(R.id.btn_upgrade);

        tvNewVersion.setText(getContext().getString(R.string.home_found_new_version) + ":" + data.getVersionName());
        tvCurrentVersion.setText(getContext().getString(R.string.home_current_version) + ":" + getAppVersionName(getContext()));
        textContent.setText(getContext().getString(R.string.home_update_log) + ":\n" + data.getIssueRemark());

        // A listener is required, because it is called without a null check. After it returns, the
        // dialog dismisses itself.
        btnUpgrade.setOnClickListener(view -> {
            listener.onClick(view);
            dismiss();
        });
    }
    /**
     * 获取当前应用的版本号
     */
    private String getAppVersionName(Context context) {
        // If the package lookup throws, the empty default is returned, and the current-version
        // line then shows only the label and the colon.
        String appversionname = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appversionname = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appversionname;
    }
}
