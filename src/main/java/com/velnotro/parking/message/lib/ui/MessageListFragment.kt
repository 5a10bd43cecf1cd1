/*
 * Shows a paged, searchable and filterable list of messages, and lets the user mark messages read.
 * Search text, filter choices and pull gestures write the query fields on the view model and then
 * ask it for a page. The listData observer ends the refresh and load-more spinners and puts each
 * result into the adapter. mPrePageIndex is shared by the request side and the observer, so it
 * must be set before each loadListData call.
 */
package com.velnotro.parking.message.lib.ui

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseFragment
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.message.lib.R
import com.velnotro.parking.message.lib.adapter.MessageAdapter
import com.velnotro.parking.message.lib.dialog.MessageFilterDialog
import com.velnotro.parking.message.lib.vm.MessageListVM

class MessageListFragment : BaseFragment<MessageListVM>() {

    private val messageAdapter by lazy {
        MessageAdapter()
    }

    /**
     * Page last requested. The listData observer reads it when results arrive: on page 1 it
     * replaces the list, on any later page it appends.
     */
    private var mPrePageIndex = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initData() {
    }

    override fun initLiveData() {

    }

    /**
     * Wires the list, the search box and the refresh layout, then ends with refreshList so page 1
     * loads as soon as the fragment is set up.
     */
    override fun initUi() {
        val rvMessage = requireView().findViewById<RecyclerView>(R.id.rv_message)
        rvMessage.adapter = messageAdapter
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        rvMessage.layoutManager = layoutManager

        val searchDeleteImageView = requireView().findViewById<ImageView>(R.id.iv_search_delete)
        searchDeleteImageView.setOnClickListener {
            // Clearing the text fires the watcher below, which reloads page 1 with the new name
            // value.
            requireView().findViewById<EditText>(R.id.et_search)?.setText("")
        }
        requireView().findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, including each keystroke, and each one starts a new page-1
            // request with the current text as the name query.
            override fun afterTextChanged(s: Editable?) {
                vm.parkingLotName = s?.toString()
                refreshList()
            }
        })
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request so the observer sees a page above 1 and appends.
                // For example, after page 1 a load-more asks for page 2.
                mPrePageIndex++
                vm.loadListData(mPrePageIndex)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshList()
            }
        })
        refreshList()
    }

    override fun initListener() {
        val oneKeyImageView = requireView().findViewById<ImageView>(R.id.btn_one_key_read)
        oneKeyImageView.setOnClickListener {
            // On success, the setAllReadSuccessLiveData observer shows a toast and reloads page 1.
            vm.onKeyReadAll()
        }
        val filterImageView = requireView().findViewById<ImageView>(R.id.btn_filter)
        filterImageView.setOnClickListener {

            val dialogCommonEntity = DialogCommonEntity()
            // Looks up filterDialog only when the button is clicked, so it works even though the
            // dialog is assigned after this entity is built.
            dialogCommonEntity.rightClick = View.OnClickListener {
                filterDialog?.let {
                    it.dismiss()
                    vm.messageType = it.messageType()
                    // Converts the dialog's yyyy-MM-dd dates to the other pattern and adds a time,
                    // so the range runs from the start of the first day to the last second of the
                    // end day.
                    vm.startTime = BaseUtil.fromatChange(
                        it.getStartTime(),
                        "yyyy-MM-dd", "yyyy-M-dd HH:m:s"
                    ) + " 00:00:00"
                    vm.endTime = BaseUtil.fromatChange(
                        it.getEndTime(),
                        "yyyy-MM-dd", "yyyy-M-dd HH:m:s"
                    ) + " 23:59:59"
                    Log.i("TimeLog", vm.startTime + " " + vm.endTime)
                    refreshList()
                }
            }

            filterDialog?.let {
                it.show()
            } ?: kotlin.run {

                filterDialog = MessageFilterDialog(requireContext(), dialogCommonEntity)
            }
        }
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val item = messageAdapter.getItem(position)
            // Only unread items (readFlag 0) send a read request, and a success reloads page 1.
            // The detail screen opens either way, with the id under "MessageId".
            if (item.readFlag == 0) {
                vm.setMessageRead(item.id)
            }
            val intent = Intent(requireContext(), MessageDetailActivity::class.java)
            intent.putExtra("MessageId", item.id)
            startActivity(intent)
        }
        messageAdapter.setEmptyView(R.layout.layout_empty)
    }

    /**
     * Resets the page to 1 before loading, so the observer replaces the list instead of appending
     * to it.
     */
    private fun refreshList() {
        mPrePageIndex = 1
        vm.loadListData(mPrePageIndex)
    }

    override fun initVM() {
        super.initVM()
        vm.setReadSuccessLiveData.observe(this) {
            // Only non-null values trigger a reload.
            it?.let { refreshList() }
        }
        vm.setAllReadSuccessLiveData.observe(this) {
            it?.let {
                playToast(R.string.message_on_key_read_success)
                refreshList()
            }
        }

        // For example, if page 1 returns 10 items they replace the list and load-more stays on. If
        // page 2 then returns 4 items they are appended and load-more turns off, because the
        // cut-off is fixed at 10 here.
        vm.listData.observe(this) {
            finishRefreshAndLoadMore()

            if (mPrePageIndex == 1) {
                messageAdapter.setNewInstance(it.toMutableList())
            } else {
                messageAdapter.addData(it)
            }
            setLoadMoreEnable(it.size >= 10)
        }
    }

    /**
     * Both spinners are closed because the same observer serves pull-to-refresh and load-more, and
     * either one may be pending.
     */
    private fun finishRefreshAndLoadMore() {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout?.let {
            it.finishLoadMore()
            it.finishRefresh()
        }
    }

    private fun setLoadMoreEnable(enable: Boolean) {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout?.let {
            it.setEnableLoadMore(enable)
        }
    }

    /**
     * Stays null until the first tap on the filter button, and that tap is what creates the
     * dialog.
     */
    private var filterDialog: MessageFilterDialog? = null
}
