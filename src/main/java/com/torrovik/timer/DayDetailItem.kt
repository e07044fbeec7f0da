/*
 * Holds one project's figures for a single day: time, loads, notes, totals, edits, yearly seconds.
 */
package com.torrovik.timer

data class DayDetailItem(
    val projectName: String,
    val secondsWorked: Long,
    val loads: Int,
    val notes: String?,
    val totalProjectSeconds: Long,
    val totalProjectLoads: Int,
    val editsCount: Int,
    val yearlySecondsAsOf: Long
)
