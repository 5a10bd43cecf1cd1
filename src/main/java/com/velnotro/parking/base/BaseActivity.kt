/*
 * Provides a shared activity shell: it inflates a common frame with a status-bar spacer and a
 * title bar, then places the subclass layout in the frame's center area. onCreate runs in a fixed
 * order (frame, center view, status bar, ViewModel, title handles, view fields) before it calls
 * the subclass hooks initData, initUi and initLiveData, so those hooks can use vm and mTitleBar.
 * The ViewModel class is read from the generic type argument, and its loading and toast LiveData
 * drive the loading dialog and toasts. Clicks routed through onClick are debounced before they
 * reach onClickView, and permission results pass through PermissionsManager.
 */
package com.velnotro.parking.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SingleToast
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(),
    View.OnClickListener, PermissionsManager.RequestPermissionCallBack {

    /**
     * Created in onCreate with this activity, which implements RequestPermissionCallBack;
     * onRequestPermissionsResult forwards results to it.
     */
    protected var permissionsManager: PermissionsManager? = null
    /**
     * Fallback value until setStatusBar replaces it with the system status bar height in pixels,
     * which is 0 if the system dimension is not found.
     */
    @JvmField
    var statusBarHeight: Int = 44
    /**
     * Time in ms of the last accepted click, used by onClick for debouncing; a value of 0 lets the
     * next click pass.
     */
    private var lastClick: Long = 0
    @JvmField
    var layoutTitle: ConstraintLayout? = null
    @JvmField
    var layoutBase: ConstraintLayout? = null
    @JvmField
    var layoutStatusBar: View? = null
    @JvmField
    var topBg: ImageView? = null
    @JvmField
    var layoutCenter: FrameLayout? = null
    /**
     * Bound to the main looper; onDestroy removes all of its pending callbacks and messages.
     */
    @JvmField
    var mHandler: Handler = Handler(Looper.getMainLooper())
    lateinit var mTitleBar: BaseActivityTitleHandle
    lateinit var vm: VM

    /**
     * Kept as fields so onDestroy can remove the same instances that observeForever registered;
     * null values are ignored.
     */
    private val toastObserve = Observer<String> {
        if (it != null) {
            playToast(it)
        }
    }

    private val toastObserveRes = Observer<Int> {
        if (it != null) {
            playToast(getString(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so an override acts before the frame is inflated.
        fullScreen()
        setContentView(R.layout.activity_base)
        // Registers this activity with the shared ActivityManager; onDestroy removes it again.
        ActivityManager.getManager().addActivity(this)
        permissionsManager = PermissionsManager(this)
        // Needs activity_base to be set already, because it adds the subclass layout into
        // layout_center.
        setCenterView()
        setStatusBar()
        // vm must exist before the subclass hooks below run, since they may read it.
        initVM()
        mTitleBar = BaseActivityTitleHandle(
            this,
            findViewById<TextView>(R.id.tv_left),
            findViewById<TextView>(R.id.tv_title),
            findViewById<TextView>(R.id.tv_right1),
            findViewById<TextView>(R.id.tv_right2)
        )
        layoutBase = findViewById<ConstraintLayout>(R.id.layout_base)
        layoutStatusBar = findViewById<View>(R.id.view_top)
        topBg = findViewById<ImageView>(R.id.top_bg)
        layoutCenter = findViewById<FrameLayout>(R.id.layout_center)
        layoutTitle = findViewById<ConstraintLayout>(R.id.title_bar)
        // The hooks run last, after vm, mTitleBar and the layout fields have been assigned.
        initData()
        initUi()
        initLiveData()
    }

    override fun onResume() {
        super.onResume()
        // Resetting lets the first click after returning to this screen pass the debounce check.
        lastClick = 0
    }

    override fun onPause() {
        super.onPause()

        // Closes any dialog held by DialogUtil when the screen leaves the foreground.
        DialogUtil.dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ViewModel survives a configuration change and LiveData replays its last value to new
        // observers, so clearing the value stops the recreated activity from repeating the toast;
        // the observers ignore this null.
        vm.toastShow.value = null
        vm.toastShowRes.value = null
        // observeForever is not tied to the lifecycle, so without explicit removal the ViewModel
        // would keep referencing this destroyed activity.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        mHandler.removeCallbacksAndMessages(null)
        ActivityManager.getManager().removeActivity(this)
    }

    /**
     * 通过泛型参数创建ViewModel
     */
    private fun initVM() {
        // Example: for a class declared as X : BaseActivity<SomeVM>(), genericSuperclass is
        // BaseActivity<SomeVM>, so SomeVM is taken from the first type argument.
        val type: Type? = javaClass.genericSuperclass
        val vmClass: Class<BaseViewModel> = if (type is ParameterizedType) {
            type.actualTypeArguments[0] as Class<BaseViewModel>
        } else {
            // Used when the activity extends a non-generic subclass of a generic base; the type
            // argument is then read one level higher.
            val vType = (type as Class<*>).genericSuperclass as ParameterizedType
            vType.actualTypeArguments[0] as Class<BaseViewModel>
        }
        // Scoped to this activity, so the same instance is returned after a configuration change.
        vm = ViewModelProviders.of(this).get(vmClass) as VM
        // true shows a cancelable loading dialog; false or null dismisses it.
        vm.loadingShow.observe(this, Observer {
            if (it == null || !it) {
                dismissLoading()
            } else {
                showLoading()
            }
        })
        // Same as above, but the dialog cannot be cancelled; either flag turning false dismisses
        // whatever dialog DialogUtil is showing.
        vm.loadingCanNotCancel.observe(this, Observer {
            if (it == null || !it) {
                dismissLoading()
            } else {
                showLoading(false)
            }
        })
        // observeForever delivers toasts even while the activity is stopped; onDestroy unregisters
        // these observers.
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    /**
     * 进入屏幕时初始化的数据
     */
    protected open fun initData() {

    }

    /**
     * 初始化所有页面参数 初始化 一些界面点击事件
     */
    protected abstract fun initUi()


    /**
     * 初始化 监听数据的方法
     */
    protected abstract fun initLiveData()

    /**
     * 返回activity真实页面布局
     */
    protected abstract fun getCenterLayoutId(): Int

    protected fun hintTitleView() {
        layoutTitle?.visibility = View.GONE
    }

    protected fun showTitleView() {
        layoutTitle?.visibility = View.VISIBLE
    }

    /**
     * 显示title 右边图标
     * @param drawableId 图标资源
     */
    protected fun showRightView(drawableId:Int, clickListener: View.OnClickListener) {
        mTitleBar.setRight2Drawable(drawableId)
        mTitleBar.tv_right2?.setOnClickListener(clickListener)
    }
    /**
     * 显示title 右边图标和文字内容
     * @param drawableId 图标资源
     * @param text 文字内容
     */
    protected fun showRight2View(drawableId:Int,text:String, clickListener: View.OnClickListener) {
        mTitleBar.setRight2Drawable(drawableId)
        mTitleBar.setRight2Text(text)
        mTitleBar.tv_right2?.setOnClickListener(clickListener)
    }

    /**
     * 显示title 右边图标
     * @param drawableId 图标资源
     */
    protected fun showRight1View(drawableId: Int, clickListener: View.OnClickListener) {
        mTitleBar.setRight1Drawable(drawableId)
        mTitleBar.tv_right1?.setOnClickListener(clickListener)
    }

    /**
     * 显示title 右边文字内容
     * @param textid 标题内容文字
     * @param textColor 标题文字颜色
     */
    protected fun showRight1View(textid: Int, textColor:Int,clickListener: View.OnClickListener) {
        mTitleBar.setRight1Text(textid)
        mTitleBar.setRight1TextColor(textColor)
        mTitleBar.tv_right1?.setOnClickListener(clickListener)
    }

    /**
     * 显示title 左边文字内容
     * @param textid 标题内容文字
     * @param textColor 标题文字颜色
     */
    protected fun showLeftView(textid: Int, textColor:Int,clickListener: View.OnClickListener) {
        mTitleBar.setLeftText(textid)
        mTitleBar.setLeftTextColor(textColor)
        mTitleBar.tv_left?.setOnClickListener(clickListener)
    }

    /**
     * 显示标题
     * @param title  标题内容
     * @param titleColor 如果不是白色 显示一条下划线
     * @param showDivideLine 是否显示下划线 默认显示
     */
    protected fun showTitle(title: String, titleColor:Int=R.color.white,showDivideLine:Boolean=true) {

        layoutTitle?.visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_title)?.text=title
        // Compares resource ids: the divider appears only for a non-white background with
        // showDivideLine true, and this method never hides it again.
        if (titleColor!= R.color.white && showDivideLine){
            findViewById<View>(R.id.top_divide).visibility=View.VISIBLE
        }
        // The color resource is applied to the whole base layout, not only to the title bar.
        findViewById<ConstraintLayout>(R.id.layout_base).setBackgroundResource(titleColor)
    }
    protected fun showSubTitle(subTitle: String) {
        layoutTitle?.visibility=View.VISIBLE
        // The subtitle text is set and shown only when the view exists in the layout.
        findViewById<TextView>(R.id.sub_title)?.let {
            it.text=subTitle
            it.visibility=View.VISIBLE
        }
    }
    /**
     * 显示后退按钮
     */
    protected fun showBack() {
        mTitleBar.setLeftDrawable(R.drawable.baseline_arrow_back_24)
        // Both this method and showLeft route the left button to onBackPressed, replacing any
        // listener set earlier by showLeftView.
        mTitleBar.tv_left?.setOnClickListener{ onBackPressed()}
    }
    /**
     * 显示后退按钮
     */
    fun showLeft(drawableId:Int) {
        mTitleBar.setLeftDrawable(drawableId)
        mTitleBar.tv_left?.setOnClickListener{onBackPressed()}
    }

    /**
     * 子类返回点击事件处理
     */
    open fun onClickView(v: View) {

    }
    /**
     * 左边返回处理
     */
    fun onLeftClick(v: View) {
        // Behaves like the back button; it is public and takes a View, so it can serve as an XML
        // onClick target.
        onBackPressed()
    }
    /**
     * 显示布局 因为这里是base为了兼容大多数页面，布局下部开放内容区。所以需要自己加载布局显示
     */
    private fun setCenterView() {
        // A value of 0 or below is treated as no layout, and only a toast is shown, which leaves
        // the center empty.
        if (getCenterLayoutId() > 0) {
            // Inflated with no parent, so the root's own layout attributes are dropped and
            // MATCH_PARENT is applied on both axes instead.
            val contentView = layoutInflater.inflate(getCenterLayoutId(), null)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            findViewById<FrameLayout>(R.id.layout_center).addView(contentView, layoutParams)
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }

    fun playToast(msg: String) {
        SingleToast.show(applicationContext, msg)
    }

    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }

    /**
     * The default overload shows an empty message; showLoadingCancelable is equivalent to
     * showLoading(true).
     */
    fun showLoading(canCancel: Boolean = true) {
        Log.i("ServiceLog", "showLoading")
        DialogUtil.showLoading(this, "", canCancel)
    }

    fun showLoading(msg: String, canCancel: Boolean = true) {
        DialogUtil.showLoading(this, msg, canCancel)
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    fun setStatusBarBg(resId: Int) {
        // view_top is the status bar spacer that setStatusBar sizes.
        findViewById<View>(R.id.view_top).setBackgroundResource(resId)
    }


    fun hintStatusBar() {
        findViewById<View>(R.id.view_top).visibility = View.GONE
    }


    fun showStatusBar() {
        findViewById<View>(R.id.view_top).visibility = View.VISIBLE
    }

    fun setTitleBg(resid: Int) {
        findViewById<ConstraintLayout>(R.id.title_bar).setBackgroundResource(resid)
    }

    fun setTitleTextColor(resId: Int) {
        findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(this, resId))
    }

    fun setTitleBarVisibility(visible: Int) {
        layoutTitle?.visibility = visible
    }


    private fun setStatusBar() {
        // The local variable shadows the field, hence the explicit this below.
        val statusBarHeight = getStatusBarHeight()
        val layoutParams = findViewById<View>(R.id.view_top).layoutParams
        layoutParams.height = statusBarHeight
        this.statusBarHeight = statusBarHeight
        // Reassigning the params makes the view lay out again with the new height.
        findViewById<View>(R.id.view_top).layoutParams = layoutParams
        // A translucent status bar lets content draw under it, and view_top covers that area as a
        // spacer of matching height.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBarHeight(): Int {
        // Looks up the platform dimension by name; resourceId is 0 when the dimension is absent,
        // which gives a height of 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 全屏 子类可以重写
     */
    protected open fun fullScreen() {

    }

    override fun onClick(v: View?) {
        //防重复点击处理
        if (System.currentTimeMillis() - lastClick < 1000) {
            Log.i("OnClickLog", "return")
            return
        }
        lastClick = System.currentTimeMillis()
        if (v != null) {
            // Only clicks whose listener is this activity arrive here; subclasses handle them in
            // onClickView.
            onClickView(v)
        }
    }

    /**
     * 请求权限成功或失败
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to the manager created in onCreate; the empty hooks below are for
        // subclasses to override.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Empty by default; subclasses override it to react to the granted request code.
     */
    override fun onPermissionsSuccess(requestCode: Int) {

    }

    /**
     * Empty by default; subclasses override it to handle failPermission for the given request
     * code.
     */
    override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>) {

    }
}
