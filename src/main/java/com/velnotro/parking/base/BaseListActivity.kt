/*
 * Base activity for paged list screens, built on a title bar, a status-bar spacer and a centre
 * frame that holds an XRecyclerView with header, footer and empty slots. onCreate builds these
 * views, takes the adapter from the subclass through initListAdapter, creates the view model by
 * reading the subclass's generic superclass, then wires LiveData observers and the refresh and
 * load-more listener. Pulling or scrolling sets pageIndex and calls vm.loadListData; each emitted
 * page replaces or extends listData, passes through filterData and sortData into the adapter, and
 * is compared with vm.total to stop or continue paging.
 */
package com.velnotro.parking.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SingleToast
import com.velnotro.parking.base.utils.StatusNavigationBarUtils
import com.velnotro.parking.base.utils.TextViewUtils
import com.velnotro.parking.base.view.xrecycler.XRecyclerView
import com.velnotro.parking.httplib.TSmartLanguage
import java.lang.reflect.ParameterizedType

/**
 * 带集合的基础页面
 * 列表布局包含一个空布局和一个带头尾的RecyclerView
 */
abstract class BaseListActivity<VM : BaseListViewModel<D>, D> : AppCompatActivity(), View.OnClickListener, IBaseCallback,
    PermissionsManager.RequestPermissionCallBack {
    protected var xrvListContentContainer: XRecyclerView? = null
    protected var flEmptyLayout: FrameLayout? = null
    var emptyView: View? = null

    protected lateinit var vm: VM

    protected var tvTitle: TextView? = null
    protected var tvLeft: TextView? = null
    protected var tvRight1: TextView? = null
    protected var tvRight2: TextView? = null
    protected var rlTitleBar: ConstraintLayout? = null
    protected var subTitle: TextView? = null
    /**
     * Set to true in onDestroy and never reset.
     */
    var isExit = false
        private set
    private var viewTop: View? = null
    protected var layoutCenter: FrameLayout? = null
    protected var flContentHeader:FrameLayout? = null
    protected var flContentFooter:FrameLayout? = null
    protected var iv_title_icon:ImageView? = null
    protected var vBottomDivider: View? = null
    var statusBarHeight = 0
        private set
    private var layoutBase: View? = null
    /**
     * When true, every touch event that reaches the activity's onTouchEvent goes to the fling
     * detector instead of the default handling.
     */
    var isEnableFlingBack = true
    private var mGestureDetector: GestureDetector? = null
    protected var mHandler = Handler()
    protected var permissionsManager: PermissionsManager? = null
    protected lateinit var listAdapter :BaseRvAdapter<D>
    protected var listData : MutableList<D> = mutableListOf()
    /**
     * Created with the activity as context, but read only once, inside setCenterView.
     */
    private var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
    /**
     * Time in milliseconds of the last click that onClick let through.
     */
    var lastClick = 0L
    /**
     * Page numbers start at 1; the list observer treats any value of 1 or less as a fresh first
     * page.
     */
    protected var pageIndex = 1
    private var canRefresh = true //是否开启下拉刷新
    private var canLoadMore = true //是否开启上啦加载

    /**
     * Finds the title bar views in activity_base and then builds the list area. An override must
     * call this, or the list fields stay null and the !! uses in initListener throw.
     */
    protected open fun initUi() {
        layoutCenter = findViewById<FrameLayout>(R.id.layout_center)
        rlTitleBar = findViewById<ConstraintLayout>(R.id.title_bar)
        tvLeft  = findViewById<TextView>(R.id.tv_left)
        tvTitle = findViewById<TextView>(R.id.tv_title)
        subTitle = findViewById<TextView>( R.id.sub_title)
        tvRight1  = findViewById<TextView>(R.id.tv_right1)
        tvRight2  = findViewById<TextView>(R.id.tv_right2)
        viewTop  = findViewById<View>(R.id.view_top)
        layoutBase = findViewById<View>(R.id.layout_base)
        setCenterView()
    }
    //加载列表是使用什么样布局方式的 ListView GridView 和瀑布流
    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        // The value is only stored. setCenterView applies it, so a call made after initUi has run
        // never reaches the RecyclerView.
        this.layoutManager = layoutManager
    }

    //设置是否可以下拉刷新 默认可以下拉刷新
    fun setCanRefresh(canRefresh: Boolean) {
        // Applied in setCenterView, after xrvListOtherSet, so setting it inside xrvListOtherSet
        // still takes effect.
        this.canRefresh = canRefresh
    }

    //设置是否可以加载更多 默认可以加载更多
    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    //设置列表头
    fun addContentHeader(view: View) {
        // Removing the old views first means the header slot holds one view at most; each call
        // replaces it.
        flContentHeader!!.removeAllViews()
        flContentHeader!!.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flContentHeader!!.visibility = View.VISIBLE
    }

    //设置列表尾部
    fun addContentFooter(view: View) {
        flContentFooter!!.removeAllViews()
        flContentFooter!!.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flContentFooter!!.visibility = View.VISIBLE
    }

    //设置列表空布局页面
    fun addEmptyView(emptyRes: Int) {
        // Inflated with no parent, so the layout's root layout params are dropped and MATCH_PARENT
        // is applied below.
        val view = layoutInflater.inflate(emptyRes, null)
        addEmptyView(view)
    }

    fun addEmptyView(emptyView: View) {
        // Replaces any earlier empty view. The frame was registered with the XRecyclerView as its
        // empty view in setCenterView.
        flEmptyLayout!!.removeAllViews()
        this.emptyView = emptyView
        flEmptyLayout!!.addView(emptyView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        flEmptyLayout!!.visibility = View.VISIBLE
    }

    protected open fun initListener() {
        // Example with pageSize 10 and total 25: page 1 returns 10 items, size 10 is below 25, so
        // paging stays on. Page 3 returns 5 items, size reaches 25, and setNoMore(true) ends
        // paging. The no-more check counts the unfiltered listData, while the short-page check
        // counts the filtered and sorted list.
        vm.listData.observe(this, Observer<List<D>> {
            val total = vm.total
            if (pageIndex <= 1) {
                // A refresh clears old rows before the new first page is added; later pages
                // append.
                listData.clear()
            }
            // A null emission is treated as an empty page.
            listData.addAll(it ?: mutableListOf())
            val sortedList = sortData(filterData())
            //刷新页面内容
            listAdapter.notifyDataSetChanged()
            //刷新列表信息
            listAdapter.updateList(sortedList)
            xrvListContentContainer!!.refreshComplete()
            val size = listData.size
            Log.i("LoadMoreLog", "$size  $total")
            if (size >= total) {
                xrvListContentContainer!!.setNoMore(true)
            } else {
                xrvListContentContainer!!.setNoMore(false)
                //请求的item数少于一页的数量
                if (sortedList.size < vm.pageSize) {
                    // If filtering leaves fewer rows than a full page, the next page is requested
                    // at once, so the screen keeps filling.
                    xrvListContentContainer?.loadMore()
                }
            }
        })

        // On a failed load, pageIndex is stepped back so the next load-more asks for the same page
        // again.
        vm.loadDefeat.observe(this, Observer { result ->
            if (result != null && result) {
                if (pageIndex > 1) pageIndex--
                xrvListContentContainer!!.refreshComplete()
            }
        })
        // vm.total is read when each list arrives, so a total that arrives after its list only
        // affects the next check.
        vm.dataTotal.observe(this, Observer { integer -> if (integer != null) vm.total = integer })
        xrvListContentContainer!!.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // A refresh always restarts from page 1, and the observer clears the list when
                // that page arrives.
                pageIndex = 1
                vm.loadListData(pageIndex)
            }

            override fun onLoadMore() {
                pageIndex++
                vm.loadListData(pageIndex)
            }
        })
        // Needs the adapter that setCenterView attached, which is why initListener runs after
        // initUi in onCreate.
        listAdapter.setHeaderCount(xrvListContentContainer!!.headerCount)
    }
    /**
     * 数据处理
     * 根据参数做自定义数据过滤
     */
    open fun filterData(): List<D> {
        // Returns the live listData itself, not a copy, so an override that mutates its result
        // changes the stored data.
        return listData
    }

    fun refreshList() {
        // Posted so the refresh runs after the current layout pass rather than during onCreate.
        xrvListContentContainer!!.post {
            xrvListContentContainer!!.refresh(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The language is changed before super.onCreate, so resources loaded for this activity use
        // it.
        TSmartLanguage.getInstance().modifyAppLanguage(this)
        super.onCreate(savedInstanceState)
        ActivityManager.getManager().addActivity(this)
        setContentView(R.layout.activity_base)
        permissionsManager = PermissionsManager(this)
        initUi()
        // The order matters: initUi creates the views and adapter, initVM creates vm, and only
        // then can initData and initListener use vm and the list.
        iniAdapter()
        initVM()
        setStatuesBar()
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        initData()
        initListener()
        initFlingBack()
    }

    //当前界面退出
    override fun onDestroy() {
        super.onDestroy()
        isExit = true
        //隐藏键盘
        BaseUtil.hideKeyboard(this)
        // Drops pending runnables posted to mHandler so they cannot touch views after destruction.
        mHandler.removeCallbacksAndMessages(null)
        // These observers were registered with observeForever; removing them stops the view model
        // from holding this activity.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        ActivityManager.getManager().removeActivity(this)
    }

    private fun initVM() {
        //创建vm
        val type = javaClass.genericSuperclass
        // For a subclass declared as Concrete : BaseListActivity<MyVM, Item>, the first type
        // argument is MyVM. With one non-generic class between them, the else branch climbs one
        // level. Deeper chains or a generic middle class fail with ClassCastException.
        if (type is ParameterizedType) {
            @Suppress("UNCHECKED_CAST")
            vm = ViewModelProviders.of(this).get(type.actualTypeArguments[0] as Class<VM>)
        } else {
            val superClass = type as Class<*>
            @Suppress("UNCHECKED_CAST")
            vm = ViewModelProviders.of(this).get((superClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>)
        }
        // Shows a cancellable loading dialog on true and dismisses it on false or null.
        vm.loadingShow.observe(this, Observer { result ->
            if (result != null && result) showLoading()
            else dismissLoading()
        })
        // Same as loadingShow, except the dialog is shown with canCancel set to false.
        vm.loadingCanNotCancel.observe(this, Observer{result ->
            if (result != null && result) showLoading(false)
            else dismissLoading()
        })
        // observeForever delivers toasts whatever the lifecycle state of this activity, until onDestroy removes them.
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    @SuppressLint("InflateParams")
    private fun setCenterView() {
        // Inflated with no parent and given MATCH_PARENT params, so the list layout fills
        // layoutCenter.
        val view = layoutInflater.inflate(R.layout.common_list_layout, null)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        layoutCenter!!.addView(view, params)
        xrvListContentContainer = view.findViewById(R.id.xrv_list_content_container)
        flEmptyLayout = view.findViewById(R.id.fl_empty_layout)
        flContentHeader = view.findViewById(R.id.fl_content_header)
        flContentFooter = view.findViewById(R.id.fl_content_footer)
        iv_title_icon = view.findViewById(R.id.iv_title_icon)
        vBottomDivider = view.findViewById(R.id.v_bottom_divider)
        listAdapter = initListAdapter()
        if(listAdapter!=null){
            xrvListContentContainer!!.layoutManager = layoutManager
            xrvListContentContainer!!.adapter = listAdapter
            xrvListContentContainer!!.setEmptyView(flEmptyLayout)
            // Runs after the layout manager and adapter are set, but before the refresh and
            // load-more flags are applied.
            xrvListOtherSet()
            xrvListContentContainer!!.setPullRefreshEnabled(canRefresh)
            xrvListContentContainer!!.setLoadingMoreEnabled(canLoadMore)
        }
    }
    //初始化列表
    abstract fun initListAdapter():BaseRvAdapter<D>
    //列表其他复杂的可选设置
    open fun xrvListOtherSet() {}
    private fun initFlingBack() {
        // Example: a right swipe of 200 pixels at 500 pixels per second passes both thresholds and
        // calls onBackPressed. The same swipe to the left is consumed and does nothing, and any
        // fling slower than 100 in x is consumed with no action.
        mGestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Flings whose horizontal speed is under the threshold are consumed with no action.
                if (Math.abs(velocityX) < Companion.FLING_MIN_VELOCITY) return true

                //判断用户是否想要退出当前页面
                if (e2.rawX - e1.rawX > Companion.FLING_MIN_DISTANCE) {
                    onBackPressed()
                    return true
                } else if (e1.rawX - e2.rawX > Companion.FLING_MIN_DISTANCE) {
                    //向左
                    return true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns the detector's result, so events it does not handle are not passed to the
        // default handling while flinging back is enabled.
        return if (isEnableFlingBack) mGestureDetector!!.onTouchEvent(event) else super.onTouchEvent(event)
    }

    /**
     * Takes the same back path as a right fling.
     */
    fun onLeftClick(v: View?) {
        onBackPressed()
    }

    fun onRightClick(v: View?) {}

    override fun setTitle(titleId: Int) {
        tvTitle!!.setText(titleId)
    }

    override fun setTitle(title: CharSequence) {
        tvTitle!!.text = title
    }

    fun setSubTitle(title: CharSequence) {
        // Unlike setTitle, this tolerates a missing subtitle view.
        if (subTitle != null) subTitle!!.text = title
    }

    override fun setLeftText(text:String ){
        tvLeft!!.text = text
    }

    override fun setLeftImage(text:String,imageResId: Int) {
        setLeftText(text)
        setLeftImage(imageResId)
    }

    override fun setLeftImage(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(this,tvLeft,imageResId,0,0,0)
    }

    override fun setLeftTextColor(color: Int) {
        tvLeft!!.setTextColor(color)
    }

    override fun setRight1TextColor(color: Int) {
        tvRight1!!.setTextColor(color)
    }

    override fun setRight1Text(s:String) {
        tvRight1!!.text = s
    }

    /**
     * The image is set before the text; both end up on tvRight1.
     */
    override fun setRight1Image(text:String, imageResId: Int) {
        setRight1Image(imageResId)
        setRight1Text(text)
    }

    override fun setRight1Image(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(this,tvRight1,0,0,imageResId,0)
    }

    override fun setRight2Text(s:String) {
        tvRight2!!.text = s
        // Unlike the other right-side setters, this also makes the view visible.
        tvRight2!!.visibility = View.VISIBLE
    }

    override fun setRight2TextColor(color: Int) {
        tvRight2!!.setTextColor(color)
    }

    override fun setRight2Image(imageResId: Int) {
        TextViewUtils.setTextViewDrawable(this,tvRight2,0,0,imageResId,0)
    }

    override fun setRight2Image(text:String,imageResId: Int) {
        setRight2Image(imageResId)
        setRight2Text(text)
    }

/***添加背景颜色，背景资源id*/
    override fun setBaseBg(res: Int) {
        layoutBase!!.setBackgroundResource(res)
    }

    override fun setCenterBg(res: Int) {
        layoutCenter!!.setBackgroundResource(res)
    }

    override fun setTitleBg(res: Int) {
        rlTitleBar!!.setBackgroundResource(res)
    }

    //切换title标题的显示和隐藏
    fun setToolbarShow(show: Boolean) {
        if (show) rlTitleBar!!.visibility = View.VISIBLE
        else rlTitleBar!!.visibility = View.GONE
    }

    //改变标题颜色
    override fun setTitleTextColor(color: Int) {
        tvTitle!!.setTextColor(color)
    }

    /**
     * Null emissions are ignored, so posting null to toastShow shows nothing.
     */
    private val toastObserve = Observer<String> { s -> if (s != null) { playToast(s) } }

    private val toastObserveRes = Observer<Int> { integer ->
        if (integer != null) {
            // The emitted Int is used as a string resource id.
            playToast(getString(integer))
        }
    }
    override fun onPermissionsSuccess(requestCode: Int) {}

    override fun onPermissionsFailure(requestCode: Int, failPermission: List<String>) {}

    //Toast提示
    fun playToast(msg:String){
        SingleToast.show(applicationContext, msg)
    }
    
    //Toast提示
    fun playToast(msgRes:Int){
        SingleToast.show(applicationContext, getString(msgRes))
    }

    //全局等待框
    fun showLoading() {
        DialogUtil.showLoading(this, "")
    }

    //全局等待框
    fun showLoading(canCancel:Boolean = true) {
        DialogUtil.showLoading(this, "",canCancel)
    }

    //可加载取消的等待框
    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "",true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    //防止界面重复点击
    override fun onClick(v: View?) {
        // Example: clicks at 0, 400 and 1200 ms after an accepted one. The 400 ms click is dropped
        // without updating lastClick, and the 1200 ms click passes because 1200 - 0 is at least
        // 1000.
        val nowClick = System.currentTimeMillis()
        //如果按钮连续的点击太快则过滤掉
        if (nowClick - lastClick < Companion.CLICK_TIME) return else lastClick = nowClick
        if (v != null) onClickView(v)
    }

    open fun onClickView(v: View) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so the manager can call back onPermissionsSuccess or
        // onPermissionsFailure.
        if (permissionsManager != null) permissionsManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    protected fun hintViewTop() {
        // Collapses the status-bar spacer to zero height, letting the title bar move up under the
        // translucent status bar.
        val layoutParams = viewTop!!.layoutParams
        layoutParams.height = 0
        viewTop!!.layoutParams = layoutParams
    }

    protected fun setStatusBarBg(@ColorRes colorRes: Int) {
        viewTop!!.setBackgroundResource(colorRes)
    }

    //设置状态栏
    private fun setStatuesBar() {
        // With FLAG_TRANSLUCENT_STATUS the content draws under the status bar, so the viewTop
        // spacer is sized to the status bar height to keep the title bar below it.
        statusBarHeight = BaseUtil.getStatusHeight(this)
        val layoutParams = viewTop!!.layoutParams
        layoutParams.height = statusBarHeight
        viewTop!!.layoutParams = layoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    private fun iniAdapter() {}

    //初始化页面数据
    protected abstract fun initData()

    /**
     * 数据处理
     * 根据参数做自定义数据排序
     */
    open fun sortData(data: List<D>):List<D> {
        // Receives the output of filterData, and its result is what the adapter gets.
        return data
    }

    /**
     * The distance is in raw screen pixels, the velocity is in pixels per second as
     * GestureDetector reports it, and CLICK_TIME is in milliseconds.
     */
    companion object {
        //界面手势退出距离
        private const val FLING_MIN_DISTANCE = 150
        //界面手势退出灵敏度
        private const val FLING_MIN_VELOCITY = 100
        /**
         * 点击时间间隔 1000ms
         */
        const val CLICK_TIME = 1000L
    }
}
