/*
 * Builds and immediately shows a full-width input dialog from a DialogCommonEntity. The
 * constructor inflates the layout and copies the entity's cancel and dismiss settings. It then
 * lets setView fill the title, unit, tips, input box, two buttons and optional custom view, calls
 * show() and widens the window. The input box and the confirm button share state: a text watcher
 * enables or dims confirm as the text changes and, in amount mode (inputType -2), trims digits
 * past two decimals. Button clicks either pass the current text to entity.inputClick or close the
 * dialog.
 */
package com.velnotro.parking.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.entity.DialogCommonEntity;
import com.velnotro.parking.base.utils.DialogUtil;

public class CommonInputDialog extends Dialog {
    private View dialogView;

    public CommonInputDialog(Context context, DialogCommonEntity entity) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_input, null);
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        // setView runs before show(), so every view is already configured when the dialog first
        // appears; creating the object is enough to display it.
        setView(entity, dialogView);

        show();

        // Width and height are set on the window attributes after show(): the dialog spans the
        // screen width while its height follows the content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Looks up each child view by id and styles it from the entity. The title, input and button
     * blocks are skipped when their view is missing, and fields left at their unset markers (-1,
     * 0, null or empty) keep the layout's defaults.
     */
    private void setView(DialogCommonEntity entity, View view) {
        TextView titleView = view.findViewById(R.id.text_title);
        InputLayoutView inputContent = view.findViewById(R.id.input_content);
        TextView cancelView = view.findViewById(R.id.text_cancel);
        TextView btnRight = view.findViewById(R.id.text_confirm);
        TextView unitView = view.findViewById(R.id.tv_unit);
        TextView tipsView = view.findViewById(R.id.tv_tips);
        FrameLayout customLayout = view.findViewById(R.id.custom_view);
        if (titleView != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                titleView.setText(entity.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // Sizes of 0 or less count as unset; setTextSize(float) takes the value in sp.
            if (entity.titleSize > 0) {
                titleView.setTextSize(entity.titleSize);
            }
            if (entity.titleColor != -1) {
                titleView.setTextColor(entity.titleColor);
            }
        }
        if (!TextUtils.isEmpty(entity.unit)) {
            unitView.setVisibility(View.VISIBLE);
            unitView.setText(entity.unit);
        }
        // -1 keeps the layout's input type. -2 selects amount mode, which is mapped to
        // TYPE_CLASS_NUMBER and checked again in the watcher below. Any other value is passed
        // through as InputType flags.
        if (entity.inputType != -1) {
            if (entity.inputType == -2) {
                inputContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                inputContent.setInputType(entity.inputType);
            }
        }
        // A non-null msg shows the tips line even when it is an empty string.
        if (entity.msg != null) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(entity.msg);
            if (entity.msgColor != -1) {
                tipsView.setTextColor(entity.msgColor);
            }
        }
        if (inputContent != null) {
            if (!TextUtils.isEmpty(entity.input)) {
                inputContent.setText(entity.input);
            }
            if (!TextUtils.isEmpty(entity.inputHint)) {
                inputContent.setHint(entity.inputHint);
            }
            if (entity.inputSize > 0) {
                inputContent.setTextSize(entity.inputSize);
            }
            if (entity.inputColor != -1) {
                inputContent.setTextColor(entity.inputColor);
            }
            if (entity.inputHintColor != -1) {
                inputContent.setHintTextColor(entity.inputHintColor);
            }
            // 0 is passed on as a length; only negative values skip the call.
            if (entity.inputMaxLength > -1) {
                inputContent.setMaxLength(entity.inputMaxLength);
            }
            // The watcher is added after the preset text is written, so that text does not fire
            // it; the confirm button's starting state is set separately further down.
            inputContent.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Unless empty input is allowed, confirm is enabled only when the text has a
                    // non-blank character. For example, "  " trims to length 0, so the button is
                    // disabled and dimmed to 0.6 alpha.
                    if (btnRight != null && !entity.allowEmpty) {
                        btnRight.setEnabled(s.toString().trim().length() > 0);
                        if (btnRight.isEnabled()) {
                            btnRight.setAlpha(1);
                        } else {
                            btnRight.setAlpha(0.6f);
                        }
                    }
                    // 如果是输入金额
                    if (entity.inputType == -2) {
                        String string = s.toString();
                        int index = string.indexOf(".");
                        // An index of -1 (no point) or 0 (point typed first) leaves the text
                        // alone.
                        if (index <= 0) {
                            return;
                        }
                        // 小数点后最多保留两位
                        if (string.length() - index - 1 > 2) {
                            s.delete(index + 3, index + 4);

                        }
                    }
                }
            });
        }
        // With an inputClick, the left click hands the current text to onLeft and this code does
        // not close the dialog; without one, it calls DialogUtil.dismissDialog(). An empty
        // leftBtnText hides the button.
        if (cancelView != null) {
            if (!TextUtils.isEmpty(entity.leftBtnText)) {
                cancelView.setText(entity.leftBtnText);
                if (entity.inputClick != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entity.inputClick.onLeft(inputContent.getText());
                        }
                    });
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
                // leftTextColorRes is a colour resource id resolved to a colour here; 0 means
                // unset.
                cancelView.setTextColor(getContext().getResources().getColor(entity.leftTextColorRes));
            }
        }
        if (btnRight != null) {
            if (!entity.allowEmpty) {
                // The initial confirm state follows the watcher's rule but reads entity.input,
                // because the preset text was set before the watcher existed; a null input
                // disables it.
                btnRight.setEnabled(entity.input != null && entity.input.trim().length() > 0);
                if (btnRight.isEnabled()) {
                    btnRight.setAlpha(1);
                } else {
                    btnRight.setAlpha(0.6f);
                }
            }
            if (!TextUtils.isEmpty(entity.rightBtnText)) {
                btnRight.setText(entity.rightBtnText);
                // With inputClick, onRight receives the current text; otherwise the click calls
                // dismiss() on this dialog directly.
                if (entity.inputClick != null) {
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            entity.inputClick.onRight(inputContent.getText());
                        }
                    });
                } else {
                    btnRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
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
        // The container's previous children are removed first, so it holds only the entity's view,
        // which fills its width and wraps its height.
        if (entity.customView != null) {
            customLayout.removeAllViews();
            customLayout.addView(entity.customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customLayout.setVisibility(View.VISIBLE);
        }
    }
}
