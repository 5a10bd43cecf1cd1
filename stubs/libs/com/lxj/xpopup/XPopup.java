// Stands in for XPopup's entry point (com.lxj.xpopup.XPopup) and its Builder.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {
        private final Context mContext;
        private boolean mDestroyOnDismiss;
        private int mPopupWidth;
        private View mAtView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            mDestroyOnDismiss = destroyOnDismiss;
            return this;
        }

        /** Popups are always views over the activity's content, below the status bar, without focus. */
        public Builder isViewMode(boolean viewMode) {
            return this;
        }

        /**
         * hasStatusBar and isRequestFocus ignore their argument in this stub, whereas XPopup's own
         * Builder records both for the popup it builds.
         */
        public Builder hasStatusBar(boolean hasStatusBar) {
            return this;
        }

        public Builder isRequestFocus(boolean requestFocus) {
            return this;
        }

        public Builder popupWidth(int width) {
            mPopupWidth = width;
            return this;
        }

        public Builder atView(View view) {
            mAtView = view;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            return apply(popup);
        }

        public BottomListPopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return apply(new BottomListPopupView(mContext, title, data, listener));
        }

        private <T extends BasePopupView> T apply(T popup) {
            popup.destroyOnDismiss = mDestroyOnDismiss;
            popup.popupWidth = mPopupWidth;
            popup.atView = mAtView;
            return popup;
        }
    }
}
