package com.velnotro.parking.base.adapter

import android.view.View

/**
 * Item click callbacks of BaseRecyclerAdapter; position is the bound adapter position.
 */
interface RecyclerItemClick<T> {
    fun onItemClick(adapter: BaseRecyclerAdapter<T>, v: View, position: Int)

    /** @return true if the long press is consumed */
    fun onItemLongClick(adapter: BaseRecyclerAdapter<T>, v: View, position: Int): Boolean
}
