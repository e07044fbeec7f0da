package com.torrovik.timer

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.preference.PreferenceManager
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.lockdown.KeyGenerator
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.receivers.ExportIntentReceiver
import com.torrovik.timer.timers.LapTimer
import com.torrovik.timer.timers.ProjectTimer
import com.torrovik.timer.util.DateHelper
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.sql.SQLException
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TimerApplication : Application() {

    private var animationJob: Job? = null
    private val powerPollHandler = Handler(Looper.getMainLooper())
    /**
     * This holds the charger state from the previous poll, used to detect a plugged-to-unplugged
     * change.
     */
    private var lastPowerState: Boolean? = null  // null = not yet known
    /**
     * This cycles 0 through 3 as an index into iconFrames.
     */
    private var frameIndex = 0

    private val iconFrames = listOf(
        R.drawable.clock_anim0,
        R.drawable.clock_anim1,
        R.drawable.clock_anim2,
        R.drawable.clock_anim3
    )

    private var mProjectTimer: ProjectTimer? = null
    /** Long value holding the total time spent for the year. */

    private var mCachedTotalYearlyTime: Long = 0

    /** This object manages the reference counting for the database connections.  */
    private var mDatabaseHelper: DatabaseHelper? = null

    private var mLapTimer: LapTimer? = null

    /** The current project selected by the user.*/
    private var mCurrentProject: Project? = null

    /** The calendar exporter object.  */
    private var mCalendarExporter: CalendarExporter? = null

    /** Keeps a copy of the preferences. We keep this so that we don't have to keep
     * loading the preferences from the context object.  */
    private var mPrefs: SharedPreferences? = null

    /** Holds a reference to the default exception handler.  */
    private var mDefaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /** Holds a reference to this exception handler.  */
    private var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /** The logging utility that creates the logging files.  */
    private var mLogger: Logger? = null

    /** This intent is where we send the value to export the calendar event to.  */
    private var mExportIntent: PendingIntent? = null

    /** The alarm manager is for scheduling the daily export of the day (calendar entry).  */
    private var mAlarmManager: AlarmManager? = null

    override fun onCreate() {
        super.onCreate()

        //Get a shared preferences object. This is where various settings are stored.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created at startup so it exists before the first notify.
            createNotificationChannel()
        }

        //Start up the timers. These may have been running even though the user closed the
        //application.

        projectTimer
        // The split runs before recalculateTotalYearlyTime so the yearly sum sees the split
        // entries.
        projectTimer?.splitCurrentEntryOverMidnight()
        lapTimer
        recalculateTotalYearlyTime()

        //Create the calendar exporter and get the default project set up.
        mCalendarExporter = CalendarExporter()
        //This may trigger the creation of the default project if it hasn't been created yet.
        currentProject
        //If the project is still null, then engage emergency procedures.
        if (mCurrentProject == null) {
            // getCurrentProject returns null when there is no helper or a query fails.
            // assignDefaultProject then selects the first stored project, creating one if none
            // exist, and saves it through setCurrentProject.
            assignDefaultProject()
        }

        // Creates the pending intent for the alarm manger to use when the exporting to
        // calendar action is triggered.
        val exportIntentReceiverIntent: Intent = Intent(this, ExportIntentReceiver::class.java)
        exportIntentReceiverIntent.action = ExportIntentReceiver.ACTION_EXPORT_TO_CALENDAR
        // Request code 0 and this action always produce an equal PendingIntent, so each
        // scheduleNextCalendarExport call replaces the pending alarm instead of adding a second
        // one.
        mExportIntent = PendingIntent.getBroadcast(
            this, 0,
            exportIntentReceiverIntent, PendingIntent.FLAG_IMMUTABLE
        )

        //Schedule the initial alarm.
        mAlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // This must run after mAlarmManager and mExportIntent are set. If either is null, the
        // method only logs and nothing is scheduled.
        scheduleNextCalendarExport()

        //Perform some initialization so that any exception in the installation can be captured.
        mLogger = Logger("/TimeClock/", "timeclock.log")
        // The handler appends the message and stack trace to the log file, then hands the
        // exception on to the previous default handler, which ends the process.
        uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread: Thread, ex: Throwable ->
            if (mLogger != null) {
                try {
                    val fw = FileWriter(mLogger!!.logFile, true)
                    val pw = PrintWriter(fw)
                    val msg = String.format(
                        Locale.US, "Exception occurred on thread %d: %s\n",
                        thread.id, ex.message
                    )
                    pw.println(msg)
                    ex.printStackTrace(pw)
                    pw.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (mDefaultUncaughtExceptionHandler != null) mDefaultUncaughtExceptionHandler!!.uncaughtException(
                thread,
                ex
            )
        }

        // The existing handler is captured before the replacement so that delegation reaches it
        // instead of this handler. Exceptions thrown earlier in onCreate are not routed through
        // this handler.
        this.mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler)

        //Initialize the default settings values.
        if (mPrefs != null) {
            val edit = mPrefs?.edit()

            // No password is installed: checkAdminPassword refuses every entry until the user sets
            // the admin password in Settings.

            // Always enable all-day appointments
            edit?.putBoolean("pref_all_day_appointments", true)

            edit?.apply()
        } else {
            Log.e("SharedPreferences", "SharedPreferences not initialized")
        }
    }

    /**
     * @return   Returns the current ProjectTimer instance, creating and loading it if needed.
     */
    val projectTimer: ProjectTimer? get() {
        // The timer is created and loaded on first access only. Later calls return the same
        // instance.
        if (mProjectTimer == null) {
            mProjectTimer = ProjectTimer(this)
            mProjectTimer!!.loadTimer()
        }
        return mProjectTimer
    }

    /**
     * @return   Returns the current LapTimer instance, creating and loading it if needed.
     */
    val lapTimer: LapTimer? get() {
        if (mLapTimer == null) {
            mLapTimer = LapTimer(this)
            mLapTimer!!.loadTimer()
        }
        return mLapTimer
    }

    /** Returns the project that is currently selected by the user. */
    var currentProject: Project? get() {
        // The project is loaded once and cached until invalidateCurrentProject clears it. The
        // first Settings row is treated as the single settings record and is created if missing.
        if (mCurrentProject == null) {
            val helper = this.helper
            if (helper == null) {
                Log.e(
                    TAG,
                    "Helper is null while trying to get current project."
                )
                ErrorAlert.display(this, "Error", "Could not get database helper.")
                return null
            }

            try {
                val settingsDao: Dao<Settings, Int> = helper.getDao(
                    Settings::class.java
                )
                val projectDao: Dao<Project, Int> = helper.getDao(
                    Project::class.java
                )

                var settings = settingsDao.queryBuilder().queryForFirst()

                //If the default values are not found, then create them.
                if (settings == null) {
                    settings = createSettingsEntry(settingsDao)
                }


                // assignDefaultProject fills mCurrentProject through setCurrentProject, so the
                // return below sees it.
                if (settings.currentProject == null) assignDefaultProject()
                else {
                    mCurrentProject = projectDao.queryBuilder().where().eq(
                        "id",
                        settings.currentProject?.id
                    ).queryForFirst()
                }
            } catch (ex: SQLException) {
                Log.e(
                    TAG,
                    "Database problem occurred while trying to set current project.",
                    ex
                )
                ErrorAlert.display(this, "Error", "Could not set current project. $ex")
                return null
            }
        }
        return mCurrentProject
    }

    /**
     * Sets the current project to the one specified in the param.
     * @param   project   The project that should be set.
     */
    set(project) {
        //If the current timer is running, then stop it.
        val projTimer = projectTimer
        if ((projTimer != null) && projTimer.state) {
            projTimer.stopTimer()
        }

        val lapTimer = this.lapTimer
        if ((lapTimer != null) && lapTimer.state) {
            mLapTimer?.stopTimer()
        }

        val helper = this.helper
        if (helper == null) {
            Log.e(
                TAG,
                "Helper is null while trying to set current project."
            )
            ErrorAlert.display(this, "Error", "Could not get database helper.")
            return
        }

        try {
            val settingsDao: Dao<Settings, Int> = helper.getDao(
                Settings::class.java
            )
            val projectDao: Dao<Project, Int> = helper.getDao(
                Project::class.java
            )

            var settings = settingsDao.queryBuilder().queryForFirst()

            //If the default values are not found, then create them.
            if (settings == null) {
                settings = createSettingsEntry(settingsDao)
            }

            //Store the current project
            settings.currentProject = project

            //Save this object in the database.
            settingsDao.update(settings)

            //Update the "new" project in the database to update the used date.
            project?.usedDate = System.currentTimeMillis() / 1000
            if (project != null) {
                projectDao.update(project)
            }
        } catch (ex: SQLException) {
            Log.e(
                TAG,
                "Database problem occurred while trying to set current project.",
                ex
            )
            ErrorAlert.display(this, "Error", "Could not set current project. $ex")
        }
        // The in-memory project is assigned even when the database update failed, so it can then
        // differ from the stored settings.
        mCurrentProject = project
    }

    /**
     * Creates a new settings and stores it in the database.
     * @param   dao   The DAO to use when inserting the new object.
     * @return   The newly created settings.
     */
    @Throws(SQLException::class)
    private fun createSettingsEntry(dao: Dao<Settings, Int>): Settings {
        val settings = Settings()
        dao.create(settings)
        return settings
    }

    /**
     * This method calculates the total time spent in the current year. It gathers this by querying
     * all of the time records of the year in the database and then sums them. The result is then
     * stored in the member variable mCachedTotalYearlyTime.
     */
    fun recalculateTotalYearlyTime() {
        // Without a helper, the cached total keeps its previous value. A SQLException is rethrown
        // unchecked to the caller.
        val helper = this.helper ?: return

        try {
            val timeDataEntryDao: Dao<TimeDataEntry, Int> = helper.getDao(
                TimeDataEntry::class.java
            )

            //Get the first day of the year.
            val cal = Calendar.getInstance()
            cal[Calendar.MILLISECOND] = 0
            cal[Calendar.SECOND] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.HOUR_OF_DAY] = 0
            // Setting DAY_OF_YEAR to 1 with the time fields zeroed gives local 1 January 00:00:00
            // of the current year. Adding one year then gives the exclusive upper bound.
            cal[Calendar.DAY_OF_YEAR] = 1

            //Get the first day of the year in seconds.
            val yearStart = cal.timeInMillis / 1000
            Log.i(TAG, "yearStart=$yearStart")

            //Get the first day of the next year in seconds.
            cal.add(Calendar.YEAR, 1)
            val yearEnd = cal.timeInMillis / 1000
            Log.i(TAG, "yearEnd=$yearEnd")

            //Sum all of the year's entries.
            val yearlySumResults =
                timeDataEntryDao.queryRaw(
                    "SELECT SUM(endDate - beginDate) as totalYearlyTime FROM timeData WHERE beginDate >= ? AND endDate < ?",
                    yearStart.toString(),
                    yearEnd.toString()
                )

            //Get the first row of the results.
            val firstRow = yearlySumResults.firstResult
            // With no rows, firstResult is null. SUM over zero matching rows returns one row whose
            // column is null. Raw results are strings, which is why toLong parses them.
            if (firstRow == null) {
                mCachedTotalYearlyTime = 0
            } else if (firstRow[0] == null) {
                //The return value is null because there are no entries. In that case, just return a
                //zero time.
                mCachedTotalYearlyTime = 0
            } else {
                //Update the total yearly time.
                mCachedTotalYearlyTime = if (firstRow[0] != null) firstRow[0]!!
                    .toLong() else 0
            }
        } catch (ex: SQLException) {
            Log.e(TAG, "Problem with database.", ex)
            throw RuntimeException(ex)
        }
    }

    /**
     * Returns the total time spent in the year, including the time entry currently being recorded.
     * Use this to get a more "real time" value.
     */
    val totalYearlyTime: Long get() {
        var yearSeconds = mCachedTotalYearlyTime

        //Get the current running time data entry.
        val timer = mProjectTimer
        // Only a running timer's entry is added. If that entry's endDate is stored as null, the
        // SQL comparison in recalculateTotalYearlyTime leaves it out of the cached sum, so it is
        // counted here instead.
        val entry = if ((timer != null) && timer.state) timer.currentEntry else null

        //Add the current time entry.
        if (entry != null) {
            // The values are epoch seconds. An entry with no end date yet is measured up to now.
            // For example, beginDate 1000 with the current time 1600 adds 600.
            yearSeconds += (entry.endDate ?: (System.currentTimeMillis() / 1000)) - entry.beginDate
        }

        return yearSeconds
    }

    val calendarExporter: CalendarExporter? get() {
        return mCalendarExporter
    }

    /**
     * The helper is obtained once from OpenHelperManager and cached. reinitializeHelper replaces
     * it.
     */
    val helper: DatabaseHelper? get() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(
                this, DatabaseHelper::class.java
            )
        }
        return mDatabaseHelper
    }

    /**
     * Deletes the time entry and, since there may be a calendar event that needs to be deleted,
     * takes care of that here as well.
     *
     * @param entry   The time entry to delete.
     */
    fun deleteTimeEntry(entry: TimeDataEntry) {
        try {
            val helper = this.helper
                ?: throw IllegalStateException("DatabaseHelper is not initialized")
            val timeDataEntryDao: Dao<TimeDataEntry, Int> = helper.getDao(
                TimeDataEntry::class.java
            )

            //Delete this entry.
            timeDataEntryDao.delete(entry)

            //Get the beginning and end dates for the day that the entry was in.
            val dayDates =
                DateHelper.getDayRange(entry.beginDate * 1000)
            Log.i(TAG, "dayRange = " + dayDates[0])

            //If there aren't any other entries for the day, delete the event for that entry.
            if (timeDataEntryDao.queryBuilder().where().ge(
                    "beginDate",
                    dayDates[0]
                ).and().le("endDate", dayDates[1])
                    .countOf() != 0L
            ) {
                //There are other entries for the day. Rebuild the day's event from them.
                entry.project?.let { calendarExporter?.rebuildLocalExportForDay(helper, it.id, dayDates[0]) }
            } else {
                //This is the only entry for the day. Delete the event.
                val project = entry.project
                if (project != null) {
                    calendarExporter?.deleteEvent(helper, project, dayDates[0])
                }
            }
        } catch (ex: SQLException) {
            Log.e(
                TAG, "Database problem occurred.",
                ex
            )
            ErrorAlert.display(this, "Error", "Failed to delete time entry. $ex")
        }
    }

    /**
     * This method looks for a project in the database, and if not exists it creates one. This will
     * be the default project used if no other project is picked.
     */
    private fun assignDefaultProject() {
        try {
            // Without a helper, this returns without assigning anything.
            val helper = this.helper ?: return
            val dao: Dao<Project, Int> = helper.getDao(
                Project::class.java
            )

            //Query for any projects.
            var firstProjectEntry = dao.queryBuilder().queryForFirst()

            //No project entries were found.
            if (firstProjectEntry == null) {
                //Create a new default project.
                firstProjectEntry = Project()
                firstProjectEntry.name = "Default Project"
                dao.create(firstProjectEntry)
            }

            //Set the default project as the current project.
            currentProject = firstProjectEntry
        } catch (ex: SQLException) {
            Log.e(
                DatabaseHelper::class.java.name,
                "Database problem occurred in while trying to assign default project.",
                ex
            )
            ErrorAlert.display(this, "Error", "Could not assign default project.  $ex")
        }
    }

    /**
     * Sets the alarm for just after midnight on the following day. The "setWindow" was
     * used to allow the system flexibility in when the alarm was triggered.
     */
    fun scheduleNextCalendarExport() {
        Log.d(TAG, "Schedule next calendar export")

        val nextDayCal = DateHelper.getMidnightOfCurrentDay()
        nextDayCal.add(Calendar.DATE, 1)
        val delaySec = 2
        val delayMs = delaySec * 1000
        // alarmTime is the next local midnight plus 2000 ms.
        val alarmTime = nextDayCal.timeInMillis + delayMs

        if (mAlarmManager == null) {
            Log.e(TAG, "AlarmManager is null — cannot schedule calendar export.")
            return
        }
        if (mExportIntent == null) {
            Log.e(TAG, "Export PendingIntent is null — cannot schedule calendar export.")
            return
        }

        // The window opens 750 ms before alarmTime and lasts 1250 ms, so the export fires between
        // 00:00:01.250 and 00:00:02.500 local time on the next day. RTC_WAKEUP wakes the device if
        // it is asleep.
        mAlarmManager!!.setWindow(AlarmManager.RTC_WAKEUP, alarmTime - 750, 1250, mExportIntent!!)
    }

    /**
     * This returns whether or not the security lock mode is turned on.
     */
    val isSecurityEnabled: Boolean get() {
        return mPrefs?.getBoolean("pref_security_enabled", false) ?: false
    }

    /**
     * This checks to see if the given password is the admin password.
     * @param   enteredPassword   The password to check.
     * @return   Returns true if the password matches the admin password.
     */
    fun checkAdminPassword(enteredPassword: String): Boolean {
        val storedPassword = mPrefs?.getString("pref_admin_password", null)
        return enteredPassword == storedPassword
    }

    /**
     * Checks to see if a valid security key has been entered or not.
     *
     * @param   activity   The activity that is making the call and is needed to switch to the
     * security code activity.
     */
    fun checkLockdown(activity: Activity) {
        // The database and unlock check run off the main thread. Anything that touches the
        // activity is posted back with runOnUiThread.
        val thread = Thread {
            try {
                //Get the settings, creating them if they don't exist yet.
                val settingsDao: Dao<Settings, Int>? = mDatabaseHelper?.getDao(
                    Settings::class.java
                )

                var settings: Settings? = settingsDao?.queryBuilder()?.queryForFirst()

                if (settings == null) {
                    settings = Settings()
                    settingsDao?.create(settings)
                }

                val keyGenerator =
                    KeyGenerator(this@TimerApplication)

                val calendar = Calendar.getInstance()

                //Check the current device.
                if (!keyGenerator.checkUnlockCode(
                        this@TimerApplication,
                        settings.storedUnlockCode, calendar
                    )
                ) {
                    //The user has not entered a valid code. Show the registration activity.
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            activity.startActivity(
                                Intent(
                                    activity,
                                    RegistrationActivity::class.java
                                )
                            )
                        }
                    })
                }
            } catch (ex: Exception) {
                // Any exception shows this dialog. Pressing Done still opens RegistrationActivity,
                // so a failed check ends in the same place as an invalid code.
                val msgDlg = AlertDialog.Builder(activity)
                msgDlg.setMessage("Unable to verify unlock code because of an exception. $ex")
                msgDlg.setNeutralButton(
                    "Done",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface?,
                            which: Int
                        ) {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            RegistrationActivity::class.java
                                        )
                                    )
                                }
                            })
                        }
                    }
                )
                activity.runOnUiThread {
                    msgDlg.show()
                }
            }
        }
        thread.start()
    }

    /**
     * Reinitialize the helper when creating backup files or restoring the database
     */
    fun reinitializeHelper() {
        // The old helper is closed and released before the replacement is built. setHelper
        // registers the new one so that later OpenHelperManager.getHelper calls return it.
        mDatabaseHelper?.close()
        OpenHelperManager.releaseHelper()
        mDatabaseHelper = DatabaseHelper(this)
        OpenHelperManager.setHelper(mDatabaseHelper)
    }

    /**
     * Start an animation to the timer notification.
     */
    fun startNotificationAnimation() {
        // Only one animation loop runs at a time. A call while it is active is ignored.
        if (animationJob?.isActive == true) return // already running

        // Each frame is posted with notification ID 1001, so it replaces the previous frame
        // instead of stacking. Four frames at 500 ms repeat every 2 s. frameIndex is not reset, so
        // a restart resumes from the next frame.
        animationJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                showNotification(iconFrames[frameIndex])
                frameIndex = (frameIndex + 1) % iconFrames.size
                delay(500)
            }
        }
    }

    /**
     * Stop the animation of the notification.
     */
    fun stopNotificationAnimation() {
        animationJob?.cancel()

        // Make sure timer icon is the static non-animated icon
        showNotification(R.drawable.clock_anim0)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling ID 1001 removes the notification, including the static frame just posted.
        manager.cancel(1001)
    }

    /**
     * This is the method that builds and shows the notification.
     */
    private fun showNotification(iconResId: Int) {
        // The channel ID must match the one registered in createNotificationChannel. On Android O
        // and later, a notification posted to an unregistered channel is not shown. setOngoing
        // keeps the user from swiping it away.
        val builder = NotificationCompat.Builder(this, "timer_channel_id")
            .setSmallIcon(iconResId)
            .setContentTitle("Timer Running")
            .setContentText("Your project timer is active.")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(1001, builder.build()) // 1001 is a notification ID
    }

    /**
     * This is the method that creates the notification channel. This is needed post API 26
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Timer Channel"
            val descriptionText = "Timer status notifications"
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("timer_channel_id", name, importance).apply {
                description = descriptionText
            }

            val notificationManager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Apply immersive mode (hide the navigation bar)
     */
    fun applyImmersiveMode(window: Window, topViewNeedingMarginFix: View?) {
        // Fix background flash before window draws
        window.statusBarColor = Color.BLACK

        // Light text for status bar icons on dark background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A value of 0 under the APPEARANCE_LIGHT_STATUS_BARS mask clears that flag, which
            // gives light status bar icons.
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            // Before API 30, the same effect comes from clearing the
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit while keeping the other bits.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Immersive sticky mode: hide the navigation bar, keep layout below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Content stays inside the system bars, and only the navigation bar is hidden. A swipe
            // reveals it briefly.
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.hide(WindowInsets.Type.navigationBars())
            window.insetsController?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        // Add padding to the topView if needed
        topViewNeedingMarginFix?.let { topView ->
            ViewCompat.setOnApplyWindowInsetsListener(topView) { view, insets ->
                val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                // This replaces all of the view's padding: top becomes the status bar inset, and
                // left, right and bottom become 0.
                view.setPadding(0, statusInsets.top, 0, 0)
                // The insets are returned unconsumed so child views still receive them.
                insets
            }
        }

        (topViewNeedingMarginFix as? Toolbar)?.post {
            for (i in 0 until topViewNeedingMarginFix.childCount) {
                val child = topViewNeedingMarginFix.getChildAt(i)
                val lp = child.layoutParams as? Toolbar.LayoutParams
                lp?.gravity = Gravity.CENTER_VERTICAL
                child.layoutParams = lp
            }
        }
    }

    /**
     * Clears the cached current project so that it is reloaded from the database
     */
    fun invalidateCurrentProject(){
        mCurrentProject = null
    }

    /**
     * Stops the project timer instance for TimeClock from either foreground or background
     */
    fun stopProjectTimer(){
        val timer = projectTimer
        timer?.stopTimer()
    }

    /**
     * Turn the polling for power detection on
     */
    fun startPollingPowerState() {
        // Each call posts another self-repeating run. removeCallbacks in stopPollingPowerState
        // removes every pending post of this runnable.
        powerPollHandler.post(powerCheckRunnable)
    }

    /**
     * Turn the polling for power detection off
     */
    fun stopPollingPowerState() {
        powerPollHandler.removeCallbacks(powerCheckRunnable)
    }

    /**
     * The mechanism for constantly checking the power state to verify if the charging
     * cable has been unplugged.
     */
    private val powerCheckRunnable = object : Runnable {
        override fun run() {
            //Get the current power state
            val batteryStatus: Intent? = registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            val plugged = batteryStatus?.getIntExtra(
                BatteryManager.EXTRA_PLUGGED, -1
            ) ?: -1

            // Only AC and USB count as plugged in. Any other plugged value, and -1 when no intent
            // is available, counts as unplugged.
            val isPluggedIn =
                plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugged == BatteryManager.BATTERY_PLUGGED_USB

            //Handles the initial state of the charging cable
            if (lastPowerState == null) {
                lastPowerState = isPluggedIn
            }
            //Compare the current power state of the cable to see if it is being unplugged
            else if (lastPowerState == true && !isPluggedIn) {
                // Only a true-to-false change acts, and setting false here means one unplug stops
                // the timers once.
                lastPowerState = false

                val prefs = PreferenceManager.getDefaultSharedPreferences(this@TimerApplication)
                val stopWhenUnplugged = prefs.getBoolean(
                    "pref_feature_stop_clock_when_power_pulled", false
                )

                //Checks the user's preference shared preference setting and then stops the project
                //timer
                if (stopWhenUnplugged) {
                    stopProjectTimer()
                    stopNotificationAnimation()
                    Log.d("PowerPoll", "Power pulled — project timer stopped by polling")

                    // The lap timer is stopped only when stopping on unplug is also enabled.
                    val bothTimersOff = prefs.getBoolean("pref_both_timers_off", false)
                    if (bothTimersOff) {
                        lapTimer?.stopTimer()
                        Log.d("PowerPoll", "Power pulled — lap timer also stopped by polling")
                    }
                }

            } else {
                lastPowerState = isPluggedIn
            }

            // Repeat every 2 seconds
            powerPollHandler.postDelayed(this, 2000)
        }
    }

    companion object {
        private const val TAG = "TimerApplication"

        // Value to access sound in the resources.
        val SOUND_ADD_LOAD: Int = R.raw.add_load
        val SOUND_START_TIMER: Int = R.raw.timer_start
        val SOUND_STOP_TIMER: Int = R.raw.timer_stop
        val SOUND_ERROR: Int = R.raw.error
        val SOUND_NAG_ENABLED: Int = R.raw.nagscreenenabled
    }
}
