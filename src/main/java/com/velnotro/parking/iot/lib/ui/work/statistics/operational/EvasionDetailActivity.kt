/*
 * Shows the detail screen for one order and lets staff act on it. initData reads the "OrderId"
 * extra and asks the view model for the order. The orderDetailLiveData observer fills the rows and
 * images, keeps the result in orderEntity, and shows or hides the action panels by orderStatus.
 * Each button opens a dialog whose confirm calls a view-model action. The matching result observer
 * then toasts, dismisses the dialog and finishes the screen. The large image pager and the
 * thumbnail strip stay in step through the page callback and thumbnail clicks.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.httplib.entity.OrderDetailEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.DetailImageAdapter
import com.velnotro.parking.iot.lib.adapter.PackImageAdapter
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.vm.statistics.EvasionStatisticsVM
import kotlinx.android.synthetic.main.activity_evasion_order_detail.*
import java.math.BigDecimal

/**
 * @description：逃单订单详情  OrderStatus:
 * @description：逃单-10	追求中
 * @description：逃单-12	未确认
 * @description：正常-0 	未收费
 * @description：正常-3 	已收费
 * @description：正常-13	已关闭
 */
class EvasionDetailActivity : BaseActivity<EvasionStatisticsVM>() {
    /**
     * Taken from the intent in initData and passed unchanged to every view-model call on this
     * screen.
     */
    lateinit var orderId: String
    /**
     * Null until the detail observer stores the loaded order. The pay-by-duration dialog builds
     * its summary from this field.
     */
    private var orderEntity: OrderDetailEntity? = null

    /**
     * Full-size image pager adapter. It gets the same URL list as smallImageAdapter in addImages.
     */
    lateinit var imageAdapter: PackImageAdapter
    /**
     * Thumbnail strip adapter. Its highlighted index follows the pager's selected page.
     */
    lateinit var smallImageAdapter: DetailImageAdapter
    override fun getCenterLayoutId(): Int = R.layout.activity_evasion_order_detail

    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string rather than null, so orderId is always
        // initialised before any button can use it.
        orderId = intent.getStringExtra("OrderId") ?: ""

        // The reply is not returned here; it arrives through orderDetailLiveData, which
        // initLiveData observes.
        vm.getEvasionOrderDetail(orderId)
    }

    override fun initUi() {
        showTitle(getString(R.string.work_evasion_detail))
        showLeft(R.drawable.login_back_icon_black)

        imageAdapter = PackImageAdapter(this)
        vp_image.adapter = imageAdapter
        // Registers the named callback instance so that onDestroy can unregister the same object.
        vp_image.registerOnPageChangeCallback(pageChangeCallBack)
        // Tapping any page opens the viewer with the whole URL list; the tapped position is only
        // checked to hold an item and is not passed on.
        imageAdapter.setOnRvItemClickListener { view, position ->
            imageAdapter.getItem(position)?.let {
                val intent = Intent(this, MulPhotoShowActivity::class.java)
                intent.putExtra("urls", imageAdapter.data as ArrayList<String>)
                startActivity(intent)
            }
        }

        //一键追回
        btn_reorder.setOnClickListener {
            val dialogEntity = DialogCommonEntity()
            dialogEntity.title = getString(R.string.common_tips)
            dialogEntity.msg = getString(R.string.work_one_key_reorder_tips)
            // Confirming starts the one-key recovery. Success comes back through reorderLiveData,
            // which closes the dialog and the screen.
            dialogEntity.rightClick = View.OnClickListener {
                vm.onKeyReorder(orderId)
            }
            dialogEntity.rightBtnText = getString(R.string.confirm)
            dialogEntity.leftBtnText = getString(R.string.cancel)

            DialogUtil.showCommonTipDialog(this, dialogEntity)
        }

        //按时长缴费
        btn_pay_by_duration.setOnClickListener {
            val dialogEntity = DialogCommonEntity()
            dialogEntity.title = getString(R.string.work_pay_by_duration)
            // This inflated view holds the rg_reason radio group. On confirm, the checked button's
            // label is sent as fleeReason.
            dialogEntity.customView = layoutInflater.inflate(R.layout.layout_evasion_reason, null)
            // The message lists start time, end time, duration and bill, one per line. The times
            // are reformatted from slash dates to dash dates for display.
            var tips = getString(R.string.work_pay_bill_tips) + ":\n"
            tips += getString(R.string.common_start_time) + ":${
                BaseUtil.fromatChange(
                    orderEntity!!.placementTime,
                    "yyyy/MM/dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss"
                )
            }" + "\n"

            tips += getString(R.string.common_end_tine) + ":${
                BaseUtil.fromatChange(
                    orderEntity!!.endTime,
                    "yyyy/MM/dd HH:mm:ss",
                    "yyyy-MM-dd HH:mm:ss"
                )
            }" + "\n"
            tips += getString(R.string.work_parking_duration) + ":${
                getParkingDuration(
                    this,
                    orderEntity!!.parkingDuration!!
                )
            }" + "\n"
            // payableAmount is in fen and is shown in yuan at two places with half-up rounding.
            // For example, 1234 becomes 12.34 and 250 becomes 2.50.
            tips +=
                getString(R.string.work_parking_bill) + ":${BigDecimal(orderEntity!!.payableAmount.toDouble() / 100).setScale(
                    2,
                    BigDecimal.ROUND_HALF_UP
                )}${getString(R.string.common_pay_unit)}"
            dialogEntity.msg = tips

            dialogEntity.rightClick = View.OnClickListener {
                val rg: RadioGroup = dialogEntity.customView.findViewById(R.id.rg_reason)
                // Settles the order by duration as type 1 with no amount, unlike the fixed-amount
                // dialog, which sends type 2 with the entered value.
                vm.evasionParkSettlement(
                    orderId = orderId,
                    type = 1,
                    amount = null,
                    fleeReason = dialogEntity.customView.findViewById<RadioButton>(rg.checkedRadioButtonId).text.toString()
                )
            }
            dialogEntity.rightBtnText = getString(R.string.confirm)
            dialogEntity.leftBtnText = getString(R.string.cancel)

            DialogUtil.showCommonTipDialog(this, dialogEntity)
        }


        //固定金额
        btn_pay_by_time.setOnClickListener {
            val dialogEntity = DialogCommonEntity()
            dialogEntity.title = getString(R.string.work_pay_by_time)
            dialogEntity.unit = getString(R.string.common_pay_unit)

            dialogEntity.inputHint = getString(R.string.work_please_input_parking_bill)
            // Five characters at most, so the longest amount with cents is an entry like 99.99.
            dialogEntity.inputMaxLength = 5
            dialogEntity.msg = getString(R.string.work_please_pay_by_time_tips)
            dialogEntity.allowEmpty = true
            dialogEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_red)
            dialogEntity.leftBtnText = getString(R.string.cancel)
            dialogEntity.rightBtnText = getString(R.string.confirm)
            dialogEntity.inputType = -2

            dialogEntity.customView = layoutInflater.inflate(R.layout.layout_evasion_reason, null)


            // This dialog uses the input listener rather than rightClick, so the typed amount
            // reaches onRight as a string.
            dialogEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(value: String?) {
                    // Cancel only dismisses; nothing is sent.
                    DialogUtil.dismissDialog()
                }

                override fun onRight(value: String?) {
                    // A blank amount, one that is not a number and a zero amount are all refused
                    // with the same hint toast.
                    if (value.isNullOrBlank() || (value.toFloatOrNull() ?: 0F) == 0F) {
                        playToast(R.string.work_please_input_parking_bill)
                        return
                    }
                    // The input is in yuan and the API takes fen, so 12.5 becomes 1250, rounded to
                    // the nearest fen.
                    val bill = Math.round(value.toDouble() * 100).toInt()//输入值，以元为单位，转换为以分为单位
                    // The reason is read from the same radio-group layout as the duration dialog,
                    // inflated afresh for this dialog.
                    val rg: RadioGroup = dialogEntity.customView.findViewById(R.id.rg_reason)
                    val typeExplain =
                        dialogEntity.customView.findViewById<RadioButton>(rg.checkedRadioButtonId).text.toString()
                    //调用接口
                    vm.evasionParkSettlement(
                        orderId = orderId,
                        type = 2,
                        amount = bill,
                        fleeReason = typeExplain
                    )

                }
            }

            DialogUtil.showCommonInputDialog(this, dialogEntity)
        }

        //关闭
        btn_close.setOnClickListener {
            val dialogEntity = DialogCommonEntity()
            dialogEntity.title = getString(R.string.common_tips)
            dialogEntity.msg = getString(R.string.work_order_close_tips)
            // Confirming closes the order. Success comes back through closeOrderLiveData, which
            // finishes the screen.
            dialogEntity.rightClick = View.OnClickListener {
                vm.closeOrder(orderId)
            }
            dialogEntity.rightBtnText = getString(R.string.confirm)
            dialogEntity.leftBtnText = getString(R.string.cancel)

            DialogUtil.showCommonTipDialog(this, dialogEntity)
        }

        smallImageAdapter = DetailImageAdapter(this)
        rcv_images.adapter = smallImageAdapter
        rcv_images.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Adds an 8dp left gap before every thumbnail except the one at position 0, so the strip
        // starts flush with its edge.
        rcv_images.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = DensityUtil.dip2px(this@EvasionDetailActivity, 8F)
                }
            }
        })

        // Scrolls the pager with animation. The pager's onPageSelected then moves the thumbnail
        // highlight, so the two views stay in step without updating the index here.
        smallImageAdapter.setOnRvItemClickListener { view, position ->
            vp_image.setCurrentItem(position, true)
        }
    }

    /**
     * Kept as a property so the same instance can be both registered in initUi and unregistered in
     * onDestroy.
     */
    var pageChangeCallBack: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Marks the thumbnail that matches the page now shown, whether the user swiped or
                // tapped a thumbnail.
                smallImageAdapter.updateIndex(position)
            }
        }

    /**
     * Gives both adapters the same list, possibly null. When the list is null or empty, both image
     * views are hidden so no blank area remains.
     */
    private fun addImages(images: List<String>?) {
        Log.i("ImageLog", "")

        imageAdapter.updateList(images)
        smallImageAdapter.updateList(images)
        if (images.isNullOrEmpty() || images.isEmpty()) {
            vp_image.visibility = View.GONE
            rcv_images.visibility = View.GONE
        } else {
            vp_image.visibility = View.VISIBLE
            rcv_images.visibility = View.VISIBLE
        }


    }

    override fun initLiveData() {
        // Runs each time the detail result is posted. Null results are ignored, so the previous
        // content stays on screen.
        vm.orderDetailLiveData.observe(this) {
            it?.let { entity ->
                orderEntity = entity

                // photoUrls is one comma-separated string, split into one URL per piece. A null
                // value passes null and hides the image views.
                addImages(it.photoUrls?.split(","))
                // Maps the status codes listed in the class comment to labels. Any other code
                // shows an empty label.
                item_order_status.setRightText(
                    when (it.orderStatus) {
                        0 -> getString(R.string.work_working)
                        3 -> getString(R.string.work_payed)
                        10 -> getString(R.string.work_ask_for_pay)
                        12 -> getString(R.string.work_not_confirm)
                        13 -> getString(R.string.work_closed)

                        else -> ""
                    }
                )
                // Paid (3) and closed (13) orders show their status in the hint color; every other
                // status shows it in red.
                if (it.orderStatus == 3 || it.orderStatus == 13) {
                    item_order_status.setRightTextColor(ContextCompat.getColor(this, R.color.color_text_hint))
                } else {
                    item_order_status.setRightTextColor(ContextCompat.getColor(this, R.color.color_text_red))
                }

                item_parking_lot_name.setRightText(it.parkingName)
                item_parking_space_name.setRightText(it.parkingNumber)
                item_license_number.setRightText(it.plateNo)
                // Plate colors 1 to 5 map to named colors; any other value leaves the row blank.
                item_license_color.setRightText(
                    when (it.plateColor) {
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
                        it.placementTime,
                        "yyyy/MM/dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )

                item_leave_time.setRightText(
                    BaseUtil.fromatChange(
                        it.endTime,
                        "yyyy/MM/dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
                // parkingDuration is in seconds and is turned into hour, minute and second parts
                // by getParkingDuration.
                item_parking_duration.setRightText(
                    getParkingDuration(
                        this,
                        it.parkingDuration!!
                    )
                )
                // Same fen-to-yuan conversion as the pay-by-duration summary, with the currency
                // unit appended.
                item_charge_count.setRightText(
                    BigDecimal(it.payableAmount.toDouble() / 100)
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toString() + getString(R.string.common_pay_unit)
                )

                //待支付
                if (it.orderStatus == 12) {
                    layout_pay.visibility = View.VISIBLE
                } else {
                    layout_pay.visibility = View.GONE
                }
                //追求中
                if (it.orderStatus == 10) {
                    layout_close.visibility = View.VISIBLE
                } else {
                    layout_close.visibility = View.GONE
                }

                // For paid orders, actualAmount is converted from fen to yuan and inserted into
                // the format string. The full text, the amount text and a 20sp pixel size are then
                // passed to StringDesignUtil.
                if (it.orderStatus == 3) {
                    layout_ask_for_amount.visibility = View.VISIBLE
                    val amount =
                        BigDecimal(it.actualAmount.toDouble() / 100)
                            .setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                    val total =
                        String.format(getString(R.string.work_ask_for_amount), amount)
                    Log.i("OrderLog", "${amount}   ${total}  ${DensityUtil.sp2px(this, 20F)}")
                    tv_ask_for_amount.text =
                        StringDesignUtil.getSpannableStringSizeBuilder(
                            total,
                            amount,
                            DensityUtil.sp2px(this, 20F)
                        )
                } else {
                    layout_ask_for_amount.visibility = View.GONE
                }

            }
        }
        //缴费结算结果
        vm.orderSettlementLiveData.observe(this) {
            it?.let {
                playToast(R.string.work_settlement_success)
                DialogUtil.dismissDialog()
                finish()
            }
        }

        //一键追回结果
        vm.reorderLiveData.observe(this) {
            it?.let {
                playToast(R.string.work_reorder_success)
                DialogUtil.dismissDialog()
                finish()
            }
        }

        //关闭工单
        vm.closeOrderLiveData.observe(this) {
            it?.let {
                playToast(R.string.work_close_order_success)
                DialogUtil.dismissDialog()
                finish()
            }
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and appends only the non-zero
     * parts, each followed by its unit string. For example, 3725 gives 1 hour, 2 minutes and 5
     * seconds. 3600 gives only the hour part. 0 falls through to the final check and gives "0"
     * with the second unit.
     */
    private fun getParkingDuration(context: Context, orderTime: Int): String {
        val hour = orderTime / 3600
        val min = orderTime % 3600 / 60
        val sec = orderTime % 60
        val duration = StringBuilder()
        if (hour != 0) {
            duration.append(hour.toString() + context.getString(R.string.common_hour_unit))
        }
        if (min != 0) {
            duration.append(min.toString() + context.getString(R.string.common_min_unit))
        }
        if (sec != 0) {
            duration.append(sec.toString() + context.getString(R.string.common_sec_unit))
        }
        if (hour == 0 && min == 0 && sec == 0) {
            duration.append("0" + context.getString(R.string.common_sec_unit))
        }
        return duration.toString()
    }


    /**
     * Unregisters the page callback before the base teardown, so the pager holds no listener tied
     * to this finished activity.
     */
    override fun onDestroy() {
        vp_image.unregisterOnPageChangeCallback(pageChangeCallBack)
        super.onDestroy()
    }


}
