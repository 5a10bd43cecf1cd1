/*
 * Gives each fragment subclass a view model scoped to its host activity, so fragments that name
 * the same type share one instance created through its no-arg constructor.
 */
package com.velnotro.parking.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * Fragment基类，继承此基类自动产生vm共享Activity中的VM
 */
abstract class BaseShareVMFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    override fun initVM() {
        // Takes the first type argument of the direct superclass, so for MapFragment :
        // BaseShareVMFragment<MapVM>() it is MapVM.
        val type =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<ViewModel>
        vm = ViewModelProvider(requireActivity(), object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return modelClass.newInstance()
            }

        }).get(type)  as VM
    }
}
