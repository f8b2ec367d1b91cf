package com.galmevio.shifu.view.utils

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Formats prices, bonuses and phone numbers for the screens. */
class TextHelper private constructor() {
    private val symbols = DecimalFormatSymbols(Locale.US)

    /** At least two integer digits and two decimals: 0 gives "00.00", 12.5 gives "12.50". */
    fun formatBigDecimalToString(value: BigDecimal): String = DecimalFormat("00.00", symbols).format(value)

    /** A whole price without decimals, others with two: 120.0 gives "120", 12.5 gives "12.50". */
    fun formatDoubleToPriceString(value: Double): String = DecimalFormat("0.##", symbols).format(value).let {
        if (it.contains('.')) DecimalFormat("0.00", symbols).format(value) else it
    }

    /** Bonuses are whole numbers. */
    fun formatDoubleToBonusesString(value: Double): String = DecimalFormat("0", symbols).format(value)

    companion object {
        private val instance = TextHelper()

        @JvmStatic
        fun getInstance() = instance

        /** Only the digits of a phone number: "+38 (050) 123-45-67" gives "380501234567". */
        @JvmStatic
        fun formatPhoneNumber(phone: String): String = phone.filter { it.isDigit() }
    }
}
