/*
 * Builds a plain-text summary of one project's times and hands it to an email app the user picks.
 * exportTimes works in a fixed order. It first checks for completed time entries through the
 * inherited Exporter query. It then reads the edit log, the project row and its notes, and the
 * operator and equipment from the first Settings row. Last, it composes the body and subject. The
 * instance fields keep what the previous call gathered. The method returns true once the chooser
 * is launched and false on a handled failure.
 */
package com.torrovik.timer

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.preference.PreferenceManager
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.Settings
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.showSnackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EmailExporter(private val context: android.content.Context) : Exporter() {
    /**
     * First row of the raw notes query. Its only column, index 0, holds the project's notes text,
     * and the whole row is null when no project has the id.
     */
    private var notesRow: Array<String?>? = null
    private var year = 0
    private var opName = ""
    private var eqID = ""
    private var emailText = ""
    private var notes = ""

    fun exportTimes(helper: DatabaseHelper, projectId: Long): Boolean {
        // Snackbars need an Activity. With any other context, failures show only in the return
        // value.
        val activity = context as? android.app.Activity
        var project: Project? = null

        val calendar = java.util.Calendar.getInstance()
        year = calendar.get(java.util.Calendar.YEAR)

        // --- Collect entries ---
        val entries = getRawTimeEntriesWithLoads(helper, projectId)
        // Stops with a warning when the project has no completed entries. The query already drops
        // entries whose end is not after their begin, so running or zero-length timers count as
        // none. A database error there escapes as RuntimeException instead of returning false.
        if (entries.isEmpty()) {
            activity?.let { showSnackbar(it, "  No time entries to send!", Color.YELLOW, true) }
            return false
        }

        // --- Fetch edit log entries ---
        val editLogEntries: List<EditLogEntry> = getEditLogEntries(helper, projectId)
        // getEditLogEntries rethrows database errors unchecked, so they also escape this method
        // rather than returning false.
        val totalMessages = editLogEntries.size


        // --- Fetch project and notes ---
        try {
            val projectDao = helper.getDao<Dao<Project, Long>, Project>(Project::class.java)
            val projectQuery = projectDao.queryBuilder()
            projectQuery.where().eq("id", projectId)
            // project stays null when no row matches. The defaults below then give the name
            // "Project" and totals of 0.
            project = projectQuery.queryForFirst()

            val rawResults = projectDao.queryRaw("SELECT notes FROM projects WHERE id = ?", projectId.toString())
            notesRow = rawResults.firstResult
        } catch (e: java.sql.SQLException) {
            e.printStackTrace()
            activity?.let { showSnackbar(it, "  Query Error!", Color.YELLOW, true) }
            return false
        }

        // --- Fetch operator/equipment ---
        try {
            val settingsDao = helper.getDao<Dao<Settings, Int>, Settings>(Settings::class.java)
            val settings = settingsDao.queryBuilder().queryForFirst()
            opName = settings?.operatorName ?: "UNKNOWN"
            eqID = settings?.equipmentID ?: "UNKNOWN"
        } catch (e: java.sql.SQLException) {
            // A settings failure is only logged. opName and eqID keep whatever they held before,
            // and the blank checks below turn empty values into UNKNOWN.
            e.printStackTrace()
        }

        // --- Build email text ---
        val totalTime = project?.getTotalTime(helper) ?: 0L
        val totalLoads = project?.getLoadsTotal(helper) ?: 0L
        val durationStr = TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL, totalTime)
        val loadsStr = totalLoads.toString()

        if (opName.isBlank()) opName = "UNKNOWN"
        if (eqID.isBlank()) eqID = "UNKNOWN"
        val name = project?.name ?: "Project"

        // --- Notes ---
        notes = try {
            // The catch covers a row that exists but has no column at index 0, which leaves notes
            // empty.
            notesRow?.get(0) ?: ""
        } catch (e: Exception) {
            ""
        }

        // --- Settings ---
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        // --- Compose email ---
        val sb = StringBuilder()
        sb.append("===== $name Summary =====").append('\n')
        sb.append("Operator Name: $opName").append('\n')
        sb.append("Equipment ID:  $eqID").append('\n')

        // The yearly hours line needs both MainActivity.feature5 and the preference to be on.
        if (MainActivity.feature5 && prefs.getBoolean("pref_feature_save_yearly_time_to_calendar", false)) {
            sb.append("Hours This Year: ${MainActivity.totalYearlyTime}").append('\n')
        }

        sb.append("Edits:         $totalMessages").append('\n')
        Log.d("EmailExporter", "Log count: ${editLogEntries.size}")
        editLogEntries.forEach {
            Log.d("EmailExporter", "Entry: ${it.date} / ${it.message}")
        }
        // --- Edit Log Summary ---
        if (editLogEntries.isNotEmpty()) {
            val logFormatter = SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US)
            editLogEntries.forEach { entry ->
                val formattedDate = logFormatter.format(Date(entry.date * 1000))
                val msg = entry.message ?: "(no message)"
                sb.append(" - $formattedDate \u2014 $msg").append('\n')
            }
        }
        sb.append('\n')

        // Include notes if feature4 is enabled and the user wants to include them
        if (MainActivity.feature4 &&  prefs.getBoolean("pref_feature_notes", false)) {
            Log.v("EmailExporter", "Including notes in email.")
            sb.append("===== $name Notes =====").append('\n')
            sb.append(notes).append('\n')
            sb.append('\n')
        }

        sb.append("========================").append('\n')
        sb.append("Total Time:  $durationStr").append('\n')
        sb.append("Total Loads: $loadsStr").append('\n')
        sb.append("========================").append('\n')
        emailText = sb.toString()


        return try {
            // With MainActivity.feature3 on and empty settings, the subject reads, for example,
            // "Times for Project X by UNKNOWN on UNKNOWN".
            val subject = if (MainActivity.feature3) {
                "Times for Project $name by $opName on $eqID"
            } else {
                "Times for Project $name"
            }


            // ACTION_SENDTO with a bare mailto: URI matches only apps that handle email addresses,
            // and the recipient is left for the user to fill in.
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, emailText)
            }

            // The chooser asks the user for an app each time. Any exception while building or
            // launching the intent gives a snackbar and false.
            context.startActivity(Intent.createChooser(emailIntent, "Send Email"))

            true
        } catch (e: Exception) {
            activity?.let { showSnackbar(it, "  Email sending failed!", Color.YELLOW, true) }
            false
        }
    }

    // --- Fetch edit log entries ---
    private fun getEditLogEntries(helper: DatabaseHelper, projectId: Long): List<EditLogEntry> {
        // Returns every edit log row whose project_id matches, in the order the database yields
        // them. Any exception is printed and rethrown as RuntimeException, so callers never get an
        // empty list for a failure.
        return try {
            val dao = helper.getDao<Dao<EditLogEntry, Long>, EditLogEntry>(EditLogEntry::class.java)
            dao.queryBuilder()
                .where()
                .eq("project_id", projectId)
                .query()
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }


}
