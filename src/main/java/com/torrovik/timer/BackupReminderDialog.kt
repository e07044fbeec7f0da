/*
 * Shows a backup reminder dialog and decides when it is due, using the default shared preferences.
 * Callers check isTimeToDisplayBackupReminder first. Either button restarts the five-day wait by
 * storing the current time. Yes also starts an export through the application's helper.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.torrovik.timer.databinding.DialogBackupReminderBinding

class BackupReminderDialog : DialogFragment() {
    private var _binding: DialogBackupReminderBinding? = null
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = DialogBackupReminderBinding.inflate(layoutInflater)

        return AlertDialog.Builder(requireContext()).apply {
            // When a fragment tag is set, it is also used as the dialog title.
            tag?.let { setTitle(it) }
            setView(binding.root)
            // If the application's helper is null, the export is skipped but the reminder time is
            // still reset.
            setPositiveButton("Yes") { _, _ ->
                setNewReminderTime(requireContext())
                // Get the Helper instance
                val helper = (requireActivity().application as TimerApplication).helper
                // Call the export method
                helper?.doExport(requireActivity())
            }
            setNegativeButton("No") { _, _ ->
                setNewReminderTime(requireContext())
            }
        }.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this point binding must not be read, or the !! throws.
        _binding = null
    }

    companion object {
        /**
         * 5 × 24 × 3600 = 432,000 seconds. The check multiplies this by 1000 to compare it in
         * milliseconds.
         */
        private const val TIME_SINCE_LAST_REMINDER_BEFORE_ANOTHER_SECONDS = 5*24*3600L //Postpone reminders for 5 days
        private const val LAST_REMINDER_TIME_KEY = "last_reminder_time"
        private const val SHOW_BACKUP_REMINDER_KEY = "show_backup_reminder"

        /**
         * Returns false on the first call and stores the current time, so the first reminder comes
         * five days later. Returns false while reminders are switched off. Otherwise returns true
         * once the wait has passed. The returns inside the inline apply exit the function itself,
         * and run { false } covers the not-yet-due case.
         */
        fun isTimeToDisplayBackupReminder(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).apply {
                val lastReminderTime = getLong(LAST_REMINDER_TIME_KEY, 0)
                if (lastReminderTime == 0L) {
                    // No reminder time stored yet, so initialize it and return false
                    setNewReminderTime(context)
                    return false
                }
                
                if (!getBoolean(SHOW_BACKUP_REMINDER_KEY, true)) {
                    // Reminders are turned off
                    return false
                }

                // With a stored time T, this is true once now ≥ T + 432,000,000 ms.
                if (lastReminderTime + TIME_SINCE_LAST_REMINDER_BEFORE_ANOTHER_SECONDS*1000 <= System.currentTimeMillis()) {
                    // Time for another reminder...
                    return true
                }

            }.run { false }

        private fun setNewReminderTime(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context).run {
                edit().run {
                    putLong(LAST_REMINDER_TIME_KEY, System.currentTimeMillis())
                    apply()
                }
            }
        }
    }
}
