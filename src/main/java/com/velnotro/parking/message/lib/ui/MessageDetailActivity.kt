/*
 * Shows one message by asking the view model for the detail of the id passed in the intent, then
 * filling the title, time and body each time the LiveData emits. Warning and error messages are
 * types 2 and 3, the same numbers the filter dialog uses. They are written as plain text that
 * lists the parking lot, space and lock before the body, while every other type renders the body
 * as HTML.
 */
package com.velnotro.parking.message.lib.ui

import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.message.lib.R
import com.velnotro.parking.message.lib.vm.MessageDetailVM
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.RichText

@Route(path = "/message/MessageDetailActivity")
class MessageDetailActivity : BaseActivity<MessageDetailVM>() {
    override fun initData() {
        super.initData()
        // A missing MessageId extra becomes an empty string, so a request is still made.
        vm.getMessageDetail(intent.getStringExtra("MessageId") ?: "")
    }

    override fun initUi() {
        showTitle(getString(R.string.message_detail))
        showLeft(R.drawable.login_back_icon_black)
    }

    override fun initLiveData() {
        // Null emissions are skipped, so whatever is already on screen stays.
        vm.messageDetailLiveData.observe(this) {
            it?.run {
                findViewById<TextView>(R.id.tv_message_title).text = messageTitle ?: ""
                findViewById<TextView>(R.id.tv_time).text =
                    BaseUtil.fromatChange(createTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
                when (messageType) {
                    2 -> findViewById<TextView>(R.id.tv_message).text =
                        getString(R.string.work_parking_lot_name) + ":" + parkingName + "\n" +
                                getString(R.string.work_parking_space_number) + ":" + parkingNumber + "\n" +
                                getString(R.string.work_parking_lock_num) + ":" + sn + "\n" +
                                getString(com.velnotro.parking.message.lib.R.string.message_warning_info) + ":\n" + messageBody
                    3 -> findViewById<TextView>(R.id.tv_message).text =
                        getString(R.string.work_parking_lot_name) + ":" + parkingName + "\n" +
                                getString(R.string.work_parking_space_number) + ":" + parkingNumber + "\n" +
                                getString(R.string.work_parking_lock_num) + ":" + sn + "\n" +
                                getString(com.velnotro.parking.message.lib.R.string.message_error_info) + ":\n" + messageBody
                    else -> {
                        // A null body skips rendering, so tv_message keeps its earlier text.
                        messageBody?.run {
                            Log.i("MessageLog", this)
                            // LinkMovementMethod lets links in the rendered HTML respond to taps,
                            // and CacheType.none keeps RichText from caching this body.
                            findViewById<TextView>(R.id.tv_message).movementMethod = LinkMovementMethod.getInstance()
                            RichText.fromHtml(this)
                                .cache(CacheType.none)
                                .into(findViewById(R.id.tv_message))
                        }
                    }
                }


            }
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_message_detail
    }
}
