/*
 * Shows one illegal-parking order and lets the operator settle it, either by a duration-based
 * quote or by a manually entered amount. initData stores the order id from the intent and asks the
 * view model for details, and the pay buttons reuse that id. The observers in initLiveData fill
 * the rows and photo gallery, open the confirmation dialog for a duration quote, and close the
 * screen once a settlement result arrives. Photos appear twice, in a full-size pager and a
 * horizontal thumbnail strip, kept in step in both directions.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.DetailImageAdapter
import com.velnotro.parking.iot.lib.adapter.PackImageAdapter
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.vm.statistics.IllegalStatisticsVM
import kotlinx.android.synthetic.main.activity_illegal_order_detail.*
import java.math.BigDecimal

class IllegalDetailActivity : BaseActivity<IllegalStatisticsVM>() {

    lateinit var imageAdapter: PackImageAdapter
    lateinit var smallImageAdapter: DetailImageAdapter
    /**
     * Set in initData and read by both pay buttons; becomes an empty string, not null, when the
     * intent carries no "OrderId".
     */
    private lateinit var orderId: String

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_illegal_order_detail
    }

    override fun initData() {
        super.initData()
        // A missing extra still triggers the detail request, with an empty id.
        orderId = intent.getStringExtra("OrderId") ?: ""
        vm.getIllegalOrderDetail(orderId)
    }

    override fun initUi() {
        showTitle(getString(R.string.work_illegal_detail))
        showLeft(R.drawable.login_back_icon_black)

        imageAdapter = PackImageAdapter(this)
        vp_image.adapter = imageAdapter
        // Registered here and removed in onDestroy, so the callback never outlives the pager.
        vp_image.registerOnPageChangeCallback(pageChangeCallBack)
        imageAdapter.setOnRvItemClickListener { itemView: View?, position: Int ->
            imageAdapter.getItem(position) ?: return@setOnRvItemClickListener
            val intent = Intent(this, MulPhotoShowActivity::class.java)
            // The whole photo list goes to the viewer, not only the tapped photo.
            intent.putExtra("urls", imageAdapter.data as ArrayList)
            startActivity(intent)
        }

        btn_pay_by_duration.setOnClickListener {
            // Only requests a quote; the confirmation dialog is built later by the
            // payByTimeOrderLiveData observer.
            vm.getPayByDurationOrder(orderId)
        }
        btn_pay_by_time.setOnClickListener {
            val entity = DialogCommonEntity()
            entity.title = getString(R.string.work_pay_by_time)
            entity.unit = getString(R.string.common_pay_unit)
            entity.inputHint = getString(R.string.work_please_input_parking_bill)
            // Caps the typed amount at five characters.
            entity.inputMaxLength = 5
            entity.msg = getString(R.string.work_please_pay_by_time_tips)
            //允许为空
            entity.allowEmpty = true
            entity.msgColor = ContextCompat.getColor(this, R.color.color_text_red)
            entity.leftBtnText = getString(R.string.cancel)
            entity.rightBtnText = getString(R.string.confirm)
            entity.inputType = -2
            entity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(obj: String?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(obj: String?) {
                    // Rejects null, blank, unparsable and zero input, e.g. "abc" parses to null,
                    // falls back to 0f and is refused, as is "0.00".
                    if (obj.isNullOrBlank() || (obj.toFloatOrNull() ?: 0f) == 0f) {
                        playToast(R.string.work_please_input_parking_bill)
                        return
                    }
                    // amount entered in yuan, sent in cents
                    val bilLong: Int = Math.round(obj.toDouble() * 100).toInt()
                    // The manual path sends mode 2 with an amount; the duration path at 215 sends
                    // mode 1 with null.
                    vm.illegalParkSettlement(orderId, 2, bilLong)
                }
            }
            DialogUtil.showCommonInputDialog(this, entity)
        }

        smallImageAdapter = DetailImageAdapter(this)
        rcv_images.adapter = smallImageAdapter
        rcv_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rcv_images.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds an 8dp gap before every thumbnail except the first, so the strip has no
                // leading margin.
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = DensityUtil.dip2px(this@IllegalDetailActivity, 8f)
                }
            }
        })
        // Moving the pager fires pageChangeCallBack, which then updates the thumbnail highlight.
        smallImageAdapter.setOnRvItemClickListener { _, position ->
            vp_image.setCurrentItem(position, true)
        }
    }

    /**
     * Both adapters get the same list, so pager pages and thumbnails share positions; a null or
     * empty list hides both views.
     */
    private fun addImages(urls: List<String>?) {
        imageAdapter.updateList(urls)
        smallImageAdapter.updateList(urls)
        if (urls.isNullOrEmpty()) {
            vp_image.visibility = View.GONE
            rcv_images.visibility = View.GONE
        } else {
            vp_image.visibility = View.VISIBLE
            rcv_images.visibility = View.VISIBLE
        }
    }

    /**
     * Created with the activity, but it only touches smallImageAdapter when a page is selected,
     * which happens after initUi has set it.
     */
    var pageChangeCallBack: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            smallImageAdapter.updateIndex(position)
        }
    }

    override fun initLiveData() {
        vm.orderDetailLiveData.observe(this) {
            it?.let { order ->
                val imgs = order.photoUrls?.split(",")
                addImages(imgs)
                item_order_status.setRightText(
                    when (it.orderStatus) {
                        0 -> getString(R.string.work_working)
                        3 -> getString(R.string.work_finished)
                        else -> ""
                    }
                )

                // Finished orders show grey status text; every other status shows red.
                if (order.orderStatus == 3) {
                    item_order_status.setRightTextColor(
                        ContextCompat.getColor(this, R.color.color_text_hint)
                    )
                } else {
                    item_order_status.setRightTextColor(
                        ContextCompat.getColor(this, R.color.color_text_red)
                    )
                }
                item_parking_lot_name.setRightText(order.parkingName)
                item_parking_space_name.setRightText(order.parkingNumber)
                item_license_number.setRightText(order.plateNo)
                // Plate colour codes 1 to 5 map to blue, yellow, green, white and black; other
                // codes leave the text blank.
                item_license_color.setRightText(
                    when (order.plateColor) {
                        1 -> getString(R.string.common_blue)
                        2 -> getString(R.string.common_yellow)
                        3 -> getString(R.string.common_green)
                        4 -> getString(R.string.common_white)
                        5 -> getString(R.string.common_black)
                        else -> ""
                    }
                )
                item_parking_time.setRightText(
                    BaseUtil.fromatChange(
                        order.placementTime,
                        "yyyy/MM/dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
                item_parking_duration.setRightText(
                    getParkingDuration(this, order.parkingDuration)
                )
                // payableAmount is in cents, so 1235 shows as 12.35 followed by the currency unit.
                item_charge_count.setRightText(
                    "${
                        BigDecimal(order.payableAmount.toDouble() / 100).setScale(2, BigDecimal.ROUND_HALF_UP)
                    }${getString(R.string.common_pay_unit)}"
                )
                // Finished orders hide the pay buttons, so settlement is offered only for
                // unfinished ones.
                if (order.orderStatus == 3) {
                    layout_pay.visibility = View.GONE
                } else {
                    layout_pay.visibility = View.VISIBLE
                }
            }
        }
        // Each quote opens a confirmation listing start, end, duration and amount; confirming
        // settles without an amount.
        vm.payByTimeOrderLiveData.observe(this) {
            it?.let {
                val entity = DialogCommonEntity()
                entity.title = getString(R.string.work_pay_by_duration)
                // The same date patterns, duration formatter and cents conversion as the detail
                // rows, so the dialog matches the screen.
                var msg = "${getString(R.string.work_pay_bill_tips)}:\n"
                msg += "${getString(R.string.common_start_time)}:" +
                        "${
                            BaseUtil.fromatChange(
                                it.placementTime,
                                "yyyy/MM/dd HH:mm:ss",
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        }\n"
                msg += "${getString(R.string.common_end_tine)}:" +
                        "${
                            BaseUtil.fromatChange(
                                it.endTime,
                                "yyyy/MM/dd HH:mm:ss",
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        }\n"
                msg += "${getString(R.string.work_parking_duration)}:" +
                        getParkingDuration(this, it.parkingDuration) + "\n"
                msg += "${getString(R.string.work_parking_bill)}:" +
                        "${
                            BigDecimal(it.payableAmount.toDouble() / 100).setScale(2, BigDecimal.ROUND_HALF_UP)
                        }${getString(R.string.common_pay_unit)}"
                entity.msg = msg
                entity.rightClick = View.OnClickListener { _ ->
                    vm.illegalParkSettlement(it.id, 1, null)
                }
                entity.rightBtnText = getString(R.string.confirm)
                entity.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, entity)
            }
        }
        // Both settlement paths end here: a non-null result shows a toast, closes any open dialog
        // and finishes the activity.
        vm.orderSettlementLiveData.observe(this) {
            if (it != null) {
                playToast(R.string.work_settlement_success)
                DialogUtil.dismissDialog()
                finish()
            }
        }
    }

    // Formats a duration in seconds as hours, minutes and seconds
    private fun getParkingDuration(context: Context, duration: Int): String {
        val timeTemp = StringBuilder()
        // For 3725 seconds: h = 1, m = 125 / 60 = 2, s = 5, giving "1" hour, "2" min, "5" sec with
        // the localized units.
        val h: Int = duration / 3600
        val m: Int = duration % 3600 / 60
        val s: Int = duration % 60
        // Zero parts are skipped, so 3600 prints only the hour part.
        if (h != 0) {
            timeTemp.append(h.toString() + context.getString(R.string.common_hour_unit))
        }
        if (m != 0) {
            timeTemp.append(m.toString() + context.getString(R.string.common_min_unit))
        }
        if (s != 0) {
            timeTemp.append(s.toString() + context.getString(R.string.common_sec_unit))
        }
        // A zero duration would otherwise give an empty string, so it prints as 0 seconds.
        if (h == 0 && m == 0 && s == 0) {
            timeTemp.append("0" + context.getString(R.string.common_sec_unit))
        }
        return timeTemp.toString()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy.
        vp_image.unregisterOnPageChangeCallback(pageChangeCallBack)
        super.onDestroy()
    }
}
