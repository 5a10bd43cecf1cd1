/*
 * Wraps the PictureSelector library so screens can open the camera or the gallery from a Fragment
 * or an Activity. Each public entry point builds a PictureSelector for its host and passes it to
 * one of two private builders, along with the count, mime mode, crop flag and callback. Both
 * builders decide single or multiple selection, the video count, the crop engine and the size
 * limit the same way. The IM builder also adds compression and mixed video and image picking.
 * Results that come back in an Intent are turned into one file path per item by
 * obtainMultipleResult.
 */
package com.velnotro.parking.base.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.VideoPlayerEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.TitleBarStyle

object CameraUtil {
    const val MEDIA_TYPE_IMAGE = 1
    const val MEDIA_TYPE_VIDEO = 2

    /**
     * Holds the camera permission and the external storage read and write permissions in one
     * array; the methods in this object neither request nor check them.
     */
    val CAMERA_PHOTO_PERMISSION = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * 拍照
     *
     * @param fragment
     * @param call
     */
    fun takePhotoDefault(
        fragment: Fragment,
        chooseMode: Int = SelectMimeType.ofAll(),
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        // The Fragment and Activity overloads differ only in the host they pass to
        // PictureSelector.create.
        setDefaultPhotoTake(PictureSelector.create(fragment), chooseMode, call)
    }

    /**
     * 拍照
     *
     * @param activity
     * @param call
     */
    fun takePhotoDefault(
        activity: Activity,
        chooseMode: Int = SelectMimeType.ofAll(),
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        setDefaultPhotoTake(PictureSelector.create(activity), chooseMode, call)
    }

    /**
     * 拍照
     *
     * @param selector
     * @param call
     */
    private fun setDefaultPhotoTake(
        selector: PictureSelector,
        chooseMode: Int = SelectMimeType.ofAll(),
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        // Opens the camera directly, without the gallery; chooseMode defaults to
        // SelectMimeType.ofAll(), and the captured item comes back through call.
        selector.openCamera(chooseMode).forResult(call)
    }

    var videoPlayerEngine: VideoPlayerEngine<*>? = null //自定义视频播放

    /**
     * 单图或多图  压缩  裁剪
     *
     * @param fragment
     * @param selectNum      选择的图片数量
     * @param chooseMode     选择的类型：视频 or  图片
     * @param call
     * @param crop           是否要裁剪
     */
    fun selectPhotoDefault(
        fragment: Fragment,
        selectNum: Int = 1,
        chooseMode: Int = SelectMimeType.ofImage(),
        call: OnResultCallbackListener<LocalMedia?>,
        crop: Boolean = false
    ) {
        // By default this picks one image with no crop.
        setDefaultSelectPictureSelector(
            PictureSelector.create(fragment),
            selectNum,
            chooseMode,
            crop,
            call
        )
    }

    /**
     * 单图或多图  压缩  裁剪
     *
     * @param activity
     * @param selectNum      选择的图片数量
     * @param chooseMode     选择的类型：视频 or  图片  图文
     * @param call
     * @param crop           是否要裁剪
     */
    fun selectPhotoDefault(
        activity: Activity,
        selectNum: Int = 1,
        chooseMode: Int = SelectMimeType.ofImage(),
        call: OnResultCallbackListener<LocalMedia?>,
        crop: Boolean = false
    ) {
        setDefaultSelectPictureSelector(
            PictureSelector.create(activity),
            selectNum,
            chooseMode,
            crop,
            call
        )
    }

    /**
     * 单图或多图  压缩  裁剪
     *
     * @param activity
     * @param selectNum      选择的图片数量
     * @param chooseMode     选择的类型：视频 or  图片  图文
     * @param call
     * @param crop           是否要裁剪
     */
    fun selectAllDefault(
        activity: Activity,
        selectNum: Int = 1,
        chooseMode: Int = SelectMimeType.ofAll(),
        call: OnResultCallbackListener<LocalMedia?>,
        crop: Boolean = false
    ) {
        // Same as the Activity selectPhotoDefault, except that chooseMode defaults to ofAll, so
        // both images and videos are listed.
        setDefaultSelectPictureSelector(
            PictureSelector.create(activity),
            selectNum,
            chooseMode,
            crop,
            call
        )
    }

    /**
     * 单图或多图  压缩  裁剪
     *
     * @param activity
     * @param selectNum      选择的图片数量
     * @param chooseMode     选择的类型：视频 or  图片  图文
     * @param call
     * @param crop           是否要裁剪
     */
    fun selectAllDefaultIM(
        activity: Activity,
        selectNum: Int = 1,
        chooseMode: Int = SelectMimeType.ofAll(),
        call: OnResultCallbackListener<LocalMedia?>,
        crop: Boolean = false
    ) {
        setDefaultSelectPictureSelectorIM(
            PictureSelector.create(activity),
            selectNum,
            chooseMode,
            crop,
            call
        )
    }

    /**
     * 单图或多图  压缩  裁剪
     *
     * @param selector
     * @param selectNum      选择的图片数量
     * @param chooseMode     选择的类型：视频 or  图片
     * @param call
     * @param crop           是否要裁剪
     */
    private fun setDefaultSelectPictureSelector(
        selector: PictureSelector,
        selectNum: Int,
        chooseMode: Int,
        crop: Boolean,
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        // The video cap follows selectNum only in video mode, and every other mode caps it at 1;
        // for example, ofImage with selectNum 3 gives 1.
        val selectedNumVideo = if (chooseMode == SelectMimeType.ofVideo()) selectNum else 1
        // The mode is SINGLE whenever chooseMode is video or only one item is asked for, so video
        // picks are single even with selectNum 5; ofImage with selectNum 3 gives MULTIPLE.
        val selectionMode =
            if (chooseMode == SelectMimeType.ofVideo() || selectNum == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE
        // A new UCropEngine is made for each call when crop is true; otherwise null goes to
        // setCropEngine.
        val mCrop =
            if (crop) UCropEngine() else null
        var maxSize = getMaxFileSize(chooseMode)
        // New style objects are made on each call, so the title bar style set below stays with
        // this selector only.
        val selectorStyle = PictureSelectorStyle()
        val titleBarStyle = TitleBarStyle()
        // The settings are applied in chain order, and forResult comes last: it launches the
        // gallery and sends the picked list to call.
        selector.openGallery(chooseMode) /*预览视频*/
            .isPreviewVideo(true) /*是否显示相机按钮*/
            .isDisplayCamera(true) /*限制文件最大大小*/
            .setSelectMaxFileSize(maxSize) /*视频播放引擎*/
            .setVideoPlayerEngine(null) //等于null的时候，使用系统的
            .isUseSystemVideoPlayer(false) /*加载图片引擎*/
            .setImageEngine(GlideEngine.createGlideEngine()) /*裁剪*/
            .setCropEngine(mCrop) /*最大的选择数量*/
            .setMaxSelectNum(selectNum) /*限制文件最大大小*/
            .setSelectMaxFileSize(maxSize) //选择模式，多选或者单选
            .setSelectionMode(selectionMode) /*设置选择语言*/
            .setLanguage(-1) /*每行显示数量*/
            .setImageSpanCount(4) //相机按钮，对应isDisplayCamera函数
            .isDisplayCamera(false) /*设置视频最大选择数量*/
            .setMaxVideoSelectNum(selectedNumVideo) //设置标题栏样式
            .setSelectorUIStyle(selectorStyle.apply { setTitleBarStyle(titleBarStyle) }) /*回调函数*/
            .forResult(call)
    }

    /**
     * Returns 20480 for pure image mode and 512000 for every other mode, including ofAll; both
     * builders pass this value to setSelectMaxFileSize.
     */
    private fun getMaxFileSize(chooseMode: Int): Long {
        return if (chooseMode == SelectMimeType.ofImage()) 1024L * 20 else 1024L * 500
    }

    /***
     * 单图或多图  压缩  裁剪
     * @param selector
     * @param selectNum  选择的图片数量
     * @param chooseMode 选择的类型：视频 or  图片
     * @param call
     * @param crop       是否要裁剪
     */
    private fun setDefaultSelectPictureSelectorIM(
        selector: PictureSelector,
        selectNum: Int,
        chooseMode: Int,
        crop: Boolean,
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        // Unlike the general builder, mixed mode (ofAll) also uses selectNum as the video cap; for
        // example, ofAll with selectNum 9 allows 9 videos, while ofImage allows 1.
        val selectedNumVideo =
            if (chooseMode == SelectMimeType.ofVideo() || chooseMode == SelectMimeType.ofAll()) selectNum else 1
        val selectionMode =
            if (chooseMode == SelectMimeType.ofVideo() || selectNum == 1) SelectModeConfig.SINGLE else SelectModeConfig.MULTIPLE
        val mCrop =
            if (crop) UCropEngine() else null
        val maxSize = getMaxFileSize(chooseMode)
        // Beyond the general builder, this one sets a UCompressEngine, masks items once the
        // maximum is reached and allows videos and images in one pick; its style is a plain
        // PictureSelectorStyle.
        selector.openGallery(chooseMode) /*预览视频*/
            .isPreviewVideo(true) /*限制文件最大大小*/
            .setSelectMaxFileSize(maxSize) /*视频播放引擎*/.setVideoPlayerEngine(null) //等于null的时候，使用系统的
            .isUseSystemVideoPlayer(false) /*裁剪*/.setCropEngine(mCrop) /*加载图片引擎*/
            .setImageEngine(GlideEngine.createGlideEngine()) /*进行内部压缩*/
            .setCompressEngine(UCompressEngine()) /*最大的选择数量*/
            .setMaxSelectNum(selectNum) //选择模式，多选或者单选
            .setSelectionMode(selectionMode) /*设置选择语言*/.setLanguage(-1) /*每行显示数量*/
            .setImageSpanCount(4) //相机按钮，对应isDisplayCamera函数
            .isDisplayCamera(false) /*设置视频最大选择数量*/
            .setMaxVideoSelectNum(selectedNumVideo) /*设置样式*/
            .setSelectorUIStyle(PictureSelectorStyle())
            .isMaxSelectEnabledMask(true)
            .isWithSelectVideoImage(true)
            .forResult(call)
    }

    /**
     * Reads the selection list that PictureSelector put into the result Intent and maps it to
     * paths in the same order.
     */
    fun obtainMultipleResult(intent: Intent): List<String> {
        val selectList = PictureSelector.obtainSelectorList(intent)
        return obtainMultipleResult(selectList)
    }

    private fun obtainMultipleResult(data: List<LocalMedia>): List<String> {
        val result = ArrayList<String>()
        for (i in data.indices) {
            // Adds exactly one path per item, so the result matches the selection in size and
            // order.
            result.addAll(mutableListOf(getMediaPath(data[i])))
        }
        return result
    }

    // 优先使用裁剪、压缩、原图路径，都没有时使用真实路径
    private fun getMediaPath(localMedia: LocalMedia): String {
        // Checks the cut path, then the compressed path, then the original path; if a flag is set
        // but its path is null, path is null here and the code falls back to realPath.
        val path = if (localMedia.isCut) localMedia.cutPath else if (localMedia.isCompressed) localMedia.compressPath else if (localMedia.isOriginal) localMedia.originalPath else null
        // If realPath is also null, the !! throws a NullPointerException, so every selected item
        // needs at least one of these paths.
        return (path ?: localMedia.realPath)!!
    }
}
