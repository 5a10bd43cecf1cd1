/*
 * A node adapter that gives every position view type 0, so one provider renders all nodes.
 */
package com.velnotro.parking.iot.lib.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class TeamAdapter : BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return 0
    }
}
