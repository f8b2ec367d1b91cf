package com.galmevio.shifu.extensions

import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import java.util.Locale

object TranslationExtensions {
    /** The text in the phone's language, else in the settings' default language, else null. */
    fun Map<String, String>.getTranslationOrNull(): String? =
            this[Locale.getDefault().language] ?: this[KodeinX.kodein.instance<Constants>().defaultLanguage]
}
