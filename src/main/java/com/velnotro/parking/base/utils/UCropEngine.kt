/*
 * Gives the picture selector a crop engine whose onStartCrop does nothing, so no cropping and no
 * crop result come from it.
 */
package com.velnotro.parking.base.utils

import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropEngine
import com.luck.picture.lib.entity.LocalMedia
import java.util.ArrayList

/**
 *Describe: 图片裁剪引擎，当前为空实现
 */
class UCropEngine : CropEngine {
    override fun onStartCrop(
        fragment: Fragment?,
        currentLocalMedia: LocalMedia?,
        dataSource: ArrayList<LocalMedia>?,
        requestCode: Int
    ) {
    }
}
