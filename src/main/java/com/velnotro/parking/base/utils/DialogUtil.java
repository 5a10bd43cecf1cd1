/*
 * Keeps two static slots: one for the current tip, input, wheel or bottom dialog, and one for the
 * loading dialog. Each show method first dismisses whatever is in its slot, then stores the new
 * dialog there. The dismiss methods capture the dialog at call time and do the work on the main
 * thread, posting to it when called from another thread.
 */
package com.velnotro.parking.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.entity.DialogCommonBottomEntity;
import com.velnotro.parking.base.entity.DialogCommonEntity;
import com.velnotro.parking.base.entity.DialogCommonWheelData;
import com.velnotro.parking.base.view.BottomWheelDialog;
import com.velnotro.parking.base.view.CommonBottomDialog;
import com.velnotro.parking.base.view.CommonInputDialog;
import com.velnotro.parking.base.view.CommonTipDialog;

/**
 * Holds the one current tip/input/wheel/bottom dialog and the one loading dialog. Each show
 * replaces the previous dialog of its kind; dismissing is safe from any thread.
 */
public class DialogUtil {

    /**
     * Runs dismissals posted from background threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Dialog dialog;
    private static Dialog loading;

    public static void showLoading(Context context, String msg) {
        showLoading(context, msg, true);
    }

    public static void showLoading(Context context, String msg, boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        // A loading dialog already showing is dismissed before the new one takes the slot.
        dismiss(loading);
        Dialog dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(R.layout.base_loading_dialog);
        TextView msgView = dialog.findViewById(R.id.tv_base_loading_msg);
        msgView.setText(msg);
        // A null or empty message hides the text view.
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        // cancelable controls the back key; a touch outside never cancels.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loading = dialog;
    }

    public static Dialog getLoading() {
        return loading;
    }

    public static void dismissLoading() {
        Dialog d = loading;
        // The dialog is captured now, and the slot is cleared only if it still holds that dialog,
        // so a loading dialog shown before the posted run is kept.
        runOnMain(() -> {
            dismiss(d);
            if (loading == d) loading = null;
        });
    }

    public static void dismissDialog() {
        Dialog d = dialog;
        runOnMain(() -> {
            dismiss(d);
            // Cleared only if no newer dialog has taken the slot in the meantime.
            if (dialog == d) dialog = null;
        });
    }

    public static void showCommonTipDialog(Context context, DialogCommonEntity entity) {
        if (canShow(context)) {
            dismiss(dialog);
            // Stored so that the next show or dismissDialog can close it.
            dialog = new CommonTipDialog(context, entity);
        }
    }

    public static void showCommonInputDialog(Context context, DialogCommonEntity entity) {
        if (canShow(context)) {
            dismiss(dialog);
            dialog = new CommonInputDialog(context, entity);
        }
    }

    public static void showBottomWheelDialog(Context context, DialogCommonWheelData data) {
        if (canShow(context)) {
            dismiss(dialog);
            dialog = new BottomWheelDialog(context, data);
        }
    }

    public static void showCommonBottomDialog(Context context, DialogCommonBottomEntity entity) {
        if (canShow(context)) {
            dismiss(dialog);
            dialog = new CommonBottomDialog(context, entity);
        }
    }

    private static boolean canShow(Context context) {
        // A null context or a finishing activity shows nothing; contexts that are not activities
        // pass.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static void dismiss(Dialog d) {
        // Only a dialog that is showing is dismissed; one already closed is left alone.
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException | IllegalStateException ignored) {
                // window already gone with its activity (or its looper)
            }
        }
    }

    private static void runOnMain(Runnable r) {
        // Runs inline on the main thread; otherwise posts to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
