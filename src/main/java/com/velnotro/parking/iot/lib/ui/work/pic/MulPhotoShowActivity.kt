/*
 * Pages through the image URLs from the "urls" extra in a ViewPager2 sized to the screen width at
 * a 4:3 ratio. A counter shows the current page out of the total. initUi sets the adapter and list
 * before it writes the first counter. After that, the page-change callback updates the counter as
 * the user swipes.
 */
package com.velnotro.parking.iot.lib.ui.work.pic

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.PackImageAdapter
import kotlinx.android.synthetic.main.activity_mul_photo_show.*

class MulPhotoShowActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_mul_photo_show
    private lateinit var imageAdapter: PackImageAdapter
    override fun initUi() {
        hintTitleView()

        val screenWidth = DensityUtil.getScreenWidth(this) // 屏幕宽度
        val layoutParams = vp_image.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = screenWidth
        // The width is divided before it is multiplied, so integer division drops the remainder
        // first: a 1080 px screen gives 1080/4*3 = 810 px, and a 1081 px screen also gives 810.
        layoutParams.height = (screenWidth / 4) * 3 // 屏幕宽度*3/4
        vp_image.layoutParams = layoutParams


        imageAdapter = PackImageAdapter(this)
        vp_image.adapter = imageAdapter
        vp_image.registerOnPageChangeCallback(pageChangeCallBack)
        // When the extra is missing, the list is empty and the counter below reads "1/0".
        val urlList = intent.getStringArrayListExtra("urls")?: arrayListOf()
        imageAdapter.updateList(urlList)

        tv_pic_num.text = "1/${imageAdapter.itemCount}"

        btn_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initLiveData() {

    }

    // 动态监听滑动条
    var pageChangeCallBack: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // position is zero-based, so the first page reads 1/N and the third reads 3/N.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            tv_pic_num.text = "${position+1}/${imageAdapter.itemCount}"
        }
    }
}
