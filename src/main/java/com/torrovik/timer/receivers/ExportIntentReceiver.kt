/*
 * Handles the calendar-export broadcast: when the action matches and the application object is a
 * TimerApplication that has a helper, it exports times through the calendar exporter and then
 * schedules the next export.
 */
package com.torrovik.timer.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.torrovik.timer.TimerApplication

class ExportIntentReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_EXPORT_TO_CALENDAR: String = "com.torrovik.timer.custom.intent.action.EXPORT_TO_CALENDAR"
        private const val TAG = "ExportIntentReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.v(TAG, "ExportIntentReceiver: Intent Received.")
        val action: String? = intent.action
        if (action == ACTION_EXPORT_TO_CALENDAR) {
            val app = (context.applicationContext as? TimerApplication)
            if (app != null) {
                val helper = app.helper
                // A missing helper skips both the export and the rescheduling.
                if (helper != null) {
                    app.calendarExporter?.exportTimes(helper)
                    app.scheduleNextCalendarExport()
                }
            }
        }
    }
}
