/*
 * Base for fragments that show a paged list loaded by a `BaseListViewModel`. `onCreate` builds the
 * view model and its loading and toast observers. `onViewCreated` then runs `initUi`, `initData`
 * and `initListener` in that order, which inflates the common list layout, wires the adapter and
 * empty views, and links pull-refresh and load-more to `vm.loadListData(pageIndex)`. Each page
 * that arrives through `vm.listData` is merged into `listData`. `pageIndex`, `vm.total` and
 * `vm.pageSize` decide whether the list is replaced or appended and whether more pages remain.
 */
package com.velnotro.parking.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SingleToast
import com.velnotro.parking.base.utils.TextViewUtils
import com.velnotro.parking.base.view.xrecycler.XRecyclerView
import java.lang.reflect.ParameterizedType

/**
 * `VM` must be the first type argument written on the direct superclass, e.g. `class X :
 * BaseListFragment<MyVm, Item>()`, because `initVM` reads it by reflection.
 */
abstract class BaseListFragment<VM : BaseListViewModel<D>, D> : Fragment(), PermissionsManager.RequestPermissionCallBack, OnClickListener {

    /**
     * Written by start/stop, resume/pause, `setUserVisibleHint` and `onHiddenChanged`, so it holds
     * whichever of these ran last.
     */
    var isVisibleToUser = false
        private set

    /**
     * Set in `onAttach` only when the host is a `BaseActivity` and cleared in `onDetach`, so it
     * stays null under any other host.
     */
    protected var mActivity: BaseActivity<*>? = null

    protected var permissionsManager: PermissionsManager? = null

    /**
     * 根视图
     */
    var rootView: View? = null


    /**
     * 列表容器
     */
    protected var xrvListContentContainer: XRecyclerView? = null
    /**
     * These views are looked up in `initUi` and stay null until `onViewCreated`, so the header,
     * footer and empty-view helpers throw if they are called earlier.
     */
    var flEmptyLayout: FrameLayout? = null
    var flNoNetworkLayout: FrameLayout? = null
    var flContentHeader: FrameLayout? = null
    var flContentFooter: FrameLayout? = null
    protected var emptyView: View? = null
    protected var noNetwork: View? = null


    /**
     * 标题
     */
    protected var rlTitleBar: RelativeLayout? = null
    protected var tvLeft: TextView? = null
    protected var tvTitle: TextView? = null
    protected var iv_title_icon: ImageView? = null
    protected var tvRight1: TextView? = null
    protected var tvRight2: TextView? = null
    protected var vBottomDivider: View? = null


    /**
     * Assigned once in `initUi` from `initListAdapter`, so touching it before `onViewCreated`
     * throws.
     */
    protected lateinit var listAdapter: BaseRvAdapter<D>

    /**
     * Holds every page loaded so far and is cleared only when a page arrives while `pageIndex <=
     * 1`.
     */
    protected var listData = mutableListOf<D>()

    /**
     * Applied to the RecyclerView only in `initUi`, so a replacement through `setLayoutManager`
     * must be made before that point, e.g. inside `initListAdapter`.
     */
    private var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    /**
     * One-based page number: reset to 1 on refresh, raised on load-more, and lowered again on a
     * failed load when above 1.
     */
    protected var pageIndex: Int = 1

    lateinit var vm: VM
    /**
     * Read in `initUi`; `canLoadMore` is also reapplied after each full page.
     */
    private var canRefresh = true
    private var canLoadMore = true


    /**
     * Called once from `initUi`, before the layout manager and the refresh and load-more flags are
     * applied, so it may still change them.
     */
    abstract fun initListAdapter(): BaseRvAdapter<D>

    /**
     * Runs after `initUi` and before `initListener`, so views, adapter and `vm` exist but no list
     * observers or loading listener are attached yet.
     */
    protected abstract fun initData()

    protected fun initUi() {
        xrvListContentContainer = rootView!!.findViewById(R.id.xrv_list_content_container)
        flEmptyLayout = rootView!!.findViewById(R.id.fl_empty_layout)
        flNoNetworkLayout = rootView!!.findViewById(R.id.fl_no_network_layout)
        flContentHeader = rootView!!.findViewById(R.id.fl_content_header)
        flContentFooter = rootView!!.findViewById(R.id.fl_content_footer)

        rlTitleBar = rootView!!.findViewById(R.id.rl_title_bar)
        tvLeft = rootView!!.findViewById(R.id.tv_left)
        tvTitle = rootView!!.findViewById(R.id.tv_title)
        iv_title_icon = rootView!!.findViewById(R.id.iv_title_icon)
        tvRight1 = rootView!!.findViewById(R.id.tv_right1)
        tvRight2 = rootView!!.findViewById(R.id.tv_right2)
        vBottomDivider = rootView!!.findViewById(R.id.v_bottom_divider)



        // Order matters here: the layout manager is set before the adapter, and `xrvListOtherSet`
        // runs before the refresh and load-more flags, which would overwrite the same settings
        // made there.
        listAdapter = initListAdapter()
        if (listAdapter != null){
            xrvListContentContainer!!.layoutManager = layoutManager
            xrvListContentContainer!!.adapter = listAdapter
            xrvListContentContainer!!.setEmptyView(flEmptyLayout)
            xrvListContentContainer!!.setNoNetworkView(flNoNetworkLayout)
            xrvListOtherSet()
            xrvListContentContainer!!.setPullRefreshEnabled(canRefresh)
            xrvListContentContainer!!.setLoadingMoreEnabled(canLoadMore)
        }
    }

    /**
     * Hook for extra `XRecyclerView` setup; it runs after the adapter and empty views are
     * attached.
     */
    open fun xrvListOtherSet(){

    }

    /**
     * Has effect only if called before `initUi` applies it.
     */
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager){
        this.layoutManager = layoutManager
    }

    fun setCanRefresh(canRefresh: Boolean){
        this.canRefresh = canRefresh
    }

    fun setCanLoadMore(canLoadMore: Boolean){
        this.canLoadMore = canLoadMore
    }

    /**
     * Replaces any previous header view and makes the container visible.
     */
    fun addContentHeader(view: View?){
        flContentHeader!!.removeAllViews()
        flContentHeader!!.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flContentHeader!!.visibility = View.VISIBLE
    }

    fun addContentFooter(view: View?){
        flContentFooter!!.removeAllViews()
        flContentFooter!!.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flContentFooter!!.visibility = View.VISIBLE
    }

    /**
     * Adds to the container without removing earlier views, so repeated calls stack them.
     * Inflating with a null parent drops the XML root's layout params, which MATCH_PARENT
     * replaces.
     */
    fun addEmptyView(emptyRes: Int){
        emptyView = layoutInflater.inflate(emptyRes, null)
        flEmptyLayout!!.addView(emptyView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun addNoNetworkView(noNetworkRes: Int){
        noNetwork = layoutInflater.inflate(noNetworkRes, null)
        flNoNetworkLayout!!.addView(noNetwork, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Same as the resource overload, but takes an existing view; it also stacks on repeated calls.
     */
    fun addEmptyView(emptyView: View?){
        this.emptyView = emptyView
        flEmptyLayout!!.addView(emptyView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Needs `vm` from `onCreate` and `listAdapter` from `initUi`; its observers are tied to the
     * view lifecycle.
     */
    protected fun initListener(){

        vm.listData.observe(viewLifecycleOwner, Observer {
            var list = it
            if (list == null)
                list = mutableListOf()

            val total = vm.total
            val pageSize = vm.pageSize

            // A page shorter than `pageSize` is treated as the last page, so load-more is turned
            // off. A full page restores the configured `canLoadMore`.
            if (list!!.size < pageSize) {
                xrvListContentContainer!!.setLoadingMoreEnabled(false)
            } else {
                xrvListContentContainer!!.setLoadingMoreEnabled(canLoadMore)
            }

            // Page 1, or a refresh, replaces the accumulated list; later pages append to it.
            if (this.pageIndex <= 1) {
                listData.clear()
            }
            listData.addAll(list)
            if (listAdapter != null) {
                // The adapter receives the `filterData()` view, while the count checks below use
                // the unfiltered `listData`.
                listAdapter.updateList(filterData())
                listAdapter.notifyDataSetChanged()
            }
            xrvListContentContainer!!.refreshComplete()


            // Example with `total` 25 and `pageSize` 10: after pages 1 and 2 the size is 10 and
            // then 20, both below 25, so no-more stays false. After page 3 the size is 25, so
            // no-more is set. If the first page brings only 6 items, 6 is below both 25 and 10, so
            // `loadMore()` is called at once. `vm.total` must already hold the value from
            // `dataTotal` for this comparison.
            val size = listData.size
            if (size >= total) {
                xrvListContentContainer!!.setNoMore(true)
            } else { //有下一页
                xrvListContentContainer!!.setNoMore(false)
                if (size < vm.pageSize) {
                    xrvListContentContainer?.let {
                        xrvListContentContainer!!.loadMore()
                    }
                }
            }
        })

        // On a failed load, the page number is rolled back so the next load-more asks for the same
        // page. An empty list is pushed to the adapter so its empty state shows, and the refresh
        // spinner is stopped.
        vm.loadDefeat.observe(viewLifecycleOwner, Observer {
            if (it != null && it) {
                if (pageIndex > 1) pageIndex--
                if (listData.isEmpty() && listAdapter != null) {
                    listAdapter.updateList(filterData())
                    listAdapter.notifyDataSetChanged()
                }
                xrvListContentContainer!!.refreshComplete()
            }
        })

        // Copies the reported total into `vm.total`, which the `listData` observer reads.
        vm.dataTotal.observe(viewLifecycleOwner, Observer {int ->
            int?.let {
                vm.total = int
            }
        })

        // Refresh restarts at page 1; load-more requests the next page number.
        xrvListContentContainer!!.setLoadingListener(object : XRecyclerView.LoadingListener{
            override fun onRefresh() {
                pageIndex = 1
                vm.loadListData(pageIndex)
            }
            override fun onLoadMore() {
                pageIndex++
                vm.loadListData(pageIndex)
            }
        })

        // Read once here, so headers added to the `XRecyclerView` later are not passed to the
        // adapter.
        listAdapter.setHeaderCount(xrvListContentContainer!!.headerCount)
    }

    /**
     * Override to show a subset or reordering; `listData` keeps every loaded item.
     */
    open fun filterData(): List<D>{
        return listData
    }

    /**
     * Posting defers the refresh until `onViewCreated` has returned. This lets a call from
     * `initData` run after `initListener` has installed the loading listener.
     */
    fun refreshList(){
        xrvListContentContainer!!.post {
            xrvListContentContainer!!.refresh(false)
        }
    }

    /**
     * The view model is created before any view exists, so it outlives view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVM()
    }

    /**
     * A view inflated without a parent has no ancestors, so `rootView` here is the inflated view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_common_fragment_list, null)
        rootView = view.rootView

        return rootView as View
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The permission manager is created before the subclass hooks run, so `initData` can use
        // it.
        permissionsManager = PermissionsManager(this)
        initUi()
        initData()
        initListener()
    }



    /**
     * `genericSuperclass` must be a `ParameterizedType` whose first argument is a plain class. A
     * subclass of a subclass, or a generic `VM`, makes one of the casts throw
     * `ClassCastException`.
     */
    protected open fun initVM(){
        // 从泛型父类参数中取得 ViewModel 的类型
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val modelClass: Class<VM> = type as Class<VM>
        vm = ViewModelProviders.of(this).get(modelClass)

        // These observers use the fragment lifecycle, not the view's, so they stay active across
        // view recreation. A null value dismisses the dialog, just as false does.
        vm.loadingShow.observe(this, Observer<Boolean>{
            if (it != null && it){
                showLoading()
            }else{
                dismissLoading()
            }

        })

        vm.toastShow.observe(this, Observer {
            playToast(it)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity<*>){
            mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    /**
     * `onStart` and `onResume` both set true, while `onPause` sets false even though the fragment
     * is still started.
     */
    override fun onStart() {
        super.onStart()
        isVisibleToUser = true
    }

    override fun onStop() {
        super.onStop()
        isVisibleToUser = false
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    /**
     * Detaches the layout manager from the RecyclerView as the view goes away. `initUi` attaches
     * the same instance held in the field again if the view is rebuilt.
     */
    override fun onDestroyView() {
        xrvListContentContainer?.layoutManager = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

        Log.i("visible", javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden

        Log.i("visible", javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }



    /**
     * Permission results are dropped when they arrive before `onViewCreated` has created the
     * manager.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionsManager == null) {
            return
        }
        permissionsManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Empty callbacks from `PermissionsManager`; subclasses override them to react.
     */
    override fun onPermissionsSuccess(requestCode: Int) {

    }

    override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>?) {

    }


    /**
     * 设置activity的title
     *
     * @param title
     */
    protected fun setActivityTitle(title: String?) {
        // Does nothing unless the host is a `BaseActivity`.
        if (mActivity != null) mActivity!!.title = title
    }


    /**
     * 是否显示头部标题栏
     *
     * @param show
     */
    fun showTitleBar(show: Boolean) {
        // GONE removes the title bar from layout, not just from sight.
        rlTitleBar!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showTitleBarDivider() {
        vBottomDivider!!.visibility = View.VISIBLE
    }

    fun onTitleClick(viewTitle: View?): Boolean {
        return false
    }

    fun onTitleLeftClick(viewTitle: View?): Boolean {
        return false
    }

    fun onTitleRightClick(viewTitle: View?): Boolean {
        return false
    }

    /**
     * 设置标题前的图标
     *
     * @param iconRes
     */
    fun setTitleIcon(iconRes: Int) {
        TextViewUtils.setTextViewDrawable(context, tvTitle, iconRes, 0, 0, 0)
    }

    /**
     * 设置标题的内容
     *
     * @param titleId
     */
    fun setTitle(titleId: Int) {
        tvTitle!!.setText(titleId)
    }

    /**
     * 设置标题的内容
     *
     * @param title
     */
    fun setTitle(title: CharSequence?) {
        tvTitle!!.text = title
    }

    /**
     * 设置标题的内容的颜色，只处理固定状态的颜色，不处理选中状态和未选中状态的颜色
     *
     * @param color
     */
    fun setTitleTextColor(color: Int) {
        tvTitle!!.setTextColor(color)
    }

    /**
     * 设置左边文字
     *
     * @param leftText
     */
    protected fun setLeftText(leftText: String?) {
        tvLeft!!.text = leftText
    }

    /**
     * 设置左边文字颜色
     *
     * @param color
     */
    protected fun setLeftTextColor(color: Int) {
        tvLeft!!.setTextColor(color)
    }

    /**
     * 设置左边图片
     *
     * @param imageResId
     */
    protected fun setLeftImage(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(context, tvLeft, imageResId, 0, 0, 0)
    }

    /**
     * 设置左边图片
     *
     * @param text
     * @param imageResId
     */
    protected fun setLeftImage(text: String?, imageResId: Int) {
        // Sets the text first and then the drawable on the same `TextView`.
        setLeftText(text)
        setLeftImage(imageResId)
    }

    /**
     * 设置右边第一个文字
     *
     * @param s
     */
    protected fun setRight1Text(s: String?) {
        tvRight1!!.text = s
    }

    /**
     * 设置右边第一个文字颜色
     *
     * @param color
     */
    protected fun setRight1TextColor(color: Int) {
        tvRight1!!.setTextColor(color)
    }

    /**
     * 设置右边第一个图片
     *
     * @param imageResId
     */
    protected fun setRight1Image(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(context, tvRight1, 0, 0, imageResId, 0)
    }

    /**
     * 设置右边第一个图片
     *
     * @param text
     * @param imageResId
     */
    protected fun setRight1Image(text: String?, imageResId: Int) {
        setRight1Image(imageResId)
        setRight1Text(text)
    }

    /**
     * 设置右边第二个文字
     *
     * @param s
     */
    protected fun setRight2Text(s: String?) {
        tvRight2!!.text = s
    }

    /**
     * 设置右边第二个文字颜色
     *
     * @param color
     */
    protected fun setRight2TextColor(color: Int) {
        tvRight2!!.setTextColor(color)
    }

    /**
     * 设置右边第二个图片
     *
     * @param imageResId
     */
    protected fun setRight2Image(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(context, tvRight2, 0, 0, imageResId, 0)
    }

    /**
     * 设置右边第二个图片
     *
     * @param text
     * @param imageResId
     */
    protected fun setRight2Image(text: String?, imageResId: Int) {
        setRight2Image(imageResId)
        setRight2Text(text)
    }

    /**
     * Time of the last accepted click, used to debounce `onClick`. It is shared by every view that
     * uses this fragment as its listener.
     */
    var lastClick: Long = 0
    override fun onClick(v: View?) {
        Log.i("OnClickLog", "System.currentTimeMillis() - lastClick == " + (System.currentTimeMillis() - lastClick))
        // Example: a click at 5000 ms is accepted; one at 5600 is dropped (600 < 1000); one at
        // 6000 is accepted (1000 is not < 1000). Dropped clicks do not move `lastClick`.
        if (System.currentTimeMillis() - lastClick < 1000) {
            Log.i("OnClickLog", "return")
            return
        }
        lastClick = System.currentTimeMillis()

        // A null view still counts as an accepted click for the debounce, but no handler runs.
        v?.let { onClickView(v) }
    }

    /**
     * Subclasses handle debounced clicks here instead of overriding `onClick`.
     */
    open fun onClickView(v: View) {

    }

    /**
     * `context` is null when the fragment is not attached.
     */
    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    fun playToast(msgRes: Int) {
        SingleToast.show(context, getString(msgRes))
    }

    /**
     * Shows the loading dialog with an empty message; the cancelable variant passes `true` as an
     * extra flag.
     */
    fun showLoading() {
        DialogUtil.showLoading(context, "")
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }
}
