/*
 * Mirrors the newest day of per-project export rows into the device calendar as all-day events,
 * one per project and day. The entry point checks a preference toggle, then validates or re-picks
 * a writable cloud calendar id kept in shared preferences. Next it walks every export row dated on
 * the latest eventDate and builds a description from database totals, the day's edits and optional
 * notes. Each event is first updated through a stored (project, day) to event id mapping in shared
 * preferences; only if that fails is a duplicate check by start time and title made before
 * inserting and recording the new id.
 */
package com.torrovik.timer.util

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.util.Log
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.torrovik.timer.R
import com.torrovik.timer.TimerApplication
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Has no fields of its own; the selected calendar id and the event id mappings all live in default
 * shared preferences, so every call reads fresh state.
 */
object CalendarMirror {

    /** Public entry point: mirror latest day if enabled. */
    fun mirrorLatestDayIfEnabled(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Mirroring is opt-in: with the key absent or false nothing is read or written.
        val enabled = prefs.getBoolean("pref_cloud_sync_enable", false)
        if (!enabled) {
            Log.i("CalendarExport", "Cloud Sync disabled; skipping mirror.")
            return
        }

        // Returns a positive id or -1, and may rewrite or clear the stored calendar id as a side
        // effect, which the later upsert reads back from preferences instead of receiving it as an
        // argument.
        val calendarId = ensureStoredCalendarIdValid(context)
        if (calendarId <= 0L) {
            Log.i("CalendarExport", "No writable cloud calendar available; skipping mirror.")
            // A snackbar needs an Activity, so from a service or application context only a
            // warning is logged.
            if (context is Activity) {
                showSnackbar(
                    context,
                    "You have Sync To Google Calendar enabled in settings but no writable Google calendar found.\n\nInstall/enable Google Calendar & turn on account sync.",
                    Color.YELLOW,
                    true
                )
            } else {
                Log.w("CalendarExport", "Snackbar skipped (context is not an Activity).")
            }
            return
        }

        // Runs only after a usable calendar id has been stored by the validation step above.
        upsertAllForLatestDay(context)
    }

    // ---------------- SharedPreferences helpers ----------------

    private fun getSelectedDeviceCalendarId(context: Context): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // -1 is the "none selected" value; callers treat any id <= 0 as absent.
        return prefs.getLong("pref_device_calendar_id", -1L)
    }

    private fun setSelectedDeviceCalendarId(context: Context, id: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit { putLong("pref_device_calendar_id", id) }
    }

    /**
     * Scans every calendar in provider order and returns the first whose account type is one of
     * the two cloud types and whose access is at least contributor, storing it when it differs
     * from the stored id. If none qualifies, or the query yields a null cursor, the stored id is
     * reset to -1 and null is returned.
     */
    private fun getFirstWritableCloudCalendarIdOrNull(context: Context): Long? {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        )
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            null,
            null,
            null
        )?.use { c ->
            while (c.moveToNext()) {
                // Column indices follow the projection order: 0 is the id, 1 the account type, 2
                // the access level.
                val id = c.getLong(0)
                val type = c.getString(1)
                val access = c.getInt(2)
                val isCloudType =
                    type == "com.google" ||
                            type == "com.android.exchange"
                // Access levels are ordered integers, so >= contributor also admits editor, owner
                // and root levels.
                val isWritable = access >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
                if (isCloudType && isWritable) {
                    val storedId = getSelectedDeviceCalendarId(context)
                    Log.i(
                        "CalendarExport",
                        "First writable cloud calendar id=$id (type=$type, accessLevel=$access), storedId=$storedId"
                    )
                    // Writes only on change, so repeated calls with the same first calendar leave
                    // preferences untouched.
                    if (storedId != id) {
                        setSelectedDeviceCalendarId(context, id)
                        Log.i("CalendarExport", "Stored default device calendar id=$id")
                        Log.i(
                            "CalendarExport",
                            "Stored default device calendar id (read-back) = ${getSelectedDeviceCalendarId(context)}"
                        )
                    }
                    return id
                }
            }
        }
        // Also reached when the query returns a null cursor, which likewise clears the stored id.
        setSelectedDeviceCalendarId(context, -1L)
        Log.i("CalendarExport", "No writable cloud-capable calendar available; storedId cleared.")
        return null
    }

    private fun getMirrorEventId(context: Context, projectId: Long, eventDateSec: Long): Long {
        // Key joins project id and day seconds, e.g. project 7 with eventDateSec 86400 uses
        // "mirror_event_7_86400"; -1 means no event recorded.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getLong("mirror_event_${projectId}_$eventDateSec", -1L)
    }

    private fun setMirrorEventId(context: Context, projectId: Long, eventDateSec: Long, eventId: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit { putLong("mirror_event_${projectId}_$eventDateSec", eventId) }
    }

    // ---------------- Calendar helpers ----------------

    private fun calendarEventExists(
        context: Context, calendarId: Long, startMillis: Long, title: String
    ): Boolean {
        val projection = arrayOf(CalendarContract.Events._ID)
        // A match needs the same calendar, the exact DTSTART in millis and the exact title text.
        val selection = "${CalendarContract.Events.CALENDAR_ID}=? AND ${CalendarContract.Events.DTSTART}=? AND ${CalendarContract.Events.TITLE}=?"
        val args = arrayOf(calendarId.toString(), startMillis.toString(), title)
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI, projection, selection, args, null
        )?.use { c ->
            val exists = c.moveToFirst()
            Log.i("CalendarExport", "Exists check → $exists for title=\"$title\" at $startMillis")
            return exists
        }
        // A null cursor is reported as "no event", so the caller goes on to insert.
        Log.w("CalendarExport", "Event exists query returned null cursor.")
        return false
    }

    private fun updateCalendarEventById(context: Context, eventId: Long, values: ContentValues): Int {
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        // Returns the number of rows changed; 0 signals the stored event no longer exists, which
        // the caller uses to fall back to inserting.
        return context.contentResolver.update(uri, values, null, null)
    }

    // ---------------- Content builder ----------------

    private fun upsertMirrorForExportRow(
        context: Context,
        projectId: Long,
        projectName: String,
        eventDateSec: Long,
        totalSecondsInDay: Long,
        loads: Long
    ) {
        val calendarId = getSelectedDeviceCalendarId(context)
        // Relies on the id stored by the validation step; without one no event is written.
        if (calendarId <= 0L) { Log.i("CalendarExport", "No stored calendar id; cannot upsert mirror."); return }

        // ----------------- Compute details from DB (per project/day) -----------------
        var globalTotalSeconds   = 0L   // seconds across all projects up to this day
        // Each accumulator keeps its default when the helper is null or a query throws, so the
        // description is still built, showing zeros for the missing parts.
        var yearTotalSeconds     = 0L   // seconds for this project this year up to this day
        var yearLoads            = 0L   // loads for this project this year up to this day
        var allDayEdits          = 0    // count of edits that happened on this day
        var projectNotes: String? = null

        val appCtx = context.applicationContext
        // Casts the application context, so this only works when the application class is
        // TimerApplication.
        val helper = (appCtx as TimerApplication).helper
        if (helper == null) {
            Log.w("CalendarExport", "DB helper is null; cannot compute project totals / edits / notes.")
        } else {
            try {
                val exportDao = helper.getDao(ProjectExportEvent::class.java)

                // Project rows up to this day (values are read but not accumulated)
                val projectRowsToDate = exportDao.queryBuilder()
                    .where()
                    .eq("project_id", projectId)
                    .and()
                    .le("eventDate", eventDateSec)
                    .query()
                projectRowsToDate.forEach { ev ->
                    ev.calculatedTime
                    ev.calculatedLoads
                }

                // Global total: all projects for top "total hours" line
                val allRowsToDate = exportDao.queryBuilder()
                    .where()
                    .le("eventDate", eventDateSec)
                    .query()
                // Sums every project's seconds over all rows at or before this day, not only this
                // year's rows.
                allRowsToDate.forEach { ev ->
                    globalTotalSeconds += ev.calculatedTime
                }

                // Project time and loads from January 1 of this day's year up to eventDateSec.
                // eventDate is a UTC midnight, so the year is taken in UTC.
                val yearStartSec = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                    // Setting DAY_OF_YEAR to 1 keeps the time of day, so a UTC-midnight input
                    // yields 1 January at UTC midnight; e.g. eventDateSec 5,184,000 (60 days into
                    // its year) gives 0.
                    timeInMillis = eventDateSec * 1000L
                    set(Calendar.DAY_OF_YEAR, 1)
                }.timeInMillis / 1000L
                val projectYearRows = exportDao.queryBuilder()
                    .where()
                    .eq("project_id", projectId)
                    .and()
                    .ge("eventDate", yearStartSec)
                    .and()
                    .le("eventDate", eventDateSec)
                    .query()
                // Sums seconds and loads for this project over this year's rows up to and
                // including this day.
                projectYearRows.forEach { ev ->
                    yearTotalSeconds += ev.calculatedTime
                    yearLoads += ev.calculatedLoads
                }

                // Edits count for THIS DAY [eventDateSec, eventDateSec + 1 day)
                val editDao = helper.getDao(EditLogEntry::class.java)
                // Counts this project's edit entries in the half-open window of 86,400 seconds, so
                // an entry stamped at the next midnight belongs to the next day.
                allDayEdits = editDao.queryBuilder()
                    .where()
                    .eq("project_id", projectId)
                    .and()
                    .ge("date", eventDateSec)
                    .and()
                    .lt("date", eventDateSec + 86_400)
                    .query()
                    .size

                // ---- Project notes (optional, toggle-driven) ----
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                // Either of two preference keys turns notes on.
                val includeNotes =
                    prefs.getBoolean("pref_project_notes_in_exporter", false) ||
                            prefs.getBoolean("pref_export_include_project_notes", false)

                if (includeNotes) {
                    val projDao = helper.getDao(Project::class.java)
                    // Blank or missing notes become null, so only real text is later appended
                    // under the notes label.
                    projectNotes = projDao.queryBuilder()
                        .where().eq("id", projectId)
                        .queryForFirst()
                        ?.notes
                        ?.takeIf { it.isNotBlank() }
                } else {
                    projectNotes = null
                }

            } catch (t: Throwable) {
                // Totals already summed before a failing query are kept, e.g. if the edits query
                // throws, the global and yearly totals still appear.
                Log.e("CalendarExport", "Failed computing details for project=$projectId date=$eventDateSec", t)
            }
        }

        // ---- Content settings + operator/equipment ----
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Yearly totals are computed regardless; this flag only decides whether they are printed.
        val includeYearlyTotals = prefs.getBoolean("pref_feature_save_yearly_time_to_calendar", false)
        val includeOperator = prefs.getBoolean("pref_feature_add_operator_name", false)

        var operatorPrefix: String? = null
        var equipmentPrefix: String? = null
        // Operator and equipment lines need both the toggle and a database helper.
        if (includeOperator && helper != null) {
            try {
                val settingsDao = helper.getDao(Settings::class.java)
                val settings = settingsDao.queryBuilder().queryForFirst()
                val operatorName = settings?.operatorName?.takeIf { it.isNotBlank() }
                val equipmentId  = settings?.equipmentID?.takeIf { it.isNotBlank() }
                // Operator and equipment are resolved independently, so either line can appear
                // alone.
                operatorPrefix = if (operatorName != null) {
                    context.getString(R.string.operator_label_with_name, operatorName)
                } else null
                if (equipmentId != null) {
                    equipmentPrefix = context.getString(R.string.equipment_label_with_name, equipmentId)
                }
            } catch (_: Throwable) { /* ignore */ }
        }

        // Layout: date header and blank line, optional operator/equipment block ending in a blank
        // line, global total with separator, project name with the day's hours and loads, optional
        // yearly lines, edit count, blank line, notes label, optional notes, closing separator.
        val descSB = StringBuilder().apply {
            append(formatDateHeader(context, eventDateSec)).append("\n\n")
            if (!operatorPrefix.isNullOrBlank() || !equipmentPrefix.isNullOrBlank()) {
                if (!operatorPrefix.isNullOrBlank()) append(operatorPrefix).append('\n')
                if (!equipmentPrefix.isNullOrBlank()) append(equipmentPrefix).append('\n')
                append('\n')
            }
            // Top global total (seconds → hours, 2 dp)
            append(context.getString(R.string.dd_total_hours_all_projects)).append('\n')
            append(secondsToDecimalHoursStr(globalTotalSeconds)).append('\n')
            append(context.getString(R.string.dd_separator)).append('\n')

            // Project line for today's summary
            append(projectName).append('\n')
            append(context.getString(R.string.dd_hours_today, secondsToDecimalHoursStr(totalSecondsInDay))).append('\n')
            // Loads are narrowed to Int for the format argument.
            append(context.getString(R.string.dd_loads_today, loads.toInt())).append('\n')

            if (includeYearlyTotals) {
                // Project totals up to this day: seconds → hours to 2dp, plus loads
                append(context.getString(R.string.dd_total_hours_this_year, secondsToDecimalHoursStr(yearTotalSeconds))).append('\n')
                append(context.getString(R.string.dd_total_loads_this_year, yearLoads.toInt())).append('\n')
            }
            // Edits that happened on this day
            append(context.getString(R.string.dd_edits_paren, allDayEdits)).append("\n\n")
            // The notes label is always written, even when no notes follow.
            append(context.getString(R.string.dd_project_notes))
            // Append notes only if they exist
            if (!projectNotes.isNullOrBlank()) {
                append('\n').append(projectNotes)
            }
            append('\n').append(context.getString(R.string.dd_separator))
        }


        val title = projectName
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            // eventDateSec is treated as a UTC midnight, so the event spans exactly one day from
            // that point in milliseconds.
            put(CalendarContract.Events.DTSTART, eventDateSec * 1000)
            put(CalendarContract.Events.DTEND, eventDateSec * 1000 + DateUtils.DAY_IN_MILLIS)
            put(CalendarContract.Events.ALL_DAY, 1)
            // All-day events in the calendar provider are kept in UTC with midnight boundaries,
            // matching how start and end are computed above.
            put(CalendarContract.Events.EVENT_TIMEZONE, "UTC")
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, descSB.toString())
            put(CalendarContract.Events.HAS_ALARM, 0)
        }

        // Try update by stored id first
        val existingId = getMirrorEventId(context, projectId, eventDateSec)
        // Updating through the stored mapping is tried first, so a day that is mirrored again
        // rewrites its event instead of adding one.
        if (existingId > 0L) {
            val updated = updateCalendarEventById(context, existingId, values)
            if (updated > 0) {
                Log.i("CalendarExport", "Updated mirror event id=$existingId for (project=$projectId, date=$eventDateSec)")
                return
            } else {
                // Falls through to the duplicate check and insert below.
                Log.w("CalendarExport", "Stored mirror id=$existingId not found; will attempt insert.")
            }
        }

        // Guard: avoid duplicates with old/new title formats
        val oldTitle = "Sample Worktracker — $projectName"
        val duplicateExists =
            calendarEventExists(context, calendarId, eventDateSec * 1000, title) ||
                    calendarEventExists(context, calendarId, eventDateSec * 1000, oldTitle)

        if (duplicateExists) {
            Log.i("CalendarExport", "Mirror already exists (old/new title); skipping insert for (project=$projectId, date=$eventDateSec).")
            // Returning here saves no mapping, and the existing event's content is left as it was.
            return
        }

        // Insert new, then persist mapping
        val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        if (uri != null) {
            // The new event id is the last path segment of the returned content URI; a missing or
            // non-numeric segment gives -1 and no mapping is saved.
            val newId = uri.lastPathSegment?.toLongOrNull() ?: -1L
            Log.i("CalendarExport", "Inserted mirror event: $uri (id=$newId) for (project=$projectId, date=$eventDateSec)")
            if (newId > 0L) {
                setMirrorEventId(context, projectId, eventDateSec, newId)
                Log.i("CalendarExport", "Saved mirror id (read-back) for (project=$projectId, date=$eventDateSec) → ${getMirrorEventId(context, projectId, eventDateSec)}")
            }
        } else {
            Log.e("CalendarExport", "Insert returned null Uri for (project=$projectId, date=$eventDateSec).")
        }
    }

    // ---------------- Format helpers ----------------


    private fun secondsToDecimalHoursStr(totalSeconds: Long): String {
        // Example: 5,400 seconds gives 1.5 hours, formatted as "1.50"; Locale.US keeps a dot as
        // the decimal separator.
        val hours = totalSeconds / 3600.0
        return String.format(Locale.US, "%.2f", hours)
    }

    private fun formatDateHeader(context: Context, epochSecUtc: Long): String {
        // The pattern comes from resources, so the header's shape can change without code changes.
        val pattern = context.getString(R.string.dd_date_fmt)
        // The header is formatted in UTC, the zone of the all-day event and its UTC-midnight day.
        val df = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return df.format(Date(epochSecUtc * 1000L))
    }

    // ---------------- Core upsert ----------------

    private fun upsertAllForLatestDay(context: Context) {
        val appCtx = context.applicationContext
        // Same application cast as in the row upsert; with no helper nothing is mirrored.
        val helper = (appCtx as TimerApplication).helper
        if (helper == null) {
            Log.w("CalendarExport", "DB helper is null; cannot upsert all for latest day.")
            return
        }

        val exportDao = helper.getDao(ProjectExportEvent::class.java)
        val projectDao = helper.getDao(Project::class.java)

        // Find latest day
        val latest = exportDao.queryBuilder()
            .orderBy("eventDate", false)
            .queryForFirst() ?: run {
            Log.i("CalendarExport", "No rows in projectExportEvents; nothing to upsert.")
            return
        }

        val latestDay = latest.eventDate
        // Every row stamped with exactly that day is processed, whichever project it belongs to.
        val rows = exportDao.queryBuilder().where().eq("eventDate", latestDay).query()
        Log.i("CalendarExport", "Upserting ${rows.size} row(s) for day=$latestDay")

        for (r in rows) {
            val projId = r.project?.id ?: -1L
            // Rows without a project, or with a non-positive id, cannot be keyed in the mapping
            // and are skipped.
            if (projId <= 0L) {
                Log.w("CalendarExport", "Skipping row with invalid projectId (date=${r.eventDate}).")
                continue
            }

            val hasNonZero = (r.calculatedTime > 0L) || (r.calculatedLoads > 0L)
            val hasMirrorId = getMirrorEventId(context, projId, r.eventDate) > 0L

            // Create/update only if:
            // - row has non-zero totals, OR
            // - we already mirrored earlier for this (project, day) and this is a valid update.
            if (!hasNonZero && !hasMirrorId) {
                Log.i("CalendarExport", "Skipping zero row with no mirror mapping (project=$projId, date=${r.eventDate}).")
                continue
            }

            // Resolve a display name, falling back to the DB and then to a placeholder
            val resolvedName = r.project?.takeIf { it.name.isNotBlank() }?.name ?: run {
                val id = r.project?.id
                if (id != null && id > 0) {
                    val fromDb = projectDao.queryBuilder().where().eq("id", id).queryForFirst()?.name
                    if (!fromDb.isNullOrBlank()) fromDb else "Project $id"
                } else "Unknown Project"
            }

            upsertMirrorForExportRow(
                context = context,
                projectId = projId,
                projectName = resolvedName,
                eventDateSec = r.eventDate,
                totalSecondsInDay = r.calculatedTime,
                loads = r.calculatedLoads
            )
        }
    }

    // ---------------- Stored id validation ----------------

    private fun ensureStoredCalendarIdValid(context: Context): Long {
        // Returns the stored id only if that calendar still exists, is a cloud account type and is
        // at least contributor-writable; otherwise clears it and returns the first qualifying
        // calendar, or -1 when there is none.
        val selected = getSelectedDeviceCalendarId(context)
        // Nothing stored yet, so the first qualifying calendar is picked directly.
        if (selected <= 0L) {
            val first = getFirstWritableCloudCalendarIdOrNull(context)
            return first ?: -1L
        }

        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        )
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            "${CalendarContract.Calendars._ID}=?",
            arrayOf(selected.toString()),
            null
        )?.use { c ->
            if (c.moveToFirst()) {
                val type = c.getString(1)
                val access = c.getInt(2)
                val isWritable = access >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
                val isCloudType =
                    type == "com.google" ||
                            type == "com.android.exchange"
                // A still-valid id is returned without rewriting preferences.
                if (isWritable && isCloudType) return selected
                Log.w("CalendarExport", "Stored calendar id=$selected no longer writable/cloud (type=$type, access=$access). Clearing.")
            } else {
                Log.w("CalendarExport", "Stored calendar id=$selected not found. Clearing.")
            }
        }
        // Reached when the row is missing, no longer suitable, or the cursor is null; the id is
        // cleared before a new one is searched for.
        setSelectedDeviceCalendarId(context, -1L)
        val first = getFirstWritableCloudCalendarIdOrNull(context)
        return first ?: -1L
    }


}
