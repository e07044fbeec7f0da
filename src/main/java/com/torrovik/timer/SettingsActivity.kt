/*
 * Shows the preference screen and ties its choices to static fields on MainActivity.
 * SettingsFragment loads R.xml.preferences and shows or hides the reminder-minutes entry with the
 * timer checkbox. It also checks typed minutes, shows the device id, turns feature toggles on or
 * off from MainActivity's feature flags, and opens RegistrationActivity for a key change. The
 * activity builds a toolbar whose text reports whether a timer is running and whose back arrow
 * gives brief visual feedback before closing. Between onResume and onPause it keeps a power
 * receiver registered, holds the screen on while plugged in, and asks the application to check
 * lockdown.
 */
package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.torrovik.timer.receivers.PowerConnectionReceiver

class SettingsActivity : AppCompatActivity() {
    private var mPrefs: SharedPreferences? = null
    private var powerReceiver: PowerConnectionReceiver? = null

    /**
     * Its listeners write MainActivity's shared fields at the moment a preference changes, not
     * when this screen closes.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        private var mPrefs: SharedPreferences? = null
        private val settingsTAG = "SettingsActivity"

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)

            mPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val tEnableTimer = findPreference<CheckBoxPreference>("pref_enable_timer")
            val tNagTime = findPreference<EditTextPreference>("pref_timer_minutes")
            val tCategory = findPreference<PreferenceCategory>("pref_category_timer_settings")

            // Set dynamic visibility state
            if (tEnableTimer != null && tNagTime != null && tCategory != null) {
                // The minutes entry is hidden by removing it from its category, and
                // addLoadReminder mirrors the checkbox state.
                if (!tEnableTimer.isChecked) {
                    tCategory.removePreference(tNagTime)
                    com.torrovik.timer.MainActivity.addLoadReminder = false
                } else {
                    com.torrovik.timer.MainActivity.addLoadReminder = true
                }

                // Set dynamic visibility change
                tEnableTimer.setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue as Boolean) {
                        // This lookup keeps the entry from being added a second time.
                        if (tCategory.findPreference<Preference?>("pref_timer_minutes") == null) {
                            tCategory.addPreference(tNagTime)
                        }
                        // Both branches clear addLoadReminderFlag and set resetColor_flag. Only
                        // addLoadReminder and whether the entry is present differ between them.
                        com.torrovik.timer.MainActivity.addLoadReminder = true
                        com.torrovik.timer.MainActivity.addLoadReminderFlag =
                            false
                        com.torrovik.timer.MainActivity.resetColor_flag =
                            true
                    } else {
                        tCategory.removePreference(tNagTime)
                        com.torrovik.timer.MainActivity.addLoadReminder = false
                        com.torrovik.timer.MainActivity.addLoadReminderFlag =
                            false
                        com.torrovik.timer.MainActivity.resetColor_flag = true
                    }

                    // Returning true lets the checkbox store its new value.
                    true
                }

                // Validate and apply the reminder minutes when they change
                tNagTime.setOnPreferenceChangeListener { preference, newValue ->
                    val value = newValue as String
                    try {
                        // Text that is not a whole number in Int range throws here, and the change
                        // is rejected. Values of 1 or less become 1: typing 0 or -5 saves 1 with
                        // the summary Remind every: 1 minute, while 15 gives Remind every: 15
                        // minutes.
                        var data = value.toInt()
                        if (data <= 1) {
                            data = 1
                        }
                        tNagTime.text = data.toString()
                        tNagTime.summary = "Remind every: $data ${if (data == 1) "minute" else "minutes"}"
                        com.torrovik.timer.MainActivity.timerMinutesValue = data
                        // The next reminder is measured from now: 15 minutes gives now plus 15 *
                        // 60 * 1000 = 900,000 ms.
                        com.torrovik.timer.MainActivity.targetReminderTime = System.currentTimeMillis() + com.torrovik.timer.MainActivity.timerMinutesValue * 60 * 1000L
                        com.torrovik.timer.MainActivity.addLoadReminderFlag =
                            false
                        com.torrovik.timer.MainActivity.resetColor_flag =
                            true
                        // The clamped text is stored above; false keeps the dialog from storing
                        // the typed value over it.
                        return@setOnPreferenceChangeListener false
                    } catch (ex: NumberFormatException) {
                    }
                    // Only reached after a parse failure. The stored text, the summary and the
                    // MainActivity fields keep their old values.
                    false
                }

                // Set default look at launch
                val tData = tNagTime.text
                // A never-set value is null, which leaves the summary and the MainActivity timer
                // fields untouched.
                if (tData != null) {
                    try {
                        var data = tData.toInt()
                        if (data <= 1) {
                            data = 1
                            // The stored text is only rewritten when it was clamped, e.g. a saved
                            // 0 becomes 1.
                            tNagTime.text = data.toString()
                        }
                        tNagTime.summary = "Remind every: $data ${if (data == 1) "minute" else "minutes"}"
                        com.torrovik.timer.MainActivity.timerMinutesValue = data
                        com.torrovik.timer.MainActivity.targetReminderTime = System.currentTimeMillis() + com.torrovik.timer.MainActivity.timerMinutesValue * 60 * 1000L
                    } catch (ex: NumberFormatException) {
                        // A stored value that is not a number leaves timerMinutesValue and
                        // targetReminderTime as they were.
                        tNagTime.summary = "Invalid Reminder Value"
                    }
                }

                // Use the centralized device ID generation from KeyGenerator
                val pDeviceID = findPreference<Preference?>("pref_display_device_id")
                if (pDeviceID != null) {
                    // Uses the same KeyGenerator call that the registration screen shows.
                    val deviceId = com.torrovik.timer.lockdown.KeyGenerator(requireContext()).getUniqueDeviceId()
                    pDeviceID.summary = deviceId
                }

                // Configure features list for users to be able to enable/disable
                val features = listOf(
                    "pref_feature_stop_clock_when_power_pulled" to com.torrovik.timer.MainActivity.feature1,
                    "pref_feature_stop_clock_when_midnight" to com.torrovik.timer.MainActivity.feature2,
                    "pref_feature_add_operator_name" to com.torrovik.timer.MainActivity.feature3,
                    "pref_feature_notes" to com.torrovik.timer.MainActivity.feature4,
                    "pref_feature_save_yearly_time_to_calendar" to com.torrovik.timer.MainActivity.feature5
                )
                // A feature whose MainActivity flag is false is greyed out and gets false as its
                // default. setDefaultValue does not overwrite a value already saved for that key.
                for ((key, enabled) in features) {
                    val pref = findPreference<Preference>(key)
                    if (pref != null) {
                        pref.isEnabled = enabled
                        if (!enabled) {
                            pref.setDefaultValue(false)
                        }
                    }
                }
                // Set up the key gen button to open registration for changing the unlock code
                val reg_button = findPreference<Preference>("key_gen_button")
                if (reg_button != null) {
                    reg_button.setOnPreferenceClickListener {
                        Log.v(settingsTAG, "Got Reg button click!")
                        // changekey makes RegistrationActivity stay open after a Succcess check
                        // and prefill the stored code; RegistrationActivity clears the flag
                        // itself.
                        com.torrovik.timer.MainActivity.changekey = true
                        startActivity(
                            Intent(requireContext(),
                                RegistrationActivity::class.java)
                        )

                        true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as TimerApplication
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.settings_toolbar)
        app.applyImmersiveMode(window, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
        toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        // The icon is replaced at once by a mutated copy, so tinting it white does not change
        // other users of the same drawable.
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)?.mutate()
            ?.apply { setTint(android.graphics.Color.WHITE) }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))
        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        // A running project timer adds a yellow notice to the title and starts the notification
        // animation. Otherwise the animation is stopped.
        val htmlText = if (com.torrovik.timer.MainActivity.isProjectTimerRunning) {
            app.startNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Settings</font></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>"
        } else {
            app.stopNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Settings</font></b>"
        }
        toolbarText.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        toolbar.setNavigationOnClickListener {
            val yellowArrow = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)?.mutate()
            yellowArrow?.setTint(android.graphics.Color.YELLOW)
            toolbar.navigationIcon = yellowArrow
            // The toolbar's second child is scaled up by 1.3 along with the yellow tint. finish is
            // delayed 150 ms so the change is on screen before the activity closes.
            val childAtOne = toolbar.getChildAt(1)
            childAtOne?.let { childView ->
                childView.scaleX = 1.3f
                childView.scaleY = 1.3f
            }
            toolbar.postDelayed({ finish() }, 150)
        }

        // Set the preference fragment
        mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.settings_container, SettingsFragment())
            .commit()
    }

    /**
     * The up arrow in the action bar simply closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()

        // Register receiver to listen for power changes while activity is active
        if (powerReceiver == null) {
            powerReceiver = com.torrovik.timer.receivers.PowerConnectionReceiver()
        }
        val powerFilter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Uses the same register and unregister pairing as RegistrationActivity, so the receiver
        // is active only between onResume and onPause.
        registerReceiver(powerReceiver, powerFilter)

        // Register activity with PowerConnectionReceiver
        if (!com.torrovik.timer.receivers.PowerConnectionReceiver.activities.contains(this)) {
            // The contains check keeps this activity from appearing twice in the shared list.
            com.torrovik.timer.receivers.PowerConnectionReceiver.activities.add(this)
        }
        // Set initial pluggedIn state and update keep screen on
        val pluggedIn = com.torrovik.timer.util.PowerUtils.isPluggedIn(this)
        com.torrovik.timer.MainActivity.isPluggedIn = pluggedIn
        if (pluggedIn) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Check if lockdown should be activated while user is in settings
        val app = application as TimerApplication
        // checkLockdown runs on every resume, including returns from RegistrationActivity.
        app.checkLockdown(this)
    }

    override fun onPause() {
        super.onPause()

        // Unregister receiver when activity is not visible
        try {
            // Any exception from unregistering is swallowed. finally still nulls the field, so the
            // next onResume builds a new receiver.
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
        } finally {
            powerReceiver = null
        }
        // Remove activity from receiver list
        com.torrovik.timer.receivers.PowerConnectionReceiver.activities.remove(this)
        // Clear keep screen on flag
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
