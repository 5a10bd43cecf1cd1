/*
 * Shows one image, loaded with Glide from the "url" intent extra into iv_photo, under a titled bar
 * with a back icon. When the extra is missing, nothing is loaded and the view stays empty.
 */
package com.velnotro.parking.iot.lib.ui.work.pic

import com.bumptech.glide.Glide
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.iot.lib.R
import kotlinx.android.synthetic.main.activity_photo_show.*

class PhotoShowActivity : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int = R.layout.activity_photo_show

    override fun initUi() {

        showTitle(getString(R.string.common_check_image))
        showLeft(R.drawable.login_back_icon_black)
        val url = intent.getStringExtra("url")
        if (url != null) {
            Glide.with(this).load(url).into(iv_photo)
        }
    }

    override fun initLiveData() {

    }
}
