/*
 * A generic RecyclerView adapter base that inflates one layout for every row, attaches click and
 * long-click handling to the child view ids listed, and leaves filling each row to subclasses
 * through convert. Each wired child view's tag holds its adapter position, which onClick and
 * onLongClick read back and pass to clickListener along with the adapter. The insert and remove
 * helpers cast items to MutableList, so items must hold a mutable list, as the default ArrayList
 * does.
 */
package com.velnotro.parking.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T>(private val context: Context, private val layoutRes: Int) :
    RecyclerView.Adapter<BaseRecyclerHolder>(), View.OnClickListener, View.OnLongClickListener {
    protected var items: List<T> = ArrayList()
        set(value) {
            // Assigning a new list replaces it outright and redraws every row.
            field = value
            notifyDataSetChanged()
        }
    var clickViewIds: ArrayList<Int>? = null//需要监听点击的view
    var longClickViewIds: ArrayList<Int>? = null//需要长按的view
    var clickListener: RecyclerItemClick<T>? = null//点击回调

    constructor(context: Context, layoutResId: Int, data: List<T>) : this(context, layoutResId) {
        items = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        return BaseRecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        //添加点击事件
        clickViewIds?.let {
            it.forEach { id->
                val view = holder.getView<View>(id)
                // The tag stores the position at bind time; onClick and onLongClick cast it back
                // to Int.
                view?.tag = position
                view?.setOnClickListener(this@BaseRecyclerAdapter)
            }
        }

        //添加长按事件
        longClickViewIds?.let {
            it.forEach { id->
                val view = holder.getView<View>(id)
                view?.tag = position
                view?.setOnLongClickListener(this@BaseRecyclerAdapter)
            }
        }
        //子类填充view
        convert(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    abstract fun convert(holder: BaseRecyclerHolder, position: Int)

    /**
     * 单条插入
     *
     * @param position 插入位置
     * @param data     数据
     */
    fun addData(position: Int, data: T) {
        (items as MutableList<T>).add(position, data)
        notifyItemInserted(position)
        // Rows from position onward shift down, so they are rebound to refresh their position
        // tags; inserting at 2 into 5 items gives 6, rebinding positions 2 to 5.
        notifyItemRangeChanged(position, items.size - position)
        // When the list had been empty and now holds exactly one item, a full refresh is issued as
        // well.
        compatibilityDataSizeChanged(1)
    }

    /**
     * 往后插入一条
     */
    fun addData(data: T) {
        (items as MutableList<T>).add(data)
        notifyItemInserted(items.size - 1)
    }

    /**
     * 取出一条
     *
     * @param position 位置
     * @return 数据实体
     */
    fun getItem(position: Int): T? {
        // Only the upper bound is checked here; a negative position is passed straight to the
        // list.
        return if (position < items.size) {
            items[position]
        } else {
            null
        }
    }

    /**
     * 移除一条
     *
     * @param position 位置
     */
    fun remove(position: Int) {
        if (position >= 0 && position < items.size) {
            (items as MutableList<T>).removeAt(position)
            notifyItemRemoved(position)
            // Rows after the removed one move up, so their tags are rebound to match.
            notifyItemRangeChanged(position, items.size - position)
        }
    }

    /**
     * 移除所有
     */
    fun removeAll() {
        (items as MutableList<T>).clear()
        notifyDataSetChanged()
    }

    /**
     * 兼容数据刷新
     *
     * @param size 数据大小
     */
    private fun compatibilityDataSizeChanged(size: Int) {
        if (items.size == size) {
            notifyDataSetChanged()
        }
    }

    /**
     * 点击回调
     */
    override fun onClick(v: View) {
        clickListener?.onItemClick(this, v, v.tag as Int)
    }

    /**
     * 长按回调
     */
    override fun onLongClick(v: View): Boolean {
        clickListener?.let {
            return it.onItemLongClick(this, v, v.tag as Int)
        }
        // With no listener set, false leaves the long press unconsumed.
        return false
    }
}
