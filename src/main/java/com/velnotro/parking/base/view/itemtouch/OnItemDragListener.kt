/*
 * Declares one hook that receives the view holder a drag concerns.
 */
package com.velnotro.parking.base.view.itemtouch

import androidx.recyclerview.widget.RecyclerView

interface OnItemDragListener {
    fun onDrag(holder: RecyclerView.ViewHolder?)
}
