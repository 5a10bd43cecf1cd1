/*
 * Shows detail image thumbnails loaded with Glide and marks the frame at index as selected.
 * updateIndex moves that mark.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R

class DetailImageAdapter(context: Context) : BaseRvAdapter<String>(context) {

    private var index = 0

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.layout_detail_image
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        val pic = h?.getView(R.id.pic) as ImageView
        h?.getView<View>(R.id.frame)?.isSelected = index == position
        Glide.with(context).load(entity).into(pic)
    }

    /**
     * Rebinds every row, so the old frame loses its selected state and the new one gains it. For
     * example, updateIndex(2) leaves only position 2 selected.
     */
    fun updateIndex(index: Int) {
        this.index = index
        notifyDataSetChanged()
    }
}
