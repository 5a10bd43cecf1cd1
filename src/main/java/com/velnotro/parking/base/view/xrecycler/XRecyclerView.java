/*
 * Adds a pull-to-refresh header and a load-more footer around any adapter by wrapping it: the
 * wrapper shows the header at position 0, the inner items after it and the footer last. An
 * observer on the caller's adapter forwards its change notices with positions shifted by one and
 * updates the footer and the empty and no-network views. The header's height is the pull distance:
 * moves grow it, release either starts a refresh at refreshHeight or animates it back to 1 px, and
 * refreshComplete collapses it. Load-more starts when scrolling stops near the end, and
 * refreshing, loadingData and noMore keep the two loads apart and set the footer text.
 */
package com.velnotro.parking.base.view.xrecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.utils.NetWorkUtil;

/**
 * RecyclerView with pull-to-refresh (a header row before the items) and load-more at the end (a
 * footer row after them). The adapter set here is wrapped, so adapter positions are one higher
 * than item positions (getHeaderCount).
 */
public class XRecyclerView extends RecyclerView {

    /**
     * loadingData is cleared only by refreshComplete or setNoMore, so no further onLoadMore comes
     * until one of them is called.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Types the wrapper gives its own two rows; onCreateViewHolder treats these values as header
     * or footer whatever the inner adapter means by them.
     */
    private static final int TYPE_HEADER = -1001, TYPE_FOOTER = -1002;
    /**
     * One view each for the whole life of the list, both inflated from the state layout with a
     * progress view and a text.
     */
    private final View header, footer;
    /**
     * 48dp in pixels, e.g. 144 px at density 3: the pull needed to refresh, the header height
     * while refreshing and the footer height when shown.
     */
    private final int refreshHeight;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private Adapter inner;
    private LoadingListener listener;
    private View emptyView, noNetworkView;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    /**
     * refreshing runs from a refresh start to refreshComplete; loadingData from loadMore to
     * refreshComplete or setNoMore; noMore marks the last page for loadMore and the footer.
     */
    private boolean refreshing, loadingData, noMore;
    /**
     * -1 means no gesture is in progress.
     */
    private float lastY = -1;
    private ValueAnimator headerAnimator;

    /**
     * Inner positions are one lower than wrapper positions, so every range is shifted by the
     * header row.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            updateEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A range change leaves the item count as it is, so the empty state is not rechecked.
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
            updateEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
            updateEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both ends of a move are shifted past the header.
            wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = LayoutInflater.from(context).inflate(R.layout.xrecycler_state, null);
        // At least 1 px, so that the header is laid out whenever the list is at its top.
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        footer = LayoutInflater.from(context).inflate(R.layout.xrecycler_state, null);
        // Height 0 hides the footer until updateFooter shows it.
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so the old one's changes no
        // longer reach the wrapper.
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        // RecyclerView holds the wrapper, not the caller's adapter; the same wrapper serves every
        // adapter set here.
        super.setAdapter(adapter == null ? null : wrapAdapter);
        // The footer is recomputed from the new adapter's item count.
        updateFooter();
    }

    /**
     * The header is the one row before the items; convert adapter positions by subtracting this.
     */
    public int getHeaderCount() {
        return 1;
    }

    public void setLoadingListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        updateFooter();
    }

    /** Shown while the adapter is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Shown instead of the empty view while the adapter is empty and there is no network. */
    public void setNoNetworkView(View noNetworkView) {
        this.noNetworkView = noNetworkView;
    }

    /** Starts a refresh from code; showHeader also shows the refreshing header. */
    public void refresh(boolean showHeader) {
        // Without a listener no refresh starts and the header stays closed.
        if (listener == null) return;
        refreshing = true;
        if (showHeader && pullRefreshEnabled) {
            // Scrolling to the top first lets the header be laid out while it opens to
            // refreshHeight.
            scrollToPosition(0);
            showState(header, true, R.string.xrecycler_refreshing);
            animateHeader(refreshHeight);
        }
        listener.onRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        loadingData = false;
        // A closed header sits at 1 px; only an open one shows the done text and collapses.
        if (header.getLayoutParams().height > 1) {
            showState(header, false, R.string.xrecycler_done);
            animateHeader(0);
        }
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        // Marking the last page also ends a running load-more.
        this.noMore = noMore;
        loadingData = false;
        updateFooter();
    }

    /** Asks the listener for the next page unless loading, refreshing or already at the end. */
    public void loadMore() {
        // Each guard blocks a second load: one already running, a refresh in progress, or the last
        // page reached.
        if (listener == null || !loadingMoreEnabled || loadingData || noMore || refreshing) return;
        loadingData = true;
        updateFooter();
        listener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Fires when scrolling stops with the footer or last item visible: 10 items make 12
        // wrapper rows, so a last visible position of 10 or more triggers. It needs a
        // LinearLayoutManager or a subclass such as GridLayoutManager and at least one inner item.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() instanceof LinearLayoutManager && inner != null
                && inner.getItemCount() > 0
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 2) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Height before this event, used on release to decide between refresh and collapse.
        int height = header.getLayoutParams().height;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                // Outside a refresh the finger takes over a running open or close animation from
                // the current height.
                if (headerAnimator != null && !refreshing) headerAnimator.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no DOWN set lastY, the first move starts from its own y with zero change.
                if (lastY == -1) lastY = e.getRawY();
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // The pull acts only while the header is attached and not above the top edge, and
                // either moving down or already open, so pushing up closes the header before the
                // list scrolls.
                if (pullRefreshEnabled && !refreshing && listener != null && header.getParent() != null
                        && header.getTop() >= 0 && (dy > 0 || height > 1)) {
                    // The header grows by half the finger travel: a 200 px drag opens it 100 px.
                    setHeaderHeight(height + (int) (dy / 2));
                    showState(header, false, header.getLayoutParams().height >= refreshHeight
                            ? R.string.xrecycler_release : R.string.xrecycler_pull);
                    // While the header is open the move is consumed, so the list does not scroll
                    // with it.
                    if (header.getLayoutParams().height > 1) return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Only a release with the header open and no refresh running is handled here;
                // other releases reach the list unchanged.
                if (!refreshing && height > 1) {
                    // Pulled past refreshHeight with a listener: the header holds at refreshHeight
                    // and onRefresh runs; a shorter pull collapses it.
                    if (height >= refreshHeight && listener != null) {
                        refreshing = true;
                        showState(header, true, R.string.xrecycler_refreshing);
                        animateHeader(refreshHeight);
                        listener.onRefresh();
                    } else {
                        animateHeader(0);
                    }
                    // The list itself must not fling with this gesture.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setHeaderHeight(int height) {
        // Never below 1 px, the same floor the constructor sets.
        header.getLayoutParams().height = Math.max(1, height);
        header.requestLayout();
    }

    private void animateHeader(int to) {
        // One animation at a time; a new target replaces the running one and starts from the
        // current height.
        if (headerAnimator != null) headerAnimator.cancel();
        headerAnimator = ValueAnimator.ofInt(header.getLayoutParams().height, to).setDuration(300);
        headerAnimator.addUpdateListener(a -> setHeaderHeight((int) a.getAnimatedValue()));
        headerAnimator.start();
    }

    private void updateFooter() {
        // The footer shows only with inner items and either a load running or the last page
        // reached, so an empty list never shows it.
        boolean show = loadingMoreEnabled && inner != null && inner.getItemCount() > 0 && (loadingData || noMore);
        footer.getLayoutParams().height = show ? refreshHeight : 0;
        footer.requestLayout();
        // The spinner shows while loading; the no-more text wins over the loading text when both
        // flags are set.
        showState(footer, loadingData, noMore ? R.string.xrecycler_no_more : R.string.xrecycler_loading);
    }

    private static void showState(View view, boolean progress, int text) {
        // The view must contain both ids from the state layout.
        view.findViewById(R.id.xrecycler_progress).setVisibility(progress ? VISIBLE : GONE);
        ((TextView) view.findViewById(R.id.xrecycler_text)).setText(text);
    }

    private void updateEmpty() {
        updateFooter();
        // Empty needs an adapter; connectivity is checked only when empty and a no-network view is
        // set, so at most one of the two views is shown.
        boolean empty = inner != null && inner.getItemCount() == 0;
        boolean offline = empty && noNetworkView != null && !NetWorkUtil.isNetworkAvailable(getContext());
        if (emptyView != null) emptyView.setVisibility(empty && !offline ? VISIBLE : GONE);
        if (noNetworkView != null) noNetworkView.setVisibility(offline ? VISIBLE : GONE);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            // Two extra rows for header and footer; without an adapter there are no rows at all.
            return inner == null ? 0 : inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            // Inner rows are looked up one position lower.
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                ViewHolder holder = new ViewHolder(viewType == TYPE_HEADER ? header : footer) {
                };
                // Header and footer are single view instances, so their holders must not be
                // recycled into other rows.
                holder.setIsRecyclable(false);
                return holder;
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer have nothing to bind; showState sets their content.
            if (position > 0 && position < getItemCount() - 1) inner.onBindViewHolder(holder, position - 1);
        }
    }
}
