/*
 * Shows the work recorded on one calendar day. It reads the year, zero-based month and day from
 * the launching intent, formats the date header, and can show operator and equipment names from
 * the first Settings row. It also shows an all-projects total from the start of that year through
 * the end of the day. queryDayDetailsForSelectedDate builds one DayDetailItem per
 * projectExportEvents row on that day, adds lifetime, year-to-date and edit-count figures through
 * extra queries, and hands the list to DayDetailsAdapter. While resumed, the activity registers a
 * PowerConnectionReceiver, joins that receiver's shared activities set and keeps the screen on
 * when plugged in; onPause undoes all three.
 */
package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrovik.timer.models.Settings
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayDetailsActivity : AppCompatActivity() {

    // One reusable receiver for power connect/disconnect
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_calendar_day_details)

        // Toolbar with "Day Details" and optional timer-running label
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The timer state is read once during creation, so the title does not change if the timer
        // starts or stops while this screen is open.
        val timerRunning = MainActivity.isProjectTimerRunning
        if (timerRunning) {
            val htmlTitle = "<b><font color='#FFFFFF'>&nbsp;&nbsp;&nbsp;&nbsp;Day Details</font></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>"
            supportActionBar?.title = HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            val htmlTitle = "<b><font color='#FFFFFF'>&nbsp;&nbsp;&nbsp;&nbsp;Day Details</font></b>"
            supportActionBar?.title = HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Apply immersive mode through the application, ignoring any failure
        val app = application as? TimerApplication
        if (app != null) {
            try {
                // Any failure is swallowed so the screen still opens, just without immersive mode.
                app.applyImmersiveMode(window, toolbar)
            } catch (_: Throwable) {
            }
        }

        // The -1 defaults mark a missing extra, and the range check below rejects them. The month
        // is zero-based, matching Calendar.MONTH.
        val year = intent.getIntExtra("EXTRA_YEAR", -1)
        val month = intent.getIntExtra("EXTRA_MONTH", -1)
        val day = intent.getIntExtra("EXTRA_DAY", -1)

        val tvSelectedDate = findViewById<TextView>(R.id.selectedDate)
        // The check does not look at month length, so a value such as month 1 with day 31 passes.
        // The default lenient Calendar then rolls it into March.
        if (year <= 0 || month !in 0..11 || day !in 1..31) {
            tvSelectedDate.setText(R.string.inapp_calendar_unknown_date)
        } else {
            // getInstance starts from the current time in the default time zone, so every time
            // field is zeroed to land on local midnight of the chosen day.
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, day)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val sdf = SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault())
            tvSelectedDate.text = sdf.format(cal.time)
        }

        // === Operator/Equipment block ===
        run {
            val ctx = this
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)

            // The whole block stays hidden unless this preference is on. It is read from the
            // default SharedPreferences on every creation.
            val addNameEnabled = prefs.getBoolean("pref_feature_add_operator_name", false)
            val operatorBlock = findViewById<View>(R.id.operatorBlock)
            val operatorNameText = findViewById<TextView>(R.id.operatorNameText)
            val equipmentText = findViewById<TextView>(R.id.equipmentText)

            if (!addNameEnabled) {
                operatorBlock.visibility = View.GONE
            } else {
                val helper = (application as TimerApplication).helper
                if (helper == null) {
                    operatorBlock.visibility = View.GONE
                } else {
                    try {
                        val settingsDao = helper.getDao(Settings::class.java)
                        val settings = settingsDao.queryBuilder().queryForFirst()

                        // takeIf turns blank values into empty strings, so a name made only of
                        // whitespace counts as absent. A missing Settings row, where queryForFirst
                        // returns null, also gives empty strings.
                        val opRaw = settings?.operatorName?.takeIf { it.isNotBlank() } ?: ""
                        val eqRaw = settings?.equipmentID?.takeIf { it.isNotBlank() } ?: ""

                        // The block is shown if either value exists. Each line is then shown or
                        // hidden on its own, so the block may show only the equipment line.
                        if (opRaw.isNotEmpty() || eqRaw.isNotEmpty()) {
                            operatorBlock.visibility = View.VISIBLE

                            if (opRaw.isNotEmpty()) {
                                operatorNameText.visibility = View.VISIBLE
                                operatorNameText.text = getString(R.string.operator_label_with_name, opRaw)
                            } else {
                                operatorNameText.visibility = View.GONE
                            }

                            if (eqRaw.isNotEmpty()) {
                                equipmentText.visibility = View.VISIBLE
                                equipmentText.text = getString(R.string.equipment_label_with_name, eqRaw)
                            } else {
                                equipmentText.visibility = View.GONE
                            }
                        } else {
                            operatorBlock.visibility = View.GONE
                        }
                    } catch (_: Throwable) {
                        // Any DAO or query failure hides the block instead of crashing the screen.
                        operatorBlock.visibility = View.GONE
                    }
                }
            }
        }

        val items = queryDayDetailsForSelectedDate(year, month, day)
        // ---- All Projects total for the selected year, up to the end of the selected day ----
        val helper = app?.helper
        val nowCal = java.util.Calendar.getInstance()
        // "Today" is judged against the device's current local date.
        val isToday = (year == nowCal.get(java.util.Calendar.YEAR) &&
                month == nowCal.get(java.util.Calendar.MONTH) &&
                day == nowCal.get(java.util.Calendar.DAY_OF_MONTH))

        // For today, the total comes from TimerApplication.totalYearlyTime and not the database.
        // Otherwise it is summed from projectExportEvents. With no application or helper it is 0.
        val yearTotalSeconds: Long = if (isToday && app != null) {
            app.totalYearlyTime
        } else if (helper != null) {
            val db = helper.readableDatabase

            val selectedStartCal = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, day)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // The end bound is the exclusive midnight after the selected day. Calendar.add handles
            // rollover, so Dec 31 gives Jan 1 of the next year.
            val selectedEndSec = (selectedStartCal.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, 1)
            }.timeInMillis / 1000L

            val yearStartCal = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, java.util.Calendar.JANUARY)
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Both bounds are whole Unix seconds, which is the unit eventDate is compared in here.
            val yearStartSec = yearStartCal.timeInMillis / 1000L

            val sql = """
            SELECT IFNULL(SUM(calculatedTime), 0)
            FROM projectExportEvents
            WHERE eventDate >= ? AND eventDate < ?
        """.trimIndent()
            // IFNULL makes the sum 0 when no rows match. `use` closes the cursor even if reading
            // fails.
            db.rawQuery(sql, arrayOf(yearStartSec.toString(), selectedEndSec.toString())).use { c ->
                if (c.moveToFirst()) c.getLong(0) else 0L
            }
        } else 0L

        val yearTotalHours = TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL_TENTHS, yearTotalSeconds)
        findViewById<TextView>(R.id.allProjectsHours).text = yearTotalHours


        // RecyclerView
        val rv = findViewById<RecyclerView>(R.id.detailsList)
        rv.layoutManager = LinearLayoutManager(this)
        // The adapter gets a fixed snapshot of the list, and nothing here refreshes it later.
        rv.adapter = DayDetailsAdapter(items)
        rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val empty = findViewById<TextView>(R.id.emptyView)
        empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Returns an empty list when the application has no helper or the database cannot be opened.
     * It builds items in the order the query returns them and reuses one readable database for
     * every sub-query.
     */
    private fun queryDayDetailsForSelectedDate(
        year: Int,
        monthZeroBased: Int,
        day: Int
    ): List<DayDetailItem> {
        val app = application as? TimerApplication ?: return emptyList()
        val helper = app.helper ?: return emptyList()

        val startCal = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, monthZeroBased)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val endCal = startCal.clone() as Calendar
        endCal.add(Calendar.DAY_OF_MONTH, 1)

        // The day covers the half-open range [startSecs, endSecs) in Unix seconds. It is normally
        // 86400 seconds long, but longer or shorter across a DST change.
        val startSecs = startCal.timeInMillis / 1000L
        val endSecs = endCal.timeInMillis / 1000L

        val yearStartCal = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, java.util.Calendar.JANUARY)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val yearStartSecs = yearStartCal.timeInMillis / 1000L

        // Opening the database can throw, and an empty list then shows the empty view instead of
        // crashing.
        val db: SQLiteDatabase = try {
            helper.readableDatabase
        } catch (_: Exception) {
            return emptyList()
        }

        val list = mutableListOf<DayDetailItem>()

        // Day items, sorted case-insensitively by project name
        val sqlDay = """
        SELECT p.id   AS projectId,
               p.name AS projectName,
               IFNULL(pee.calculatedTime, 0)  AS secondsWorked,
               IFNULL(pee.calculatedLoads, 0) AS loads,
               p.notes AS notes
        FROM projectExportEvents pee
        JOIN projects p ON p.id = pee.project_id
        WHERE pee.eventDate >= ? AND pee.eventDate < ?
        ORDER BY p.name COLLATE NOCASE
    """.trimIndent()

        // Each matching projectExportEvents row gives one item, so a project with two events on
        // the day appears twice. The inner JOIN drops events whose project_id has no projects row.
        db.rawQuery(sqlDay, arrayOf(startSecs.toString(), endSecs.toString())).use { c ->
            val idxId = c.getColumnIndex("projectId")
            val idxName = c.getColumnIndex("projectName")
            val idxSecs = c.getColumnIndex("secondsWorked")
            val idxLoads = c.getColumnIndex("loads")
            val idxNotes = c.getColumnIndex("notes")

            while (c.moveToNext()) {
                // The -1 fallback, or any non-positive id, skips the three per-project queries,
                // leaving their totals at 0.
                val projectId = if (idxId >= 0) c.getInt(idxId) else -1
                val projectName = (if (idxName >= 0) c.getString(idxName) else null).orEmpty()
                val secondsWorked = if (idxSecs >= 0) c.getLong(idxSecs) else 0L
                // Loads are read as Long and narrowed to Int.
                val loads = if (idxLoads >= 0) c.getLong(idxLoads).toInt() else 0
                val notes = if (idxNotes >= 0) c.getString(idxNotes) else null

                var lifetimeSeconds = 0L
                var lifetimeLoads = 0
                // The lifetime totals cover every event of the project before the end of the
                // selected day, across all years.
                if (projectId > 0) {
                    db.rawQuery(
                        """
                    SELECT IFNULL(SUM(calculatedTime), 0),
                    IFNULL(SUM(calculatedLoads), 0)
                    FROM projectExportEvents
                    WHERE project_id = ? AND eventDate < ?
                """.trimIndent(),
                        arrayOf(projectId.toString(), endSecs.toString())
                    ).use { t ->
                        if (t.moveToFirst()) {
                            lifetimeSeconds = t.getLong(0)
                            lifetimeLoads = t.getLong(1).toInt()
                        }
                    }
                }

                // Counts editLog entries for this project whose date falls inside the selected
                // day's range.
                val editsToday = if (projectId > 0) {
                    db.rawQuery(
                        """
                    SELECT COUNT(*) 
                    FROM editLog
                    WHERE project_id = ? AND date >= ? AND date < ?
                """.trimIndent(),
                        arrayOf(projectId.toString(), startSecs.toString(), endSecs.toString())
                    ).use { e -> if (e.moveToFirst()) e.getInt(0) else 0 }
                } else 0

                // The year-to-date sum stops at the start of the selected day and leaves out the
                // day itself. The adapter adds secondsWorked back on when it displays the figure.
                val yearSecondsAsOf = if (projectId > 0) {
                    db.rawQuery(
                        """
                    SELECT IFNULL(SUM(calculatedTime), 0)
                    FROM projectExportEvents
                    WHERE project_id = ? AND eventDate >= ? AND eventDate < ?
                """.trimIndent(),
                        arrayOf(projectId.toString(), yearStartSecs.toString(), startSecs.toString())
                    ).use { y -> if (y.moveToFirst()) y.getLong(0) else 0L }
                } else 0L

                list += DayDetailItem(
                    projectName = projectName,
                    secondsWorked = secondsWorked,
                    loads = loads,
                    notes = notes,
                    totalProjectSeconds = lifetimeSeconds,
                    totalProjectLoads = lifetimeLoads,
                    editsCount = editsToday,
                    yearlySecondsAsOf = yearSecondsAsOf
                )
            }
        }

        // No re-sort here; ORDER BY already orders the list.
        return list
    }

    /**
     * Up navigation is routed through the back dispatcher, so it acts exactly like pressing back.
     */
    override fun onSupportNavigateUp(): Boolean { onBackPressedDispatcher.onBackPressed(); return true }

    override fun onResume() {
        super.onResume()
        // Ensure receiver exists
        if (powerReceiver == null) {
            // onPause nulls the receiver, so each resume registers a fresh instance.
            powerReceiver = PowerConnectionReceiver()
        }

        // Register for power connect/disconnect
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Registration is paired with the unregister in onPause, so the receiver listens only
        // while this screen is in the foreground.
        registerReceiver(powerReceiver, filter)

        // Add ourselves to the global set used by the receiver to notify activities
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // Sync current plug state immediately
        val isPlugged = PowerUtils.isPluggedIn(this)
        // The current plug state is written to the shared MainActivity.isPluggedIn right away,
        // without waiting for a broadcast. It also sets keep-screen-on to match.
        MainActivity.isPluggedIn = isPlugged
        if (isPlugged) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Always stop listening when we leave the screen
            if (powerReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered, and the catch below
                // absorbs that.
                unregisterReceiver(powerReceiver)
            }
        } catch (_: Exception) {
            // already unregistered
        } finally {
            // Clearing the field in finally means the next onResume always builds and registers a
            // new receiver.
            powerReceiver = null
        }
        // Remove ourselves from the global notification set
        PowerConnectionReceiver.activities.remove(this)

        // Always clear keep-screen-on when this screen is not visible
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
