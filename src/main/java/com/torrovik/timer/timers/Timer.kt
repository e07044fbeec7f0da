/*
 * Contract for a start/stop timer whose state is true while it is running.
 */
package com.torrovik.timer.timers

interface Timer {
    fun loadTimer()

    fun startTimer(): Boolean

    fun stopTimer(): Boolean

    val state: Boolean

    companion object {
        const val STARTED: Boolean = true
        const val STOPPED: Boolean = false
    }
}
