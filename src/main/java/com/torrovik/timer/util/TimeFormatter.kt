/*
 * Turns durations in seconds into text in one of several hour, minute and second styles chosen by
 * an Int code. It also formats epoch milliseconds as date-time text, accepting either
 * SimpleDateFormat patterns or strftime-like % codes. Unknown duration codes fall back to
 * hours:minutes. Date patterns that SimpleDateFormat rejects fall back to a fixed year-month-day
 * pattern.
 */
package com.torrovik.timer.util

import android.util.Log
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
    const val HOURS_MINUTES: Int = 1
    const val HOURS_DECIMAL: Int = 2
    const val HOURS_MINUTES_SECONDS: Int = 3
    /**
     * Because this code is private, only code inside this object can request style 4.
     */
    private const val HOURS_MINUTES_TENTHS: Int = 4
    const val TIMER_DURATION: Int = 5
    const val HOURS_DECIMAL_TENTHS: Int = 6

    fun getDuration(type: Int, seconds: Long): String {
        val out: String

        when (type) {
            HOURS_MINUTES -> {
                val min = seconds / 60

                val hr = min / 60
                val minRem = (min % 60).toInt()

                // Hours are unpadded. For example, 3725 s is 62 min, which is 1 hour and 2
                // minutes, printed "1:02".
                out = String.format(Locale.getDefault(), "%d:%02d", hr, minRem)
            }

            HOURS_MINUTES_SECONDS -> {
                val min = seconds / 60

                val secs = (seconds % 60).toInt()
                val hr = min / 60
                val minRem = (min % 60).toInt()

                // All fields are padded to two digits, so 3725 s prints "01:02:05"; hours of 100
                // or more simply widen.
                out = String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, minRem, secs)
            }

            HOURS_DECIMAL -> {
                val decimalHours = seconds / 3600.0
                val df = DecimalFormat("0.00")
                // FLOOR truncates instead of rounding: 5399 s is 1.4997 h and prints "1.49", not
                // "1.50".
                df.roundingMode = RoundingMode.FLOOR
                out = df.format(decimalHours)
            }

            HOURS_MINUTES_TENTHS -> {
                // This is the minutes within the hour, kept with their fraction as a Float. For
                // example, 3690 s is 61.5 min, giving 1.5.
                val minuteFraction = seconds / 60.0f % 60
                val hourPart = seconds / 3600
                var formattedMinutes =
                    String.format(Locale.getDefault(), "%.1f", minuteFraction)
                // Pads single-digit minutes so two digits stay before the decimal point. The
                // rounded text is checked, since 9.95 and above print as "10.0".
                if (formattedMinutes.length < 4) {
                    formattedMinutes = "0$formattedMinutes"
                }
                // Continuing the example, 3690 s becomes hourPart 1 and minutes "01.5", printed
                // "01:01.5".
                out = String.format(
                    Locale.getDefault(),
                    "%02d:%s",
                    hourPart,
                    formattedMinutes
                )
            }

            HOURS_DECIMAL_TENTHS -> {
                val decimalHours = seconds / 3600.0
                val df = DecimalFormat("0.0")
                // This also truncates, so 5399 s prints "1.4".
                df.roundingMode = RoundingMode.FLOOR
                out = df.format(decimalHours)
            }

            TIMER_DURATION -> {
                val timerMin = seconds / 60

                val timerSec = (seconds % 60).toInt()
                val timerHr = timerMin / 60
                val timerMinRem = (timerMin % 60).toInt()
                // Under an hour the hours field is dropped: 125 s prints "02:05", while 3725 s
                // prints "01:02:05".
                val formatString =
                    if (seconds < 3600) "%02d:%02d" else "%02d:%02d:%02d"
                if (seconds < 3600) {
                    out = String.format(
                        Locale.getDefault(),
                        formatString,
                        timerMinRem,
                        timerSec
                    )
                } else {
                    out = String.format(
                        Locale.getDefault(),
                        formatString,
                        timerHr,
                        timerMinRem,
                        timerSec
                    )
                }
            }

            else -> {
                Log.w(
                    TimeFormatter::class.java.name,
                    "Did not find the format type you wanted."
                )
                // The recursive call passes a known code, so it ends after one step.
                out = getDuration(HOURS_MINUTES, seconds)
            }
        }
        return out
    }

    /**
     * A null format selects the default pattern, any '%' marks strftime-like text that is
     * converted first, and anything else goes to SimpleDateFormat unchanged. Output uses the
     * default locale and time zone.
     */
    fun getTimeAsFormat(format: String?, millis: Long): CharSequence {
        val actualFormat: String

        if (format == null) {
            Log.v("TimeFormatter", "Format is null — using default format")
            actualFormat = "yyyy-MM-dd HH:mm:ss"
        } else if (format.contains('%')) {
            // strftime-style format, converted to SimpleDateFormat patterns
            val converted = convertLegacyFormat(format)
            Log.v("TimeFormatter", "Legacy format detected: \"$format\" → \"$converted\"")
            actualFormat = converted
        } else {
            Log.v("TimeFormatter", "Using provided SimpleDateFormat-compatible string: \"$format\"")
            actualFormat = format
        }
        val sdf: SimpleDateFormat
        return try {
            // SimpleDateFormat throws IllegalArgumentException for an unknown unquoted pattern
            // letter, and the catch then formats with the default pattern instead.
            sdf = SimpleDateFormat(actualFormat, Locale.getDefault())
            val result = sdf.format(Date(millis))
            Log.v("TimeFormatter", "Formatted millis=$millis → \"$result\" using \"$actualFormat\"")
            result
        } catch (e: IllegalArgumentException) {
            Log.w("TimeFormatter", "Invalid format string: \"$actualFormat\" — falling back to default")
            // This is the same pattern used when the format is null.
            val fallback = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(Date(millis))
            Log.v("TimeFormatter", "Fallback result: \"$fallback\"")
            fallback
        }
    }
    /**
     * Replacement is plain text applied in this order, so "%Y-%m-%d %H:%M" becomes "yyyy-MM-dd
     * HH:mm". All other characters, including % codes not listed here, pass through unchanged.
     */
    private fun convertLegacyFormat(legacy: String): String {
        return legacy
            .replace("%Y", "yyyy")   // 4-digit year
            .replace("%y", "yy")     // 2-digit year
            .replace("%m", "MM")     // 2-digit month
            .replace("%b", "MMM")    // abbreviated month
            .replace("%d", "dd")     // day of month (padded)
            .replace("%H", "HH")     // 24-hour
            .replace("%I", "hh")     // 12-hour padded
            .replace("%M", "mm")     // minutes
            .replace("%S", "ss")     // seconds
            .replace("%r", "hh:mm:ss a")
            .replace("%p", "a")
            .replace("%Z", "z")      // time zone abbreviation
    }

}
