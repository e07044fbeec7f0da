package com.torrovik.timer.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.torrovik.timer.TimerApplication

import java.util.Date

/**
 * MidnightChoresReceiver runs daily "midnight chores" for the app.
 *
 * Primary responsibilities on each MIDNIGHT intent:
 *  - Copy the database file to external storage
 *  - Ask the ProjectTimer to split any running time entry over midnight
 *  - Reschedule the next midnight alarm
 *
 * Important flow:
 *  onReceive() -> app.projectTimer().splitCurrentEntryOverMidnight() -> app.projectTimer().scheduleNextMidnightEntrySplit()
 */
class MidnightChoresReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Custom action handled by this receiver to run the midnight chores.
         */
        const val ACTION_MIDNIGHT_CHORES = "com.torrovik.timer.custom.intent.action.ACTION_MIDNIGHT_CHORES"

        private const val TAG = "MidnightChoresReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.v(TAG, "MidnightChoresReceiver: Intent Received.")
        // A hard cast: for any other application class this throws on the main thread before
        // goAsync is reached.
        val app = (context.applicationContext as TimerApplication)
        // goAsync keeps the broadcast alive after onReceive returns, until finish() is called.
        val pendingResult = goAsync()
        // Offload work from the main thread.
        Thread {
            try {
                // The inner catch logs and swallows failures, so the finally block still
                // reschedules. Throwables that are not Exceptions skip the catch but still reach
                // the finally block.
                try {
                    // housekeeping task at midnight -- export database
                    app.helper?.copyDbFileToExternalStorage()
                    val action: String? = intent.action
                    if (action == null) {
                        Log.e(TAG, "MidnightChoresReceiver: getAction() is null.")
                    } else if (action == ACTION_MIDNIGHT_CHORES) {
                        val data: Uri? = intent.data
                        val now = Date()
                        Log.i(
                            TAG,
                            "Fired MIDNIGHT action=" + action + " data=" + data + " @" + now
                        )
                        Log.v(
                            TAG,
                            "MidnightChoresReceiver.onReceive: call app.projectTimer().splitCurrentEntryOverMidnight()"
                        )
                        // When projectTimer is null, the split is silently skipped.
                        app.projectTimer?.splitCurrentEntryOverMidnight()
                    } else {
                        Log.w(TAG, "MidnightChoresReceiver: Unknown action: $action")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "MidnightChoresReceiver error: $e")
                }
            } finally {
                // This block has its own try, so a failed reschedule cannot stop finish() from
                // running.
                try {
                    // Always queue the next midnight even if we crashed above.
                    app.projectTimer?.scheduleNextMidnightEntrySplit()
                    Log.v(
                        TAG,
                        "MidnightChoresReceiver: Next midnight alarm rescheduled."
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to reschedule next midnight: $e")
                }
                // Always call finish to complete the async broadcast.
                pendingResult.finish()
            }
        }.start()
    }
}
