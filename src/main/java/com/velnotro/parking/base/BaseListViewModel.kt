/*
 * Holds the paging state for a list screen and exposes the loaded page, the total count and load
 * failures as LiveData; subclasses fill these in by overriding loadListData.
 */
package com.velnotro.parking.base

import androidx.lifecycle.MutableLiveData

open class BaseListViewModel<D>:BaseViewModel(){

    var total = 0
    var pageSize = 20

    var dataTotal:MutableLiveData<Int> = MutableLiveData()

    var listData:MutableLiveData<List<D>> = MutableLiveData()
        protected set
    var loadDefeat:MutableLiveData<Boolean> = MutableLiveData()
        protected set

    /**
     * Empty by default; the page index is passed straight to the subclass.
     */
    open fun loadListData(pageIndex:Int){

    }

}
