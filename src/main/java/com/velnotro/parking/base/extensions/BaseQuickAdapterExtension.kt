/*
 * Bounds-checked wrappers over BaseQuickAdapter lookups and change notifications, plus a helper
 * that strips every item decoration from a RecyclerView. Each adapter wrapper first tests the
 * position against the adapter's data list, and returns null or does nothing when it falls
 * outside.
 */
package com.velnotro.parking.base.extensions

import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * True only for 0 until data.size: with three items, positions 0 to 2 pass while -1 and 3 fail.
 */
fun <T, V: BaseViewHolder> BaseQuickAdapter<T, V>.isSafeItemPosition(position: Int): Boolean =
    position >= 0 && position < data.size

fun <T, V: BaseViewHolder> BaseQuickAdapter<T, V>.getSafeViewByPosition(
    @IdRes viewId: Int,
    position: Int
): View? = if (isSafeItemPosition(position)) getViewByPosition(position, viewId) else null

/**
 * A null result means either an out-of-range position or a stored null item when T is nullable.
 */
fun <T, V: BaseViewHolder> BaseQuickAdapter<T, V>.getSafeItemByPosition(position: Int): T? = position.takeIf { isSafeItemPosition(it) }?.let { getItem(position) }

/**
 * Out-of-range positions are dropped silently, so a stale index after a removal triggers no
 * refresh.
 */
fun <T, V: BaseViewHolder> BaseQuickAdapter<T, V>.notifySafeItemChanged(position: Int) { position.takeIf { isSafeItemPosition(it) }?.let { notifyItemChanged(position) } }

fun RecyclerView.removeAllDecorations() {
    // Remove from the end so the remaining indices stay valid
    for (i in itemDecorationCount - 1 downTo 0) {
        removeItemDecorationAt(i)
    }
}
