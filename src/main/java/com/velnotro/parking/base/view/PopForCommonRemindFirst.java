/*
 * The same reminder popup as PopForCommonRemind, but inflated from its own layout and given a
 * fixed height as well as full width. The chainable setters store the button texts, the confirm
 * color and the one-button flag. Those values are applied only when setPopView fills the views, so
 * they must be set first. Both buttons call the listener, if any, and then dismiss the popup.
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
import com.velnotro.parking.base.utils.DensityUtil;

/**
 * desc:通用提醒弹窗
 */
public class PopForCommonRemindFirst extends BasePopWindow {

    private String cancelText = "", sureText = "";
    private boolean onOneOperationBtn = false;
    private ViewHolder holder;
    private int sureColor;

    public PopForCommonRemindFirst(Activity activity) {
        super(activity);
    }

    @Override
    protected int getPopLayout() {
        return R.layout.pop_for_common_first;
    }

    @Override
    protected void initView(View popupView) {
        // Created once and reused, so a repeated initView skips the view lookups.
        if (holder == null) {
            holder = new ViewHolder(popupView);
        }
        setPopWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Height is 450dp converted to pixels with the application context, so the popup height
        // does not follow the length of the message.
        setPopHeight(DensityUtil.dip2px(activity.getApplicationContext(), 450));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <D> void setPopView(OperationPopListener listener, D... data) {
        try {
            // Needs data[0] as a String title and data[1] as a String or SpannableString. A cast
            // failure or a missing item is caught and printed, leaving later texts unset while the
            // buttons are still wired below.
            String title = (String) data[0];
            holder.tvPopTitleForCommonRemind.setText(title);
            D d = data[1];
            if (d instanceof SpannableString) {
                SpannableString spannable = (SpannableString) d;
                holder.tvRemindForCommonRemind.setText(spannable);
                // Without LinkMovementMethod, clickable spans in the message would not react to
                // taps.
                holder.tvRemindForCommonRemind.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                String remind = (String) d;
                holder.tvRemindForCommonRemind.setText(remind);
            }

            // An empty or null text keeps the button label from the layout.
            if (!TextUtils.isEmpty(cancelText)) {
                holder.tvCancelBtnForCommonRemind.setText(cancelText);
            }

            if (!TextUtils.isEmpty(sureText)) {
                holder.tvSureBtnForCommonRemind.setText(sureText);
            }
            // 0 stands for no color chosen, so a color value of 0 is never applied.
            if (sureColor != 0) {
                holder.tvSureBtnForCommonRemind.setTextColor(sureColor);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing resets this flag, so after setOneOperationBtn the cancel button and divider
        // remain hidden for this popup.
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

    public PopForCommonRemindFirst setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public PopForCommonRemindFirst setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public PopForCommonRemindFirst setSureColor(int color) {
        sureColor = color;
        return this;
    }

    public PopForCommonRemindFirst setOneOperationBtn() {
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
