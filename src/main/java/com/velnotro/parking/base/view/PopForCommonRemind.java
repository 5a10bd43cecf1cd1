/*
 * Shows a full-width reminder popup on BasePopWindow with a title, a message and cancel and
 * confirm buttons. The chainable setters only store the button texts, the confirm color and the
 * one-button flag. setPopView reads them when it fills the views, so they must be called before it
 * runs. Either button reports to the listener, if one is given, and then dismisses the popup.
 */
package com.velnotro.parking.base.view;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnotro.parking.base.R;

/**
 * desc:通用提醒弹窗
 */
public class PopForCommonRemind extends BasePopWindow {

    private String cancelText = "", sureText = "";
    private boolean onOneOperationBtn = false;
    private ViewHolder holder;
    private int sureColor;

    public PopForCommonRemind(Activity activity) {
        super(activity);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_common_remind;
    }

    @Override
    protected void initView(View popupView) {
        // The holder is built once and reused, so later initView calls do not look the views up
        // again.
        if (holder == null) {
            holder = new ViewHolder(popupView);
        }
        setPopWidth(WindowManager.LayoutParams.MATCH_PARENT);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <D> void setPopView(OperationPopListener listener, D... data) {
        try {
            // Expects data[0] as a String title and data[1] as a String or SpannableString, e.g.
            // ("Notice", "Body") sets both texts. A wrong type or fewer than two items throws
            // inside the try and is only printed. The remaining texts are then left unset, but the
            // button wiring below still runs.
            String title = (String) data[0];
            holder.tvPopTitleForCommonRemind.setText(title);
            D d = data[1];
            if (d instanceof SpannableString) {
                SpannableString spannable = (SpannableString) d;
                holder.tvRemindForCommonRemind.setText(spannable);
                // LinkMovementMethod lets clickable spans in the message, such as NoUnderLineSpan,
                // receive taps.
                holder.tvRemindForCommonRemind.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                String remind = (String) d;
                holder.tvRemindForCommonRemind.setText(remind);
            }

            // A null or empty button text keeps the text from the layout.
            if (!TextUtils.isEmpty(cancelText)) {
                holder.tvCancelBtnForCommonRemind.setText(cancelText);
            }

            if (!TextUtils.isEmpty(sureText)) {
                holder.tvSureBtnForCommonRemind.setText(sureText);
            }
            // 0 means no color was chosen, so the transparent color value 0 cannot be applied this
            // way.
            if (sureColor != 0) {
                holder.tvSureBtnForCommonRemind.setTextColor(sureColor);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is never cleared, so once set the cancel button and its divider stay hidden for
        // this instance.
        if (onOneOperationBtn) {
            holder.tvCancelBtnForCommonRemind.setVisibility(View.GONE);
            holder.vOperationDivider.setVisibility(View.GONE);
        }

        holder.tvCancelBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissPop();
            }
        });

        holder.tvSureBtnForCommonRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSure();
                }
                dismissPop();
            }
        });

    }

    public PopForCommonRemind setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PopForCommonRemind setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public PopForCommonRemind setSureColor(int color) {
        sureColor = color;
        return this;
    }

    public PopForCommonRemind setOneOperationBtn() {
        onOneOperationBtn = true;
        return this;
    }

    public void dismissPopWindow() {
        dismissPop();
    }

    private class ViewHolder {
        TextView tvPopTitleForCommonRemind, tvRemindForCommonRemind;
        TextView tvCancelBtnForCommonRemind, tvSureBtnForCommonRemind;
        View vOperationDivider;

        ViewHolder(View view) {
            tvPopTitleForCommonRemind = view.findViewById(R.id.tv_pop_title_for_common_remind);
            tvRemindForCommonRemind = view.findViewById(R.id.tv_remind_for_common_remind);
            tvCancelBtnForCommonRemind = view.findViewById(R.id.tv_cancel_btn_for_common_remind);
            vOperationDivider = view.findViewById(R.id.v_btn_divider_for_common_remind);
            tvSureBtnForCommonRemind = view.findViewById(R.id.tv_sure_btn_for_common_remind);
        }
    }
}
