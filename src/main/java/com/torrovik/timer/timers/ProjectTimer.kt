/*
 * Tracks time spent on a project as TimeDataEntry rows, where an entry with a null endDate is an
 * open, running interval. loadTimer rebuilds the in-memory entry and project from the database.
 * startTimer inserts an open entry and stopTimer closes one, and both toggle
 * MainActivity.isProjectTimerRunning, the application's notification animation and its power-state
 * polling. splitCurrentEntryOverMidnight closes an entry that began before today's midnight, runs
 * the calendar export, then either restarts the clock or leaves it stopped depending on a
 * preference. scheduleNextMidnightEntrySplit sets an alarm that broadcasts to
 * MidnightChoresReceiver. mCurrentEntry and mCurrentProject are caches that several methods refill
 * from the database or the application when they are null.
 */
package com.torrovik.timer.timers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.preference.PreferenceManager
import com.torrovik.timer.DatabaseHelper
import com.torrovik.timer.MainActivity
import com.torrovik.timer.TimerApplication
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.receivers.MidnightChoresReceiver
import com.torrovik.timer.util.CalendarMirror
import com.torrovik.timer.util.DateHelper
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The application supplies the database helper, current project, calendar exporter, lap timer and
 * notification controls used throughout.
 */
class ProjectTimer(private val mApp: TimerApplication) {
    /**
     * The last entry loaded, started or stopped; it stays set after stopping with its endDate
     * filled in, so state reads false rather than the field being cleared.
     */
    private var mCurrentEntry: TimeDataEntry? = null
    private var mCurrentProject: Project? = null

    /**
     * Built once in init and reused for every alarm; because the request code, action and data
     * stay the same, each new alarm replaces the previously set one instead of adding another.
     */
    private val mSplitEntriesIntent: PendingIntent?

    val currentEntry: TimeDataEntry?
        get() = mCurrentEntry

    /**
     * A safe cast, so scheduling silently does nothing when the service is unavailable.
     */
    private val mAlarmManager = mApp.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

    init {
        val intent = Intent(mApp, MidnightChoresReceiver::class.java)
        intent.setAction(MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES)
        intent.setData(Uri.parse("torrovik://alarm/midnight_entry_split"))
        // FLAG_IMMUTABLE is needed because newer Android versions reject PendingIntents that
        // declare no mutability.
        mSplitEntriesIntent = PendingIntent.getBroadcast(
            mApp,
            RC_MIDNIGHT_CHORES,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    @Suppress("DEPRECATION")
    fun loadTimer() {
        try {
            val helper = this.helper
            val timeEntryDao =
                helper?.getDao(TimeDataEntry::class.java)
            val currentProject = mApp.currentProject

            // Without a current project or DAO the cached entry is cleared, yet mCurrentProject is
            // still replaced below, possibly with null.
            mCurrentEntry =
                if (currentProject != null && timeEntryDao != null) {
                    // Matches only this project's open entries (endDate IS NULL AND project_id =
                    // id); if there are several, queryForFirst returns only one, and null if there
                    // are none.
                    timeEntryDao.queryBuilder().where().isNull("endDate").and()
                        .eq("project_id", currentProject.id)
                        .queryForFirst()
                } else {
                    null
                }
            Log.d(TAG, "loadTimer() – currentProject: " + currentProject?.id)
            mCurrentProject = currentProject
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            throw RuntimeException(e)
        }
    }

    val timeToday: Long
        get() {
            // Lazily adopts the application's current project on first use; returns 0 when there
            // is none.
            if (mCurrentProject == null) mCurrentProject = mApp.currentProject
            return if (mCurrentProject != null) mCurrentProject!!.getTimeToday(helper!!)
            else 0
        }

    val totalTime: Long
        get() {
            if (mCurrentProject == null) mCurrentProject = mApp.currentProject
            // The elvis return exits the getter, so a missing helper yields 0 just like a missing
            // project.
            return mCurrentProject?.getTotalTime(helper ?: return 0)
                ?: 0
        }

    private val helper: DatabaseHelper?
        get() = mApp.helper

    fun setProject(newProject: Project?) {
        // Closes whatever entry is open before switching, so time is never recorded against the
        // new project for an interval started under the old one; the new project is not started.
        stopTimer()

        mCurrentProject = newProject
    }

    @SuppressLint("LogNotTimber")
    fun startTimer(): Boolean {
        Log.d(TAG, "startTimer() called.")

        // Returns false without touching the database when there is no project, no helper, or an
        // open entry already exists.
        if (mCurrentProject == null) {
            Log.d(TAG, "startTimer(): mCurrentProject is null")
            return false
        }

        if (mApp.helper == null) {
            Log.d(TAG, "startTimer(): mApp.helper is null")
            return false
        }

        val currentProject = mCurrentProject ?: return false
        val helper = mApp.helper ?: return false

        try {
            // Get DAO for the TimeDataEntry class
            val timeEntryDao = helper.getDao(TimeDataEntry::class.java)

            // Check if there is already an entry with a null endDate for this project
            val entry =
                timeEntryDao.queryBuilder().where().isNull("endDate").and()
                    .eq("project_id", currentProject.id).queryForFirst()

            val entryId = entry?.id
            val endDate = entry?.endDate

            Log.d(TAG, "entry for current project is $entryId, endDate = $endDate")
            Log.d(TAG, "startTimer(): current project ID = " + currentProject.id)
            Log.d(TAG, "startTimer(): query found entry? " + (entry != null))

            // Only this project's open entries are checked; an open entry on another project does
            // not block the start.
            if (entry != null) {
                Log.d(TAG, "startTimer(): Timer already running for this project.")

                Log.d(
                    TAG,
                    "startTimer(): Skipping start. An entry with null endDate already exists for project ID "
                            + currentProject.id + "."
                )
                return false
            }

            // If no entry with a null endDate exists, create a new entry
            val newEntry = TimeDataEntry()
            newEntry.project = currentProject
            // Stored in seconds since the epoch; offsetMs holds the default zone's offset in
            // milliseconds at that instant, e.g. 3_600_000 for UTC+1.
            newEntry.beginDate = System.currentTimeMillis() / 1000L // Set the begin date to now
            newEntry.offsetMs = TimeZone.getDefault().getOffset(System.currentTimeMillis())

            // Create the new entry in the database
            timeEntryDao.create(newEntry)

            // Update the current entry and update the used date of the project
            mCurrentEntry = newEntry
            // Also in seconds, matching beginDate.
            currentProject.usedDate = System.currentTimeMillis() / 1000L

            // Update the project in the database
            val projectDao = helper.getDao(Project::class.java)
            projectDao.update(currentProject)

            // These side effects run only after both database writes succeed; an SQLException
            // skips them and is rethrown unchecked.
            MainActivity.isProjectTimerRunning = true
            mApp.startNotificationAnimation()

            mApp.startPollingPowerState()
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            throw RuntimeException(e)
        }
        return true
    }

    /**
     * Closes the first open entry of any project, not only the current one, and returns false when
     * there is no helper or no open entry.
     */
    fun stopTimer(): Boolean {
        try {
            val helper = mApp.helper ?: return false

            val timeEntryDao = helper.getDao(TimeDataEntry::class.java)

            val entry =
                timeEntryDao.queryBuilder().where().isNull("endDate")
                    .queryForFirst() ?: return false

            // Refills mCurrentEntry so the cached copy also receives the endDate; it may be a
            // different object from entry, so both are set.
            if (mCurrentEntry == null) loadTimer()

            val currentTime = System.currentTimeMillis() / 1000
            mCurrentEntry?.endDate = currentTime
            entry.endDate = currentTime
            timeEntryDao.update(entry)
            // Recalculated only after the closed entry is saved, so the totals include this
            // interval.
            mCurrentProject?.recalculateTime(helper)

            MainActivity.isProjectTimerRunning = false
            mApp.stopNotificationAnimation()
            mApp.stopPollingPowerState()
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            throw RuntimeException(e)
        }

        return true
    }

    val state: Boolean
        get() = mCurrentEntry != null && mCurrentEntry?.endDate == null

    val currentProject: Project?
        get() = mCurrentProject

    @SuppressLint("LogNotTimber")
    fun splitCurrentEntryOverMidnight() {
        Log.v(TAG, "Begin splitCurrentEntryOverMidnight function triggered")

        // Defensive: references can be null here, so try to load the open entry first.
        if (mCurrentEntry == null) {
            try {
                val helper = this.helper
                if (helper == null) {
                    Log.e(TAG, "splitCurrentEntryOverMidnight: DatabaseHelper is null during preload")
                } else {
                    val timeEntryDao = helper.getDao(TimeDataEntry::class.java)

                    // Prefer the current project if present
                    var effectiveProject = mCurrentProject
                    if (effectiveProject == null) {
                        effectiveProject = mApp.currentProject
                    }

                    if (effectiveProject != null) {
                        val entry = timeEntryDao.queryBuilder().where().isNull("endDate").and()
                            .eq("project_id", effectiveProject.id)
                            .queryForFirst()
                        if (entry != null) {
                            mCurrentEntry = entry
                            mCurrentProject = effectiveProject
                            Log.v(TAG, "Preloaded current entry for project ${effectiveProject.id}: ${entry.id}")
                        }
                    }

                    // Fallback: if still null, find any open entry across projects
                    if (mCurrentEntry == null) {
                        val anyOpenEntry = timeEntryDao.queryBuilder().where().isNull("endDate").queryForFirst()
                        if (anyOpenEntry != null) {
                            mCurrentEntry = anyOpenEntry
                            mCurrentProject = anyOpenEntry.project
                            Log.v(TAG, "Preloaded fallback open entry id=${anyOpenEntry.id} for project ${anyOpenEntry.project?.id}")
                        }
                    }
                }
            } catch (e: SQLException) {
                Log.e(TAG, "splitCurrentEntryOverMidnight preload failed", e)
            }
        }

        // didSplit decides whether the no-split fallback runs; recalculated avoids a second totals
        // recalculation.
        var didSplit = false
        var recalculated = false

        if (mCurrentEntry != null) {
            // Today's 00:00 in seconds. An entry begun at 23:30 yesterday is below it and gets
            // split; one begun at 00:00:05 today is not.
            val midnightTime =
                DateHelper.getMidnightOfCurrentDay().timeInMillis / 1000 // seconds since epoch


            // Check if the current entry's beginDate is before midnight
            if (mCurrentEntry!!.beginDate < midnightTime) {
                Log.v(TAG, "Proceeding with split because beginDate < midnight.")

                // The cached entry is already closed, so the code only exports, recalculates and
                // reschedules, then returns early, skipping the no-split fallback.
                if (!state) {
                    Log.v(TAG, "Timer is already STOPPED.")

					Log.v(TAG, "Now Exporting Calendar.")
                    val helper = mApp.helper
                    val exporter = mApp.calendarExporter
					if (helper != null) {
						exporter?.exportTimes(helper)
					}
					mApp.scheduleNextCalendarExport()
					Log.v(TAG, "Calendar exported.")
                    CalendarMirror.mirrorLatestDayIfEnabled(mApp)
                    helper?.let { mCurrentProject?.recalculateTime(it) }

                    Log.v(TAG, "Rescheduling next midnight alarm.")
                    scheduleNextMidnightEntrySplit()
                    return
                } else {
                    Log.v(TAG, "Project Timer is STARTED — issuing stop command.")

                    // Closes the open interval at the moment the alarm fires, before the export
                    // runs.
                    stopTimer()
                    Log.v(TAG, "Project Timer stopped.")


                    Log.v(TAG, "Now Exporting Calendar.")
                    val helper = mApp.helper
                    val exporter = mApp.calendarExporter
					if (helper != null) {
						exporter?.exportTimes(helper)
							?: Log.e("Error", "DatabaseHelper is null")
					} else {
						Log.e("Error", "DatabaseHelper is null")
					}
                    CalendarMirror.mirrorLatestDayIfEnabled(mApp)
                    mApp.scheduleNextCalendarExport()
                    Log.v(TAG, "Calendar export completed.")

                    val prefs = PreferenceManager.getDefaultSharedPreferences(mApp)
                    // Read fresh on every run and also stored on MainActivity.feature2.
                    MainActivity.feature2 =
                        prefs.getBoolean("pref_feature_stop_clock_when_midnight", false)
                    Log.v(TAG, "Feature 2 (pref_feature_stop_clock_when_midnight) is: ${MainActivity.feature2}")

                    // When enabled, the clock stays stopped after midnight, and the lap timer is
                    // also stopped if pref_both_timers_off is set.
                    if (MainActivity.feature2) {
                        Log.v(TAG, "Clock will remain stopped due to Feature2.")

                        mCurrentProject?.let { project ->
                            val helper = this.helper ?: run {
                                Log.e(TAG, "DatabaseHelper is null")
                                // This return leaves the whole function, skipping the rescheduling
                                // and the recalculations below.
                                return
                            }
                            project.recalculateTime(helper)
                        }

                        val stopBothTimers = prefs.getBoolean("pref_both_timers_off", false)
                        if (stopBothTimers) {
                            mApp.lapTimer?.stopTimer()
                        }

                        Log.v(TAG, "Rescheduling next midnight alarm.")
                        scheduleNextMidnightEntrySplit()
                    } else {
                        Log.v(TAG, "Restarting timer because Feature2 is disabled.")

                        // Opens a new entry starting now, so an interval started at 22:00 becomes
                        // two rows: 22:00 to about 00:00:01, and a new one from then on.
                        startTimer()
                        Log.v(TAG, "Timer restarted.")

                        mApp.helper?.let { mCurrentProject?.recalculateTime(it) }
                        Log.v(TAG, "Rescheduling next midnight alarm.")
                        scheduleNextMidnightEntrySplit()
                    }
                }

                didSplit = true
            } else {

                Log.v(TAG, "Not Midnight yet. Skipping split.")

            }

            // True only when both helper and mCurrentProject are present and the let chain yields
            // a non-null result.
            recalculated = mApp.helper?.let { helper -> mCurrentProject?.recalculateTime(helper) } != null
        }

        // Recalculate when it did not happen above
        if (!recalculated) {
            Log.v(TAG, "mCurrentEntry == NULL !")
            mApp.helper?.let { mCurrentProject?.recalculateTime(it) }
        }

        // Fallback: if nothing was split, still perform midnight export
        if (!didSplit) {
            // Runs when no entry was loaded or the entry began after midnight; acts only within
            // 180_000 ms of today's 00:00, so 00:02:00 qualifies and 00:04:00 is skipped.
            val now = System.currentTimeMillis()
            val midnightStart = DateHelper.getMidnightOfCurrentDay().timeInMillis
            val windowEnd = midnightStart + 180_000L // 3 minutes window after 00:00

            // Only run in-app export when we're close to midnight.
            if (now in midnightStart..windowEnd) {
                Log.v(TAG, "Midnight window: no split performed; running in-app export fallback.")
                val helper = helper
                if (helper == null) {
                    Log.e(TAG, "DatabaseHelper is null; could not export")
                } else {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(mApp)
                val feature2 = prefs.getBoolean("pref_feature_stop_clock_when_midnight", false)
                val stopBothTimers = prefs.getBoolean("pref_both_timers_off", false)

                // Optionally stop if pref says so, but avoid toggling state blindly
                if (feature2 && state) {
                    Log.v(TAG, "Pref stop-at-midnight enabled; stopping timer (no-split fallback).")
                    stopTimer()
                    if (stopBothTimers) {
                        mApp.lapTimer?.stopTimer()
                    }
                }

                    mApp.calendarExporter?.exportTimes(helper)
                    CalendarMirror.mirrorLatestDayIfEnabled(mApp)
                    mApp.scheduleNextCalendarExport()
                    Log.v(TAG, "Midnight export completed (no-split fallback).")
                }
            } else {
                Log.v(TAG, "Skipping no-split fallback: outside midnight window. now=${Date(now)}")
            }
        }
    }

    /**
     * Targets one second after the next midnight: today's 00:00 plus one day plus 1000 ms gives
     * tomorrow at 00:00:01, on the wall clock via RTC_WAKEUP.
     */
    fun scheduleNextMidnightEntrySplit() {
        val alarmManager = mAlarmManager ?: return
        val splitEntriesIntent = mSplitEntriesIntent ?: return
        val midnightCalendar = DateHelper.getMidnightOfCurrentDay()

        // Calculate midnight for the next day
        midnightCalendar.add(Calendar.DATE, 1)

        // Set time to 12:00:01 AM (midnight + 1 second)
        val midnightPlusOneSecondMillis = midnightCalendar.timeInMillis + 1000 // Midnight + 1 second

        // Format the scheduled time for display
        val formattedTime =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(midnightPlusOneSecondMillis))

        // Schedule the alarm
        try {
            // From API 31 exact alarms require permission, so canScheduleExactAlarms picks between
            // the exact and the inexact call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        midnightPlusOneSecondMillis,
                        splitEntriesIntent
                    )
                    Log.i(TAG, "Alarm scheduled with setExactAndAllowWhileIdle for: $formattedTime")
                    Log.i(TAG, "Scheduled MIDNIGHT rc=$RC_MIDNIGHT_CHORES action=${MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES}")
                } else {
                    // setExact needs the exact-alarm permission too, so an inexact alarm is set;
                    // it may fire somewhat late.
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        midnightPlusOneSecondMillis,
                        splitEntriesIntent
                    )
                    Log.w(
                        TAG,
                        "Fallback to setAndAllowWhileIdle. Alarm may be delayed. Scheduled for: $formattedTime"
                    )
                }
            } else {
                // Below API 31 the exact call is made without a permission check.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    midnightPlusOneSecondMillis,
                    splitEntriesIntent
                )
                Log.i(
                    TAG,
                    "Alarm scheduled (pre-API 31) with setExactAndAllowWhileIdle for: $formattedTime"
                )
                Log.i(TAG, "Scheduled MIDNIGHT rc=$RC_MIDNIGHT_CHORES action=${MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES}")
            }
        } catch (e: SecurityException) {
            Log.e(TAG, "Failed to schedule alarm: ${e.message}")
        }
    }

    companion object {
        /**
         * Request code of the midnight PendingIntent; together with the action and data URI it
         * identifies which alarm is replaced.
         */
        private const val RC_MIDNIGHT_CHORES = 1001

        private const val TAG = "ProjectTimer"
    }
}
