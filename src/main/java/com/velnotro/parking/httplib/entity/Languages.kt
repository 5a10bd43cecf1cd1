/*
 * Locale constants for language choices; the language "system" in SYSTEM is not an ISO code.
 */
package com.velnotro.parking.httplib.entity

import java.util.Locale

object Languages {
    val SYSTEM = Locale("system", "")


    /**
     * Script names sit in the country slot, so the country reads "HANS" or "HANT" and the script
     * stays empty.
     */
    val CHINESE = Locale("zh", "Hans")

    val CHINESE_HANT = Locale("zh", "Hant")

    val ENGLISH = Locale("en", "")

    val JAPANESE = Locale("ja", "")

    val GERMAN = Locale("de", "")

    val FRENCH = Locale("fr", "")

    val SPANISH = Locale("es", "")

    val PORTUGUESE = Locale("pt", "")

    val HINDI = Locale("hi", "")

    val INDONESIAN = Locale("id", "")

    val RUSSIAN = Locale("ru", "")

    val THAI = Locale("th", "")

    val ARABIC = Locale("ar", "")

    /**
     * The one-argument form is the same as an empty country.
     */
    val ITALY = Locale("it")

    val NETHERLANDS = Locale("nl")

    val POLAND = Locale("pl")

    val ROMANIA = Locale("ro")

    val TURKEY = Locale("tr")
}
