/*
 * Shows one month as a Sunday-first grid and marks the days that have rows in the
 * projectExportEvents table. The prev and next arrows move displayCal by one month, and each move
 * runs updateMonthUI. That rebuilds the title, the 42 day cells and the set of exported days, then
 * installs a new adapter. Tapping a day opens DayDetailsActivity for that date. While the activity
 * is resumed it registers a power receiver, joins PowerConnectionReceiver.activities and keeps the
 * screen on when plugged in; onPause undoes all three.
 */
package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashSet
import java.util.Locale

class InAppCalendarActivity : AppCompatActivity() {

    private lateinit var monthTitleView: TextView
    private lateinit var prevView: TextView
    private lateinit var nextView: TextView
    private lateinit var grid: RecyclerView

    /**
     * Only YEAR and MONTH matter here, because every reader clones it and sets the day itself.
     * add(MONTH) clamps the day, so Jan 31 becomes Feb 28 or 29, and that is harmless.
     */
    private val displayCal: Calendar = Calendar.getInstance()

    // Power receiver instance
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_calendar)

        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The title is chosen once at creation and is not refreshed when the timer state changes
        // later.
        if (MainActivity.isProjectTimerRunning) {
            supportActionBar?.title = HtmlCompat.fromHtml(
                "<b><font color='#FFFFFF'>&nbsp;&nbsp;&nbsp;&nbsp;Examplecorp Timeclock Calendar</font></b>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            supportActionBar?.title = HtmlCompat.fromHtml(
                "<b><font color='#FFFFFF'>&nbsp;&nbsp;&nbsp;&nbsp;Examplecorp Timeclock Calendar</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }

        // Apply immersive mode (best-effort)
        try {
            (application as? TimerApplication)?.applyImmersiveMode(window, toolbar)
        } catch (_: Throwable) {
        }

        monthTitleView = findViewById(R.id.monthTitle)
        prevView = findViewById(R.id.prevMonth)
        nextView = findViewById(R.id.nextMonth)
        grid = findViewById(R.id.monthGrid)

        // In-app calendar is always navigable override any XML setting
        prevView.isEnabled = true
        nextView.isEnabled = true
        prevView.alpha = 1.0f
        nextView.alpha = 1.0f

        // Seven columns give one per weekday, so the 42-item list from buildMonthCells fills six
        // rows.
        grid.layoutManager = GridLayoutManager(this, 7)

        // The first render must come after the view lookups and the layout manager, because
        // updateMonthUI writes to monthTitleView and grid.
        updateMonthUI()

        prevView.setOnClickListener {
            // Calendar rolls the year over, so January 2024 minus one month gives December 2023.
            displayCal.add(Calendar.MONTH, -1)
            updateMonthUI()
        }

        nextView.setOnClickListener {
            displayCal.add(Calendar.MONTH, 1)
            updateMonthUI()
        }
    }

    override fun onResume() {
        super.onResume()

        // onPause nulls the field, so each resume registers a fresh instance that the next onPause
        // unregisters.
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        registerReceiver(powerReceiver, filter)

        // The contains check keeps a single entry for this activity in the shared list.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // Broadcasts sent while paused were missed, so the current plug state is read directly and
        // stored in the shared MainActivity flag.
        val pluggedIn = PowerUtils.isPluggedIn(this)
        MainActivity.isPluggedIn = pluggedIn
        if (pluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        // Errors from unregistering are swallowed, and finally clears the field either way.
        try {
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (_: Exception) {
        } finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts like the back button.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun updateMonthUI() {
        // The default locale names the month, for example "March 2024" in English.
        val monthFormatter = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        monthTitleView.text = monthFormatter.format(displayCal.time)

        val days = buildMonthCells(displayCal)

        val today = Calendar.getInstance()
        // The adapter may highlight today only when the shown year and month equal the current
        // ones.
        val isCurrentMonth =
            today[Calendar.YEAR] == displayCal[Calendar.YEAR] &&
                    today[Calendar.MONTH] == displayCal[Calendar.MONTH]

        // Determine exported days for this month using projectExportEvents.eventDate
        val exportedDays = getExportedDaysForVisibleMonth()

        val adapter = MonthGridAdapter(
            days = days,
            highlightToday = isCurrentMonth,
            onDayClick = { dayNumber ->
                val selected = displayCal.clone() as Calendar
                selected.set(Calendar.DAY_OF_MONTH, dayNumber)
                val intent = Intent(this, DayDetailsActivity::class.java).apply {
                    putExtra("EXTRA_YEAR", selected.get(Calendar.YEAR))
                    // Calendar.MONTH is zero-based, so January is sent as 0.
                    putExtra("EXTRA_MONTH", selected.get(Calendar.MONTH))
                    putExtra("EXTRA_DAY", selected.get(Calendar.DAY_OF_MONTH))
                }
                startActivity(intent)
            },
            exportedDays = exportedDays
        )

        // A new adapter is built on every refresh rather than updating the old one.
        grid.adapter = adapter
    }

    private fun buildMonthCells(calForMonth: Calendar): List<String> {
        val cal = calForMonth.clone() as Calendar
        cal.set(Calendar.DAY_OF_MONTH, 1)

        val firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) // Sunday = 1
        // This is the number of blank cells before day 1. A month starting on Wednesday has
        // DAY_OF_WEEK 4, so offset 3 places day 1 at index 3.
        val startOffset = (firstDayOfWeek - Calendar.SUNDAY)

        val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        val cells = ArrayList<String>(6 * 7)
        // The largest offset is 6 and the longest month has 31 days, so the last position is at
        // most 36, inside the 42 slots. Unfilled slots stay empty strings.
        repeat(42) { cells.add("") }

        var dayCounter = 1
        for (day in 1..daysInMonth) {
            val position = startOffset + day - 1
            if (position in cells.indices) cells[position] = dayCounter.toString()
            dayCounter++
        }

        return cells
    }

    // --- Export-day highlighting helpers (driven by projectExportEvents.eventDate) ---

    private fun getExportedDaysForVisibleMonth(): Set<Int> {
        val cal = displayCal.clone() as Calendar
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // Local midnight on the first gives the start of a half-open range that ends at midnight
        // on the first of the next month.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        val start = cal.timeInMillis
        // Adding a month to December moves to January of the next year.
        val end = (cal.clone() as Calendar).apply { add(Calendar.MONTH, 1) }.timeInMillis

        return queryExportedDaysFromProjectExportEvent(start, end)
    }

    private fun queryExportedDaysFromProjectExportEvent(startMs: Long, endMs: Long): Set<Int> {
        // Without the application type or a readable database, no days are highlighted.
        val app = application as? TimerApplication ?: return emptySet()

        val db = try {
            app.helper?.readableDatabase
        } catch (_: Exception) {
            null
        } ?: return emptySet()

        // eventDate is stored in seconds, so convert ms->sec
        val startSec = startMs / 1000L
        // Both bounds are at whole-second midnights, so dividing by 1000 loses nothing.
        val endSec = endMs / 1000L

        // Each eventDate is turned into a local date, and its day of the month is taken. DISTINCT
        // returns each day once, and the bounds use >= and < to match the half-open range.
        val sql = """
            SELECT DISTINCT CAST(strftime('%d', datetime(eventDate, 'unixepoch', 'localtime')) AS INTEGER) AS d
            FROM "projectExportEvents"
            WHERE eventDate >= ? AND eventDate < ?
        """.trimIndent()

        val out = LinkedHashSet<Int>()
        // use closes the cursor even if reading throws.
        db.rawQuery(sql, arrayOf(startSec.toString(), endSec.toString())).use { c: Cursor ->
            while (c.moveToNext()) {
                val d = c.getInt(0)
                // Values outside 1 to 31 are dropped, and the LinkedHashSet keeps the query's
                // order.
                if (d in 1..31) out.add(d)
            }
        }
        return out
    }
}
