/*
 * Turns an EditTextPreference into a reset-code entry. When the user submits a value, the change
 * listener builds today's six-digit code from the midnight timestamp and
 * PseudoRandomNumberGenerator. On a match it opens a PasswordDialog whose positive click writes
 * the entered password to default shared preferences under "pref_admin_password". A non-string or
 * wrong value shows a yellow snackbar when an Activity is available, logs, and rejects the change.
 */
package com.torrovik.timer.custom

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import com.torrovik.timer.PasswordDialog
import com.torrovik.timer.util.DateHelper
import com.torrovik.timer.util.PseudoRandomNumberGenerator
import com.torrovik.timer.util.showSnackbar
import java.util.Locale
import java.util.TimeZone

///
/// This class implements allowing the user to reset lost passwords.  This bypasses security completely,
/// and that is why a reset code is required.
///
class ResetCodeEditPreference constructor(context: Context, attrs: AttributeSet) : EditTextPreference(context, attrs) {
    /**
     * Null when the preference's context is not an Activity; then no dialog or snackbar appears,
     * yet a correct code is still accepted.
     */
    private val activity: Activity? = context as? Activity
    private val TAG = "ResetCodeEditPreference"

    init {
        setOnPreferenceChangeListener { _, newValue: Any? ->
            val resetPasswordCode: String = newValue as? String ?: return@setOnPreferenceChangeListener false

            // Check that the reset code entered matches the pseudo random number
            // based on current time.
            val currentTime = DateHelper.getCurrentDayMidnight()
            currentTime.timeZone = TimeZone.getTimeZone("America/Chicago")
            // The generator's output for midnight in seconds is reduced modulo 1,000,000 and
            // zero-padded, so an output of 123004217 gives "004217"; the code stays the same for
            // as long as the midnight timestamp does.
            val resetCode = java.lang.String.format(Locale.getDefault(), "%06d",
                PseudoRandomNumberGenerator.gen(currentTime.timeInMillis / 1000) % 1000000L)

            // Exact string comparison, so a code typed without its leading zeros or with spaces is
            // rejected.
            if (resetPasswordCode == resetCode) {
                if (activity != null) {
                    val listener = object : PasswordDialog.Listener {
                        override fun onPositiveClick(dialog: PasswordDialog?): Boolean {
                            // A null dialog or null password leaves the stored password unchanged.
                            val newPassword = dialog?.enteredPassword
                            if (newPassword != null) {
                                val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
                                prefs.edit {
                                    putString("pref_admin_password", newPassword)
                                }
                            }
                            return false
                        }

                        override fun onNegativeClick(dialog: PasswordDialog?): Boolean {
                            return false
                        }
                    }

                    val dialog = PasswordDialog.newInstance("Enter New Admin Password", listener)
                    // Only an AppCompatActivity supplies the support fragment manager; from any
                    // other Activity the code is accepted but no dialog opens.
                    if (activity is AppCompatActivity) dialog.show(activity.supportFragmentManager,
                            "Enter New Admin Password")
                }
                // Returning true lets the preference store the entered code as its value; the
                // false returns below keep the previous value.
                return@setOnPreferenceChangeListener true
            }

            if (activity != null) {
                showSnackbar(activity, "  Incorrect reset code!", Color.YELLOW, true)
            }
            Log.d(TAG, "Incorrect reset code!")
            return@setOnPreferenceChangeListener false
        }
    }
}
