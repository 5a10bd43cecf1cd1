/*
 * Builds and shows a centred, full-width message dialog configured by a DialogCommonEntity. The
 * constructor sets the centre scale animation and copies the cancel and dismiss settings. It then
 * has setView fill the title, message, two buttons, divider and an optional custom view, calls
 * show() and stretches the window. The field conventions match the bottom tip dialog, with the
 * custom-view container added.
 */
package com.velnotro.parking.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnotro.parking.base.entity.DialogCommonEntity;
import com.velnotro.parking.base.utils.DialogUtil;
import com.velnotro.parking.reslib.R;

public class CommonTipDialog extends Dialog {
    private View dialogView;

    public CommonTipDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(com.velnotro.parking.base.R.layout.dialog_common_tip, null);
        if (getWindow() != null)
            getWindow().setWindowAnimations(com.velnotro.parking.reslib.R.style.Dialog_Anim_Scale_center);
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        // setView runs before show() so the dialog appears with its final content.
        setView(entity, dialogView);

        show();

        // The window attributes are changed after show(), giving full screen width and
        // content-wrapping height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Views missing from the layout are skipped. -1 colours, non-positive sizes and empty texts
     * either leave the defaults or hide the view.
     */
    private void setView(DialogCommonEntity entity, View view) {
        TextView titleView = view.findViewById(com.velnotro.parking.base.R.id.text_title);
        TextView contentView = view.findViewById(com.velnotro.parking.base.R.id.text_content);
        TextView cancelView = view.findViewById(com.velnotro.parking.base.R.id.text_cancel);
        TextView btnRight = view.findViewById(com.velnotro.parking.base.R.id.text_confirm);
        View lineView = view.findViewById(com.velnotro.parking.base.R.id.line_v);
        FrameLayout customLayout = view.findViewById(com.velnotro.parking.base.R.id.custom_view);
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
            // msg takes priority; htmlMsg is used only when msg is empty, and whichever is shown
            // gets msgGravity.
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
                // Without a leftClick the button falls back to DialogUtil.dismissDialog(); with an
                // empty leftBtnText it is hidden and no listener is set.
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
            if (entity.leftTextColorRes != 0) {
                // The colour resource id is resolved through the context's resources; 0 leaves the
                // layout colour.
                cancelView.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (btnRight != null) {
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                btnRight.setText(entity.rightBtnText);
                // The right button has no default listener: rightClick is set as passed and
                // decides what a click does.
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
            // The divider is visible only when both buttons are shown, such as "Cancel" and "OK";
            // one button or none hides it.
            if (TextUtils.isEmpty(entity.leftBtnText) || TextUtils.isEmpty(entity.rightBtnText)) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
        // An entity-supplied view replaces whatever the container held, at full width with wrapped
        // height, and makes the container visible.
        if (entity.customView != null) {
            customLayout.removeAllViews();
            customLayout.addView(entity.customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customLayout.setVisibility(View.VISIBLE);
        }
    }
}
