/*
 * Shows picked photos as tiles with delete buttons, plus a trailing add tile while there are fewer
 * than four. Taps are forwarded to an OnAddPicListener as add, delete or view events that carry
 * the tile position. getPicListUrls joins the stored URLs into one string.
 */
package com.velnotro.parking.iot.lib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velnotro.parking.base.BaseRvHolder
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.iot.lib.R

class OtherPicAdapter(context: Context) : BaseRvAdapter<String>(context) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_other_pic
    }

    override fun getItemCount(): Int {
        // With three pictures this reports four rows, the last being the add tile; from four
        // pictures on there is no extra row.
        return if (data.size >= 4) data.size else data.size + 1
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        val delBtn: ImageView = h?.getView(R.id.btn_delete)!!
        val pic: ImageView = h.getView(R.id.iv_pic)!!
        // The add tile is the row at index data.size, which exists only below four pictures.
        if (data.size < 4 && position == data.size) {
            delBtn.visibility = View.GONE
            pic.setImageResource(R.drawable.parking_device_upload_photos)
        } else {
            delBtn.visibility = View.VISIBLE
            Glide
                .with(context)
                .load(entity)
                .centerCrop()
                .into(pic)
        }
        // The delete listener is set on every row, though the button is hidden on the add tile.
        delBtn.setOnClickListener {
            listener?.onDel(position)
        }
        pic.setOnClickListener {
            if (data.size < 4 && position == data.size) {
                listener?.onAdd()
            } else {
                listener?.onCheck(position)
            }
        }
    }

    private var listener: OnAddPicListener? = null

    fun setOnAddPicListener(listener: OnAddPicListener) {
        this.listener = listener
    }

    fun getPicListUrls(): String {
        val sb = StringBuilder()
        // Comma-separates the URLs with no trailing comma, so ["a","b"] gives "a,b" and an empty
        // list gives "".
        for ((i, url) in data.withIndex()) {
            if (i == data.size - 1) {
                sb.append(url)
            } else {
                sb.append("$url,")
            }
        }
        return sb.toString()
    }

    fun addPic(url: String) {
        data.add(url)
        notifyDataSetChanged()
    }

    /**
     * At four pictures the first one is replaced. Otherwise the new URL is inserted at the front,
     * so ["a","b"] becomes [url,"a","b"].
     */
    fun addLicensePic(url: String) {
        if (data.size == 4) {
            data[0] = url
        } else {
            data.add(0, url)
        }
        notifyDataSetChanged()
    }

    interface OnAddPicListener {
        fun onAdd()
        fun onDel(position: Int)
        fun onCheck(position: Int)
    }


}
