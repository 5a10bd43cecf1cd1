/*
 * Shows an album grid in which every cell is a square sized as the RecyclerView width divided by
 * spanCount. Item types 1 and 2 are images loaded with Glide from the Album url, and type -1 is
 * the add cell. convert sizes the parent first, then sizes the image according to the type. Clicks
 * on the remove icon are registered as child clicks.
 */
package com.velnotro.parking.iot.lib.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.base.bean.Album
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.iot.lib.R

class CommonAlbumAdapter : BaseMultiItemQuickAdapter<Album, BaseViewHolder>() {

    private companion object {

        /**
         * 列表列数
         */
        @Deprecated("")
        const val SPAN_COUNT = 3
    }

    /**
     * Must be positive, because convert divides the RecyclerView width by it.
     */
    var spanCount = 3

    init {
        addItemType(1, R.layout.item_album_image)
        addItemType(2, R.layout.item_album_image)
        // Types 1 and 2 share the image layout and differ only in how convert sizes them.
        addItemType(-1, R.layout.item_album_add)
        addChildClickViewIds(R.id.iv_img_remove)
    }

    /**
     * Lazy, so the 2dp-to-pixel conversion runs on first use in convert rather than at
     * construction.
     */
    private val mImagePadding by lazy {
        DensityUtil.dip2px(context, 2f)
    }

    override fun convert(holder: BaseViewHolder, item: Album) {

        val im = (holder.getView<ConstraintLayout>(R.id.clt_item_parent))

        // For example, a 1080px wide list with spanCount 3 gives 360px cells. Type 1 and type -1
        // images are then 360 minus the 2dp padding, and type 2 images fill the full 360.
        val layoutParamsgrid = recyclerView.width / spanCount

        val lp: ViewGroup.LayoutParams = im.layoutParams
        lp.width = layoutParamsgrid
        lp.height = layoutParamsgrid

        when (item.itemType) {
            1 -> {
                val img = holder.getView<ImageView>(R.id.iv_image)
                val lp: ViewGroup.LayoutParams = img.layoutParams
                lp.width = layoutParamsgrid - mImagePadding
                lp.height = layoutParamsgrid - mImagePadding
                Glide.with(img).load(item.url).into(img)
            }
            -1 -> {
                val img = holder.getView<ImageView>(R.id.iv_image)
                var lp2: ViewGroup.LayoutParams = img.layoutParams
                lp2.width = layoutParamsgrid - mImagePadding
                lp2.height = layoutParamsgrid - mImagePadding
            }

            2 -> {
                val img = holder.getView<ImageView>(R.id.iv_image)
                val lp: ViewGroup.LayoutParams = img.layoutParams
                lp.width = layoutParamsgrid
                lp.height = layoutParamsgrid
                Glide.with(img.context).load(item.url).into(img)
            }
        }
    }

}
