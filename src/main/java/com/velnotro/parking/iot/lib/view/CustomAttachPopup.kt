/*
 * Shows a list of operations center nodes in a RecyclerView inside an XPopup attach-style popup,
 * using a node adapter with one root provider. Callers set data and the click listener before
 * showing it. onCreate binds the view, registers the provider and loads data once, so changing
 * data afterwards does not refresh the list.
 */
package com.velnotro.parking.iot.lib.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.AttachPopupView
import com.velnotro.parking.httplib.entity.OperationsCenterNode
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.TeamAdapter
import com.velnotro.parking.iot.lib.adapter.TeamRootNodeProvider

/**
 * description: 自定义带 RecyclerView 的 popup
 */
class CustomAttachPopup(context: Context) : AttachPopupView(context) {

    /**
     * Read only in onCreate; null gives the adapter no list.
     */
    var data: List<OperationsCenterNode>? = null

    private val teamRootNodeProvider by lazy {
        TeamRootNodeProvider()
    }

    private val mAdapter by lazy {
        TeamAdapter()
    }

    private lateinit var mRv: RecyclerView

    override fun getImplLayoutId(): Int {
        return R.layout.custom_attach_popup
    }

    override fun onCreate() {
        super.onCreate()
        mRv = findViewById(R.id.rcv_team)
        mRv.adapter = mAdapter
        mRv.layoutManager = LinearLayoutManager(context)
        mAdapter.addNodeProvider(teamRootNodeProvider)
        mAdapter.setNewInstance(data?.toMutableList())
    }

    /**
     * Works before or after onCreate, since the lazy provider instance is shared with the adapter.
     */
    fun setOnClickNodeListener(listener: TeamRootNodeProvider.OnClickNodeListener) {
        teamRootNodeProvider.listener = listener
    }

}
