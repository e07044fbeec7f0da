/*
 * Turns project time records into ExportResult rows, each carrying elapsed seconds, a time span
 * and the loads recorded inside that span. Two raw queries feed it. One returns each completed
 * entry of a project, newest first. The other totals time per project per local day under a
 * caller-supplied WHERE clause. Each query has its own parser because the column positions differ.
 * Each parsed row runs one more query on loadData to count loads. Database errors are logged and
 * rethrown unchecked.
 */
package com.torrovik.timer

import android.util.Log
import com.j256.ormlite.dao.GenericRawResults
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.TimeDataEntry
import java.sql.SQLException

abstract class Exporter {
    /**
     * For single entries the span is that entry's. For daily totals it runs from the earliest
     * begin to the latest end of that day's entries.
     */
    class ExportResult {
        var elapsedSeconds: Long = 0
        var loadCount: Long = 0
        var projectId: Long = 0
        var projectName: String? = null
        var beginDate: Long = 0
        var endDate: Long = 0
    }

    /**
     * Parses getExports rows. Column 3 is daysFromEpoch and is skipped, so begin and end sit at
     * indices 4 and 5. A null elapsed sum becomes 0, while a null id, begin or end throws.
     */
    private fun getExportResultsFromRaw(helper: DatabaseHelper, rawResults: GenericRawResults<Array<String?>?>): ArrayList<ExportResult> {
        val results = ArrayList<ExportResult>()
        for (row in rawResults) {
            val result = ExportResult()
            result.projectId = row!![0]!!.toLong()
            result.projectName = row[1]
            result.elapsedSeconds = if (row[2] != null) row[2]!!.toLong() else 0
            val beginDate = row[4]!!.toLong()
            result.beginDate = beginDate
            val endDate = row[5]!!.toLong()
            result.endDate = endDate
            result.loadCount = getLoadCount(helper, result.projectId, beginDate, endDate)
            results.add(result)
        }
        return results
    }

    /**
     * Gets time entries with calculated loads for a project.
     *
     * @return list of ExportResult objects
     */
    fun getRawTimeEntriesWithLoads(helper: DatabaseHelper, projectId: Long): List<ExportResult> {
        try {
            // Keeping only rows whose end is after their begin makes every elapsedSeconds
            // positive.
            val sql = "SELECT p.id, p.name,\n" +
                    "       (td.endDate - td.beginDate) AS elapsedSeconds,\n" +
                    "       td.beginDate AS beginDate,\n" +
                    "       td.endDate AS endDate\n" +
                    "FROM timeData AS td\n" +
                    "INNER JOIN Projects AS p ON p.id = td.project_id\n" +
                    "WHERE td.project_id = ? AND td.endDate > td.beginDate\n" +
                    "ORDER BY td.beginDate DESC"

            val rawResults = helper.getDao(TimeDataEntry::class.java).queryRaw(
                sql,
                projectId.toString()
            )
            return getExportResultsWithCalculatedLoads(helper, rawResults)
        } catch (e: SQLException) {
            Log.e(TAG, "Problem with database.", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Parses raw query results with calculated loads and creates ExportResult list.
     *
     * @param helper the database helper
     * @param rawResults the raw query results
     * @return list of ExportResult objects
     */
    private fun getExportResultsWithCalculatedLoads(helper: DatabaseHelper, rawResults: GenericRawResults<Array<String?>?>): ArrayList<ExportResult> {
        val results = ArrayList<ExportResult>()
        for (row in rawResults) {
            val result = ExportResult()
            result.projectId = row!![0]!!.toLong()
            result.projectName = row[1]
            result.elapsedSeconds = if (row[2] != null) row[2]!!.toLong() else 0
            // This query has no daysFromEpoch column, so begin and end are at indices 3 and 4, one
            // lower than in getExportResultsFromRaw.
            val beginDate = row[3]!!.toLong()
            result.beginDate = beginDate
            val endDate = row[4]!!.toLong()
            result.endDate = endDate
            result.loadCount = getLoadCount(helper, result.projectId, beginDate, endDate)
            results.add(result)
        }
        return results
    }

    protected fun getExports(helper: DatabaseHelper, where: String?, params: Array<String>): List<ExportResult> {
        try {
            val timeDataDao = helper.getDao(TimeDataEntry::class.java)
            Log.i(TAG, "where=$where")

            // Groups by project and local day: the begin in seconds plus offsetMs in seconds,
            // divided by 86400. For example, beginDate 90000 with offsetMs -3600000 gives (90000 -
            // 3600) / 86400 = 1, while beginDate 86399 with offset 0 gives day 0. A null where
            // becomes 1, which matches every row, and params fill the clause's ? placeholders in
            // order. HAVING drops days whose summed time is not positive.
            val sql = "SELECT p.id, p.name, SUM(td.endDate - td.beginDate) AS elapsedSeconds, " +
                    "CAST(((td.beginDate + (td.offsetMs / 1000)) / 86400) AS INTEGER) AS daysFromEpoch, " +
                    "MIN(td.beginDate) AS beginDate, MAX(td.endDate) AS endDate " +
                    "FROM timeData AS td INNER JOIN Projects AS p ON p.id = td.project_id " +
                    "WHERE " + (where ?: "1") + " " +
                    "GROUP BY p.id, p.name, CAST(((td.beginDate + (td.offsetMs / 1000)) / 86400) AS INTEGER) " +
                    "HAVING elapsedSeconds > 0"

            Log.v(TAG, sql)

            val rawResults = timeDataDao.queryRaw(sql, *params)
            val results = getExportResultsFromRaw(helper, rawResults)
            Log.i(TAG, "results.size=" + results.size)

            return results
        } catch (e: SQLException) {
            Log.e(TAG, "Problem with database.", e)
            throw RuntimeException(e)
        }
    }

    /**
     * Sums loadCount over the project's load records lying entirely inside beginDate to endDate,
     * both inclusive. A load that starts before the span or ends after it is not counted.
     */
    private fun getLoadCount(helper: DatabaseHelper, projectId: Long, beginDate: Long, endDate: Long): Long {
        try {
            val loadDataDao = helper.getDao(LoadDataEntry::class.java)
            val rawResults = loadDataDao.queryRaw(
                "SELECT SUM(loadCount) AS totalLoads FROM loadData "
                        + "WHERE beginDate >= ? AND endDate <= ? AND project_id = ?",
                beginDate.toString(),
                endDate.toString(),
                projectId.toString())
            val resultArray = rawResults.results
            if (resultArray.size == 0) return 0
            val sumResult = resultArray[0][0]
            // SUM returns a single null when nothing matches, which becomes 0. The size check
            // covers a result with no rows.
            return sumResult?.toLong() ?: 0
        } catch (e: SQLException) {
            Log.e(DatabaseHelper::class.java.name, "Problem occurred with database.", e)
            throw RuntimeException(e)
        }
    }

    companion object {
        private const val TAG = "Exporter"
    }
}
