package com.velnotro.parking.message.lib.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velnotro.parking.httplib.entity.MessageEntity
import com.velnotro.parking.message.lib.R

/**
 * Binds one message row; the type codes 1 to 4 are the same ones MessageFilterDialog.messageType()
 * returns.
 */
class MessageAdapter : BaseQuickAdapter<MessageEntity, BaseViewHolder>(R.layout.item_message_list) {
    override fun convert(helper: BaseViewHolder, item: MessageEntity) {
        helper.getView<TextView>(R.id.tv_msg_title).text = item.messageTitle
        // Codes 1 to 4 are system, warning, error and work; any other code shows an empty label.
        helper.getView<TextView>(R.id.tv_message_type).text = when (item.messageType) {
            1 -> context.getString(R.string.message_type_system)
            2 -> context.getString(R.string.message_type_warning)
            3 -> context.getString(R.string.message_type_error)
            4 -> context.getString(R.string.message_type_work)
            else -> ""
        }
        val imageView = helper.getView<ImageView>(R.id.iv_icon)
        // Picks the icon from the same four codes as the label above.
        when (item.messageType) {
            1 -> imageView.setImageResource(R.drawable.news_icon_settings)
            2 -> imageView.setImageResource(R.drawable.icon_news_alarm)
            3 -> imageView.setImageResource(R.drawable.icon_news_breakdown)
            4 -> imageView.setImageResource(R.drawable.news_icon_work)

        }
        helper.getView<TextView>(R.id.tv_message_time).text = item.createTime
        // readFlag 0 means unread and shows the dot; any other value hides it.
        helper.getView<View>(R.id.iv_unread_flag).visibility = if (item.readFlag == 0) View.VISIBLE else View.GONE
    }

}
