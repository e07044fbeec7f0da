/*
 * Runs the main timer screen. It shows project and lap timer durations, load counts, the clock and
 * the yearly total, and lets the user start and stop both timers, add loads, and open the other
 * screens and database tools. While the activity is between onResume and onStop, an
 * UpdateUIRunnable posted on mHandler calls updateUI on a half-second grid, and each pass reposts
 * the runnable. Each pass rereads state from TimerApplication, repaints the views, applies the
 * keep-screen-on and power-pulled rules, and animates the add-load reminder. Much of the shared
 * state lives in the companion object, so lifecycle callbacks, click handlers and the update loop
 * all read and write the same fields, and those fields outlive any one instance. onCreate must run
 * first because it binds the layout and the late-initialised buttons that every later pass
 * touches.
 */
package com.torrovik.timer

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.databinding.ActivityMainBinding
import com.torrovik.timer.models.Project
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.CalendarMirror
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.playSounds
import com.torrovik.timer.util.showSnackbar
import java.io.File
import java.io.FileNotFoundException
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements OnRequestPermissionsResultCallback so the answer to the runtime permission request
 * made in onCreate arrives in onRequestPermissionsResult.
 */
class MainActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var binding: ActivityMainBinding

    /**
     * Filled lazily by getLapTimerLayout on first call and reused afterwards.
     */
    private var mLapTimerLayout: TableLayout? = null
    /**
     * Filled lazily by getLoadsLayout. It holds the same view that onCreate wires as the lap
     * timer's tap area.
     */
    private var mLoadsLayout: TableLayout? = null
    /**
     * Assigned in onCreate and again on the calendar export menu path. Before onCreate it is null,
     * so every use goes through a safe call except the email export branch.
     */
    private var mApp: TimerApplication? = null
    /**
     * The runnable that the update loop reposts. Null means the loop has been torn down. updateUI
     * recreates it when it is missing, but only posts it when asked to.
     */
    private var mUIUpdater: Runnable? = null
    /**
     * Lateinit and assigned in onCreate. setProjectTimerGui and updateUI read it, so calling
     * either before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mProjectStartStopButton: TextView
    private lateinit var mLapStartStopButton: TextView
    /**
     * Created in onResume and unregistered and set to null in onPause, so each resume registers a
     * fresh receiver that is paired with exactly one unregister.
     */
    private var powerReceiver: PowerConnectionReceiver? = null
    /**
     * Main-looper handler that carries the UI update loop and the calendar export feedback.
     * getHandler exposes it to other code.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Sent with the permission request. onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private val permissionRequestCode = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the manifest's application class to be TimerApplication; otherwise
        // onCreate throws ClassCastException.
        mApp = application as TimerApplication

        // Request permissions after this activity has been set up
        checkAndRequestPermissions()

        // The permission request above is asynchronous, so the layout is inflated straight away
        // and any answer is handled later in onRequestPermissionsResult.
        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)


        // This will set the main title to something minimal
        supportActionBar?.setTitle(null as CharSequence?)

        // Hides system bars around the toolbar. On API 29 and lower this is repeated on focus
        // regain and on each resume.
        mApp?.applyImmersiveMode(window, binding.toolbar)
        // The notification animation starts off stopped. The first updateUI pass starts it again
        // if the project timer is running.
        mApp?.stopNotificationAnimation()

        // Each icon tints itself yellow when tapped. onResume clears the tint, so the highlight
        // lasts only while the opened screen is on top.
        val openFolderIcon = findViewById<ImageView>(R.id.open_folder_icon)
        val editPageIcon = findViewById<ImageView>(R.id.edit_page_icon)
        val settingsIcon = findViewById<ImageView>(R.id.settings_icon)
        val calendarIcon = findViewById<ImageView>(R.id.calendar_icon)

        openFolderIcon.setOnClickListener {
            // Highlight the clicked icon
            openFolderIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            // Navigate to ProjectsActivity
            val intent = Intent(this, ProjectsActivity::class.java)
            startActivity(intent)
        }

        editPageIcon.setOnClickListener {

            // Highlight the clicked icon
            editPageIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            // Navigate to NotesActivity for the current project
            val intent = Intent(this, NotesActivity::class.java)
            // Passes the current project's id under "key". With no current project the extra is
            // null.
            intent.putExtra("key", mApp?.currentProject?.id as Serializable?)
            startActivity(intent)
        }

        settingsIcon.setOnClickListener {
            // Highlight the clicked icon
            settingsIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            // Open the settings screen
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        calendarIcon.setOnClickListener {
            // Highlight the clicked icon
            calendarIcon.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            // Open the in-app calendar screen
            val intent = Intent(this, InAppCalendarActivity::class.java)
            startActivity(intent)
        }

        // Register listener for power connection changes
        PowerConnectionReceiver.activities.add(this)

        // Query the current plug state manually
        val initialPlugIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and just
        // returns the sticky battery intent. EXTRA_PLUGGED falls back to -1 when absent.
        val plugged = initialPlugIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        // Only the USB, AC and wireless values count as plugged in. A null intent, -1, or 0 for
        // running on battery all give false.
        isPluggedIn = plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS

        // Logs the plug state taken from the sticky intent. onResume and every doScreenLogic pass
        // refresh it later through PowerUtils.
        Log.d("PowerCheck", "Initial plug state: $isPluggedIn")

        mHandler.post {

        }

        // The button and its surrounding table both toggle the project timer, so a tap anywhere in
        // that block works.
        mProjectStartStopButton = findViewById(R.id.text_startstop_project_timer)
        mProjectStartStopButton.setOnClickListener {
            flipProjectTimer()
        }
        val projectStartStopButtonEnclosingLayout =
            findViewById<TableLayout>(R.id.layout_projects_timer_wrapper)
        projectStartStopButtonEnclosingLayout.setOnClickListener {
            flipProjectTimer()
        }
        // Same pairing for the lap timer. Its outer tap area is layout_loads, the same view
        // getLoadsLayout caches.
        mLapStartStopButton = findViewById(R.id.text_startstop_lap_timer)
        mLapStartStopButton.setOnClickListener {
            flipLapTimer()
        }
        val lapStartStopButtonEnclosingLayout = findViewById<TableLayout>(R.id.layout_loads)
        lapStartStopButtonEnclosingLayout.setOnClickListener {
            flipLapTimer()
        }

        // Disable sounds.
        mLapStartStopButton.isSoundEffectsEnabled = false
        // With system click sounds off, the only audible feedback on these buttons comes from
        // playSounds, which is controlled by preferences.
        mProjectStartStopButton.isSoundEffectsEnabled = false

        // Update the user interface components with related timer states.
        setProjectTimerGui()
        // Makes both buttons' labels, backgrounds and the add-load label match the current timer
        // states before the first update pass runs.
        setLapTimerGui()

        val app = applicationContext as TimerApplication

        val totalTextView = findViewById<TextView>(R.id.text_project_hours_total)
        // Writes the raw total as a plain number. The first updateUI pass in onResume replaces it
        // with a formatted duration.
        totalTextView.text = String.format(
            Locale.US,
            "%d",
            app.projectTimer?.totalTime ?: 0L
        )

        // Load UI layouts for the lap timer and loads into class properties.
        getLapTimerLayout()
        // Called only to fill the cached layout fields; the returned views are not used here.
        getLoadsLayout()

        // Display app version number.
        val versionNumberView = findViewById<TextView>(R.id.text_version_number)
        // Inserts Constants.VERSION into the version_label string resource.
        versionNumberView.text = getString(R.string.version_label, Constants.VERSION)

        // The export runs only when the companion field firstrun equals 1; its default is 0.
        if (firstrun == 1) {
            Log.v(Constants.TAG, "Now Exporting Calendar.")
            val databaseHelper = app.helper
            if (databaseHelper != null) {
                if (app.calendarExporter?.exportTimes(databaseHelper) == null) {
                    Log.e(Constants.TAG, "DatabaseHelper is null, cannot export times.")
                }
            } else {
                Log.e(Constants.TAG, "DatabaseHelper is null, cannot export times.")
            }
            // The next calendar export is scheduled whether or not the export above produced a
            // result.
            app.scheduleNextCalendarExport()
            Log.d(Constants.TAG, "Calendar exported, we hope.")
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Reminder settings are read only here, so changes to these preferences take effect the
        // next time the activity is created.
        addLoadReminder = prefs.getBoolean("pref_enable_timer", false)
        timerMinutes = prefs.getString("pref_timer_minutes", "1") ?: "1"
        // A missing or non-numeric entry falls back to 1 minute. For example "15" gives 15, and
        // "abc" gives 1.
        timerMinutesValue = timerMinutes?.toIntOrNull() ?: 1
        // For 15 minutes: 15 * 60 * 1000 = 900000 ms. The final L operand makes the product a
        // Long.
        val interval = timerMinutesValue * 60 * 1000L
        // The first reminder deadline counts from activity creation. increaseLoadCount and the
        // start branch of flipProjectTimer move it forward later.
        targetReminderTime = System.currentTimeMillis() + interval
        Log.d(
            "TimerDebug",
            "Setting targetReminderTime = $targetReminderTime from [onCreate]"
        )

        val projectTimer = mApp?.projectTimer
        val state = projectTimer?.state
        // Comparing with true treats a null timer as not running. This only ever sets the flag to
        // true; stopping clears it in flipProjectTimer.
        if (state == true) {
            isProjectTimerRunning = true
        }
        // Mirrors the latest day's entries when the user has enabled that option; CalendarMirror
        // decides.
        CalendarMirror.mirrorLatestDayIfEnabled(this)

    }

    /**
     * Runs each time the window gains or loses focus, for example when a dialog or another
     * activity covers it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        Log.d(Constants.TAG, "onWindowFocusChanged: hasFocus=$hasFocus, pendingNagCheck=$pendingNagCheck")

        // On API 29 and lower, immersive mode is reapplied every time focus returns.
        if (hasFocus && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            mApp?.applyImmersiveMode(window, binding.toolbar)
        }

        // pendingNagCheck is set by onResume when the nag file is missing. The dialog waits until
        // the window has focus, and the flag is cleared first so it fires once per request.
        if (hasFocus && pendingNagCheck) {
            pendingNagCheck = false
            triggerNagDialogIfNeeded()
        }
    }

    override fun onResume() {

        super.onResume()

        // Reuses an existing receiver if one is held. onPause always nulls it, so in practice a
        // new one is built on each resume.
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }

        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)

        // Suppresses the deprecation warning for this registerReceiver overload.
        @Suppress("DEPRECATION")
        registerReceiver(powerReceiver, filter)

        // onCreate also adds this activity, and onResume runs many times, so the contains check
        // keeps a single entry.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // Refresh current charging state
        isPluggedIn = PowerUtils.isPluggedIn(this)

        // Keeps the screen on only while charging. doScreenLogic repeats the same decision on
        // every update pass.
        if (isPluggedIn) {
            // If plugged in, make the screen stay on
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // If not plugged in, remove the keep screen on flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        Log.i(Constants.TAG, "onResume")


        // After returning from the exact alarm settings screen, the nag flag is reset and
        // skipExactAlarmCheckThisResume is set for this one resume. Every other resume clears it.
        if (launchedExactAlarmSettings) {
            nagDialogAlreadyShown = false
            launchedExactAlarmSettings = false
            skipExactAlarmCheckThisResume = true
        } else {
            skipExactAlarmCheckThisResume = false
        }

        // Hands this activity to the application's lockdown check on every resume.
        mApp?.checkLockdown(this)
        // Looks the icons up again and clears their tint, removing the yellow highlight set by the
        // click listeners before the other screen opened.
        val openFolderIcon = findViewById<ImageView>(R.id.open_folder_icon)
        val editPageIcon = findViewById<ImageView>(R.id.edit_page_icon)
        val settingsIcon = findViewById<ImageView>(R.id.settings_icon)
        val calendarIcon = findViewById<ImageView>(R.id.calendar_icon)

        // Reset the icon colors (clear the filter)
        openFolderIcon.clearColorFilter()
        editPageIcon.clearColorFilter()
        settingsIcon.clearColorFilter()
        calendarIcon.clearColorFilter()

        // Apply immersive mode if the API level is <= 29 (Android 10)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            mApp?.applyImmersiveMode(window, binding.toolbar)
        }

        // Recomputes the yearly total so the pass that follows shows a current value.
        mApp?.recalculateTotalYearlyTime()

        // Creates the runnable if needed and runs one updateUI pass, which posts the next pass and
        // so restarts the loop that onStop tore down.
        initializeUIUpdater()
        // Recalculate the current project's time for today's date.
        val helper = mApp?.helper
        if (helper != null) {
            // Refreshes the current project's time for today from the database.
            mApp?.currentProject?.recalculateTime(helper)
        }


        // From API 31 the exact alarm permission can be revoked. When the previous check found it
        // missing and showed the dialog, this resume only clears exactAlarmCheckDeferred, so the
        // very next resume (typically returning from settings) is not prompted again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (exactAlarmCheckDeferred) {
                exactAlarmCheckDeferred = false
            } else {
                // Runs 300 ms after resume on a separate main-looper Handler rather than mHandler,
                // so deinitializeUIUpdater's removeCallbacks does not cancel it.
                Handler(Looper.getMainLooper()).postDelayed({
                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                    if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                        ensureExactAlarmPermission()
                        exactAlarmCheckDeferred = true
                    }
                }, 300)
            }
        }
        // Asks the project timer to arrange its split of entries at the next midnight on every
        // resume.
        mApp?.projectTimer?.scheduleNextMidnightEntrySplit()
        // Update the GUI elements.
        setTitle()

        val currentHelper = mApp?.helper
        if (currentHelper != null) {
            val currentProject = mApp?.currentProject
            if (currentProject != null) {
                currentProject.recalculateTime(currentHelper)
                val timer = mApp?.projectTimer
                // Only a stopped timer, or a missing one, is pointed at the current project. A
                // running timer keeps the project it started with; with a null timer the call
                // below does nothing.
                if (timer == null || !timer.state) {
                    mApp?.projectTimer?.setProject(currentProject)
                }
                updateUI()

                //nag code being checked here.
                try {
                    // Only the file's existence matters. Opening and closing it succeeds when
                    // present, and FileNotFoundException means it is absent.
                    val nag = openFileInput("nag")
                    nag.close()
                    Log.e(Constants.TAG, "Anti Nag File Found!")
                } catch (e: FileNotFoundException) {
                    Log.i(Constants.TAG, "Nag file not found \u2014 scheduling dialog check")
                    // Defers the warning dialog to onWindowFocusChanged so it is shown once the
                    // window actually has focus.
                    pendingNagCheck = true
                }

                val projectTimer = mApp?.projectTimer
                val state = projectTimer?.state
                // Syncs the reminder flag with a project timer that was already running when the
                // activity resumed.
                if (state == true) {
                    isProjectTimerRunning = true
                }
            }
        }
    }

    /**
     * Stops the update loop and drops this activity from the receiver's list. onPause has usually
     * removed it already, and removing again does no harm.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Stop the UI updater.
        deinitializeUIUpdater()

        // Unregister listener for power connection changes
        PowerConnectionReceiver.activities.remove(this)

    }

    /**
     * onStop tears down the update loop so no passes run while the screen is hidden. onResume
     * starts it again through initializeUIUpdater.
     */
    override fun onStop() {
        super.onStop()

        Log.i(Constants.TAG, "onStop")
        // Stop the UI updater.
        deinitializeUIUpdater()
    }

    override fun onPause() {
        super.onPause()

        Log.i(Constants.TAG, "onPause")

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is swallowed, and finally always nulls the field so onResume builds a
        // new one.
        try {
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            // Already unregistered or not registered
        } finally {
            powerReceiver = null
        }
        // While paused, this activity no longer receives power change callbacks through
        // PowerConnectionReceiver.
        PowerConnectionReceiver.activities.remove(this)

        // Clear the FLAG_KEEP_SCREEN_ON flag when app goes to background
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    /**
     * Initializes the UI updater.
     */
    private fun initializeUIUpdater() {
        // Keeps any existing runnable so removeCallbacks in deinitializeUIUpdater can find the
        // instance that was posted.
        if (mUIUpdater == null) {
            mUIUpdater = UpdateUIRunnable()
        }

        // Invoke the UI updater.
        updateUI()
    }


    /**
     * Deinitializes the UI updater.
     */
    private fun deinitializeUIUpdater() {
        // removeCallbacks drops every pending post of this runnable from mHandler. Nulling it then
        // marks the loop as stopped.
        if (mUIUpdater != null) {
            mHandler.removeCallbacks(mUIUpdater!!)
            mUIUpdater = null
        }
    }

    /**
     * One timestamp shared by all four error checks in updateUI, so at most one ErrorAlert appears
     * per ERROR_TIMEOUT. An alert at 10:00 blocks every other alert until just after 11:00.
     */
    private var lastErrorTime: Long = 0


    /**
     * The no-argument form always schedules the next pass. UpdateUIRunnable calls it, which is
     * what keeps the loop going.
     */
    fun updateUI() {
        updateUI(true)
    }

    /**
     * Passing false repaints without posting another pass. The flip, restore and import paths use
     * it so each one does not start an extra loop.
     */
    private fun updateUI(doPostDelayed: Boolean) {
        val app = application as TimerApplication
        val currentProject = app.currentProject

        val projectHoursTodayView = findViewById<TextView>(R.id.text_project_hours_today)
        val projectHoursTotalView = findViewById<TextView>(R.id.text_project_hours_total)

        val addLoadView = findViewById<TextView>(R.id.text_add_load)
        val lapTimerView = findViewById<TextView>(R.id.text_lap_timer)
        val loadsTodayView = findViewById<TextView>(R.id.text_loads_today)
        val loadsTotalView = findViewById<TextView>(R.id.text_loads_total)

        // Project Timer Values
        val projectTimeToday = app.projectTimer?.timeToday
        // -1 is the timer's failure value. A null timer yields null instead, which raises no alert
        // and is shown as 0 below.
        if (projectTimeToday == -1L && System.currentTimeMillis() > lastErrorTime + ERROR_TIMEOUT) {
            ErrorAlert.display(this, "Error", "Could not get time today.")
            lastErrorTime = System.currentTimeMillis()
        }

        // Stored in the companion field. A missing timer counts as 0.
        totalProjectTime = app.projectTimer?.totalTime ?: 0L
        if (totalProjectTime == -1L && System.currentTimeMillis() > lastErrorTime + ERROR_TIMEOUT) {
            ErrorAlert.display(this, "Error", "Could not get total time.")
            lastErrorTime = System.currentTimeMillis()
        }

        // Lap Timer Values
        val lapTime = app.lapTimer?.currentElapsedTime
        // Falls back to -1 and logs when there is no current project or no database helper, which
        // then triggers the alert check below.
        val loadsToday = currentProject?.let { project ->
            app.helper?.let { helper ->
                project.getLoadsToday(helper)
            } ?: run {
                Log.e("TimerApp", "Database helper is not initialized.")
                -1L
            }
        } ?: run {
            Log.e("TimerApp", "Current project is null.")
            -1L
        }
        if (loadsToday == -1L && System.currentTimeMillis() > lastErrorTime + ERROR_TIMEOUT) {
            ErrorAlert.display(this, "Error", "Could not get amount of loads today.")
            lastErrorTime = System.currentTimeMillis()
        }
        // If the helper or the current project is null, the method returns here. No views are
        // written and the next pass is not posted, so the loop resumes only when updateUI is
        // called again.
        val loadsTotal = app.helper?.let { helper ->
            app.currentProject?.getLoadsTotal(helper)
        } ?: return
        if (loadsTotal == -1L && System.currentTimeMillis() > lastErrorTime + ERROR_TIMEOUT) {
            ErrorAlert.display(this, "Error", "Could not get total of loads.")
            lastErrorTime = System.currentTimeMillis()
        }

        // Decimal or full duration format
        val format: Int = if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_display_decimal", false)
        ) {
            // The pref_display_decimal preference picks decimal hours; otherwise hours, minutes
            // and seconds are shown.
            TimeFormatter.HOURS_DECIMAL
        } else {
            TimeFormatter.HOURS_MINUTES_SECONDS
        }

        // Project Timer display
        val projectHoursToday = TimeFormatter.getDuration(format, projectTimeToday ?: 0L)
        val projectHoursTotal = TimeFormatter.getDuration(format, totalProjectTime)

        // Lap Timer display
        val lapCurrentTime = TimeFormatter.getDuration(TimeFormatter.TIMER_DURATION, lapTime ?: 0L)
        // Counts are printed as plain integers, so a failed count of -1 shows as "-1".
        val loadsTodayText = String.format(Locale.getDefault(), "%d", loadsToday)
        val loadsTotalText = String.format(Locale.getDefault(), "%d", loadsTotal)

        // All the long stuff that changes things on the user interface.
        projectHoursTodayView.text = projectHoursToday

        projectHoursTotalView.text = projectHoursTotal

        lapTimerView.text = lapCurrentTime

        loadsTodayView.text = loadsTodayText

        loadsTotalView.text = loadsTotalText

        // Show the yearly total
        val hoursThisYearView = findViewById<TextView>(R.id.text_hours_this_year)
        // The yearly total always uses tenths of an hour, whatever the display preference is.
        hoursThisYearView.text = TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL_TENTHS, app.totalYearlyTime)


        // Store the yearly total text
        val hoursThisYearString = hoursThisYearView.text.toString()
        // Keeps the displayed yearly text in the companion field for reuse.
        totalYearlyTime = hoursThisYearString

        //Clock Time
        val currentTime = findViewById<TextView>(R.id.text_clock)
        val date = Date()
        // A 12-hour clock with AM/PM in US format, refreshed on every pass.
        val clockTime = SimpleDateFormat("h:mm a", Locale.US).format(date)
        currentTime.text = clockTime

        // Validate project timer status.
        if (app.projectTimer?.state == false && mProjectStartStopButton.text == "Stop") {
            setProjectTimerGui()
        } else if (app.projectTimer?.state == true && mProjectStartStopButton.text == "Start") {
            setProjectTimerGui()
        }

        // Validate lap timer status.
        if (app.lapTimer?.state == false && mLapStartStopButton.text == "Stop") {
            setLapTimerGui()
        } else if (app.lapTimer?.state == true && mLapStartStopButton.text == "Start") {
            setLapTimerGui()
        }

        // Make sure the UI updater runnable exists.
        if (mUIUpdater == null) {
            mUIUpdater = UpdateUIRunnable()
        }


        // Start or stop the notification animation.
        if (app.projectTimer?.state == true) {
            // The notification animation follows the project timer state on every pass.
            app.startNotificationAnimation()
        } else {
            app.stopNotificationAnimation()
        }

        doScreenLogic()

        // Calculate a bit of time to delay updating the GUI elements.
        if (doPostDelayed) {
            // Aligns passes to the half-second grid plus the stagger. If the clock is at 120 ms
            // into a 500 ms slot, the delay is 500 - 120 + 15 = 395 ms. The delay always falls
            // between 16 and 515 ms.
            val updateDelay = Constants.UPDATE_INTERVAL - System.currentTimeMillis() % Constants.UPDATE_INTERVAL + Constants.UPDATE_STAGGER
            mUIUpdater?.let { mHandler.postDelayed(it, updateDelay) }
        }


        // Restore the add load label after the load added flash
        if (flash_delay_flag > 3) {
            flash_delay_flag = 0
            addLoadView.setTextColor(Color.parseColor("#7BDBFB"))
            addLoadView.setTextSize(80f)
            addLoadView.text = getString(R.string.add_load_button)
        }
        if (flash_delay_flag > 0) {
            flash_delay_flag++
        }


        val normalColor = Color.parseColor("#7BDBFB")
        val normalSize = 80f


        // A one-shot request to return the add-load label to its normal colour and size; it is
        // cleared once applied.
        if (resetColor_flag) {
            addLoadView.setTextColor(normalColor)
            addLoadView.setTextSize(normalSize)
            resetColor_flag = false
        }

// Logic for toggling "ADD LOAD?" reminder

        // The project timer must be running to trigger reminders
        if (isProjectTimerRunning) {

            // Ensure lap timer is also running and user has enabled reminders
            val isLapTimerRunning = app.lapTimer?.state == true
            // The reminder needs the project timer flag, a running lap timer and the reminder
            // preference all at once.
            if (isLapTimerRunning && addLoadReminder) {

                // Calculate how many seconds are left before the reminder should trigger
                val msRemaining = targetReminderTime - System.currentTimeMillis()
                // Integer seconds, clamped at 0. 1500 ms left gives 1, 999 ms gives 0, and an
                // overdue deadline also gives 0.
                val remainingTimerSeconds = (msRemaining / 1000).toInt().coerceAtLeast(0)

                // Log remaining time for debugging purposes
                if (remainingTimerSeconds > 0) {
                    Log.d("TimerDebug", "Remaining time: $remainingTimerSeconds seconds")
                }

                // Mark the reminder once as active when countdown reaches zero
                if (remainingTimerSeconds == 0 && !addLoadReminderFlag) {
                    // Latches once. It stays set until a load is added or the project timer is
                    // started, and both of those also move the deadline.
                    addLoadReminderFlag = true
                    Log.d("TimerDebug", "Timer finished!")
                }

                // When reminder flag is active, alternate text color and size to attract attention
                if (addLoadReminderFlag) {
                    // The size flips on every second pass, so with half-second passes the red
                    // label alternates between 100 and 80 about once per second.
                    toggleCounter++

                    if (toggleCounter >= 2) {
                        toggleCounter = 0  // Reset toggle

                        // toggle_big_small records which size is showing: 0 means the next flip
                        // goes big, 1 means it returns to 80.
                        if (toggle_big_small == 0) {
                            // Set red, big text (alert state)
                            addLoadView.setTextColor(Color.RED)
                            addLoadView.setTextSize(100f)
                            toggle_big_small = 1
                        } else {
                            // Set red, normal text (return to baseline)
                            addLoadView.setTextColor(Color.RED)  // Keep it red
                            addLoadView.setTextSize(80f)
                            toggle_big_small = 0
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs on every update pass. Plugged in, it keeps the screen on. Unplugged, with feature1 and
     * the preference both on, it stops any running timer through the normal flip methods, so their
     * sounds and side effects apply. Each flip calls updateUI(false), which reenters this method,
     * but the nested pass finds that timer already stopped.
     */
    private fun doScreenLogic() {
        val context = this

        isPluggedIn = PowerUtils.isPluggedIn(context)

        if (isPluggedIn) {
            // If plugged in, keep the screen on
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            // If not plugged in, clear the screen-on flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // feature1 is a companion flag with a false default.
            val stopClockEligible = feature1
            val preferenceAllowsStop = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_feature_stop_clock_when_power_pulled", false)

            if (stopClockEligible && preferenceAllowsStop) {
                val projectTimer = mApp?.projectTimer
                if (projectTimer?.state == true) {
                    flipProjectTimer()
                }

                val lapTimer = mApp?.lapTimer
                if (lapTimer?.state == true) {
                    flipLapTimer()
                }
            }
        }
    }


    /**
     * A hidden gesture: 15 taps within a window that starts at the first tap and lasts 3 seconds.
     * A tap more than 3 s after the window began starts a new count at 1. On the 15th tap the nag
     * file is deleted, a sound plays, and the warning dialog is shown again.
     */
    fun onClickTimeNow(view: View) {
        Log.d(Constants.TAG, "onClick of time now occurred.")

        val currentTime = System.currentTimeMillis()

        if (startMillis == 0L || currentTime - startMillis > 3000) {
            // Reset count if more than 3 seconds have passed
            startMillis = currentTime
            count = 0
        }

        count++

        if (count > 14) {
            Log.d("TestOnClick", "Made it in time.")
            count = 0

            // Clears the shown flag together with deleting the file, so the dialog is treated as
            // never shown.
            nagDialogAlreadyShown = false
            // Delete the nag file
            deleteFile("nag")

            playSounds(applicationContext, TimerApplication.SOUND_NAG_ENABLED)

            // With the file gone, the dialog is scheduled again.
            triggerNagDialogIfNeeded()
        }
    }


    /**
     * Public and taking a View, which is the form android:onClick handlers use. It just toggles
     * the lap timer.
     */
    fun onClickLapTimer(v: View?) {
        Log.d(Constants.TAG, "onClick of lap timer occurred.")

        flipLapTimer()
    }

    fun onClickLoadCounter(v: View?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(
            applicationContext
        )

        // Tapping the loads area adds a load only when pref_click_anywhere_for_load_increase is
        // on; otherwise the tap does nothing.
        if (preferences.getBoolean("pref_click_anywhere_for_load_increase", false)) {
            increaseLoadCount()
        }
    }

    // Add a load when the Add Load view is clicked
    fun onClickAddLoadView(v: View?) {
        increaseLoadCount()
    }

    //To Add Loads
    private fun increaseLoadCount() {
        // Adds one load. It refuses unless both timers run, flashes the label green, ignores
        // repeats within 2 seconds, moves the reminder deadline, and records the load through the
        // lap timer.
        Log.d("TestOnClick", "onClick of load counter occurred.")

        val addLoadView = findViewById<TextView>(R.id.text_add_load)

        // The STOPPED label is what setProjectTimerGui shows while the project timer is stopped.
        // This literal match works only if stopped_label resolves to "STOPPED".
        if ((addLoadView.text.toString() == "STOPPED")) {
            var message = "  Both timers must be running in order to add loads!"
            showSnackbar(this, message, Color.YELLOW, true)
            return
        }

        val projectTimer = mApp?.projectTimer
        val lapTimer = mApp?.lapTimer

        // A null timer does not block the load here; only a timer that exists and is stopped does.
        if ((projectTimer != null && !projectTimer.state) || (lapTimer != null && !lapTimer.state)
        ) {
            var message = "  Both timers must be running in order to add loads!"
            showSnackbar(this, message, Color.YELLOW, true)
            return
        }

        // The flash is started before the duplicate check below, so a second tap within 2 s
        // restarts the flash but records no second load.
        flash_delay_flag = 1

        addLoadView.setTextColor(Color.parseColor("#00FF00"))
        addLoadView.setTextSize(100f) // Set text size to 100 SP

        addLoadView.text = getString(R.string.load_added_message)

        Log.d("TestOnClick", "LOAD ADDED.")

        // Preventing duplicate clicks in quick succession
        if (SystemClock.elapsedRealtime() - startMillisLC < 2000) {
            // Less than 2 seconds since last click, ignore this click
            return
        }
        startMillisLC = SystemClock.elapsedRealtime()

        //Interval reset for addLoadReminder.
        try {
            // With a 5-minute setting, the deadline becomes now + 300000 ms, and the reminder
            // latch is cleared.
            val minutes = timerMinutesValue
            targetReminderTime = System.currentTimeMillis() + minutes * 60 * 1000L // minutes to milliseconds
            Log.d("TimerDebug", "Setting targetReminderTime = $targetReminderTime from [increaseLoadCount]")
            addLoadReminderFlag = false
            Log.d(
                "TestOnClick",
                "onClick of load counter occurred. addLoadReminderFlag = false."
            )
        } catch (e: NumberFormatException) {
            // Use a default of 1 minute
            targetReminderTime = System.currentTimeMillis() + 60000 // 1 minute
            Log.d("TimerDebug", "Setting targetReminderTime = $targetReminderTime from [catch in increaseLoadCount]")
            addLoadReminderFlag = false
            Log.d(
                "TestOnClick",
                "onClick of load counter occurred. addLoadReminderFlag = false."
            )
        }
        // The load is recorded by the lap timer. With a null lap timer no load is stored, but the
        // sound and repaint still happen.
        lapTimer?.incrementLoadCount()
        // Play sound
        playSounds(applicationContext, TimerApplication.SOUND_ADD_LOAD)
        // Repaint the UI.
        setLapTimerGui()
    }


    /**
     * Starts or stops the project timer depending on its state after loadTimer refreshes it.
     * Starting may be refused when the power rule applies; stopping also plays a sound, can stop
     * the lap timer, recomputes the yearly total and may offer a backup.
     */
    private fun flipProjectTimer() {
        Log.d(Constants.TAG, "flipProjectTimer() tapped again")

        val app = application as TimerApplication
        val projectTimer = app.projectTimer
        projectTimer?.loadTimer()

        Log.d(Constants.TAG, "flipProjectTimer() \u2013 mCurrentProject after loadTimer: ${projectTimer?.currentProject?.id}")
        Log.d(Constants.TAG, "flipProjectTimer() called. projectTimer?.state = ${projectTimer?.state}")

        // The start branch checks power only when feature1 is on and
        // pref_feature_stop_clock_when_power_pulled is set. It refreshes isPluggedIn from
        // PowerUtils first.
        if ((projectTimer != null) && (!projectTimer.state)) {
            // Check if feature1 is enabled
            if (feature1) {
                // Get the state of the preference from SharedPreferences
                val stopWhenUnplugged = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_feature_stop_clock_when_power_pulled", false)

                isPluggedIn = PowerUtils.isPluggedIn(this)

                // Check if the setting to stop the clock when unplugged is enabled
                if (stopWhenUnplugged) {
                    // Start the timer only if the device is plugged in
                    if (isPluggedIn) {
                        startTheClock()
                        Log.d(Constants.TAG, "startTheClock() #1 is being called.")
                    } else {
                        var message = "  Device must be plugged in to a power source for timers to be enabled!"
                        showSnackbar(this, message, Color.YELLOW, true)
                    }
                } else {
                    // If the power check is not enabled, start the timer
                    startTheClock()
                    Log.d(Constants.TAG, "startTheClock() #2 is being called.")
                }
            } else {
                // If feature1 is not enabled, proceed with the timer
                Log.d(Constants.TAG, "startTheClock() #3 is being called.")
                startTheClock()
            }
            // Reset reminder logic
            targetReminderTime = System.currentTimeMillis() + (timerMinutesValue * 60 * 1000L)
            // The reminder deadline is reset in the start branch even when startTheClock fails or
            // the power rule refuses the start.
            Log.d("TimerDebug", "Setting targetReminderTime = $targetReminderTime from [flipProjectTimer]")

            addLoadReminderFlag = false
        } else if ((projectTimer != null) && (projectTimer.state)) {
            // Stopping the timer does not require the power to be plugged in
            projectTimer.stopTimer()
            // Logs the state right after stopTimer so a stop that did not take effect shows up in
            // the log.
            Log.d(Constants.TAG, "flipProjectTimer() \u2013 post stop, projectTimer.state = ${projectTimer.state}")
            setProjectTimerGui()

            // Play sounds
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                playSounds(applicationContext, TimerApplication.SOUND_STOP_TIMER)
            }

            // With pref_both_timers_off, the lap timer is stopped too, silently. The lap button is
            // brought into line by the text check in the updateUI(false) call at the end.
            if (preferences.getBoolean("pref_both_timers_off", false)) {
                app.lapTimer?.stopTimer()
            }

            isProjectTimerRunning = false

            // Recalculate total yearly time
            Thread {
                // Recomputes the yearly total on a background thread. A later update pass displays
                // the new value.
                app.recalculateTotalYearlyTime()
            }.start()

            try {
                // Any exception from the backup reminder is logged, so a failed dialog does not
                // interrupt the stop.
                if (BackupReminderDialog.isTimeToDisplayBackupReminder(this)) {
                    // Show the dialog with a message.
                    BackupReminderDialog().show(
                        supportFragmentManager,
                        "Do you want to export a database backup?"
                    )
                }
            } catch (e: Exception) {
                Log.e(Constants.TAG, "Failed to bring up the backup reminder dialog.", e)
            }
            Log.d(Constants.TAG, "stopped project timer")
        } else {
            // Reached only when the project timer is null.
            Log.d(Constants.TAG, "project timer stop failed.")
        }

        // Repaint the UI.
        updateUI(false)
    }


    /**
     * Toggles the lap timer. Stopping is always allowed. Starting checks the power rule using the
     * companion isPluggedIn as last refreshed by onResume, doScreenLogic or flipProjectTimer,
     * without querying PowerUtils here. Sounds play before the timer call, so with a null timer
     * the start sound plays and nothing starts.
     */
    private fun flipLapTimer() {

        val lapTimer = mApp?.lapTimer

        // Play sounds
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)

        if ((lapTimer != null) && (lapTimer.state)) {
            // Stopping the timer does not require power to be plugged in
            if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                playSounds(applicationContext, TimerApplication.SOUND_STOP_TIMER)
            }
            lapTimer.stopTimer()
        } else {
            // If we're trying to start the timer, check if power settings is enabled
            if (feature1) {
                // Get the state of the power setting preference
                val enforcePowerSetting = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("pref_feature_stop_clock_when_power_pulled", false)

                // Check if we should enforce the power setting
                if (enforcePowerSetting) {
                    if (isPluggedIn) {
                        // Only start the timer if the device is plugged in
                        if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                            playSounds(applicationContext, TimerApplication.SOUND_START_TIMER)
                        }
                        lapTimer?.startTimer()
                    } else {
                        // If trying to start the timer without power, show a message
                        var message = "  Device must be plugged in to a power source for timers to be enabled!"
                        showSnackbar(this, message, Color.YELLOW, true)
                    }
                } else {
                    // If the power setting is not enforced, start the timer regardless of power state
                    if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                        playSounds(applicationContext, TimerApplication.SOUND_START_TIMER)
                    }
                    lapTimer?.startTimer()
                }
            } else {
                // If feature1 is not enabled, allow starting the timer without power check
                if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                    playSounds(applicationContext, TimerApplication.SOUND_START_TIMER)
                }
                lapTimer?.startTimer()
            }
        }

        // Repaints the lap button first; updateUI(false) then refreshes every value without
        // posting another pass.
        setLapTimerGui()

        // Repaint the UI.
        updateUI(false)
    }

    /**
     * Clearing backgroundTintList lets the stop and start drawables show their own colours instead
     * of a tint.
     */
    private fun setLapTimerGui() {
        val lapStartStopButton = findViewById<TextView>(R.id.text_startstop_lap_timer)

        if (mApp?.lapTimer?.state == true) {
            lapStartStopButton.text = getString(R.string.stop_label)
            lapStartStopButton.background = ContextCompat.getDrawable(this, R.drawable.layout_bg_stop)
            lapStartStopButton.backgroundTintList = null
            lapStartStopButton.invalidate()
        } else {
            lapStartStopButton.text = getString(R.string.start_label)
            lapStartStopButton.background = ContextCompat.getDrawable(this, R.drawable.layout_bg_start)
            lapStartStopButton.backgroundTintList = null
            lapStartStopButton.invalidate()
        }
    }



    // Starts the project timer and saves its start time to a file
    private fun startTheClock() {
        // startTimer returns a nullable Boolean. Only true counts as success, so a null timer or a
        // false result leads to the failure log.
        Log.d(Constants.TAG, "startTheClock() entered.")

        // Attempt to start project timer
        val app = application as TimerApplication
        val ptimer = app.projectTimer

        val success = ptimer?.startTimer()

        if (success == true) {
            val date = Date()

            // Format times/dates
            start_time = SimpleDateFormat("hh:mm a", Locale.US).format(date)
            start_date = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date)
            // Seconds since the epoch, taken separately from the Date used for the text fields.
            start_time_long = System.currentTimeMillis() / 1000

            // Record layout: epoch seconds, then a time like "09:05 AM", then the month
            // abbreviation, day and year, joined by "|".
            val timerSettings = start_time_long.toString() + "|" + start_time + "|" + start_date
            Log.d(Constants.TAG, "file contents = $timerSettings")

            try {
                // MODE_PRIVATE overwrites the previous tcsettings content, so the file holds only
                // the latest start.
                openFileOutput("tcsettings", MODE_PRIVATE).use { os ->
                    os.write(timerSettings.toByteArray())
                }
            } catch (e: Exception) {
                // A failed write is only printed; the timer stays started.
                e.printStackTrace()
            }

            Log.d(Constants.TAG, "started project timer")
            // Mark timer as running for reminder system
            isProjectTimerRunning = true
            // Sets the button to Stop and the add-load label to its active text.
            setProjectTimerGui()
            // Play start sound if enabled
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            if (preferences.getBoolean("pref_timer_sounds_enabled", true)) {
                playSounds(applicationContext, TimerApplication.SOUND_START_TIMER)
            }

        }
        else {
            Log.d(Constants.TAG, "project timer start failed.")
        }

    }


    /**
     * Also drives the add-load label. When running it shows add_load_button in the normal colour;
     * when stopped it shows stopped_label in red. It always resets the size to 80, which overrides
     * any flash or reminder styling.
     */
    private fun setProjectTimerGui() {
        var labelText: String
        var labelTextColor: Int

        Log.d(Constants.TAG, "setProjectTimerGui() \u2013 projectTimer.state = ${mApp?.projectTimer?.state}")

        if (mApp?.projectTimer?.state == true) {
            mProjectStartStopButton.text = getString(R.string.stop_label)
            mProjectStartStopButton.setBackgroundResource(R.drawable.layout_bg_stop)
            mProjectStartStopButton.backgroundTintList = null
            mProjectStartStopButton.invalidate()

            labelTextColor    = Color.parseColor("#7BDBFB")
            labelText         = getString(R.string.add_load_button)

        } else {
            mProjectStartStopButton.text = getString(R.string.start_label)
            mProjectStartStopButton.setBackgroundResource(R.drawable.layout_bg_start)
            mProjectStartStopButton.backgroundTintList = null
            mProjectStartStopButton.invalidate()

            labelTextColor    = Color.parseColor("#CC3535")
            labelText         = getString(R.string.stopped_label)
        }

        val textAddLoad = findViewById<TextView>(R.id.text_add_load)
        textAddLoad.text = labelText
        textAddLoad.setTextSize(80f)
        textAddLoad.setTextColor(labelTextColor)

    }

    /**
     * Looks the view up once and caches it in mLapTimerLayout.
     */
    private fun getLapTimerLayout(): TableLayout? {
        if (mLapTimerLayout == null) {
            mLapTimerLayout = findViewById<TableLayout>(R.id.layout_lap_timer_wrapper)
        }

        return mLapTimerLayout
    }



    /**
     * Looks the view up once and caches it in mLoadsLayout.
     */
    private fun getLoadsLayout(): TableLayout? {
        if (mLoadsLayout == null) {
            mLoadsLayout = findViewById<TableLayout>(R.id.layout_loads)
        }

        return mLoadsLayout
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Find the specific menu item by its ID and hide it
        val exportToCalendarItem = menu.findItem(R.id.action_export_to_calendar_app)
        // The export-to-calendar-app item is hidden every time the menu is prepared.
        exportToCalendarItem?.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Dispatches on the menu item id. Every handled id returns true, and unknown ids go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_send_email) {
            val app = application as TimerApplication
            val helper = app.helper

            if (helper != null) {
                // mApp was set in onCreate, so the non-null assertion holds here. Nothing is
                // exported when there is no current project.
                val project = mApp!!.currentProject
                if (project != null) {
                    val exporter = EmailExporter(this) // Pass the context
                    exporter.exportTimes(helper, project.id)
                }
            } else {
                Log.e(Constants.TAG, "Helper is null")
            }

            return true
        } else if (id == R.id.action_export_to_calendar) {
            val app = application as TimerApplication
            // Refreshes mApp from the application before it is used.
            mApp = app
            val timer = app.projectTimer

            // Calendar export is refused only while the project timer runs; the lap timer is not
            // checked.
            if ((timer != null) && (timer.state)) {
                var message = "  Stop the Project Timer first!"

                showSnackbar(this, message, Color.RED, true)
                return true
            } else {
                doCalendarExport()
                return true
            }
        } else if (id == R.id.action_load_count_list) {
            // Start the LoadCountActivity
            val intent = Intent(this, LoadCountActivity::class.java)
            startActivity(intent)
            return true
        } else if (id == R.id.action_view_editlog) {
            // Open the EditLogViewActivity
            val intent = Intent(this, EditLogViewActivity::class.java)
            startActivity(intent)
            return true
        } else if (id == R.id.action_export_db) {
            val timer = (application as TimerApplication).projectTimer
            val lapTimer = (application as TimerApplication).lapTimer

            // Refuses the export while either timer runs. The message names the project timer, the
            // lap timer, or both, depending on which are running.
            if (((timer != null) && (timer.state)) || ((lapTimer != null) && (lapTimer.state))) {
                var message = "Stop the Project Timer and Lap Timer before exporting." // Default message

                if ((timer != null) && (timer.state) && !((lapTimer != null) && (lapTimer.state))) {
                    message = "Stop the Project Timer before exporting."
                } else if (((lapTimer != null) && (lapTimer.state))
                    && !((timer != null) && (timer.state))
                ) {
                    message = "Stop the Lap Timer before exporting."
                }

                // The two leading spaces match the padding used on every snackbar message in this
                // class.
                message = "  $message"
                showSnackbar(this, message, Color.RED, true)

                return true
            } else {
                val app = (application as TimerApplication)
                val helper = app.helper

                // With a null helper, nothing happens.
                helper?.doExport(this)
                return true
            }
        } else if (id == R.id.action_import_db) {
            val timer = (application as TimerApplication).projectTimer
            val lapTimer = (application as TimerApplication).lapTimer

            if (((timer != null) && (timer.state)) || ((lapTimer != null) && (lapTimer.state))) {
                var message = "Stop the Project Timer and Lap Timer before importing." // Default message

                if ((timer != null) && (timer.state) && !((lapTimer != null) && (lapTimer.state))) {
                    message = "Stop the Project Timer before importing."
                } else if (((lapTimer != null) && (lapTimer.state))
                    && !((timer != null) && (timer.state))
                ) {
                    message = "Stop the Lap Timer before importing."
                }

                message = "  $message"
                showSnackbar(this, message, Color.RED, true)

                return true
            } else {
                // The picker offers only zip documents.
                val mimeTypes = arrayOf("application/zip")

                //Ask user if they are sure!
                val warningMessage =
                    "This will overwrite the current time clock database with the database you have chosen." +
                            "\n\nAll time entries entered since then will be lost." +
                            "\n\nAre you sure you want to continue?" +
                            "\n\nIf you tap on Yes, you will be asked to choose a file."

                val builder = AlertDialog.Builder(this)
                builder.setMessage(warningMessage)
                builder.setPositiveButton("Yes") { dialog, which ->
                    try {
                        // Opens the system document picker. The chosen file is handled in
                        // importZipFileLauncher's callback.
                        importZipFileLauncher.launch(mimeTypes)
                    } catch (e: Exception) {
                        var message = "  " // Default message

                        message += "Exception: " + e.localizedMessage

                        showSnackbar(this, message, Color.RED, true)
                    } finally {
                        dialog.dismiss()
                    }
                }
                builder.setNegativeButton("No") { dialog, which ->
                    dialog.cancel()
                }
                builder.show()
                return true
            }
        } else if (id == R.id.action_restore_latest_db) {
            val timer = (application as TimerApplication).projectTimer
            val lapTimer = (application as TimerApplication).lapTimer

            if (((timer != null) && (timer.state)) || ((lapTimer != null) && (lapTimer.state))) {
                var message = "Stop the Project Timer and Lap Timer before importing." // Default message

                if ((timer != null) && (timer.state) && !((lapTimer != null) && (lapTimer.state))) {
                    message = "Stop the Project Timer before importing."
                } else if (((lapTimer != null) && (lapTimer.state))
                    && !((timer != null) && (timer.state))
                ) {
                    message = "Stop the Lap Timer before importing."
                }

                message = "  $message"
                showSnackbar(this, message, Color.RED, true)

                return true
            } else {
                val builder = AlertDialog.Builder(this)
                val helper = (application as TimerApplication).helper
                // Looks for a backup only when the app's external files directory and the helper
                // are both available; otherwise the result is null and the "No database file
                // found" message follows.
                val dbFileInfo =
                    if ((getExternalFilesDir(null) != null) && (helper != null)
                    ) helper.getLatestDbFile(
                        getExternalFilesDir(null)!!
                    )
                    else null
                Log.d("RestoreDB", "Helper is: $helper")
                Log.d(
                    "RestoreDB",
                    "External files dir: " + getExternalFilesDir(null)
                )

                if (dbFileInfo == null) {
                    var message = "  No database file found!" // Default message
                    showSnackbar(this, message, Color.RED, true)

                    return true
                } else {
                    val calendar = Calendar.getInstance()
                    // saveTime is in epoch milliseconds, turned into a Calendar so the prompt can
                    // show the backup's time.
                    calendar.timeInMillis = dbFileInfo.saveTime
                    val warningMessage =
                        "This will restore the DB to the latest backup (${DateFormat.getInstance().format(calendar.time)}).\n" +
                                "All time entries entered since then will be lost.\n\n" +
                                "Are you sure you want to continue?"
                    builder.setMessage(warningMessage)
                    builder.setPositiveButton("Yes") { dialog, which ->
                        try {
                            val helper = mApp?.helper
                            if (helper == null) {
                                showSnackbar(this, "  Database helper is not available!", Color.RED, true)
                                // Leaves only the click lambda; finally still dismisses the
                                // dialog.
                                return@setPositiveButton
                            }
                            // After a successful restore the helper is reinitialised, then today's
                            // project time, both timers, the yearly total and the screen are
                            // reloaded in that order.
                            val success = helper.restoreLatestDbFile()
                            if (success) {
                                mApp?.reinitializeHelper()
                                mApp?.currentProject?.recalculateTime(helper)
                                mApp?.projectTimer?.loadTimer()
                                mApp?.lapTimer?.loadTimer()
                                mApp?.recalculateTotalYearlyTime()
                                updateUI(false)
                                showSnackbar(this, "  Database successfully restored!", Color.GREEN, false)
                            } else {
                                showSnackbar(this, "  Failed to restore latest DB file!", Color.RED, true)
                            }
                        } catch (e: Exception) {
                            showSnackbar(this, "  Exception: ${e.localizedMessage}", Color.RED, true)
                        } finally {
                            dialog.dismiss()
                        }
                    }
                    builder.setNegativeButton("No") { dialog, which ->
                        dialog.cancel()
                    }
                    builder.show()
                    return true
                }
            }
        } else if (id == R.id.action_display_documentation) {
            val intent = Intent(this@MainActivity, DocumentationActivity::class.java)
            startActivity(intent)
            return true
        } else if (id == R.id.action_about) {
            val intent = Intent(this@MainActivity, AboutActivity::class.java)
            startActivity(intent)
            return true
        } else if (id == R.id.action_set_operator) {
            val intent = Intent(this@MainActivity, OperatorActivity::class.java)
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Exposes the main-looper handler that carries the update loop.
     */
    fun getHandler(): Handler {
        return mHandler
    }

    /**
     * A no-argument overload, separate from Activity.setTitle(CharSequence). It writes the project
     * name into project_text: a no-project string when there is none, a not-defined string when
     * the name is blank, otherwise the name. Any exception is printed and the label is left
     * unchanged.
     */
    fun setTitle() {
        try {
            val project_text: TextView = findViewById(R.id.project_text)

            val current_Project: Project? = mApp?.currentProject

            current_Project_Name = when {
                current_Project == null -> getString(R.string.title_bar_no_project)
                current_Project.name.isBlank() -> getString(R.string.title_bar_project_name_not_defined)
                else -> current_Project.name
            }

            // Format the project name
            current_Project_Name = String.format(
                    "%s", current_Project_Name?: ""

            )

            // Log the formatted project name
            Log.d(Constants.TAG, "Main Activity Current Project: $current_Project_Name")

            // Update the TextView
            project_text.setText(current_Project_Name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Exports on the calling thread. The result message is posted to mHandler, so it is shown
     * after the current message finishes. Mirroring runs only on COMPLETED.
     */
    private fun doCalendarExport() {
        val app = application as TimerApplication
        val exporter = app.calendarExporter
        val dbHelper = app.helper

        if (dbHelper == null) {
            showSnackbar(this, "  Database helper is not available!", Color.RED, true)
            return
        }

        if (exporter == null) {
            showSnackbar(this, "  Exporter not available.", Color.RED, true)
            return
        }

        val result = exporter.exportTimes(dbHelper)

        // Conditionally mirror latest day only if user enabled it
        if (result == CalendarExporter.TimeExportResult.COMPLETED) {
            CalendarMirror.mirrorLatestDayIfEnabled(this)
        }

        mHandler.post(CalendarExporterFeedbackRunnable(result))

    }

    /**
     * Requests only the permissions not yet granted. When all are granted, no system dialog
     * appears.
     */
    private fun checkAndRequestPermissions() {
        val requiredPermissions = getRequiredPermissions()
        val deniedPermissions = requiredPermissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (deniedPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), permissionRequestCode)
        }
    }

    /**
     * Calendar read and write plus contacts read, and notification posting from API 33.
     */
    private fun getRequiredPermissions(): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS)
        }
        return permissions.toTypedArray()
    }

    /**
     * Pairs each permission with its grant result by index; if the request is cancelled both
     * arrays are empty and nothing happens. If any denied permission can still show a rationale,
     * the Retry dialog appears; otherwise the user is sent toward app settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            val deniedPermissions = permissions.filterIndexed { index, _ ->
                grantResults[index] != PackageManager.PERMISSION_GRANTED
            }
            if (deniedPermissions.isNotEmpty()) {
                val shouldShowRationale = deniedPermissions.any {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, it)
                }
                if (shouldShowRationale) {
                    showPermissionExplanationDialog()
                } else {
                    showGoToSettingsDialog()
                }
            }
        }
    }

    /**
     * Retry repeats the same request for whatever is still denied. Cancel just closes the dialog.
     */
    private fun showPermissionExplanationDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permissions Needed")
            .setMessage("This app needs calendar and related permissions to function properly.")
            .setPositiveButton("Retry") { _, _ ->
                checkAndRequestPermissions()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Opens this app's details screen in system settings through a package: URI.
     */
    private fun showGoToSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission Denied Permanently")
            .setMessage("You denied permission and selected 'Don't ask again'. Please go to settings to enable it.")
            .setPositiveButton("Go to Settings") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }


    /**
     * Checks the permission again before prompting. The settings screen is launched with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private fun ensureExactAlarmPermission() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false) {
            AlertDialog.Builder(this)
                .setTitle("Enable Exact Alarms")
                .setMessage("For more accurate time keeping, we need permission to set exact alarms. Please enable this for Acme TimeClock in the next screen.")
                .setPositiveButton("Go to Settings") { _, _ ->
                    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    // Shows the warning dialog unless the nag file already exists.
    private fun triggerNagDialogIfNeeded() {
        Log.d(Constants.TAG, "triggerNagDialogIfNeeded: Showing nag dialog")
        // Returns early when the nag file exists; only its absence leads to the dialog.
        try {
            val nag = openFileInput("nag")
            nag.close()
            Log.e(Constants.TAG, "Anti Nag File Found!")
            return
        } catch (e: FileNotFoundException) {
            Log.i(Constants.TAG, "File not found: preparing to show nag dialog")
        }

        // Shown 250 ms later, and only if the activity is neither finishing nor destroyed by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing && !isDestroyed) {
                // Not cancelable, so only "I Understand" closes it. That button writes the nag
                // file, which suppresses the dialog until onClickTimeNow deletes it.
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("WARNING")
                    .setMessage("If this tablet is not setup with a Google email address, the Acme Time Clock app will not be able to export project time details to the calendar or email project time details to you.")
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_notification_red)
                    .setPositiveButton("I Understand") { _, _ ->
                        try {
                            // Only the file's existence is checked elsewhere; its text is never
                            // read back.
                            openFileOutput("nag", MODE_PRIVATE).use { new_nag ->
                                val nagText = "Coded by Example Author (C)2025 Example Ventures LTD."
                                new_nag.write(nagText.toByteArray())
                                Log.e(Constants.TAG, "Anti Nag File Created!")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }  }.create().show()
            } else {
                Log.w(Constants.TAG, "Activity not in valid state to show nag dialog")
            }
        }, 250)
    }


    /**
     * A Runnable that updates the user interface after the result of a calendar export is returned.
     */
    private inner class CalendarExporterFeedbackRunnable (
        private val result: CalendarExporter.TimeExportResult?
    ) : Runnable
    {

        /**
         * Starts the execution of the runnable.
         */
        override fun run()
        {
            // Runs on the main thread via mHandler, after doCalendarExport has finished.
            Log.d("CalendarExport", "Export result: $result")
            when (result)
            {
                // Nothing to export is reported in yellow, without the flag that the failure
                // message sets.
                CalendarExporter.TimeExportResult.NO_DATES_TO_EXPORT ->
                {
                    var message = "  Nothing to export."

                    showSnackbar(this@MainActivity, message, Color.YELLOW, false)
                    Log.i("CalendarExport", "Nothing to Export")
                }

                CalendarExporter.TimeExportResult.COMPLETED ->
                {
                    var message = "  Exported to Acme Calendar."
                    showSnackbar(this@MainActivity, message, Color.GREEN, false)
                }

                else ->
                {
                    // Every other result, including null, is reported as a failure in red.
                    var message = "  Export failed."

                    showSnackbar(this@MainActivity, message, Color.RED, true)
                }
            }
        }
    }



    /**
     * A Runnable that updates the user interface for the Main Activity.
     */
    private inner class UpdateUIRunnable : Runnable
    {
        /** Starts execution of the Runnable. */

        override fun run()
        {
            // Call the update code.
            updateUI()
        }
    }

    /**
     * Registered in a property initializer, during construction, which meets
     * registerForActivityResult's requirement of registering before the activity is started. Both
     * timers are checked again when the picker returns.
     */
    private val importZipFileLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            val app = application as TimerApplication
            val timer = app.projectTimer
            val lapTimer = app.lapTimer

            if (((timer != null) && (timer.state)) || ((lapTimer != null) && (lapTimer.state))) {
                var message = "Stop the Project Timer and Lap Timer before importing."

                if ((timer != null) && (timer.state) && !((lapTimer != null) && (lapTimer.state))) {
                    message = "Stop the Project Timer before importing."
                } else if (((lapTimer != null) && (lapTimer.state))
                    && !((timer != null) && (timer.state))
                ) {
                    message = "Stop the Lap Timer before importing."
                }

                message = "  $message"
                showSnackbar(this, message, Color.RED, true)

                return@registerForActivityResult
            }
            try {
                // A null uri means the picker closed without a choice, which shows "No file
                // selected".
                if (uri != null) {
                    // Retrieve helper from the application.
                    val dbHelper = (application as TimerApplication).helper
                    // Copy the selected zip file into the cache directory.
                    val inputStream = contentResolver.openInputStream(uri)
                        ?: run {
                            var message = "  Failed to open selected file!"
                            showSnackbar(this, message, Color.RED, true)
                            return@registerForActivityResult
                        }
                    // Move the import code into a new File object.
                    val zipFile = File(cacheDir, "imported_db.zip")
                    // Copies the chosen file to imported_db.zip in cacheDir, replacing any earlier
                    // copy; use closes both streams.
                    inputStream.use { input ->
                        zipFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }

                    if (dbHelper != null) {
                        // Show a working message in yellow first
                        val workingMessage = "  Working..."
                        showSnackbar(this, workingMessage, Color.YELLOW, false)

                        // Import, then refresh the UI and show the success message in green
                        dbHelper.doImport(this, zipFile) {
                            mApp?.invalidateCurrentProject()
                            mApp?.currentProject?.recalculateTime(dbHelper)
                            setTitle()
                            updateUI(false)

                            val successMessage = "  Import Complete."
                            showSnackbar(this, successMessage, Color.GREEN, false)
                        }
                    } else {
                        var message = "  Database helper is unavailable!"
                        showSnackbar(this, message, Color.RED, true)
                    }
                } else {
                    var message = "  No file selected!"
                    showSnackbar(this, message, Color.RED, true)
                }

            } catch (e: Exception) {
                // Any exception from opening, copying or starting the import ends here and is
                // shown with its message.
                Log.e("ImportError", "Exception during import", e)
                var message = "  An error occurred: ${e.message}"
                showSnackbar(this, message, Color.RED, true)
            }
        }

    /**
     * UPDATE_INTERVAL and UPDATE_STAGGER set the update loop's grid; TAG labels most log lines;
     * VERSION feeds the version label.
     */
    object Constants {
        const val TAG = "MainActivity"

        const val UPDATE_INTERVAL = 500L // 500 milliseconds = 1/2 second.
        const val UPDATE_STAGGER = 15L

        // App Values
        const val VERSION = "3.0.3"
    }

    /**
     * State shared by every instance of this activity and kept for the life of the process, so it
     * survives the activity being recreated.
     */
    companion object {

        const val ENABLE_VERBOSE_LOGGING = false
        /**
         * 60 * 60 * 1000 = 3600000 ms, the minimum gap between error alerts.
         */
        private const val ERROR_TIMEOUT: Long = 3600000 // 1 hour.

        /**
         * count and startMillis track the 15-tap gesture in onClickTimeNow.
         */
        var count = 0
        var startMillis: Long = 0
        /**
         * toggle_big_small and toggleCounter pace the reminder's size alternation in updateUI.
         */
        var toggle_big_small = 0
        var toggleCounter = 0

        /**
         * Gates the stop-when-unplugged rule in doScreenLogic and in both flip methods.
         */
        var feature1 = false
        var feature2 = false
        var feature3 = false
        var feature4 = false
        var feature5 = false
        /**
         * Refreshed in onCreate, onResume, doScreenLogic and flipProjectTimer; flipLapTimer reads
         * it without refreshing.
         */
        var isPluggedIn = false // Initially, assume it's unplugged

        /**
         * Written by setTitle with the text shown in project_text.
         */
        var current_Project_Name: String? = null

        /**
         * Written by startTheClock together with the tcsettings file.
         */
        var start_time: String? = null
        var start_date: String? = null
        var start_time_long: Long = 0
        var totalProjectTime: Long = 0

        var changekey: Boolean = false

        /**
         * Loaded from pref_enable_timer in onCreate only.
         */
        var addLoadReminder: Boolean = false

        // Project Timer Values
        var timerMinutes: String? = null
        /**
         * 0 until onCreate parses timerMinutes. After that it is at least the fallback of 1 for
         * input that is not a number.
         */
        var timerMinutesValue: Int = 0

        // Timer Text Strings
        var totalYearlyTime: String? = null

        var resetColor_flag = false

        /**
         * Read on resume: when set, the next resume clears it and sets
         * skipExactAlarmCheckThisResume.
         */
        var launchedExactAlarmSettings = false
        /**
         * Set when the exact alarm prompt is shown, so the following resume skips the check once.
         */
        var exactAlarmCheckDeferred = false
        var skipExactAlarmCheckThisResume = false

        /**
         * elapsedRealtime of the last accepted load, used for the 2-second duplicate guard.
         */
        var startMillisLC: Long = 0

        var nagDialogAlreadyShown = false


        /**
         * Set by onResume when the nag file is missing and consumed in onWindowFocusChanged.
         */
        var pendingNagCheck = false

        /**
         * Set true by startTheClock, onCreate and onResume, and false when flipProjectTimer stops
         * the timer; it gates the add-load reminder.
         */
        var isProjectTimerRunning: Boolean = false

        /**
         * 0 means no flash is active. Any positive value counts update passes since a load was
         * added.
         */
        var flash_delay_flag = 0

        /**
         * onCreate exports to the calendar only when this equals 1.
         */
        var firstrun : Int = 0

        /**
         * Set once the add load reminder time has passed.
         */
        var addLoadReminderFlag = false

        /**
         * Time for reminder trigger
         */
        var targetReminderTime: Long = 0

    }

}
