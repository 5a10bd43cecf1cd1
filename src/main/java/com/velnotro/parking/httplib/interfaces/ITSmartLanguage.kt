/*
 * Declares app-language handling: setup and release around an Application, applying the language
 * to a Context, and reading or setting a Locale.
 */
package com.velnotro.parking.httplib.interfaces

import android.app.Application
import android.content.Context

import java.util.Locale

interface ITSmartLanguage {
    /**
     * - 初始化
     * @param application 全局唯一的Application
     */
    fun init(application: Application)

    /**
     * - 释放
     */
    fun release()

    /**
     * 应用内语言更换
     */
    fun modifyAppLanguage(context: Context)

    fun getAppLanguage(): Locale?

    fun getLanguage(): Locale?

    fun setLanguage(locale: Locale)
}
