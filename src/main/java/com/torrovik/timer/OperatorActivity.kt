/*
 * Shows and edits the operator name and equipment ID kept in the first Settings row. onCreate
 * fills both text fields from the database. It then checks MainActivity.feature3 and a shared
 * preference, and either leaves the form usable or shows a warning whose only button closes the
 * screen. The OK button's handler writes the fields back. While resumed, the screen registers for
 * power plug events, joins PowerConnectionReceiver.activities and keeps the display on only while
 * plugged in; onPause undoes all three.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager
import com.torrovik.timer.models.Settings
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import java.sql.SQLException
import androidx.appcompat.app.AppCompatActivity

class OperatorActivity : AppCompatActivity() {
    /**
     * Set in onCreate with a safe cast and read by okButtonClicked, so a null here makes saving do
     * nothing.
     */
    private var mApp: TimerApplication? = null
    /**
     * Created in onResume and set back to null in onPause, so each resume registers a fresh
     * receiver.
     */
    private var powerReceiver: PowerConnectionReceiver? = null
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as TimerApplication
        setContentView(R.layout.activity_operator)

        // Immersive and Toolbar setup
        toolbar = findViewById(R.id.operator_toolbar)
        app.applyImmersiveMode(window, toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The default title is hidden because the heading is drawn in toolbar_text below
            // instead.
            setDisplayShowTitleEnabled(false)
        }

        toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))

        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        // The running-timer notice is chosen once at creation, so the heading does not change if
        // the timer starts or stops while this screen is open.
        if (MainActivity.isProjectTimerRunning) {
            toolbarText.text = HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Set Operator</font></b>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                "<b><font color='#FFFF00'>Timer is Running!</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            toolbarText.text = HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Set Operator</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }

        mApp = getApplication() as? TimerApplication
        if (mApp != null) {
            try {
                // Any exception from the lookup or the query is printed and ignored, so the screen
                // still opens, with the fields showing whatever the layout gave them.
                val settingsDao = mApp?.helper?.getDao(Settings::class.java)
                if (settingsDao != null) {
                    val settings = settingsDao.queryBuilder().queryForFirst()
                    val operatorNameTextView = findViewById<TextView>(R.id.opName)
                    val equipmentNumberTextView = findViewById<TextView>(R.id.eqNumber)
                    operatorNameTextView?.text = settings.operatorName
                    equipmentNumberTextView?.text = settings.equipmentID
                } else {
                    Log.e(TAG, "Settings DAO is null")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            Log.e(TAG, "TimerApplication is null")
        }

        // There are three outcomes: feature off shows a warning that closes the screen; feature on
        // with pref_feature_add_operator_name unset shows a similar warning; both on leaves the
        // form usable.
        if (MainActivity.feature3) {
            Log.v(TAG, "Add Operator and Equipment Name Feature Enabled!")
            val currentApp = mApp
            if (currentApp == null) {
                // Returning here also skips registering the navigation click listener below.
                return
            }
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(currentApp)
            if (defaultSharedPreferences.getBoolean("pref_feature_add_operator_name", false)) {
                Log.v(TAG, "Will allow setting Operator and Equipment Name because Feature3 is enabled and selected.")
            } else {
                Log.d(TAG, "Will not allow setting Operator and Equipment Name because Feature3 is enabled but not selected.")
                // Because the dialog is not cancelable, back presses and outside taps do nothing,
                // so the only way out is the button, which finishes the activity.
                AlertDialog.Builder(this)
                    .setTitle("WARNING")
                    .setMessage("This feature is currently enabled but not checked in settings.")
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_notification_red)
                    .setPositiveButton("I Understand") { _, _ ->
                        Log.v(TAG, "Add Operator and Equipment Name enabled but not checked in settings!")
                        finish()
                    }
                    .create().show()
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle("WARNING")
                .setMessage("This feature is currently disabled. Contact Acme Devices to have this feature enabled.")
                .setCancelable(false)
                .setIcon(R.drawable.ic_notification_red)
                .setPositiveButton("I Understand") { _, _ ->
                    Log.i(TAG, "Add Operator and Equipment Name Feature Disabled!")
                    finish()
                }
                .create().show()
        }

        // Gives visual feedback before closing: it tints the icon yellow, enlarges toolbar child 1
        // to 130%, then finishes after 150 ms so the change can be seen.
        toolbar.setNavigationOnClickListener {
            toolbar.navigationIcon?.setTint(android.graphics.Color.YELLOW)
            // The child is picked by position only, and a null result skips the scaling.
            val titleView = toolbar.getChildAt(1)
            titleView?.scaleX = 1.3f
            titleView?.scaleY = 1.3f
            toolbar.postDelayed({ finish() }, 150)
        }
    }

    override fun onResume() {
        super.onResume()
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // This registration is paired with unregisterReceiver in onPause, after which the field is
        // nulled, so at most one registration is live per resumed period.
        registerReceiver(powerReceiver, filter)
        // The contains check keeps the shared list from holding this activity twice across
        // repeated resumes.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }
        // The plug state is read directly on each resume because events during the pause were not
        // received; this also updates the shared MainActivity flag.
        MainActivity.isPluggedIn = PowerUtils.isPluggedIn(this)
        if (MainActivity.isPluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Any exception from unregistering is swallowed, and the finally block nulls the field
            // whether or not the call succeeded.
            if (powerReceiver != null) unregisterReceiver(powerReceiver)
        } catch (e: Exception) {
        } finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        // The keep-screen-on flag is cleared on every pause, whatever the plug state.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Writes both fields into the first Settings row, creating it when the table is empty, and
     * closes. If mApp or the DAO is null, nothing is saved and the screen stays open. Only
     * SQLException is caught.
     */
    fun okButtonClicked(view: View) {
        Log.i(TAG, "OK Button Clicked")
        try {
            val settingsDao = mApp?.helper?.getDao(Settings::class.java)
            if (settingsDao != null) {
                val settings = settingsDao.queryBuilder().queryForFirst() ?: Settings()
                val operatorNameTextView = findViewById<TextView>(R.id.opName)
                val equipmentNumberTextView = findViewById<TextView>(R.id.eqNumber)
                settings.operatorName = operatorNameTextView.text.toString()
                settings.equipmentID = equipmentNumberTextView.text.toString()
                settingsDao.createOrUpdate(settings)
                finish()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "OperatorActivity"
    }

    /**
     * Up navigation closes this screen rather than starting a parent activity, and returning true
     * marks it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
