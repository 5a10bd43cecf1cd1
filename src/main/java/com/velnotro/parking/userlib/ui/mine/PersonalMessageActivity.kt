/*
 * Shows the user's name and masked mobile, with rows that lead to password change and phone
 * change, plus a logout button. initUi fills both rows from the cached TSmartUser. Each onResume
 * asks the view model for fresh user info, and the userInfoLiveData observer writes that over the
 * rows. Logout first goes through a bottom confirmation dialog. Its confirm action calls
 * vm.logout(), and a non-null logoutResult then opens the login screen.
 */
package com.velnotro.parking.userlib.ui.mine

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonBottomEntity
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.RouterRuler
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.ui.login.ActivityLogin
import com.velnotro.parking.userlib.vm.login.PersonalMessageVM
import kotlinx.android.synthetic.main.activity_personal_message.*

class PersonalMessageActivity : BaseActivity<PersonalMessageVM>() {
    // Built lazily because it reads strings and colours through this activity, which must be set
    // up first. The same entity is reused every time the dialog is shown.
    private val logoutConfigDialog by lazy {
        val entity = DialogCommonBottomEntity()
        // Neither the back key nor a touch outside closes the dialog, so the user has to choose
        // cancel or logout.
        entity.cancelable = false
        entity.canceledOnTouchOutside = false
        entity.title = getString(R.string.user_logout_tips)
        entity.cancel = getString(R.string.cancel)
        entity.cancelColor = ContextCompat.getColor(this, R.color.color_text_normal)
        entity.cancelClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        entity.contentText2 = getString(R.string.user_logout)
        entity.contentColor2 = ContextCompat.getColor(this, R.color.color_text_red)
        entity.contentClick2 = View.OnClickListener {
            DialogUtil.dismissDialog()
            // The outcome comes back through logoutResult, which is observed in initLiveData.
            vm.logout()
        }
        return@lazy entity
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_personal_message
    }

    override fun initUi() {
        showTitle(getString(R.string.user_personal_message))
        showLeft(R.drawable.login_back_icon_black)

        item_name.setRightText(TSmartUser.getInstance().getTSUser()?.username ?: "")
        // A null mobile becomes "" before masking, and mobileHide also returns "" for that input.
        item_phone.setRightText(mobileHide(TSmartUser.getInstance().getTSUser()?.mobile ?: ""))

        item_modify_password.setOnClickListener(this)
        item_phone.setOnClickListener(this)
        btn_logout.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        vm.getUserInfo()
    }

    // Masks the middle four digits of an 11-digit mobile number; anything else yields ""
    private fun mobileHide(mobile: String?): String {
        // Applies the same masking as MineFragment's copy, so both must change together to keep
        // the shown format consistent.
        if (mobile.isNullOrBlank() || mobile.length != 11) return ""
        return mobile.replaceRange(3, 7, "****")
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when(v.id) {
            R.id.item_modify_password -> {
                startActivity(Intent(this, ActivityModifyPsw::class.java).apply {
                    // Passes the full, unmasked mobile number, or null when no user is cached.
                    this.putExtra("phone", TSmartUser.getInstance().getTSUser()?.mobile)
                })
            }
            R.id.item_phone -> {
                startActivity(Intent(this, ActivityModifyPhoneFirst::class.java))
            }
            R.id.btn_logout -> {
                DialogUtil.showCommonBottomDialog(this, logoutConfigDialog)
            }
        }
    }

    override fun initLiveData() {
        // Any non-null result is treated as a finished logout. The value itself is not inspected.
        vm.logoutResult.observe(this, {
            if(it != null) {
                // 跳转到登录
                RouterRuler.getInstance().startLoginActivity(this)
                // Runs after the login screen has been started, passing the login class to the
                // activity manager's close-all call.
                ActivityManager.getManager().closeAllActivity(ActivityLogin::class.java)
            }
        })
        vm.userInfoLiveData.observe(this, {
            if (it != null) {
                val userInfo = it.getUserInfo()
                // A response with no nested user info leaves the rows as initUi filled them.
                if (userInfo == null) return@observe
                item_name.setRightText(userInfo.username)
                item_phone.setRightText(mobileHide(userInfo.mobile))
            }
        })
    }
}
