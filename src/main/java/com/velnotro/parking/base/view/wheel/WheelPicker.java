/*
 * Draws a list of items as a vertical wheel whose centre row is the selection, and moves it by
 * drags, flings and taps. All motion lives in one pixel offset that drawing, position lookup,
 * touch handling and the Scroller animation all read and write. Item i sits at the centre when
 * offset equals i times itemHeight. A gesture ends by starting a Scroller run toward a whole item;
 * computeScroll steps offset along it each frame and, when the run ends, returns to idle and
 * reports the selected item. In cyclic mode offsets are unbounded and positions wrap modulo the
 * list size; otherwise offsets are clamped between the first and last item.
 */
package com.velnotro.parking.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items. The centred item is the selection; it is reported when the wheel
 * settles and when a position is set from code.
 */
public class WheelPicker extends View {

    /**
     * data is the list element at position, passed each time the wheel settles or a position is
     * set from code.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Lower-level events: the raw offset on every drag or animation frame, the settled position,
     * and changes between the STATE_ values.
     */
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * Dragging starts once a finger has moved past touch slop; scrolling covers the Scroller
     * animation after release, which is the only state computeScroll acts in.
     */
    private static final int STATE_IDLE = 0, STATE_DRAGGING = 1, STATE_SCROLLING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * Distance in pixels a finger must move before a gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;
    /**
     * Velocity bounds in pixels per second: below minFling a release just snaps, and maxFling caps
     * the measured speed.
     */
    private final int minFling, maxFling;
    /**
     * Obtained on the first touch event and recycled at the end of each gesture, so it is null
     * between gestures.
     */
    private VelocityTracker tracker;
    private List<?> data = new ArrayList<>();
    /**
     * Rows of height used by onMeasure; onDraw also draws one extra row beyond each edge.
     */
    private int visibleItemCount = 7;
    private boolean cyclic;
    private final int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int indicatorColor = 0xFFE5E5E5;
    /**
     * Derived from the text size as 2.2 times it; while it is zero, position lookup returns 0 and
     * drawing stops after the indicator lines.
     */
    private int itemHeight;
    /** Scroll position in pixels; item i is centred at offset i * itemHeight. */
    private int offset;
    /**
     * downY is the gesture start, used for the slop test; lastY is the previous move, so each move
     * adds only its own change.
     */
    private float downY, lastY;
    /**
     * Set once movement passes touch slop; a gesture that never sets it is handled as a tap on
     * release.
     */
    private boolean dragged;
    private int state = STATE_IDLE;
    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        // Also sets itemHeight; e.g. 16sp at density 3 is 48 px of text, giving rows of (int)(48 *
        // 2.2) = 105 px.
        setItemTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public List<?> getData() {
        return data;
    }

    /** Keeps the current position, clamped to the new list. */
    public void setData(List<?> data) {
        // A null list becomes empty, so later size() calls need no null check.
        this.data = data == null ? new ArrayList<>() : data;
        scroller.forceFinished(true);
        // The position is read against the old list and clamped to the new one: position 9 with a
        // new list of 5 items becomes 4, and an empty list gives 0.
        offset = clampPosition(getCurrentItemPosition()) * itemHeight;
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return getCurrentItemPosition();
    }

    /**
     * Jumps without animation and reports the position at once, even when it has not changed.
     */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        offset = clampPosition(position) * itemHeight;
        invalidate();
        notifySelected();
    }

    public int getCurrentItemPosition() {
        int size = data.size();
        if (size == 0 || itemHeight == 0) return 0;
        // Rounds to the nearest item: with itemHeight 100, offset 349 gives 3 and offset 350 gives
        // 4. Cyclic wraps, so index -1 of 5 items is 4; otherwise the index is clamped to
        // 0..size-1.
        int index = Math.round(offset / (float) itemHeight);
        return cyclic ? mod(index, size) : Math.max(0, Math.min(size - 1, index));
    }

    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    public void setVisibleItemCount(int count) {
        // Never less than one row.
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        // The position is taken before the mode changes and turned back into an offset, so a
        // wrapped cyclic offset far from zero comes back to 0..(size-1) * itemHeight.
        int position = getCurrentItemPosition();
        this.cyclic = cyclic;
        offset = position * itemHeight;
        invalidate();
    }

    public void setItemTextSize(float px) {
        // The position is kept across the new row height by recomputing offset from it after
        // itemHeight changes.
        int position = getCurrentItemPosition();
        paint.setTextSize(px);
        itemHeight = (int) (px * 2.2f);
        offset = position * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    /**
     * Non-negative remainder: mod(-1, 5) is 4, where Java's % gives -1.
     */
    private static int mod(int a, int b) {
        return ((a % b) + b) % b;
    }

    private int clampPosition(int position) {
        // With an empty list min gives -1 and max lifts it to 0.
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    private void notifySelected() {
        // No report for an empty list, so data.get never runs on it.
        if (data.isEmpty()) return;
        int position = getCurrentItemPosition();
        if (onItemSelectedListener != null)
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        if (onWheelChangeListener != null) onWheelChangeListener.onWheelSelected(position);
    }

    private void setState(int newState) {
        // Listeners hear only real transitions, not repeated states.
        if (state == newState) return;
        state = newState;
        if (onWheelChangeListener != null) onWheelChangeListener.onWheelScrollStateChanged(newState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object item : data) maxWidth = Math.max(maxWidth, paint.measureText(String.valueOf(item)));
        // Width is the widest item text plus padding plus one itemHeight of side room; height is
        // visibleItemCount rows plus padding, e.g. 7 rows of 105 px is 735 px. resolveSize then
        // fits both to the parent's constraints.
        int w = (int) maxWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int h = itemHeight * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // Two lines one row apart bracket the centre row; they are drawn even when there is no
        // data.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        if (size == 0 || itemHeight == 0) return;
        // base is the floor of offset / itemHeight, also for negative offsets: offset -30 with
        // itemHeight 100 gives mod 70, base -1 and frac 70, so frac stays in 0..itemHeight-1.
        int base = (offset - mod(offset, itemHeight)) / itemHeight;
        int frac = offset - base * itemHeight;
        // Seven visible rows give half 4, so i runs from -4 to 5 and rows only partly on screen at
        // both edges are drawn while moving.
        int half = visibleItemCount / 2 + 1;
        // Shifts the baseline so each row's glyphs are centred on y.
        float textOffset = (paint.descent() + paint.ascent()) / 2f;
        for (int i = -half; i <= half + 1; i++) {
            int index = base + i;
            if (cyclic) index = mod(index, size);
            else if (index < 0 || index >= size) continue;
            float y = centerY + i * itemHeight - frac;
            float distance = Math.abs(y - centerY);
            // A row within half a row of the centre takes the selected colour. setColor replaces
            // the alpha, so alpha is set after it.
            paint.setColor(distance < itemHeight / 2f ? selectedTextColor : textColor);
            // Alpha falls linearly with distance and never below 0.2, i.e. 51: with itemHeight 100
            // and half 4, a row 200 px off centre gets 1 - 200/450 = 0.56, alpha 141.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (itemHeight * (half + 0.5f)))));
            canvas.drawText(String.valueOf(data.get(index)), centerX, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to other views.
        if (!isEnabled() || data.isEmpty()) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking the vertical gesture away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch stops a running settle at its current offset; with state idle,
                // computeScroll no longer moves it or reports a selection.
                scroller.forceFinished(true);
                setState(STATE_IDLE);
                downY = lastY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smaller movement is ignored, so jitter during a tap does not scroll.
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                    setState(STATE_DRAGGING);
                }
                if (dragged) {
                    // Moving the finger down lowers offset and brings earlier items to the centre;
                    // outside cyclic mode it stops at the first and last item.
                    offset = clampOffset(offset - (int) (event.getY() - lastY));
                    lastY = event.getY();
                    if (onWheelChangeListener != null) onWheelChangeListener.onWheelScrolled(offset);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (dragged) {
                    tracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) tracker.getYVelocity();
                    target = offset;
                    if (Math.abs(velocity) > minFling) {
                        // The fling runs opposite to finger velocity with wide bounds only to read
                        // where it would end; it is stopped at once and replaced by the snapped
                        // startScroll below.
                        scroller.fling(0, offset, 0, -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        target = scroller.getFinalY();
                        scroller.forceFinished(true);
                    }
                } else {
                    // A tap moves by the rows between the tap and the centre: height 700 and
                    // itemHeight 100 with a tap at y 560 is 210 below centre, round(2.1) = 2 rows
                    // forward.
                    target = offset + Math.round((event.getY() - getHeight() / 2f) / itemHeight) * itemHeight;
                }
                // Snaps to a whole item before clamping: 1234 with itemHeight 100 becomes 1200.
                target = clampOffset(Math.round(target / (float) itemHeight) * itemHeight);
                // 300 ms from the current offset; computeScroll moves offset along it each frame.
                scroller.startScroll(0, offset, 0, target - offset, 300);
                setState(STATE_SCROLLING);
                tracker.recycle();
                tracker = null;
                // Schedules the first frame that calls computeScroll.
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    private int clampOffset(int value) {
        // Cyclic offsets are unbounded; otherwise they stay between 0 and (size-1) * itemHeight.
        return cyclic ? value : Math.max(0, Math.min((data.size() - 1) * itemHeight, value));
    }

    @Override
    public void computeScroll() {
        // Drags and idle frames leave offset alone; only the settle animation moves it here.
        if (state != STATE_SCROLLING) return;
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (onWheelChangeListener != null) onWheelChangeListener.onWheelScrolled(offset);
            postInvalidateOnAnimation();
        } else {
            // On the last frame offset takes the exact end, the state returns to idle and the
            // selection is reported, which is how a gesture reports its result.
            offset = scroller.getFinalY();
            setState(STATE_IDLE);
            notifySelected();
            invalidate();
        }
    }
}
