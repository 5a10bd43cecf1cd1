/*
 * Wraps one operations-center record as an expandable node for the BaseRecyclerViewAdapterHelper
 * node adapter, exposing nested children as its child nodes.
 */
package com.velnotro.parking.httplib.entity

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

data class OperationsCenterNode(
    val id: Long,
    val choiceFlag: Boolean = false,
    val city: String? = null,
    val createId: String? = null,
    val createTime: String? = null,
    val district: String? = null,
    val label: String? = null,
    val operationCenterId: String = "",
    val operationName: String? = null,
    val operationType: String? = null,
    val parentId: String? = null,
    val province: String? = null,
    val updateId: String? = null,
    val updateTime: String? = null,

    val menuVoList: List<UserResourceEntity>? = null,
    val children: List<OperationsCenterNode>? = null,
) : BaseExpandNode() {
    init {
        // Each node starts expanded, so the tree first renders fully open.
        isExpanded = true
    }

    /**
     * A new mutable list is built on every read; null children makes a leaf.
     */
    override val childNode: MutableList<BaseNode>?
        get() = children?.toMutableList<BaseNode>()
}
