/*
 * ORMLite entity for the projects table that also derives worked time and load counts from
 * TimeDataEntry and LoadDataEntry rows. Committed time from finished sessions is cached in two
 * private fields filled by recalculateTime. getTimeToday and getTotalTime fill that cache on first
 * use, then add the live seconds of an open session on every call. Nothing clears the cache, so
 * callers must call recalculateTime after sessions change. Load counts are queried afresh with raw
 * SQL each time. All times are in seconds, and the public getters return -1 on a database error.
 */
package com.torrovik.timer.models

import android.util.Log
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.torrovik.timer.DatabaseHelper
import com.torrovik.timer.util.DateHelper
import java.io.Serializable
import java.sql.SQLException
import java.util.Calendar

@DatabaseTable(tableName = "projects")
class Project() : Serializable {

    /**
     * allowGeneratedIdInsert lets a caller insert a row with an explicit id instead of a generated
     * one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    var id: Long = 0

    @DatabaseField(canBeNull = false)
    var name: String = ""
        set(value) {
            // The initial "" and the no-arg constructor skip this check, and ORMLite writes fields
            // directly by default, so a loaded or freshly built Project can still have a blank
            // name.
            if (value.isBlank()) {
                throw IllegalArgumentException("Project name cannot be blank.")
            }
            field = value
        }

    @DatabaseField(canBeNull = true)
    var notes: String? = null

    /**
     * Cached committed seconds; null means not computed yet.
     */
    private var mTotalCalculatedTime: Long? = null
    private var mCalculatedTimeToday: Long? = null

    @DatabaseField
    var usedDate: Long = 0

    constructor(name: String) : this() {
        this.name = name
    }

    constructor(name: String, usedDate: Int) : this(name) {
        this.usedDate = usedDate.toLong()
    }

    override fun toString(): String {
        return name
    }

    fun recalculateTime(helper: DatabaseHelper) {
        mTotalCalculatedTime = getTotalCommittedTime(helper)
        mCalculatedTimeToday = getCommittedTimeToday(helper)
    }

    /**
     * Example: with 3600 cached seconds for today and an open session that began 900 seconds ago,
     * this returns 4500.
     */
    fun getTimeToday(helper: DatabaseHelper): Long {

        if (mCalculatedTimeToday == null) {
            recalculateTime(helper)
        }

        return try {
            val dataDao = helper.getDao(TimeDataEntry::class.java)
            val currentSession = dataDao.queryBuilder().where().isNull("endDate")
                .and().eq("project_id", id).queryForFirst()

            var liveTime: Long = 0

            if (currentSession != null) {
                // beginDate is in epoch seconds, and only the first open session found is counted.
                liveTime = (System.currentTimeMillis() / 1000L) - currentSession.beginDate
            }

            val committedTime = mCalculatedTimeToday ?: 0

            liveTime + committedTime
        } catch (e: SQLException) {
            Log.e(TAG, "Database problem occurred.", e)
            // For errors return a negative value of 1
            -1
        }

    }

    /**
     * Returns the committed time for this project plus the time of its
     * currently running session.
     *
     * @return
     */
    fun getTotalTime(helper: DatabaseHelper): Long {

        // Same live-plus-cached calculation as getTimeToday, but the cache covers all of the
        // project's finished sessions.
        if (mTotalCalculatedTime == null) {
            recalculateTime(helper)
        }

        return try {
            val dataDao = helper.getDao(TimeDataEntry::class.java)

            val currentSession = dataDao.queryBuilder().where().isNull("endDate")
                .and().eq("project_id", id).queryForFirst()

            var liveTime: Long = 0

            if (currentSession != null) {
                liveTime = (System.currentTimeMillis() / 1000L) - currentSession.beginDate
            }

            val committedTime = mTotalCalculatedTime ?: 0L

            liveTime + committedTime
        } catch (e: SQLException) {
            Log.e(TAG, "Database problem occurred.", e)
            // For errors return a negative value of 1
            -1
        }

    }

    /**
     * Sums sessions that begin at or after today's midnight and end before the next midnight. An
     * open session's null endDate fails the lt test, and sessions crossing midnight are left out;
     * a 09:00–10:30 row adds 5400.
     */
    private fun getCommittedTimeToday(helper: DatabaseHelper): Long {
        val today = DateHelper.getMidnightOfCurrentDay()
        val beginToday = today.timeInMillis / 1000L
        // Adding a calendar day rather than 86400 seconds keeps the window right on 23- or 25-hour
        // days.
        today.add(Calendar.DAY_OF_MONTH, 1)
        val beginTomorrow = today.timeInMillis / 1000L

        try {
            val dataDao = helper.getDao(TimeDataEntry::class.java)

            val queryBuilder = dataDao.queryBuilder()
            queryBuilder.where().ge("beginDate", beginToday).and().lt("endDate", beginTomorrow)
                .and().eq("project_id", id)

            val entries = queryBuilder.query()

            var secondsWorkedToday: Long = 0
            for (row in entries) {
                // A row with a null endDate adds 0.
                secondsWorkedToday += row.endDate?.let { it - row.beginDate } ?: 0L
            }

            return secondsWorkedToday
        } catch (e: SQLException) {
            // The 0 returned on error gets cached by recalculateTime as if no time had been worked
            // today.
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            // For errors return a value of 0
            return 0
        }

    }

    /**
     * Covers every session of this project regardless of date; open sessions add nothing.
     */
    private fun getTotalCommittedTime(helper: DatabaseHelper): Long {

        try {
            val dataDao = helper.getDao(TimeDataEntry::class.java)
            val queryBuilder = dataDao.queryBuilder()
            queryBuilder.where().eq("project_id", id)
            val entries = queryBuilder.query()
            var totalSecondsWorked: Long = 0
            for (row in entries) {
                totalSecondsWorked += row.endDate?.let { it - row.beginDate } ?: 0L
            }
            return totalSecondsWorked
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            // For errors return a value of 0
            return 0
        }

    }

    fun getLoadsToday(helper: DatabaseHelper): Long {
        try {
            val dataDao = helper.getDao(LoadDataEntry::class.java)

            // Get the begin and end date for today, converted to seconds since the epoch.
            val today = DateHelper.getMidnightOfCurrentDay()
            val beginToday = today.timeInMillis / 1000L
            today.add(Calendar.DAY_OF_MONTH, 1)
            val beginTomorrow = today.timeInMillis / 1000L

            // The parameters are bound as strings. Filtering on one project_id leaves at most one
            // grouped row, whose column 1 is the summed loadCount. The day window works as in
            // getCommittedTimeToday.
            val countQueryRawValues = dataDao.queryRaw("""SELECT project_id, SUM(loadCount) AS loadCount
FROM loadData
WHERE beginDate >= ? AND endDate < ? AND project_id = ?
GROUP BY project_id""",
                    beginToday.toString(), beginTomorrow.toString(), this.id.toString()).firstResult
            return if (countQueryRawValues != null) {
                // No matching rows gives a null firstResult, and a null cell also yields 0.
                countQueryRawValues[1]?.toLong() ?: 0
            } else {
                0
            }
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            // For errors return a negative value of 1
            return -1
        }

    }

    fun getLoadsTotal(helper: DatabaseHelper): Long {
        try {
            val dataDao = helper.getDao(LoadDataEntry::class.java)

            // Same summing as getLoadsToday, but over all of this project's rows with no date
            // filter.
            val countQueryRawValues = dataDao.queryRaw("""SELECT project_id, SUM(loadCount) AS loadCount
FROM loadData
WHERE project_id = ?
GROUP BY project_id""", this.id.toString()).firstResult
            return if (countQueryRawValues != null) {
                countQueryRawValues[1]?.toLong() ?: 0
            } else {
                0
            }
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Database problem occurred.", e)
            // For errors return a negative value of 1
            return -1
        }

    }

    companion object {
        private val TAG = "Project"
        private const val serialVersionUID = 1L
    }
}
