/*
 * Turns ItemTouchHelper gestures into calls on an IItemTouchHelperAdapter. A drag becomes
 * onItemMove and a swipe becomes onItemDismiss, both using adapter positions. A selected row plays
 * a scale-up animation. A row being swiped fades as it moves, and clearView restores its opacity
 * and plays a scale-down animation.
 */
package com.velnotro.parking.base.view.itemtouch

import android.graphics.Canvas
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.velnotro.parking.reslib.R

/**
 * RecyclerView的ItemTouchHelper.Callback子类，用于拖放、滑动删除交互效果
 */
class SimpleItemTouchHelperCallback(
    private val mAdapter: IItemTouchHelperAdapter,
    /**
     * Drag
     */
    var longPressDragEnabled: Boolean = true,
    /**
     * 滚动删除
     */
    var itemViewSwipeEnabled: Boolean = false
) : ItemTouchHelper.Callback() {

    companion object {
        const val ALPHA_FULL = 1.0f
    }

    override fun isLongPressDragEnabled(): Boolean {
        return longPressDragEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return itemViewSwipeEnabled
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Grid layouts get all four drag directions and a zero swipe mask, so grid rows cannot be
        // swiped. Other layouts drag only up or down and swipe toward START or END.
        return if (recyclerView.layoutManager is GridLayoutManager) {
            val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            makeMovementFlags(dragFlags, swipeFlags)
        } else {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
            makeMovementFlags(dragFlags, swipeFlags)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView, source: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Only holders of the same view type may swap. Returning false tells ItemTouchHelper that
        // no move happened.
        if (source.itemViewType != target.itemViewType) {
            return false
        }
        // The adapter moves its own data and notifies the RecyclerView; its result tells
        // ItemTouchHelper whether the move took place.
        return mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        // The direction is ignored, so a swipe either way dismisses the row.
        mAdapter.onItemDismiss(holder.adapterPosition)
    }

    /**
     *  拖拽过程中回调此方法
     */
    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 进行滑动渐变效果处理
            val alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        // 将选中item进行放大处理，效果更直观
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Both drag and swipe start the scale-up. The holder is null only when the state
            // returns to idle.
            holder?.let {
                // 选中时放大item
                it.itemView.clearAnimation()
                it.itemView.startAnimation(
                    AnimationUtils.loadAnimation(
                        it.itemView.context,
                        R.anim.anim_scale_big
                    )
                )
            }
        }
        super.onSelectedChanged(holder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base clearView resets the drawing translation, but alpha was set directly during a
        // swipe, so it is restored here.
        super.clearView(recyclerView, viewHolder)
        // 重置item透明度为完全不透明
        viewHolder.itemView.alpha = ALPHA_FULL
        // 恢复item尺寸
        viewHolder.itemView.clearAnimation()
        // This reverses the scale-up started in onSelectedChanged.
        viewHolder.itemView.startAnimation(
            AnimationUtils.loadAnimation(
                viewHolder.itemView.context,
                R.anim.anim_scale_small
            )
        )
    }
}
