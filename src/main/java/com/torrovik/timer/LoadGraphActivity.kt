/*
 * Shows one project's loads as a bar chart, six consecutive days at a time, with buttons that page
 * backward and forward through the days. onCreate reads the project id from the launching intent
 * and fills the toolbar and the total-loads label. It then calls refreshChart, which takes six day
 * summaries from getLoadSummary for the current weekOffset and rebuilds both the bars and a row of
 * text labels under them. A load is a LoadDataEntry row for the project whose loadCount equals 1,
 * and its endDate in seconds decides which day it counts toward.
 */
package com.torrovik.timer

import android.graphics.Color
import android.graphics.Typeface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LoadGraphActivity : AppCompatActivity() {
    private var powerReceiver: PowerConnectionReceiver? = null
    /**
     * Stays -1 when the intent carries no projectId extra, and every query below then filters on
     * -1.
     */
    private var projectId: Long = -1
    private lateinit var toolbar: Toolbar
    /**
     * Pages by six days per step: 0 shows the six days ending on the latest day with a load, and
     * negative values move earlier.
     */
    private var weekOffset = 0
    private lateinit var mApp: TimerApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mApp = application as TimerApplication

        projectId = intent.getLongExtra("projectId", -1)

        setContentView(R.layout.activity_load_graph)

        // Set up the Toolbar as the app bar
        toolbar = findViewById(R.id.graph_toolbar)
        mApp.applyImmersiveMode(window, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)   // Show the Up button
            setDisplayShowTitleEnabled(false) // Hide default title (if any)
        }

        // Load XML Arrow
        val backArrow = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)
        // mutate() gives this drawable its own state, so the white tint and the later yellow tint
        // do not change other users of the same resource.
        val wrappedBackArrow = backArrow?.mutate()
        wrappedBackArrow?.setTint(Color.WHITE)
        toolbar.navigationIcon = wrappedBackArrow

        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        val htmlText = if (MainActivity.isProjectTimerRunning) {
            mApp.startNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Load Count Chart</font></b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>"
        } else {
            mApp.stopNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Load Count Chart</font></b>"
        }
        toolbarText.text = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)

        mApp.checkLockdown(this) // Redirect if not activated

        val dbHelper = mApp.helper
        val projectDao: com.j256.ormlite.dao.Dao<Project, Long>? = dbHelper?.getDao(Project::class.java)
        val project = projectDao?.queryForId(projectId)
        val projectName = project?.name ?: "Unknown Project"

        val loadDataEntryDao = mApp.helper?.getDao(LoadDataEntry::class.java)

        // Fetches every matching row and counts them, so this total covers all days and not just
        // the displayed window.
        val totalLoadCount = loadDataEntryDao?.queryBuilder()?.where()
            ?.eq("project_id", projectId)?.and()?.eq("loadCount", 1)?.query()?.size ?: 0
        findViewById<TextView>(R.id.project_name_label).text =
            "$projectName - Total Loads: $totalLoadCount"

        // Handle Up button click
        toolbar.setNavigationOnClickListener {
            // Brighten tint manually
            val icon = toolbar.navigationIcon
            icon?.setTint(Color.YELLOW)

            // Get the arrow view and scale it
            val upArrow = toolbar.getChildAt(1)
            upArrow?.scaleX = 1.3f
            upArrow?.scaleY = 1.3f

            // Delay before finishing
            toolbar.postDelayed({
                finish()
            }, 150) // 150ms delay
        }

        // The first draw uses weekOffset 0, before the paging buttons are wired.
        refreshChart()

        val prevWeekButton = findViewById<Button>(R.id.prev_week_button)
        prevWeekButton.setOnClickListener {
            // weekOffset has no bounds, so paging past the latest load shows six days with zero
            // loads.
            weekOffset--
            refreshChart()
        }

        val nextWeekButton = findViewById<Button>(R.id.next_week_button)
        nextWeekButton.setOnClickListener {
            weekOffset++
            refreshChart()
        }
    }

    // Register to change keep screen on during onPause or onResume
    override fun onResume() {
        super.onResume()

        // onPause sets this field to null, so each resume registers a fresh receiver.
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        registerReceiver(powerReceiver, filter)
        // onResume runs on every return to the activity, and the check keeps this activity from
        // being listed twice.
        if (!PowerConnectionReceiver.Companion.activities.contains(this)) {
            PowerConnectionReceiver.Companion.activities.add(this)
        }

        // check charging state when activity is reopened
        val isPluggedIn = PowerUtils.isPluggedIn(this)
        // Updates the shared flag as well as this window, so the charging state stays current
        // after the activity was away.
        MainActivity.isPluggedIn = isPluggedIn
        if (isPluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        powerReceiver?.let {
            // Any exception from unregistering is ignored, and the finally block still clears the
            // field so the next onResume starts over.
            try {
                unregisterReceiver(it)
            } catch (ex: Exception) {
            } finally {
                // done with receiver
                powerReceiver = null
            }
        }
        PowerConnectionReceiver.Companion.activities.remove(this)
        // The screen is never held on while this activity is paused.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Returns exactly six summaries, oldest day first, or an empty list when there are no loads,
     * the DAO is null, or the query throws SQLException.
     */
    private fun getLoadSummary(weekOffset: Int): List<LoadSummary> {
        try {
            val dao = mApp.helper?.getDao(LoadDataEntry::class.java)
            val entries = dao?.queryBuilder()?.orderBy("endDate", true)?.where()
                ?.eq("project_id", projectId)?.and()?.eq("loadCount", 1)?.query()
            if (entries != null) {
                if (entries.isEmpty()) {
                    return emptyList()
                }
                val calendar = Calendar.getInstance()

                val locale = Locale.getDefault()
                val dateFormat = SimpleDateFormat("MMM-dd-yyyy", locale)

                // Convert to millis, calculate the dates to zero out their times, groups by day
                val dayGroups = entries
                    .filter { it.endDate != null }
                    .map {
                        // Always start from the endDate of the entry
                        // Make sure to zero out the time portion before grouping
                        val endDateTime = it.endDate!! * 1000 // convert to milliseconds
                        // endDate is stored in seconds, so it is multiplied by 1000 for Date; for
                        // example, 86,400 s becomes 86,400,000 ms.
                        calendar.time = Date(endDateTime)
                        // Truncating to local midnight makes every entry from the same day produce
                        // an equal Date, because Date equality compares milliseconds and
                        // calendar.time returns a new Date each time.
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                        calendar.set(Calendar.SECOND, 0)
                        calendar.set(Calendar.MILLISECOND, 0)
                        // Return a pair of the grouped date (zeroed time) and the original entry.
                        calendar.time to it
                    }
                    .groupBy { it.first } // Group by truncated date
                    .toSortedMap()   // Sort days in ascending order

                // Get latest date, shifted by 6 days per offset step
                val latestDate = dayGroups.keys.maxOrNull() ?: return emptyList()
                // The window is anchored to the latest day that has a load, not to today.
                calendar.time = latestDate
                // Example: at weekOffset 0 the window is L-5 through L, and at -1 it ends at L-6
                // and covers L-11 through L-6, so pages neither overlap nor skip days.
                calendar.add(Calendar.DAY_OF_YEAR, weekOffset * 6)

                // The 6 consecutive days ending at the shifted date
                val displayRange = mutableListOf<Date>()
                // Saved so that each loop pass can reset the shared calendar before stepping back.
                val lastDisplayedDay = calendar.time

                // Counting i down from 5 to 0 adds days oldest first, from L-5 up to L.
                for (i in 5 downTo 0) {
                    calendar.time = lastDisplayedDay
                    calendar.add(Calendar.DAY_OF_YEAR, -i)
                    displayRange.add(calendar.time)
                }

                // Build a LoadSummary for each displayed day
                val loadSummaries = displayRange.map { date ->
                    val entriesForDate = dayGroups[date]
                    // Each window day is built at midnight by the same calendar, so it matches the
                    // grouping keys; a day with no loads gets a count of 0.
                    LoadSummary(
                        date = dateFormat.format(date),
                        loadCount = entriesForDate?.size ?: 0
                    )
                }

                return loadSummaries

            } else {
                return emptyList()
            }
        } catch (e: SQLException) {
            Log.e("GraphActivity", "Could not summarize loads", e)
            return emptyList()
        }
    }

    /**
     * date uses the MMM-dd-yyyy text that refreshChart splits into label lines.
     */
    data class LoadSummary(val date: String, val loadCount: Int)

    /**
     * Rebuilds the chart data and the label row from scratch on every call, so paging only needs
     * to change weekOffset first.
     */
    private fun refreshChart() {
        val chart = findViewById<BarChart>(R.id.bar_chart)
        val summaries = getLoadSummary(weekOffset)

        /**
         * The bar x positions 0 to 5 follow the summary order, and the labels below use the same
         * order.
         */
        val entries = summaries.mapIndexed { index, entry ->
            BarEntry(index.toFloat(), entry.loadCount.toFloat())
        }

        val dataSet = BarDataSet(entries, "Weekly Loads")
        dataSet.apply {
            color = Color.GREEN
            valueTextColor = Color.WHITE
            valueTextSize = 18f
            valueTypeface = Typeface.DEFAULT_BOLD
            // Shows counts as whole numbers instead of the chart's float values.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
        }

        val barData = BarData(dataSet)
        /**
         * A width of 0.9 x-units leaves a 0.1 gap between adjacent bars.
         */
        barData.barWidth = 0.9f
        chart.data = barData

        // Disable zooming and scrolling
        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.isScaleEnabled = false
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false
        /**
         * Clears any highlight left over from earlier data.
         */
        chart.highlightValues(null)

        // Custom, multi-line x-axis labels
        val labelsContainer = findViewById<LinearLayout>(R.id.x_axis_labels)
        /**
         * Removes the old labels, otherwise each refresh would add another row's worth of labels.
         */
        labelsContainer.removeAllViews()

        // Keep the number of labels aligned with the number of bars
        val labelCount = entries.size
        /**
         * Zero width with weight 1 gives every label an equal share of the row, one share per bar.
         */
        val params = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )

        // One styled label per day
        for (i in 0 until labelCount) {
            val labelView = TextView(this).apply {
                // Example: "Mar-05-2024" splits into three parts and becomes "Mar 05" over "2024";
                // any other part count falls back to the raw date text.
                val formatted = summaries.getOrNull(i)?.date.orEmpty().split("-").let {
                    if (it.size == 3) "${it[0]} ${it[1]}\n${it[2]}" else summaries.getOrNull(i)?.date.orEmpty()
                }
                text = formatted
                setTextColor(Color.WHITE)
                textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                setTypeface(null, android.graphics.Typeface.BOLD)
            }
            // One params object is shared by all labels; these margins are in pixels.
            params.marginStart = 4
            params.marginEnd = 4
            labelsContainer.addView(labelView, params)
        }

        // Common styling
        chart.description.isEnabled = false

        // Invalidate the chart to redraw it
        chart.invalidate()
    }
}
