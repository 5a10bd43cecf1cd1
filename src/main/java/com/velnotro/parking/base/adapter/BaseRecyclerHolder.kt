package com.velnotro.parking.base.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseRecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 根据id查找view，保留子类类型
     *
     * @param res id
     * @param <V> 泛型
     * @return view
     */
    fun <V:View> getView(res:Int):V?{
        // Null when the row has no view with this id; V is not checked here.
        return itemView.findViewById(res)
    }
}
