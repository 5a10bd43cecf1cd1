/*
 * Carries UI events as LiveData for the view layer to observe: toast text, toast resource ids and
 * loading flags. The plain setters use value on the main thread, and the WorkThread variants use
 * postValue.
 */
package com.velnotro.parking.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velnotro.parking.base.utils.DialogUtil

/**
 * 无参构造的ViewModel
 */
open class BaseViewModel : ViewModel() {
    /**
     * 页面事件
     */
    val toastShow = MutableLiveData<String>()
    val toastShowRes = MutableLiveData<Int>()
    val loadingShow = MutableLiveData<Boolean>()

    /**
     * Handler bound to the main looper for posting work to the UI thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())

    val loadingCanNotCancel = MutableLiveData<Boolean>()

    fun showLoading(b: Boolean) {
        loadingShow.value = b
    }

    fun showToast(s: String) {
        toastShow.value = s
    }

    fun showToast(res: Int) {
        toastShowRes.value = res
    }

    /**
     * setValue只能在主线程里面调用, postValue可在非主线程调用
     */
    fun showLoadingWorkThread(b: Boolean) {
        loadingShow.postValue(b)
    }


    /**
     * setValue只能在主线程里面调用, postValue可在非主线程调用
     */
    fun showToastWorkThread(s: String) {
        toastShow.postValue(s)
    }

    /**
     * loading关闭监听
     */
    fun onDialogCancel(context: Context) {
        // If a loading dialog exists, cancelling it dismisses it and finishes the host; the
        // context must be an Activity or the cast throws.
        DialogUtil.getLoading()?.also {
            it.setOnCancelListener {
                it.dismiss()
                (context as Activity).finish()
            }
        }
    }

}
