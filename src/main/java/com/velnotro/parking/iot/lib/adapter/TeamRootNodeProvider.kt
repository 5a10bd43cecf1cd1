/*
 * Binds and handles taps for tree rows of OperationsCenterNode. Each row shows the node's name, a
 * check mark when its id equals selectedId, and an expand arrow only when it has children. The
 * arrow is indented according to the node's depth in the tree. The depth is found by walking
 * parent links through the owning adapter, so binding does nothing until the provider is attached.
 * A row tap stores the selection, redraws the previous and current rows, then calls the listener.
 */
package com.velnotro.parking.iot.lib.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.OperationsCenterNode
import com.velnotro.parking.iot.lib.R

class TeamRootNodeProvider : BaseNodeProvider() {
    /**
     * Called after a row tap, once both affected rows have been redrawn.
     */
    var listener: OnClickNodeListener? = null

    /**
     * The last tapped node, whose row is redrawn on the next tap to clear its check mark.
     */
    var mPreNode: BaseNode? = null

    /**
     * The row whose operationCenterId equals this gets the visible hook. It starts empty, so no
     * row matches before the first tap.
     */
    var selectedId: String = ""

    interface OnClickNodeListener {
        fun onItemClick(node: OperationsCenterNode)
    }

    init {
        // Only taps on the arrow are routed to onChildClick; taps anywhere else on the row go to
        // onClick.
        addChildClickViewIds(R.id.iv_exp)
    }

    override val itemViewType: Int
        get() = 0
    override val layoutId: Int
        get() = R.layout.item_team_select

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as OperationsCenterNode
        getAdapter()?.apply {
            var itemPosition = getItemPosition(item)
            // Skips binding when the item is not in the adapter's current data.
            if (itemPosition == -1) return
            // Depth from the root: 0 for a root node, 1 for its child, and so on.
            val findNodeTier = findNodeTier(itemPosition, 0)
            helper.setText(R.id.tv_team_name, node.operationName)
            val hook = helper.getView<View>(R.id.hook)
            // INVISIBLE keeps the hook's space, so names stay aligned whether or not a row is
            // checked.
            hook.visibility = if (node.operationCenterId == selectedId) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            val imageView = helper.getView<ImageView>(R.id.iv_exp)
            val children = node.children
            // A null or empty child list hides the arrow but keeps its space.
            if (children == null || children.isEmpty()) {
                imageView.visibility = View.INVISIBLE
            } else {
                imageView.visibility = View.VISIBLE
                if (node.isExpanded) {
                    imageView.setImageResource(R.drawable.baseline_arrow_drop_down_24)
                } else {
                    imageView.setImageResource(R.drawable.baseline_arrow_right_24)
                }
            }
            val layout1 = imageView.parent as ConstraintLayout
            // Example: depth 2 on a density of 3 gives (24 * 3 + 0.5).toInt() = 72 per level, so
            // the margin is 144 px.
            val marStart = findNodeTier * dp2px(24f)
            Log.e("wanglaoji", "marStart:${marStart}")
            val constraintSet = ConstraintSet()
            // Cloning the layout's current constraints first means only the arrow's start margin
            // changes when applied.
            constraintSet.clone(layout1)
            constraintSet.connect(
                imageView.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                marStart
            )
            constraintSet.applyTo(layout1)
        }

    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel.
     */
    private fun dp2px(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Recurses through parent positions, adding one per step, until the adapter reports no parent
     * (null or -1). Example: a grandchild goes to its parent, then to the root, and returns start
     * + 2.
     */
    private fun findNodeTier(position: Int, start: Int): Int {
        var tier = start
        val node: Int? = getAdapter()?.findParentNode(position)
        if (node == null || node == -1) {
            return tier
        }
        return findNodeTier(node, tier + 1)
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        when (view.id) {
            R.id.iv_exp -> {
                // Toggles expansion with animation; the node's rebuilt arrow then comes from
                // convert on the redraw.
                getAdapter()?.expandOrCollapse(position, true, true, 0)
                getAdapter()?.notifyItemChanged(position)
            }
        }

    }

    /**
     * selectedId is set before the old row is redrawn, so its convert no longer matches and hides
     * the hook. mPreNode is replaced only after that redraw.
     */
    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val node = data as OperationsCenterNode
        selectedId = node.operationCenterId

        //删除上一个node的勾选图
        mPreNode?.let { preNode ->
            val preNodePosition = getAdapter()?.getItemPosition(preNode)
            preNodePosition?.let { itemPosition ->
                getAdapter()?.notifyItemChanged(itemPosition)
                // Also hides the hook on the currently attached view directly, in addition to the
                // rebind.
                getAdapter()?.getViewByPosition(itemPosition, R.id.hook)?.visibility = View.GONE
            }
        }
        // Redraws the tapped row so its convert shows the hook for the new selectedId.
        getAdapter()?.notifyItemChanged(position)
        mPreNode = data

        listener?.onItemClick(node)

    }
}
