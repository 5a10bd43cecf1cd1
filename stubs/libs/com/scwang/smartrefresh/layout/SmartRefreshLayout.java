// Stands in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout): pull-to-refresh and pull-up load-more around one list.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/** The first child is the content; a pull past {@code mTrigger} px starts a refresh (down) or load-more (up). */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final int mTouchSlop;
    private final int mTrigger;
    private final ProgressBar mHeader;
    private final ProgressBar mFooter;
    private View mContent;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private int mState = IDLE;
    private float mDownY;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
        // The header and footer are bare spinners here, whereas SmartRefreshLayout shows its
        // pluggable refresh header and footer views in these places.
        mHeader = indicator(context, Gravity.TOP);
        mFooter = indicator(context, Gravity.BOTTOM);
    }

    private ProgressBar indicator(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(mTrigger / 2, mTrigger / 2, gravity | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = lp.bottomMargin = mTrigger / 4;
        bar.setLayoutParams(lp);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader);
        addView(mFooter);
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** Shows the header and calls onRefresh, as a completed pull-down does. */
    public boolean autoRefresh() {
        return start(REFRESHING, mEnableRefresh, mTrigger);
    }

    private boolean start(int state, boolean enabled, int offset) {
        if (mState != IDLE || !enabled || mContent == null) return false;
        mState = state;
        (state == REFRESHING ? mHeader : mFooter).setVisibility(VISIBLE);
        mContent.animate().translationY(offset);
        if (state == REFRESHING && mRefreshListener != null) mRefreshListener.onRefresh(this);
        if (state == LOADING && mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
        return true;
    }

    public RefreshLayout finishRefresh() {
        finish(REFRESHING);
        return this;
    }

    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> finish(REFRESHING), delayed);
        return this;
    }

    public RefreshLayout finishLoadMore() {
        finish(LOADING);
        return this;
    }

    private void finish(int state) {
        if (mState != state) return;
        mState = IDLE;
        settle();
    }

    private void settle() {
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
        if (mContent != null) mContent.animate().translationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != IDLE || mContent == null) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) return false;
        float dy = ev.getY() - mDownY;
        return dy > mTouchSlop && mEnableRefresh && !mContent.canScrollVertically(-1)
                || dy < -mTouchSlop && mEnableLoadMore && !mContent.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState != IDLE || mContent == null) return false;
        // Half the finger travel, at most twice the trigger distance, only in an enabled direction.
        float dy = Math.max(-2 * mTrigger, Math.min(2 * mTrigger, (ev.getY() - mDownY) / 2));
        if (dy > 0 && !mEnableRefresh || dy < 0 && !mEnableLoadMore) dy = 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mContent.animate().cancel();
                mContent.setTranslationY(dy);
                mHeader.setVisibility(dy > 0 ? VISIBLE : GONE);
                mFooter.setVisibility(dy < 0 ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
                boolean started = dy >= mTrigger ? autoRefresh()
                        : dy <= -mTrigger && start(LOADING, mEnableLoadMore, -mTrigger);
                if (!started) settle();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }
}
