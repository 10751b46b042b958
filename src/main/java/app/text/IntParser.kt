@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import kotlin.text.checkRadix

object IntParser

: TextParserBase() {

    @JvmStatic
    fun String.toIntOrNull(): Int? {
        // Decimal by default.
        return toIntOrNull(radix = 10)
    }


    /**
     * Parses the string as an [Int] number and returns the result
     * or `null` if the string is not a valid representation of a number.
     */
    fun String.toIntOrNull(radix: Int): Int? {
        // Throws IllegalArgumentException for a radix outside 2..36.
        checkRadix(radix)
        val length = length
        // An empty string or a lone sign yields null.
        if (length == 0) return null

        val start: Int
        val isNegative: Boolean
        // Digits are summed as a negative value, because Int.MIN_VALUE has no positive
        // counterpart. limit is Int.MIN_VALUE after '-', otherwise -Int.MAX_VALUE.
        val limit: Int

        val firstChar = this[0]
        if (firstChar < '0') { // Possible leading "+" or "-"
            when (firstChar) {
                '-' -> {
                    isNegative = true
                    limit = Int.MIN_VALUE
                    start = 1
                }

                '+' -> {
                    isNegative = false
                    limit = -Int.MAX_VALUE
                    start = 1
                }

                else -> return null
            }
            if (length == 1) { // isolated sign
                return null
            }
        }
        else {
            start = 0
            isNegative = false
            limit = -Int.MAX_VALUE
        }

        // Int.MIN_VALUE / 36 = -59652323, which is safe to multiply by any radix.
        val limitForMaxRadix = -59652323 // limit for radix = MAX_RADIX(36)
        // Replaced by the exact limit / radix once the result passes the coarse limit
        var limitBeforeMultiplication = limitForMaxRadix

        var result = 0
        var index = start
        while (index < length) {
            val digit = Character.digit(this[index], radix)
            if (digit < 0) {
                return null
            }
            // Past the coarse limit, switch once to the exact limit / radix (radix 10, no sign:
            // -214748364). A second crossing means overflow.
            if (result < limitBeforeMultiplication) {
                if (limitBeforeMultiplication != limitForMaxRadix)
                    return null
                limitBeforeMultiplication = limit / radix
                if (result < limitBeforeMultiplication)
                    return null
            }

            val next = result * radix
            // Requires next - digit >= limit. For "2147483648", next is -2147483640 and limit + 8
            // is -2147483639, so null. With '-', the limit is -2147483640 and -2147483648 is
            // returned.
            if (next < limit + digit) {
                return null
            }
            result = next - digit

            index += 1
        }
        return if (isNegative) result else -result
    }

} //IntParser
