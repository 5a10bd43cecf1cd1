/*
 * Loads each URL string into a center-cropped image tile with Glide, using the item_image layout
 * for every row.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R

class PackImageAdapter(context:Context):BaseRvAdapter<String>(context) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_image
    }

    override fun convert(h: BaseRvHolder, entity: String?, position: Int) {
        Glide.with(context)
            .load(entity)
            .centerCrop()
            .into(h.getView<ImageView>(R.id.image))
    }
}
