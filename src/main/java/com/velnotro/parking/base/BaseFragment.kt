/*
 * Base for fragments that own a ViewModel, chosen by the subclass's generic argument. In onCreate
 * it builds that ViewModel and observes its loading and toast LiveData, which drive a loading
 * dialog and toasts. The view is inflated from getLayoutId, then onViewCreated calls the four
 * abstract init hooks in a fixed order. The lifecycle and visibility callbacks share the
 * isVisibleToUser, lastClick and lazyLoad fields. Clicks pass through a one-second debounce before
 * onClickView, and permission results are forwarded to an optional PermissionsManager.
 */
package com.velnotro.parking.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {

    @JvmField
    protected var rootView: View? = null
    /**
     * Set to true in onStart, onResume and when shown, and to false in onStop, onPause and when
     * hidden; whichever callback ran last wins.
     */
    var isVisibleToUser = false
        private set
    protected var permissionsManager: PermissionsManager? = null

    lateinit var vm: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVM()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 or less falls back to Fragment's default view, so rootView stays null.
        return if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), null)
            rootView
        } else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Live data is observed first and the UI is set up last, so subclasses can depend on this
        // order.
        initLiveData()
        initListener()
        initData()
        initUi()
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initData()
    protected abstract fun initListener()
    protected abstract fun initLiveData()
    protected abstract fun initUi()

    protected open fun initVM() {
        // The ViewModel class is taken from the first generic argument of the subclass
        val type = javaClass.genericSuperclass as ParameterizedType
        val cls = type.actualTypeArguments[0] as Class<VM>
        // The ViewModel is scoped to this fragment, so it survives configuration changes and is
        // not shared with the activity.
        vm = ViewModelProviders.of(this).get(cls)
        vm.loadingShow.observe(this, Observer { show ->
            if (show != null && show)
                showLoading()
            else
                dismissLoading()
        })
        vm.toastShow.observe(this, Observer { s ->
            playToast(s)
        })
    }

    var mActivity: BaseActivity<*>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity<*>)
            // Set only when the host is a BaseActivity, so setStatusBarBg does nothing in any
            // other host.
            mActivity = context
    }

    override fun onDetach() {
        super.onDetach()
        this.mActivity = null
    }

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
        // Resetting lastClick means the first click after resuming is never debounced.
        lastClick = 0L
        Log.i("BaseFragmentLog", "lastClick == $lastClick")
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    var lastClick = 0L
    var lazyLoad = true

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so that when the view is recreated, the next time the fragment becomes visible a
        // lazy load is allowed again.
        lazyLoad = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // isAdded prevents the lazy load from running when the hint is set before the fragment is
        // attached.
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }

    fun setStatusBarBg(@ColorInt colorInt: Int) {
        mActivity?.setStatusBarBg(colorInt)
    }

    override fun onClick(v: View?) {
        // For example, after a click is accepted at 5000 ms, a click at 5800 ms is dropped (800 <
        // 1000), and one at 6100 ms is accepted and becomes the new lastClick.
        if (System.currentTimeMillis() - lastClick < 1000) {
            Log.i("OnClickLog", "return")
            return
        }
        lastClick = System.currentTimeMillis()
        v?.let {
            onClickView(v)
        }
    }

    open fun onClickView(v: View) {

    }

    fun onTitleClick(viewTitle: View):Boolean{
        return false
    }

    fun onTitleLeftClick(viewTitle: View):Boolean{
        return false
    }

    fun playToast(msg: String?) {
        SingleToast.show(context, msg)
    }

    fun playToast(@StringRes msgRes: Int) {
        SingleToast.show(context, getString(msgRes))
    }

    fun showLoading() {
        DialogUtil.showLoading(context, "")
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    fun lazyLoad() {
        // Clears the flag so later visibility changes do not trigger another load until
        // onDestroyView sets it back.
        lazyLoad = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Returns early when no manager is set. The manager gets the result once; child fragments
        // get their own results from the FragmentManager.
        permissionsManager?:return
        // The !! is safe here only because the line above returns when the manager is null.
        permissionsManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
