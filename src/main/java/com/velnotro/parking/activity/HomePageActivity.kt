/*
 * Hosts a four-tab home screen and keeps a push connection alive while the screen exists. onCreate
 * builds the tabs, restoring the selected page from saved state. It then starts a 10-second
 * handler poll that reconnects the push service when it is disconnected, and registers a
 * disconnect listener that rechecks after 30 seconds. Each onResume asks the view model for
 * upgrade info; a newer version creates an upgrade dialog whose button requests storage
 * permissions, and the permission result either starts the download or opens the unknown-sources
 * settings. mTabData and tabItemViews are parallel lists whose index is also the pager page and
 * the tab view's tag.
 */
package com.velnotro.parking.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.PushControlService
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.tool.NetworkUtils
import com.velnotro.parking.R
import com.velnotro.parking.adapter.HomePagerAdapter
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseApplication
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.view.CommonTipDialog
import com.velnotro.parking.dialog.AppUpgradeTipsDialog
import com.velnotro.parking.entity.TabItem
import com.velnotro.parking.iot.lib.ui.sign.SignInFragment
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotListFragment
import com.velnotro.parking.message.lib.ui.MessageListFragment
import com.velnotro.parking.userlib.ui.mine.MineFragment
import com.velnotro.parking.vm.HomePageVM
import java.lang.reflect.InvocationTargetException

@Route(path = "/main/HomePageActivity")
class HomePageActivity: BaseActivity<HomePageVM>() {
    /**
     * Assigned in initViewPager, so it is only usable after addFragment has run.
     */
    private lateinit var homePagerAdapter: HomePagerAdapter

    /**
     * Tab order here fixes page positions: 0 lots, 1 sign-in, 2 messages, 3 mine.
     */
    private val mTabData: ArrayList<TabItem> = ArrayList()
    /**
     * Filled in step with mTabData by initViewPager, one inflated tab view per entry.
     */
    private val tabItemViews: ArrayList<View> by lazy { ArrayList<View>() }

    companion object {
        /**
         * Matched in onPermissionsSuccess and onPermissionsFailure to recognise the storage
         * request made from the upgrade dialog.
         */
        private const val REQUEST_FOR_STORAGE_PERMISSION = 100
        private val TAG: String = HomePageActivity::class.java.simpleName
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private var mExitTime: Long = 0
    /**
     * Kept in a field so both dialog buttons can dismiss it and clear the reference.
     */
    private var pushPermissionDialog: Dialog? = null
    private var connectionChangeListener: PushControlService.ConnectionChangeListener? = null
    /**
     * Fetched from the factory on first use and reused by polling, the listener, onRestart and
     * onDestroy.
     */
    private val controlService: PushControlService by lazy { PushServiceFactory.getPushControlService() }
    /**
     * Only feeds the poll log message.
     */
    private var pollCount = 0 // 轮询计数
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tabs are built first; the poll and the disconnect listener only touch the push
        // service and the handler.
        addFragment(savedInstanceState)
        startPolling()
        checkAndReinitListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the observer must guard against stacking upgrade dialogs.
        vm.checkAppUpgrade()
    }
    override fun onDestroy() {
        Log.i("HomeLog", "onDestroy")
        // Drops the listener so the push service no longer posts delayed checks for this activity.
        controlService.setConnectionChangeListener(null)
        super.onDestroy()
        // Removes the pending poll and any 30-second disconnect checks; without this, startPolling
        // would keep rescheduling itself.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by addFragment as the page to reopen after recreation.
        outState.putInt("index",  findViewById<ViewPager2>(R.id.viewpager2).currentItem)
    }


    override fun onPermissionsSuccess(requestCode: Int) {
        super.onPermissionsSuccess(requestCode)
        if (requestCode ==  REQUEST_FOR_STORAGE_PERMISSION){
            // From Android 8.0 on, installing the downloaded package also needs the per-app
            // unknown-sources permission; if it is missing, the user is sent to settings and no
            // download starts in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val installPermission = packageManager.canRequestPackageInstalls()
                if (installPermission) {
                    vm.startDownload(this)
                }else{
                    //跳转到设置界面,开启安装未知来源应用权限
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    startActivity(intent)
                }
            }else{
                // Below 8.0 there is no per-app install permission, so the download starts as soon
                // as storage access is granted.
                vm.startDownload(this)
            }

        }
    }

    override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>) {
        super.onPermissionsFailure(requestCode, failPermission)
        if (requestCode ==  REQUEST_FOR_STORAGE_PERMISSION){
            playToast(R.string.user_storage_permission_tips)
        }

    }

    override fun initLiveData() {
        vm.appUpgradeInfoLiveData.observe(this){
            it?.let {
                Log.i("AppUpgradeLog", "${packageManager.getPackageInfo(packageName, 0).versionCode} ${it.versionCode}")
                // Compares the installed version code with the server's, e.g. installed 12 and
                // server 13 leads to a dialog, while 13 or higher does nothing.
                if (packageManager.getPackageInfo(packageName, 0).versionCode < it.versionCode) {
                    // Skips creating a second dialog while one is already showing, since every
                    // onResume re-triggers this observer.
                    if (upgradeTipsDialog?.isShowing == true) {
                    } else {
                        upgradeTipsDialog = AppUpgradeTipsDialog(this, it, View.OnClickListener {
                            // The result of this request arrives in onPermissionsSuccess or
                            // onPermissionsFailure under REQUEST_FOR_STORAGE_PERMISSION.
                            permissionsManager?.requestPermissions(
                                REQUEST_FOR_STORAGE_PERMISSION,
                                this,
                                *storagePermissions
                            )
                        })
                    }
                }
            }
        }
    }

    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    override fun getCenterLayoutId(): Int = R.layout.home_activity_home_page_activity

    @SuppressLint("ResourceAsColor")
    private fun addFragment(savedInstanceState: Bundle?) {
        // Falls back to page 0 on a fresh start or when no index was saved.
        val index = savedInstanceState?.getInt("index", 0) ?: 0
        // Clears the tab bar so that only the views initViewPager adds are in it.
        findViewById<LinearLayout>(R.id.ll_tabs).removeAllViews()

        // Reuses a fragment the FragmentManager already holds under this tag and creates a new one
        // only when none is found; the elvis operator makes the non-null assertion hold.
        var fragmentItem: Fragment? = supportFragmentManager.findFragmentByTag("homeFragment0") ?: ParkingLotListFragment()
        mTabData.add(
            createTabItem(R.string.home_tab_work, fragmentItem!!, R.drawable.bottom_menu_park_select, R.drawable.bottom_menu_park_normal)
        )

        fragmentItem = supportFragmentManager.findFragmentByTag("homeFragment1") ?: SignInFragment()
        mTabData.add(
            createTabItem(R.string.home_tab_sign,  fragmentItem, R.drawable.bottom_menu_sign_select, R.drawable.bottom_menu_sign_normal)
        )

        fragmentItem = supportFragmentManager.findFragmentByTag("homeFragment2") ?: MessageListFragment()
        mTabData.add(
            createTabItem(R.string.home_tab_message, fragmentItem,  R.drawable.bottom_menu_news_select, R.drawable.bottom_menu_news_normal)
        )

        fragmentItem = supportFragmentManager.findFragmentByTag("homeFragment3") ?: MineFragment()
        mTabData.add(
            createTabItem(R.string.home_tab_mine, fragmentItem,  R.drawable.bottom_menu_mine_select, R.drawable.bottom_menu_mine_normal)
        )
        // Inflates one tab view per entry in mTabData and attaches the adapter, so it must follow
        // all four additions.
        initViewPager()
        // tabItemViews has just been filled by initViewPager, so with four tabs this branch runs.
        if (tabItemViews.isNotEmpty()) {
            // The page is switched before the highlight is refreshed, because notifyUpdateTab
            // reads the pager's current item.
            replaceFragment(index)
            notifyUpdateTab()
        }
    }

    override fun initData() {
        // The result is only logged; the prompt in initUi relies on the reflective check instead.
        val isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled()
        Log.i("PushLog", "isOpend == $isOpened")
    }

    override fun initUi() {
        hintTitleView()
        Log.i("NotificationEnabledLog", "isNotificationEnabled(this) == ${isNotificationEnabled(this)}")
        // isNotificationEnabled also returns false when its reflection fails, so the prompt
        // appears in that case too.
        if(!isNotificationEnabled(this)) {
            val entity = DialogCommonEntity()
            entity.title = getString(R.string.notification_permission_title)
            entity.msg = getString(R.string.notification_permission_tips)
            entity.leftBtnText = getString(R.string.cancel)
            entity.rightBtnText = getString(R.string.go_setting)
            entity.rightClick = View.OnClickListener {
                goToNotificationSetting(this)
                pushPermissionDialog?.dismiss()
                pushPermissionDialog = null
            }
            entity.leftClick = View.OnClickListener {
                pushPermissionDialog?.dismiss()
                pushPermissionDialog = null
            }
            // Stored before show so the button listeners can dismiss and clear it.
            pushPermissionDialog = CommonTipDialog(this, entity)
            pushPermissionDialog?.show()
        }
    }

    private fun notifyUpdateTab() {
        // Starts at -1 because the loop pre-increments, so indexes 0 to tabSize-1 are visited.
        var index = -1
        var viewItem: View?
        val tabSize = tabItemViews.size
        while (++index < tabSize) {
            viewItem = tabItemViews[index]
            val imgView: ImageView = viewItem.findViewById(R.id.iv_icon)
            val textView: TextView = viewItem.findViewById(R.id.tv_text)
            // The current page, not a passed index, decides which tab gets the selected icon and
            // colour.
            if (findViewById<ViewPager2>(R.id.viewpager2).currentItem == index) {
                imgView.setImageResource(mTabData[index].iconSelect)
                textView.setTextColor(mTabData[index].colorSelect)
            } else {
                imgView.setImageResource(mTabData[index].iconNormal)
                textView.setTextColor(mTabData[index].colorNormal)
            }
        }
    }

    private fun replaceFragment(to: Int) {
        when (to) {
            // Only page 2, the message tab, shows the status bar; every other page hides it.
            2 -> {
                showStatusBar()
            }
            else -> {
                hintStatusBar()
            }
        }
        // 使用 ViewPager2 切换到指定的页面
        findViewById<ViewPager2>(R.id.viewpager2).setCurrentItem(to, false)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a toast at time t, then a press at t+2000 exits, while a press at t+3500
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 3000) {
                playToast(resources.getString(R.string.app_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
            // Every back press is consumed, so the default finish never runs and exiting happens
            // only through doExitApp.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * 退出App
     */
    private fun doExitApp() {
        // Releases the push service on a background thread while all activities are closed at
        // once, without waiting for the release to finish.
        object :Thread(){
            override fun run() {
                BaseApplication.baseApp.releaseCloud()
            }
        }.start()
        ActivityManager.getManager().closeAllActivity()
    }

    private val tabItemClick = View.OnClickListener {
        // The tag is the tab index set in initViewPager.
        val position = it.tag as Int
        mTabData[position].showDot = !mTabData[position].showDot
        // Tapping the tab that is already shown does not switch pages or refresh the tab bar.
        if (findViewById<ViewPager2>(R.id.viewpager2).currentItem != position) {
            replaceFragment(position)
            notifyUpdateTab()
        }
    }


    //    app通知开关状态
    private fun isNotificationEnabled(context: Context): Boolean {
        // Stays false if any of the caught reflection failures occurs.
        var areNotificationsEnabled = false
        try {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val applicatonInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = applicatonInfo.uid

            val appOpsClass: Class<*>?
            appOpsClass = Class.forName(AppOpsManager::class.java.name)
            // Looks up checkOpNoThrow and the OP_POST_NOTIFICATION constant by reflection because
            // they are not in the public API.
            val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")

            // The field is static, so the receiver argument to get is ignored.
            val value = opPostNotificationValue.get(Integer.TYPE) as Int
            val result = checkOpNoThrowMethod.invoke(manager, value, uid, pkg) as Int
            // 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as disabled.
            areNotificationsEnabled = result == 0
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return areNotificationsEnabled
    }


    private fun goToNotificationSetting(context: Context) {
        val intent = Intent()
        // Both branches use the same action; 8.0 and later identify the app with
        // EXTRA_APP_PACKAGE, older versions with the app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0及以上
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }
        // NEW_TASK allows the call to work with a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun createTabItem(
        titleRes: Int, fg: Fragment, select: Int, noSelect: Int
    ): TabItem {
        val tabText = getString(titleRes)
        val tabItem = TabItem(tabText, fg)
        tabItem.colorNormal = ContextCompat.getColor(this@HomePageActivity,
            R.color.color_a9a9a9
        )
        tabItem.iconSelect = select
        tabItem.iconNormal = noSelect
        tabItem.colorSelect = ContextCompat.getColor(
            this@HomePageActivity,
            R.color.color_theme_text
        )
        // Every tab starts with its dot flag set; tabItemClick toggles it on each tap.
        tabItem.showDot = true
        tabItem.textSize = 14f
        return tabItem
    }

    private fun initViewPager() {
        mTabData.forEachIndexed { index, tabItem ->
            val inflate =
                LayoutInflater.from(this@HomePageActivity).inflate(R.layout.home_tab_item, null)

            val iconView: ImageView = inflate.findViewById(R.id.iv_icon)
            val tvText: TextView = inflate.findViewById(R.id.tv_text)

            // Each tab starts with the selected look; notifyUpdateTab later sets the correct
            // state.
            iconView.setImageResource(tabItem.iconSelect)
            tvText.setTextColor(tabItem.colorSelect)
            tvText.text = tabItem.name
            tvText.textSize = tabItem.textSize
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Equal weight of 1 per tab splits the spare space in the bar evenly.
            lp.weight = 1f
            // The index tag is how tabItemClick finds the matching tab and page.
            inflate.tag = index
            // 将 Tab 添加到 LinearLayout 中
            findViewById<LinearLayout>(R.id.ll_tabs).addView(inflate, lp)
            tabItemViews.add(inflate)
            // 设置点击事件
            inflate.setOnClickListener(tabItemClick)
        }
        // A limit of 4 with four pages keeps every page's fragment alive once it has been created.
        findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 4
        // Swiping is disabled, so pages change only through tab taps or replaceFragment.
        findViewById<ViewPager2>(R.id.viewpager2).isUserInputEnabled = false
        // 设置适配器
        homePagerAdapter = HomePagerAdapter(this, mTabData.map { data -> data.fragment })
        findViewById<ViewPager2>(R.id.viewpager2).adapter = homePagerAdapter
    }

    private var upgradeTipsDialog: Dialog? = null


    /*每隔10s检查一次connection状态*/
    private fun startPolling() {
        // Each run reschedules itself, giving one check every 10 seconds until onDestroy clears
        // the handler; a second call would start a parallel chain.
        mHandler?.postDelayed({
            // 要执行的请求逻辑
            checkConnectionState()
            startPolling() // 递归调用自己，实现轮询
        },
            10000
        )// 每隔 10 秒执行一次
    }
    override fun onRestart() {
        super.onRestart()
        // Whenever the activity returns from the stopped state, the push service is reset and
        // registered again.
        controlService.reset()
        initCloudChannel(this)
    }

    private fun checkConnectionState() {
        Log.e(TAG, "checkConnectionState== run: 第 $pollCount 次请求轮询，时间：${System.currentTimeMillis()}")
        pollCount++

        // 判断连接是否正常
        if (controlService.isConnected) {
            // 连接正常，保持连接
            Log.e(TAG, "checkConnectionState: 连接正常保持")
        } else {
            Log.e(TAG, "checkConnectionState: 连接断开，尝试重连")
            // 连接断开，尝试重连
            controlService.reconnect()
        }
    }


    private fun checkAndReinitListener() {
        // 创建断联监听器
        controlService.setConnectionChangeListener(object : PushControlService.ConnectionChangeListener {
            override fun onConnect() {
                // 连接建立回调，无需处理
                Log.e(TAG, "checkAndReinitListener 监听: 连接正常")
            }
            override fun onDisconnect(code: String, msg: String) {
                // Network state captured at the moment of the disconnect, compared with the state
                // 30 seconds later.
                val checkResultRecorded = NetworkUtils.isNetworkConnected(this@HomePageActivity)
                // Example: network up at disconnect and still up later leads to reconnect; down at
                // disconnect but up later leads to reset and re-registration; down after 30
                // seconds leads to nothing.
                mHandler.postDelayed(Runnable {
                    if (NetworkUtils.isNetworkConnected(this@HomePageActivity)) {
                        // 网络可用，检查 Channel 中心通道是否已恢复
                        if (!controlService.isConnected) {
                            Log.e(TAG, "run:onDisconnect： code=$code msg=$msg")
                            if (checkResultRecorded) {
                                // 短断连（网络未断）：尝试重连
                                controlService.reconnect()
                            } else {
                                // 长断连（网络曾中断）：重置并重启
                                controlService.reset()
                                // Only the register call uses this argument; initCloudChannel
                                // builds its config from the activity's own application.
                                initCloudChannel(this@HomePageActivity.application)
                            }
                        }
                    }
                }
                    ,
                    30000)
            }
        })

    }

    fun initCloudChannel(applicationContext: Context?) {
        // Uses the activity's application property, not the applicationContext parameter.
        var config = PushInitConfig.Builder()
            .application(application)
        config.disableChannelProcess(true)
        config.disableChannelProcessheartbeat(true)
        PushServiceFactory.init(config.build())
        val pushService: CloudPushService = PushServiceFactory.getCloudPushService()
        pushService.setLogLevel(2)
        // The outcome is only logged; a failed registration is not retried here, although polling
        // and onRestart may bring the connection back later.
        pushService.register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String) {
                Log.d(TAG, "init cloudchannel success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.d(
                    TAG, "init cloudchannel failed -- errorcode:" +
                            errorCode + " -- errorMessage:" + errorMessage
                )
            }
        })
    }
}
