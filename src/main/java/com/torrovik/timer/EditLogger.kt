package com.torrovik.timer

import android.util.Log
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.Project
import java.sql.SQLException

/**
 * Holds edits in memory; nothing reaches the database until commit.
 */
class EditLogger {
    private val mLogEntries: MutableList<EditLogEntry>

    init {
        mLogEntries = ArrayList()
    }

    fun logEdit(projectId: Long, message: String?) {
        // just buffer the log edits in mLogEntries
        val logEntry = EditLogEntry()
        logEntry.message = message
        // Stored in whole seconds, which the log viewer multiplies back to milliseconds.
        logEntry.date = System.currentTimeMillis() / 1000
        // A projectId of zero or less leaves the entry with no project.
        if (projectId > 0) {
            logEntry.project = Project()
            logEntry.project!!.id = projectId
        }
        mLogEntries.add(logEntry)
    }

    fun commit(helper: DatabaseHelper) {
        try {
            // now submit all the entries to the database
            val logDao = helper.getDao(EditLogEntry::class.java)
            for (entry in mLogEntries.toList()) {
                logDao.create(entry)
                // Each written entry leaves the buffer, so after a SQLException another commit
                // inserts only the entries not yet written.
                mLogEntries.remove(entry)
                val projectId = if (entry.project != null) entry.project!!.id else "null"
                Log.i(TAG, projectId.toString() + " -- " + entry.message)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Problem with database.", e)
            throw RuntimeException(e)
        }
    }

    fun clear() {
        mLogEntries.clear()
    }

    companion object {
        private const val TAG = "EditLogger"
    }
}
