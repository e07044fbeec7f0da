package com.torrovik.timer.timers

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import com.torrovik.timer.DatabaseHelper
import com.torrovik.timer.TimerApplication
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.LoadDataEntry
import java.sql.SQLException
import java.util.TimeZone

class LapTimer (
    private val mApp: TimerApplication
) {

    private var mCurrentEntry: LoadDataEntry? = null
    private var mTimerLoaded: Boolean = false

    /**
     * Loads the current running timer (if there is one) or initializes the timer with no
     * entry.
     */
    fun loadTimer() {
        try {
            // Attempt to load the active timer (the entry without an end date)
            val dao: Dao<LoadDataEntry, *>? = mApp.helper?.getDao(LoadDataEntry::class.java)
            val queryBuilder: QueryBuilder<LoadDataEntry, *>? = dao?.queryBuilder()
            val where: Where<LoadDataEntry, *>? = queryBuilder?.where()?.isNull("endDate")
            mCurrentEntry = where?.queryForFirst()
            // Set only when the query finishes, so after an SQLException the next call retries the
            // load. With no helper or DAO the entry stays null and the timer counts as stopped.
            mTimerLoaded = true
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            ErrorAlert.display(mApp, "Error", "Error occurred while trying to load lap timer.  $e")
        }
    }

    /**
     * Starts the current timer
     * @return true if a new timer was started, false if the timer is already running
     */
    fun startTimer(): Boolean {
        var result = false

        // Load the timer if it isn't already loaded
        if (!mTimerLoaded) loadTimer()

        // If the timer hasn't been started, do it
        if (!state) {
            val entry = LoadDataEntry()
            // Dates are stored as epoch seconds, not milliseconds.
            entry.beginDate = System.currentTimeMillis() / 1000
            entry.project = mApp.currentProject
            entry.loadCount = 0
            entry.offsetMs = TimeZone.getDefault().getOffset(entry.beginDate!! * 1000)

            try {
                val dao: Dao<LoadDataEntry, *>? = mApp.helper?.getDao(LoadDataEntry::class.java)
                // Without a helper nothing is written, yet the entry is still kept and true is
                // returned.
                dao?.create(entry)
                mCurrentEntry = entry
                result = true
            } catch (e: SQLException) {
                Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
                // Unlike loadTimer, which shows an alert, write failures are rethrown unchecked.
                throw RuntimeException(e)
            }
        }

        return result
    }

    /**
     * Stops the current timer
     * @return true if the timer was stopped, false if the timer was already stopped
     */
    fun stopTimer(): Boolean {
        var result = false

        // Load the timer if it isn't already loaded
        if (!mTimerLoaded) loadTimer()

        // If the timer has been started, stop it
        if (state) {
            try {
                val dao: Dao<LoadDataEntry, *>? = mApp.helper?.getDao(LoadDataEntry::class.java)
                mCurrentEntry?.endDate = System.currentTimeMillis() / 1000
                if (dao != null) {
                    dao.update(mCurrentEntry)
                }
                result = true
            } catch (e: SQLException) {
                Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
                throw RuntimeException(e)
            }
        }

        return result
    }

    /**
     * Get the current state of the timer.
     * @return True if the timer is running, false otherwise.
     */
    val state: Boolean get() {
        // Load the timer if it isn't already loaded
        if (!mTimerLoaded) {
            loadTimer()
        }

        // A stopped entry stays in mCurrentEntry with its endDate set, so an entry alone does not
        // mean the timer is running.
        return mCurrentEntry != null && mCurrentEntry?.endDate == null
    }

    /**
     * If a timer is running, marks it with one load, stops it and starts a new timer, so a new
     * start time is saved. If no timer is currently running, a completed entry with one load is
     * logged instead.
     */
    fun incrementLoadCount() {
        if (state) {
            mCurrentEntry?.let {
                // Mark one load on the running entry, then stop it and start a new one
                it.loadCount = 1
                // Stop must come first, because startTimer only creates an entry while getState()
                // is false. The update in stopTimer saves loadCount = 1, and the new entry starts
                // at 0.
                stopTimer()
                startTimer()
            } ?: return
        } else {
            // Timer is not running; insert the load as a completed entry
            insertLoadCount()
        }
    }

    val currentElapsedTime: Long get() {
        return mCurrentEntry?.let {
            // Elapsed time is in whole seconds. For example, beginDate 1000 and a current time of
            // 1090 give 90. It is 0 when stopped or when no entry exists.
            if (state) System.currentTimeMillis() / 1000 - it.beginDate!! else 0
        } ?: 0
    }

    private fun insertLoadCount() {
        try {
            // Begin and end share one timestamp, so this entry records a load with zero duration.
            val time = System.currentTimeMillis() / 1000
            mApp.helper?.let {
                val dao: Dao<LoadDataEntry, *> = it.getDao(LoadDataEntry::class.java)
                val entry = LoadDataEntry()
                entry.project = mApp.currentProject
                entry.beginDate = time
                entry.offsetMs = TimeZone.getDefault().getOffset(entry.beginDate!! * 1000)
                entry.endDate = time
                entry.loadCount = 1
                dao.create(entry)
            } ?: Log.e(DatabaseHelper::class.java.name, "DatabaseHelper is null")
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            throw RuntimeException(e)
        }
    }
}
