/*
 * Gates entry to the app on an unlock code that KeyGenerator checks against the current date.
 * initialize reads the stored code from the first Settings row. A Succcess status forwards to
 * MainActivity unless MainActivity.changekey is set, and any other status leaves the form showing
 * the device id. The OK button checks the typed code, saves it with an unlock date into that row,
 * and then opens MainActivity. Between onResume and onPause the activity keeps a power receiver
 * registered, sits in PowerConnectionReceiver.activities, and holds the screen on while plugged
 * in.
 */
package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.lockdown.KeyGenerator
import com.torrovik.timer.models.Settings
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.DateHelper
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.showSnackbar
import java.sql.SQLException
import java.util.Calendar
import java.util.TimeZone

class RegistrationActivity : AppCompatActivity() {
    private var mIdUsed: String? = null
    /**
     * Created in onResume, then unregistered and reset to null in onPause, so every resume
     * registers a fresh instance.
     */
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back is intercepted for the whole life of this activity: the device home screen is
        // brought up instead of this activity finishing and returning to the screen that launched
        // it.
        onBackPressedDispatcher.addCallback(
            this,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val home = Intent(Intent.ACTION_MAIN)
                    home.addCategory(Intent.CATEGORY_HOME)
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(home)
                }
            }
        )

        setContentView(R.layout.activity_registration)

        // Setting up android stuff for keeping screen on if usb charging/plugged in
        val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
            registerReceiver(null, ifilter)
        }
        // Passing a null receiver only returns the latest sticky battery broadcast. EXTRA_PLUGGED
        // is 0 on battery, and -1 is used here when no broadcast came back, so both end up as not
        // charging.
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        val isCharging: Boolean = status == BatteryManager.BATTERY_PLUGGED_AC ||
                status == BatteryManager.BATTERY_PLUGGED_USB ||
                status == BatteryManager.BATTERY_PLUGGED_WIRELESS

        if (isCharging) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // initialize may finish this activity and start MainActivity before any of its views are
        // wired up.
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Register receiver to listen for power changes while activity is active
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val powerFilter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Paired with unregisterReceiver in onPause, so the receiver only hears connect and
        // disconnect events while this screen is in the foreground.
        registerReceiver(powerReceiver, powerFilter)

        // Register activity with PowerConnectionReceiver
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }
        // Set initial pluggedIn state and update keep screen on
        val pluggedIn = PowerUtils.isPluggedIn(this)
        MainActivity.isPluggedIn = pluggedIn
        if (pluggedIn) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregister receiver when activity is not visible
        try {
            // unregisterReceiver throws if the receiver was never registered. That exception is
            // swallowed, and finally still clears the field.
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
        } finally {
            powerReceiver = null
        }
        // Remove activity from receiver list
        PowerConnectionReceiver.activities.remove(this)
        // Clear keep screen on flag
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    private fun initialize() {
        //Html text support for description of app
        val appDesc = findViewById<TextView>(R.id.app_desc_textview)
        appDesc.text = Html.fromHtml(getString(R.string.app_description1), Html.FROM_HTML_MODE_LEGACY)

        // Stays null when there is no Settings row, the helper is missing or the query throws. The
        // null is then passed as is to checkUnlockCodeEx.
        var mStoredHash: String? = null
        try {
            val app : TimerApplication? = application as? TimerApplication
            val helper = app?.helper
            val dao = helper?.getDao(Settings::class.java)
            // Only the first Settings row is read, and the OK button later writes back to that
            // same row.
            val systemStuff = dao?.queryBuilder()?.queryForFirst()
            if (systemStuff != null) {
                mStoredHash = systemStuff.storedUnlockCode
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        val keygen = KeyGenerator(this)
        val currentdate = Calendar.getInstance()
        // Warn about an expired stored code, or go straight to the main screen when it is valid
        val status = keygen.checkUnlockCodeEx(this, mStoredHash, currentdate)
        // Expired shows a red snackbar and keeps the form. Succcess leaves for MainActivity unless
        // a key change was asked for. Any other status just shows the form.
        when (status) {
            KeyGenerator.UnlockCodeCheckStatus.Expired -> {
                showSnackbar(this, "  Unlock code expired!", android.graphics.Color.RED, true)
            }
            KeyGenerator.UnlockCodeCheckStatus.Succcess -> {
                if (!MainActivity.changekey) {
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                    return
                }
            }
            else -> {}
        }

        val keyGen = KeyGenerator(this)
        val deviceId = keyGen.getUniqueDeviceId()
        Log.i("RegistrationActivity", "Device ID: $deviceId")

        val deviceIdText = findViewById<TextView>(R.id.device_id_text)
        deviceIdText.text = deviceId
        mIdUsed = deviceId

        val okButton = findViewById<Button>(R.id.unlock_code_ok_btn)
        // changekey is set by the settings screen's key_gen_button. Clearing it here limits the
        // prefill to one visit, and the stored code is placed in the box for editing.
        if (com.torrovik.timer.MainActivity.changekey) {
            com.torrovik.timer.MainActivity.changekey = false
            val unlockCodeText = findViewById<EditText>(R.id.unlock_code_editbox)
            unlockCodeText.setText(mStoredHash)
        }

        okButton.setOnClickListener {
            val unlockEditText = findViewById<EditText>(R.id.unlock_code_editbox)
            val unlock = unlockEditText.text.toString()
            // The box is emptied right after it is read, so after a rejected code the user must
            // type it again.
            unlockEditText.setText("")
            var dao: Dao<Settings, Int>? = null
            try {
                val app = application as TimerApplication
                val helper = app.helper
                dao = helper?.getDao(Settings::class.java)
            } catch (e: SQLException) {
                e.printStackTrace()
                showSnackbar(this, "  Could not generate data access object for settings!", android.graphics.Color.RED, true)
            }
            if (dao != null) {
                val keygen = KeyGenerator(this)
                val today = Calendar.getInstance()
                // Unlike checkUnlockCodeEx above, this check yields only true or false, so any
                // rejection shows the same Incorrect unlock code message.
                val valid = keygen.checkUnlockCode(this, unlock, today)
                if (valid) {
                    try {
                        val newDbRow: Settings = dao.queryBuilder().queryForFirst()
                        newDbRow.storedUnlockCode = unlock
                        val mCavuLicenseUnlockDate = DateHelper.getCurrentDayMidnight()
                        val tz = TimeZone.getTimeZone("America/Chicago")
                        mCavuLicenseUnlockDate.timeZone = tz
                        // The unlock date is today's midnight from DateHelper with the Chicago
                        // time zone applied, stored as whole seconds: 1,700,000,000,000 ms becomes
                        // 1,700,000,000.
                        newDbRow.storedUnlockDate = mCavuLicenseUnlockDate.timeInMillis / 1000L
                        if (newDbRow.id == 0) {
                            dao.create(newDbRow)
                        } else {
                            dao.update(newDbRow)
                        }
                        // The app only moves on after the row is saved. A save failure keeps the
                        // user on this form with a snackbar.
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    } catch (e: SQLException) {
                        e.printStackTrace()
                        showSnackbar(this, "  Could not update settings object with unlock code!", android.graphics.Color.RED, true)
                    }
                } else {
                    showSnackbar(this, "  Incorrect unlock code!", android.graphics.Color.RED, true)
                }
            }
        }
    }


    /**
     * No items are added; returning true simply accepts the empty menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }
}
