/*
 * Persists the user's chosen locale in SPHelper and applies it to resource configurations.
 * setLanguage stores Locale.toString(). getLanguage maps the stored string back to a Languages
 * constant, giving SYSTEM when nothing is stored and ENGLISH for unknown text. getAppLanguage
 * turns SYSTEM into the device locale and narrows the result to a supported language.
 * modifyAppLanguage applies that locale to the Application remembered in init and to the given
 * context. After release, only the passed context is updated.
 */
package com.velnotro.parking.httplib

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import android.util.DisplayMetrics
import com.velnotro.parking.httplib.entity.Languages
import com.velnotro.parking.httplib.interfaces.ITSmartLanguage
import com.velnotro.parking.httplib.utils.SPHelper
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class TSmartLanguage private constructor() : ITSmartLanguage {
    companion object {
        val instance: TSmartLanguage by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TSmartLanguage() }
        /**
         * Renamed on the JVM to instance() so it does not clash with the getInstance() accessor
         * generated for the property.
         */
        @JvmName("instance") fun getInstance(): TSmartLanguage = instance
    }

    /**
     * A weak reference, so this singleton does not keep the Application alive. It is null before
     * init and after release.
     */
    private var mRefApplication: WeakReference<Application>? = null

    override fun init(application: Application) {
        mRefApplication = WeakReference(application)
    }

    override fun release() {
        mRefApplication?.clear()
        mRefApplication = null
    }

    /**
     * The Application is updated only while init's reference is still set and not cleared, but the
     * passed context is always updated.
     */
    override fun modifyAppLanguage(context: Context) {
        val application = mRefApplication?.get()
        application?.let {
            modifyLanguage(it)
        }

        modifyLanguage(context)
    }

    /**
     * Matching uses only the language code, so regional variants collapse to the one constant for
     * their language. Only Chinese also checks the country, to choose traditional or simplified,
     * and unsupported languages become ENGLISH.
     */
    override fun getAppLanguage(): Locale {
        val locale: Locale = getLanguage()
        val language = when (locale) {
            Languages.SYSTEM -> {
                // Takes the first locale of the system Resources, which is the device setting
                // rather than any app override.
                Resources.getSystem().configuration.locales.get(0)
            }
            else -> {
                locale
            }
        }

        //过滤语言
        return when(language.language){
            Languages.CHINESE.language -> {
                if (language.country == Languages.CHINESE_HANT.country){
                    //繁体
                    Languages.CHINESE_HANT
                }else{
                    Languages.CHINESE
                }
            }
            Languages.ENGLISH.language -> { Languages.ENGLISH }
            Languages.JAPANESE.language -> { Languages.JAPANESE }
            Languages.GERMAN.language -> { Languages.GERMAN }
            Languages.FRENCH.language -> { Languages.FRENCH }
            Languages.SPANISH.language -> { Languages.SPANISH }
            Languages.PORTUGUESE.language -> { Languages.PORTUGUESE }
            Languages.HINDI.language -> { Languages.HINDI }
            Languages.INDONESIAN.language -> { Languages.INDONESIAN }
            Languages.RUSSIAN.language -> { Languages.RUSSIAN }
            Languages.THAI.language -> { Languages.THAI }
            Languages.ARABIC.language -> { Languages.ARABIC }
            Languages.ITALY.language -> { Languages.ITALY }
            Languages.NETHERLANDS.language -> { Languages.NETHERLANDS }
            Languages.POLAND.language -> { Languages.POLAND }
            Languages.ROMANIA.language -> { Languages.ROMANIA }
            Languages.TURKEY.language -> { Languages.TURKEY }
            else -> {
                Languages.ENGLISH
            }
        }
    }

    override fun getLanguage(): Locale {
        // When nothing has been stored, the default is SYSTEM's string, which makes getLanguage
        // return SYSTEM.
        val temp = SPHelper.instance.getLanguage(Languages.SYSTEM.toString())

        // Compares with each constant's toString(), the same form setLanguage writes, so a stored
        // constant round-trips to itself.
        return when(temp){
            //简体
            Languages.CHINESE.toString() -> { Languages.CHINESE }
            //繁体
            Languages.CHINESE_HANT.toString() -> { Languages.CHINESE_HANT }
            Languages.ENGLISH.toString() -> { Languages.ENGLISH }
            Languages.JAPANESE.toString() -> { Languages.JAPANESE }
            Languages.GERMAN.toString() -> { Languages.GERMAN }
            Languages.FRENCH.toString() -> { Languages.FRENCH }
            Languages.SPANISH.toString() -> { Languages.SPANISH }
            Languages.PORTUGUESE.toString() -> { Languages.PORTUGUESE }
            Languages.HINDI.toString() -> { Languages.HINDI }
            Languages.INDONESIAN.toString() -> { Languages.INDONESIAN }
            Languages.RUSSIAN.toString() -> { Languages.RUSSIAN }
            Languages.THAI.toString() -> { Languages.THAI }
            Languages.ARABIC.toString() -> { Languages.ARABIC }
            Languages.ITALY.toString() -> { Languages.ITALY }
            Languages.NETHERLANDS.toString() -> { Languages.NETHERLANDS }
            Languages.POLAND.toString() -> { Languages.POLAND }
            Languages.ROMANIA.toString() -> { Languages.ROMANIA }
            Languages.TURKEY.toString() -> { Languages.TURKEY }
            Languages.SYSTEM.toString() -> { Languages.SYSTEM }
            else -> { Languages.ENGLISH }
        }
    }

    /**
     * This only persists the choice; nothing changes on screen until modifyAppLanguage runs.
     */
    override fun setLanguage(locale: Locale) {
        SPHelper.instance.setLanguage(locale.toString())
    }

    /**
     * 设置语言
     * @param context 上下文
     */
    private fun modifyLanguage(context: Context) {
        val resources = context.getResources()
        val dm: DisplayMetrics = resources.getDisplayMetrics()
        val config: Configuration = resources.getConfiguration()
        // Uses the filtered locale, so SYSTEM and unsupported choices are already resolved here.
        val l: Locale = getAppLanguage()
        config.setLocale(l)
        // Sets both the primary locale and a one-element LocaleList, so that every consumer sees
        // only this locale.
        config.setLocales(LocaleList(l))
        // Changes the Resources this context already holds, so strings loaded from it afterwards
        // use the new locale.
        resources.updateConfiguration(config, dm)
        context.createConfigurationContext(config)
    }
}
