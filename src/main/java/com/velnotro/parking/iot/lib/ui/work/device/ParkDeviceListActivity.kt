/*
 * Lists nearby BLE parking devices and connects to one when it is tapped. On start it checks
 * location permissions, plus scan and connect permissions from Android 12. Only once all are
 * granted does it enable pull-to-refresh and have ParkDeviceInfoVM initialise the Bluetooth
 * adapter. The vm reports problems through a state code that is shown as alert dialogs, and it
 * pushes found devices, which the adapter appends. Pull-to-refresh clears the list and restarts
 * discovery, and onStop stops it.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ParkDeviceAdapter
import com.velnotro.parking.iot.lib.vm.work.ParkDeviceInfoVM

class ParkDeviceListActivity : BaseActivity<ParkDeviceInfoVM>() {

    /**
     * Always requested. requestBlePermission copies these into a new list and adds BLUETOOTH_SCAN
     * and BLUETOOTH_CONNECT on API 31 (S) and up.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Created on first access in initUi, and the same instance is reused by every refresh.
     */
    private val mAdapter: ParkDeviceAdapter by lazy {
        ParkDeviceAdapter()
    }

    /**
     * Bluetooth setup waits for the permission result, so nothing Bluetooth-related is started
     * here directly.
     */
    override fun initData() {
        requestBlePermission()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_park_ble_device
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.pl_device_list))
        mTitleBar.setLeftDrawable(com.velnotro.parking.base.R.drawable.login_back_icon_black)
        findViewById<RecyclerView>(R.id.bleDeviceRv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.bleDeviceRv).layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = ContextCompat.getDrawable(this,  R.drawable.core_list_divider)
        dividerDrawable?.let { dividerItemDecoration.setDrawable(it) }
        findViewById<RecyclerView>(R.id.bleDeviceRv).addItemDecoration(dividerItemDecoration)
        initListener()
    }

    override fun initLiveData() {
        // Codes other than 1, 2 and 3 are ignored.
        vm.mBleStateLiveData.observe(this) {
            when(it){
                // bluetooth not supported
                1->{
                    vm.showAlertDialog(this,"提示","当前设备不支持蓝牙")
                }
                // location permission missing
                2->{
                    vm.showAlertDialog(this,"提示","请打开地理位置权限")
                }
                // bluetooth switched off
                3->{
                    vm.showAlertDialog(this,"提示","请打开蓝牙")
                }
                else -> {

                }
            }
        }
        // Devices are appended as they are reported; a refresh empties the list first.
        vm.newDeviceLiveData.observe(this){
            mAdapter.addData(it)
        }
    }

    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // The old results are cleared first. Stopping before starting restarts any scan that
            // may still be running. The header then closes after a fixed 1000 ms, whether or not
            // any device was found.
            mAdapter.setList(null)
            vm.stopBluetoothDevicesDiscovery()
            vm.startBluetoothDevicesDiscovery()
            setFinishRefreshLayout()
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            vm.connectBleDevice(this,item.name)
        }
    }

    override fun onStop() {
        super.onStop()
        // Discovery is stopped whenever the screen leaves the foreground.
        vm.stopBluetoothDevicesDiscovery()
    }

    private fun requestBlePermission() {
        val permissions: MutableList<String> = ArrayList()
        permissions.addAll(PERMISSIONS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        // Only permissions that are still denied are requested. If none are, the dialog is skipped
        // and Bluetooth starts at once.
        val permissionArr = XXPermissions.getDenied(this, permissions)
        if(permissionArr.isNotEmpty()){
            XXPermissions.with(this).permission(permissionArr).request(object  : OnPermissionCallback{
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // all is false when only part of the list was granted. In that case the user
                    // is sent to this app's settings page with a toast instead of starting
                    // Bluetooth.
                    if (all) {
                        //全部已授权
                        bluetoothInit()
                    } else {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                        ToastUtils.showToast(this@ParkDeviceListActivity, "请在设置中打开蓝牙权限")
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    ToastUtils.showToast(this@ParkDeviceListActivity, "请在设置中打开蓝牙权限")
                    // Unlike the partial-grant path, denial also turns off pull-to-refresh, so a
                    // scan can't be started from this screen without permission.
                    setRefreshLayoutEnable(false)
                }
            })
        }
        else{
            bluetoothInit()
        }
    }

    private fun bluetoothInit() {
        // Refresh is enabled before the adapter is initialised, which undoes an earlier denial's
        // disable.
        setRefreshLayoutEnable(true)
        vm.bluetoothAdapterInit(this)
    }

    private fun setRefreshLayoutEnable(isEnable: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(isEnable)
    }

    private fun setFinishRefreshLayout() {
        // The argument is a delay in milliseconds before the refresh header finishes.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(1000)
    }

}
