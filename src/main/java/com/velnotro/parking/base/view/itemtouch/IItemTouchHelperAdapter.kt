package com.velnotro.parking.base.view.itemtouch

/**
 * Receives drag and swipe results from SimpleItemTouchHelperCallback as adapter positions.
 */
interface IItemTouchHelperAdapter {
    /**
     * 拖动意图
     *
     * @param fromPosition 从哪开始
     * @param toPosition   到哪图动
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * 滑动意图
     *
     * @param position 哪个位置要被删除
     */
    fun onItemDismiss(position: Int)
}
