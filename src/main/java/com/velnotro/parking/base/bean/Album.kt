package com.velnotro.parking.base.bean

import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class Album(
    val cover: String = "",
    var type: Int,
    var url: String? = "",
    val wide: Int? = 0,
    val tall: Int? = 0,
    /*扩展属性 相册视频需要*/
    val fileName: String? = null,
    val mediaType: String? = null,
    /*扩展属性 上传服务器需要*/
    var uploadFileName: String? = null,
    var status: Int = 0, //0未上传 1:上传中  2:上传成功 -1:上传失败
    var progress: Double = 0.0,
    var fullCover: String? = null
) : MultiItemEntity, Parcelable
{
    // 创建时的类型，之后修改 type 不影响列表项类型
    // itemType is skipped when parcelling, so an unparcelled copy takes its item type from the
    // value type held when written.
    @IgnoredOnParcel
    override val itemType: Int = type
}
