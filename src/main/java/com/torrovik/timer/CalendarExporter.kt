/*
 * Turns finished time entries into per-project, per-day ProjectExportEvent rows and keeps those
 * rows in step with the raw data. exportTimes finds the whole-day span of unexported entries and
 * asks the inherited getExports for per-project totals inside it. recordLocalExport adds each
 * total onto the matching project/day event, and exportTimes then stamps the entries as exported
 * so a later run skips them. rebuildLocalExportForDay instead recomputes one day from scratch,
 * replacing the stored time. It calls rebuildLocalLoadsForDay only after the event exists, because
 * that method updates but never creates.
 */
package com.torrovik.timer

import android.util.Log
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.util.DateHelper
import java.sql.SQLException
import java.util.Calendar

class CalendarExporter: Exporter() {

    /**
     * Result of exportTimes: NO_DATES_TO_EXPORT when no unexported entry gives both a begin and an
     * end date, ERROR_OCCURRED only after a caught SQLException.
     */
    enum class TimeExportResult {
        NO_DATES_TO_EXPORT,
        COMPLETED,
        ERROR_OCCURRED
    }

    /**
     * Exports unexported time entries to local export events.
     */
    fun exportTimes(helper: DatabaseHelper): TimeExportResult {
        try {

            // get oldest and newest entry dates (retain these for final marking of entries as exported)
            val dateRange = getDateRangeToExport(helper) ?: return TimeExportResult.NO_DATES_TO_EXPORT

            // get dao
            val timeDataDao = helper.getDao(TimeDataEntry::class.java)

            // get exports
            val resultList = getExports(helper, dateRange)

            // create or update local export events
            for (result in resultList) {
                // Keys the event to the day start of the result's begin time, so every result from
                // the same project and day lands on one event.
                val beginSec = DateHelper.getDayMidnight(result.beginDate * 1000L).timeInMillis / 1000L
                recordLocalExport(helper, result.projectId, beginSec, result.elapsedSeconds, result.loadCount)
            }

            // finalize by marking all time entries within date range as exported
            val updateBuilder = timeDataDao.updateBuilder()
            // Uses the same whole-day bounds as the export query, so exactly the entries just
            // totalled are stamped; open entries without an endDate stay unexported.
            updateBuilder.where().ge("beginDate", dateRange[0]).and().le("endDate", dateRange[1]).and().isNotNull("endDate")
            // Stored in epoch seconds, like beginDate and endDate.
            updateBuilder.updateColumnValue("exportedDate", System.currentTimeMillis() / 1000L)
            timeDataDao.update(updateBuilder.prepare())
            // all done
            return TimeExportResult.COMPLETED
        } catch (e: SQLException) {
            Log.e(TAG, "Problem occurred with database.", e)
        }
        // Reached only when the try block threw an SQLException.
        return TimeExportResult.ERROR_OCCURRED
    }

    /**
     * Determines the range of time entry dates that will be exported
     */
    private fun getDateRangeToExport(helper: DatabaseHelper): LongArray? {

        // dao
        val timeDataDao = helper.getDao(TimeDataEntry::class.java)

        // query for unexported date range
        val rawResults = timeDataDao.queryRaw("SELECT MIN(beginDate) AS beginDate, MAX(endDate) AS endDate FROM timeData WHERE exportedDate IS NULL")
        // MIN and MAX over zero matching rows still return one row, with null columns, which the
        // check below turns into "nothing to export".
        val result = rawResults.firstResult

        // check result validity
        if (result[0] == null || result[1] == null) {
            return null
        }

        // store range
        val range = longArrayOf(result[0].toLong(), result[1].toLong())

        // Widens the range to whole days: an entry from 10:00 on day 1 to 18:00 on day 3 gives
        // range[0] = day 1 start and range[1] = day 4 start minus one second.
        val minCalendar = DateHelper.getDayMidnight(range[0] * 1000L)
        range[0] = minCalendar.timeInMillis / 1000L

        val maxCalendar = DateHelper.getDayMidnight(range[1] * 1000L)
        maxCalendar.add(Calendar.DAY_OF_MONTH, 1)
        range[1] = maxCalendar.timeInMillis / 1000L

        // The end bound is inclusive in the SQL filters, hence one second before the next day
        // starts.
        range[1] -= 1L // last second of the final day

        // return range
        return range
    }

    /**
     * Returns a list of ExportResults based on detected unexported time entries.
     */
    private fun getExports(helper: DatabaseHelper, dateRange: LongArray?): List<Exporter.ExportResult> {
        var localRange = dateRange
        // A null range means no date limit; only the exportedDate and endDate conditions then
        // filter.
        if (localRange == null) {
            localRange = longArrayOf(Long.MIN_VALUE, Long.MAX_VALUE)
        }
        // The two bound values fill the "?" placeholders in order: lower bound for beginDate,
        // upper bound for endDate.
        return getExports(helper, "(td.endDate IS NOT NULL) AND (td.beginDate >= ? AND td.endDate <= ?) AND (td.exportedDate IS NULL)", arrayOf(localRange[0].toString(), localRange[1].toString()))
    }

    /**
     * Removes the event for this project and eventDate if one exists; no match does nothing, and
     * database errors are logged, not thrown.
     */
    fun deleteEvent(helper: DatabaseHelper, project: Project, eventDate: Long) {
        try {
            val eventDao = helper.getDao(ProjectExportEvent::class.java)
            val event = eventDao.queryBuilder()
                .where().eq("project_id", project.id)
                .and().eq("eventDate", eventDate)
                .queryForFirst()

            if (event != null) {
                eventDao.delete(event)
                Log.i(TAG, "Deleted ProjectExportEvent for projectId=${project.id}, date=$eventDate")
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Problem occurred deleting ProjectExportEvent.", e)
        }
    }

    /**
     * Adds a day's seconds and loads to its event, creating the event if needed, and returns its
     * eventId. A missing project throws IllegalStateException, which exportTimes does not catch.
     */
    private fun recordLocalExport(helper: DatabaseHelper, projectId: Long, eventDateSec: Long, totalSecondsInDay: Long, loads: Long): Long {

        val projectDao = helper.getDao(Project::class.java)
        val eventDao = helper.getDao(ProjectExportEvent::class.java)

        val project = projectDao.queryBuilder().where().eq("id", projectId).queryForFirst()
            ?: throw IllegalStateException("Project $projectId not found")

        val existing = eventDao.queryBuilder()
            .where().eq("project_id", projectId)
            .and().eq("eventDate", eventDateSec)
            .queryForFirst()

        // Accumulates rather than overwrites, since each export run only totals entries not yet
        // exported for that day.
        return if (existing != null) {
            existing.calculatedTime += totalSecondsInDay
            existing.calculatedLoads += loads
            eventDao.update(existing)
            existing.eventId
        } else {
            // Packs the low 15 bits of projectId above bit 33 and the low 29 bits of the date,
            // then negates. Example: projectId 2, eventDateSec 100 gives 17179869184 or 100 =
            // 17179869284, so eventId = -17179869284.
            val eventId = -kotlin.math.abs(((projectId and 0x7FFFL) shl 33) or (eventDateSec and 0x1FFFFFFFL))
            val event = ProjectExportEvent()
            event.project = project
            event.eventId = eventId
            event.eventDate = eventDateSec
            event.calculatedTime = totalSecondsInDay
            event.calculatedLoads = loads
            eventDao.create(event)
            eventId
        }
    }

    /**
     * Recomputes one project's day from the raw time entries and sets calculatedTime to that sum
     * instead of adding to it.
     */
    fun rebuildLocalExportForDay(helper: DatabaseHelper, projectId: Long, daySec: Long) {
        try {
            val timeDao = helper.getDao(TimeDataEntry::class.java)
            val eventDao = helper.getDao(ProjectExportEvent::class.java)
            val projectDao = helper.getDao(Project::class.java)

            val beginSec = DateHelper.getDayMidnight(daySec * 1000L).timeInMillis / 1000L
            val endCal = DateHelper.getDayMidnight(daySec * 1000L).apply { add(Calendar.DAY_OF_MONTH, 1) }
            val endSec = endCal.timeInMillis / 1000L - 1L

            // Sums only entries that start and end inside the day and have a positive duration.
            val result = timeDao.queryRaw(
                """
                SELECT SUM(endDate - beginDate)
                FROM timeData
                WHERE project_id = ?
                  AND endDate IS NOT NULL
                  AND beginDate >= ?
                  AND endDate <= ?
                  AND endDate > beginDate
                """.trimIndent(),
                projectId.toString(),
                beginSec.toString(),
                endSec.toString()
            ).firstResult

            // SUM over no rows yields null, read here as 0.
            val totalSeconds = result?.get(0)?.toLongOrNull() ?: 0L

            val existingEvent = eventDao.queryBuilder()
                .where().eq("project_id", projectId).and().eq("eventDate", beginSec)
                .queryForFirst()

            // A positive total creates or updates the event; a zero total removes any existing
            // event for the day.
            if (totalSeconds > 0L) {
                if (existingEvent != null) {
                    existingEvent.calculatedTime = totalSeconds
                    eventDao.update(existingEvent)
                    Log.i(TAG, "Rebuilt ProjectExportEvent for projectId=$projectId, date=$beginSec, seconds=$totalSeconds")
                } else {
                    val project = projectDao.queryBuilder().where().eq("id", projectId).queryForFirst()
                        ?: throw IllegalStateException("Project $projectId not found")
                    // Same bit layout as in recordLocalExport, so both paths give one day the same
                    // eventId.
                    val eventId = -kotlin.math.abs(((0x1FFFFFFFL and beginSec)) or (projectId and 0x7FFFL shl 33))
                    val event = ProjectExportEvent()
                    event.project = project
                    event.eventId = eventId
                    event.eventDate = beginSec
                    event.calculatedTime = totalSeconds
                    // Set to zero here; the rebuildLocalLoadsForDay call below replaces it with
                    // the counted loads.
                    event.calculatedLoads = 0L
                    eventDao.create(event)
                    Log.i(TAG, "Created rebuilt ProjectExportEvent for projectId=$projectId, date=$beginSec, seconds=$totalSeconds")
                }
                // Runs after the event is sure to exist, because rebuildLocalLoadsForDay only
                // updates events.
                rebuildLocalLoadsForDay(helper, projectId, beginSec)
            } else if (existingEvent != null) {
                eventDao.delete(existingEvent)
                Log.i(TAG, "Removed rebuilt ProjectExportEvent for projectId=$projectId, date=$beginSec")
            }
            // The day's event now holds these entries, so a later export must not add them again.
            timeDao.updateRaw(
                "UPDATE timeData SET exportedDate = ? WHERE project_id = ? AND endDate IS NOT NULL AND beginDate >= ? AND endDate <= ?",
                (System.currentTimeMillis() / 1000L).toString(),
                projectId.toString(),
                beginSec.toString(),
                endSec.toString()
            )
        } catch (e: SQLException) {
            Log.e(TAG, "Problem rebuilding ProjectExportEvent.", e)
        }
    }

    /**
     * Recounts loads for one project's day as loadData rows with loadCount 1 whose endDate falls
     * in the day, and writes the count onto an existing event only.
     */
    fun rebuildLocalLoadsForDay(helper: DatabaseHelper, projectId: Long, daySec: Long) {
        try {
            val loadDao = helper.getDao(LoadDataEntry::class.java)
            val eventDao = helper.getDao(ProjectExportEvent::class.java)

            val beginSec = DateHelper.getDayMidnight(daySec * 1000L).timeInMillis / 1000L
            val endCal = DateHelper.getDayMidnight(daySec * 1000L).apply { add(Calendar.DAY_OF_MONTH, 1) }
            val endSec = endCal.timeInMillis / 1000L - 1L

            val result = loadDao.queryRaw(
                """
                SELECT COUNT(*)
                FROM loadData
                WHERE project_id = ?
                  AND loadCount = 1
                  AND endDate IS NOT NULL
                  AND endDate >= ?
                  AND endDate <= ?
                """.trimIndent(),
                projectId.toString(),
                beginSec.toString(),
                endSec.toString()
            ).firstResult

            // COUNT(*) always returns a number; the fallback covers a missing or unparsable
            // result.
            val loadCount = result?.get(0)?.toLongOrNull() ?: 0L

            val existingEvent = eventDao.queryBuilder()
                .where().eq("project_id", projectId).and().eq("eventDate", beginSec)
                .queryForFirst()

            if (existingEvent != null) {
                existingEvent.calculatedLoads = loadCount
                eventDao.update(existingEvent)
                Log.i(TAG, "Rebuilt ProjectExportEvent loads for projectId=$projectId, date=$beginSec, loads=$loadCount")
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Problem rebuilding ProjectExportEvent loads.", e)
        }
    }

    companion object {
        private const val TAG = "CalendarExporter"
    }
}
