/*
 * Lets the user report a fault on the device whose id arrives in the "deviceId" extra, by picking
 * reasons, attaching photos and typing a description. initUi sets up the reason list, the photo
 * grid and the submit button, then asks the view model for the reason options. initLiveData shows
 * the reasons, the photo tiles and the submit result. Photo tiles are only drawn once the grid's
 * posted setup has run and set mIsInitRecyclerView. Photos are added through a permission request
 * and then a bottom menu, and each upload of the form goes through the view model's
 * postFaultReport.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.Manifest
import android.text.Html
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.utils.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.bean.Album
import com.velnotro.parking.base.bean.ann.AlbumType
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.CommonAlbumAdapter
import com.velnotro.parking.iot.lib.adapter.DeviceFaultReasonAdapter
import com.velnotro.parking.iot.lib.vm.work.DeviceFaultReportingViewModel

class DeviceFaultReportingActivity : BaseActivity<DeviceFaultReportingViewModel>() {

    /**
     * Read from the intent in initUi, and set to an empty string when the extra is missing.
     */
    private lateinit var mDeviceId: String

    /**
     * Album updates from the view model are ignored while this is false, so nothing is drawn in
     * the grid before the posted setup pushes the default album.
     */
    private var mIsInitRecyclerView = false

    /**
     * The %s takes a section title, and Html.fromHtml then shows it after a red asterisk that
     * marks the field as required.
     */
    private val mFormatText: String by lazy {
        "<font color='#CF3434'>*</font><font color='#2A2A2A'>%s</font>"
    }

    private val mReasonAdapter: DeviceFaultReasonAdapter by lazy {
        DeviceFaultReasonAdapter()
    }

    private val mPictureAdapter: CommonAlbumAdapter by lazy {
        CommonAlbumAdapter()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_fault_report
    }

    override fun initUi() {
        mDeviceId = intent.getStringExtra("deviceId") ?: ""
        showBack()
        showTitle(getString(R.string.device_fault_report))
        val reasonTitle = String.format(mFormatText, getString(R.string.device_fault_reason))
        val pictureTitle = String.format(mFormatText, getString(R.string.device_take_photo_on_side))
        val descTitle = String.format(mFormatText, getString(R.string.device_problem_description))
        findViewById<TextView>(R.id.tv_reason_title).text = Html.fromHtml(reasonTitle, 0)
        findViewById<TextView>(R.id.tv_picture).text = Html.fromHtml(pictureTitle, 0)
        findViewById<TextView>(R.id.tv_desc).text = Html.fromHtml(descTitle, 0)

        findViewById<RecyclerView>(R.id.rv_reason).run {
            layoutManager = FlexboxLayoutManager(this@DeviceFaultReportingActivity)
            adapter = mReasonAdapter
            // Selection state is kept in the adapter's items, and submitFault later reads it
            // through localSelect.
            mReasonAdapter.setOnItemClickListener { _, _, position ->
                mReasonAdapter.changedSingleSelected(position)
            }
        }

        findViewById<RecyclerView>(R.id.rv_picture).run {
            this.adapter = mPictureAdapter
            // The same span count feeds the layout manager and the spacing decoration, so the
            // column count and the gaps agree.
            layoutManager = GridLayoutManager(this@DeviceFaultReportingActivity, vm.mConfig.spanCount)
            addItemDecoration(GridSpacingItemDecoration(vm.mConfig.spanCount, 2, true))
            // The flag is set before the default album is posted, so the observer accepts that
            // first list.
            this.post {
                mIsInitRecyclerView = true
                vm.postCameraDataV2(vm.mConfig.defaultAlbum)
            }
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            submitFault()
        }

        mPictureAdapter.setOnItemClickListener { _, _, position ->
            if (mPictureAdapter.getItem(position).type == -1) {
                selectPhoto()
            }
        }

        mPictureAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_img_remove) {
                // Removal is handed to the view model by adapter position.
                vm.removePosition(position)
            }
        }

        // The options come back through mDeviceFaultReasonLiveData.
        vm.getFaultReportEnum()
    }

    override fun initLiveData() {
        vm.mDeviceFaultReasonLiveData.observe(this) {
            mReasonAdapter.setNewInstance(it.toMutableList())
        }

        vm.mUploadAlbumLivedata.observe(this) {
            if (mIsInitRecyclerView) {
                setAdapterNewInstance(it.toMutableList())
            }
        }

        // The loading shown in submitFault is dismissed on any result. Only true closes the
        // screen, and false leaves the form filled in for another try.
        vm.mPostFaultReportLiveData.observe(this) {
            dismissLoading()
            if (it) {
                playToast("上报成功")
                finish()
            }
        }
    }

    /**
     * Both camera and audio must be granted before the menu opens. A permanent denial sends the
     * user to the permission settings page, and any other denial just shows a toast.
     */
    private fun selectPhoto() {
        XXPermissions.with(this)
            .permission(Manifest.permission.CAMERA)
            .permission(Manifest.permission.RECORD_AUDIO)
            .request(object : OnPermissionCallback {

                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        return
                    }

                    showMoreActionPopupWindow()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        XXPermissions.startPermissionActivity(this@DeviceFaultReportingActivity, permissions)

                    } else {
                        ToastUtils.showToast(this@DeviceFaultReportingActivity, "获取权限失败")
                    }
                }
            })
    }

    /**
     * Appends the add tile unless the list holds a video or its size equals maxCount. For example,
     * with maxCount 4, three photos give four tiles, while four photos give no add tile.
     */
    private fun setAdapterNewInstance(list: MutableList<Album>) {
        val video = list.firstOrNull { return@firstOrNull it.type == AlbumType.VIDEO }
        if (video == null && list.size != vm.mConfig.maxCount) {
            list.add(vm.mAddItem)
        }
        mPictureAdapter.setNewInstance(list)
    }

    private fun submitFault() {
        val mReasonData = mReasonAdapter.data.filter { return@filter it.localSelect }
        // Keeping only items of type 1 leaves out the add tile. Photos and the description may be
        // empty, but at least one reason is required.
        val mPictureData = mPictureAdapter.data.filter { return@filter it.type == 1 }
        val content = findViewById<AppCompatEditText>(R.id.edt_content).text.toString()
        if (mReasonData.isEmpty()) {
            ToastUtils.showToast(this, "请选择故障现象")
        } else {
            showLoading(false)
            vm.postFaultReport(mDeviceId, mReasonData, mPictureData, content)
        }
    }

    private fun showMoreActionPopupWindow() {
        // Declared before it is assigned so the item callback can dismiss the popup it belongs to.
        var popWindow: BasePopupView? = null

        popWindow = XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .hasStatusBar(false)
            .isRequestFocus(false)
            .asBottomList(
                "",
                arrayOf("相机", "从相册中选择")
            ) { position, _ ->
                when (position) {
                    // Position 0 is the camera entry and position 1 is the album entry, matching
                    // the array order.
                    0 -> vm.takePhotoDefault(this)
                    1 -> vm.selectPhoto(this)
                }

                popWindow?.dismiss()
            }
        popWindow?.show()
    }

}
