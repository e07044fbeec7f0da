package com.torrovik.timer.util

import java.util.Calendar

/**
 * Local-midnight helpers. The calendars come back with their time fields set but not yet
 * computed, so a time zone set on one afterwards gives that date's midnight in the new zone.
 */
object DateHelper {
    /**
     * Midnight starting the local day that holds ms (epoch milliseconds).
     */
    fun getDayMidnight(ms: Long): Calendar {
        val cal = Calendar.getInstance()
        cal.timeInMillis = ms
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }

    fun getCurrentDayMidnight(): Calendar = getDayMidnight(System.currentTimeMillis())

    fun getMidnightOfCurrentDay(): Calendar = getDayMidnight(System.currentTimeMillis())

    /**
     * Epoch seconds [begin, end] of the local day that holds ms: its midnight and the last second
     * before the next midnight, both inclusive.
     */
    fun getDayRange(ms: Long): LongArray {
        val cal = getDayMidnight(ms)
        val begin = cal.timeInMillis / 1000L
        cal.add(Calendar.DAY_OF_MONTH, 1)
        return longArrayOf(begin, cal.timeInMillis / 1000L - 1L)
    }
}
