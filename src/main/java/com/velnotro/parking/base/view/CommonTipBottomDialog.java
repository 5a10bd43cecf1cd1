/*
 * Builds and shows a full-width message dialog anchored to the bottom of the screen, driven by a
 * DialogCommonEntity. The constructor applies the bottom gravity and animation and copies the
 * cancel and dismiss settings. It then lets setView fill the title, message and two buttons, shows
 * the dialog and widens its window. Style ids come from the reslib R class, while the layout and
 * view ids come from the base module's R.
 */
package com.velnotro.parking.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnotro.parking.base.entity.DialogCommonEntity;
import com.velnotro.parking.base.utils.DialogUtil;
import com.velnotro.parking.reslib.R;

public class CommonTipBottomDialog extends Dialog {
    private View dialogView;

    public CommonTipBottomDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(com.velnotro.parking.base.R.layout.dialog_common_tip_bottom, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Bottom);
            // Gravity is set on the window before show(), so the dialog opens already docked at
            // the bottom.
            getWindow().setGravity(Gravity.BOTTOM);
        }
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);

        show();

        // After show(), the window is stretched to full width while its height still wraps the
        // content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Each view is configured only when it is found in the layout; -1 colours and non-positive
     * sizes leave the layout's styling.
     */
    private void setView(DialogCommonEntity entity, View view) {
        TextView titleView = view.findViewById(com.velnotro.parking.base.R.id.text_title);
        TextView contentView = view.findViewById(com.velnotro.parking.base.R.id.text_content);
        TextView cancelView = view.findViewById(com.velnotro.parking.base.R.id.text_cancel);
        TextView btnRight = view.findViewById(com.velnotro.parking.base.R.id.text_confirm);
        View lineView = view.findViewById(com.velnotro.parking.base.R.id.line_v);
        if (titleView != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                titleView.setText(entity.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (entity.titleSize > 0) {
                titleView.setTextSize(entity.titleSize);
            }
            if (entity.titleColor != -1) {
                titleView.setTextColor(entity.titleColor);
            }
        }
        if (contentView != null) {
            // Plain msg wins over htmlMsg when both are set. msgGravity is applied only when one
            // of them is shown, and with neither the content view is hidden.
            if (!TextUtils.isEmpty(entity.msg)) {
                contentView.setText(entity.msg);
                contentView.setGravity(entity.msgGravity);
            } else if (!TextUtils.isEmpty(entity.htmlMsg)) {
                contentView.setText(entity.htmlMsg);
                contentView.setGravity(entity.msgGravity);
            } else {
                contentView.setVisibility(View.GONE);
            }
            if (entity.msgSize > 0) {
                contentView.setTextSize(entity.msgSize);
            }
            if (entity.msgColor != -1) {
                contentView.setTextColor(entity.msgColor);
            }
        }
        if (cancelView != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                cancelView.setText(entity.leftBtnText);
                // A caller's leftClick replaces the default, which calls
                // DialogUtil.dismissDialog(); an empty leftBtnText hides the button.
                if (entity.leftClick != null) {
                    cancelView.setOnClickListener(entity.leftClick);
                } else {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                cancelView.setVisibility(View.GONE);
            }
            if (entity.leftIconRes != 0) {
                cancelView.setBackgroundResource(entity.leftIconRes);
            }
            // Colour resource ids are resolved through the context's resources; 0 means unset.
            if (entity.leftTextColorRes != 0) {
                cancelView.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (btnRight != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                btnRight.setText(entity.rightBtnText);
                // rightClick is attached as given with no dismiss fallback, so what a click does,
                // including closing the dialog, is up to the caller's listener.
                btnRight.setOnClickListener(entity.rightClick);
            } else {
                btnRight.setVisibility(View.GONE);
            }
            if (entity.rightIconRes != 0) {
                btnRight.setBackgroundResource(entity.rightIconRes);
            }
            if (entity.rightTextColorRes != 0) {
                btnRight.setTextColor(getContext().getResources().getColor(entity.rightTextColorRes));
            }
        }
        if (lineView != null) {
            // The divider between the buttons shows only when both button texts are non-empty; for
            // example, a single "OK" button hides it.
            if (TextUtils.isEmpty(entity.leftBtnText) || TextUtils.isEmpty(entity.rightBtnText)) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
