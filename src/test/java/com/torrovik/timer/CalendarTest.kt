/*
 * Robolectric tests of the in-app month calendar and the Day Details screen, driven through the
 * real main activity. Each test seeds time, load and edit rows for days of last month through
 * ORMLite DAOs and runs the main menu's calendar export. It then opens the calendar from the main
 * screen's icon and Day Details from a grid cell, each time building the next activity from the
 * intent the previous one fired, since Robolectric starts nothing by itself. The tests expect
 * exported days to be marked in the grid, and Day Details to show per-project rows plus a year
 * total. setUp must give each test a fresh database before building MainActivity; tearDown
 * restores the default time zone and the static feature flags that tests change.
 */
package com.torrovik.timer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Job 25: the in-app calendar and Day Details, fed by the main menu's calendar export. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class CalendarTest {

    private lateinit var main: MainActivity
    private lateinit var app: TimerApplication
    private lateinit var helper: DatabaseHelper
    private lateinit var p1: Project
    private lateinit var beta: Project
    /**
     * Default zone captured when the test instance is made, before any test changes it; tearDown
     * puts it back because one test switches to New York time.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // OpenHelperManager keeps its helper across tests: give this test its own database.
        (RuntimeEnvironment.getApplication() as TimerApplication).reinitializeHelper()
        // The next lines expect the fresh database to hold exactly one project named Project 1
        // once the main activity has been set up.
        main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        TestSupport.idle()
        app = main.application as TimerApplication
        helper = app.helper!!
        val projects = helper.getDao(Project::class.java)
        // single() throws if the name is missing or duplicated; the saved notes are what Day
        // Details is later expected to print.
        p1 = projects.queryForEq("name", "Project 1").single().also { it.notes = "Check tyres"; projects.update(it) }
        beta = Project("Beta").also { projects.create(it) }
        projects.create(Project("Idle")) // a project without entries
    }

    @After
    fun tearDown() {
        // Static state outlives the activity within the test JVM, so the zone and the companion
        // feature flags are reset here or they would leak into the next test.
        TimeZone.setDefault(zone)
        TestSupport.endTest()
        MainActivity.feature3 = false
        MainActivity.feature4 = false
    }

    /** Seconds of [day] of last month at the given local time. */
    private fun at(day: Int, hour: Int, minute: Int = 0, second: Int = 0): Long = Calendar.getInstance().apply {
        // Steps back a month before the day is set, so every seeded day is in the past; the day is
        // set afterwards on a lenient calendar, so a day past the month's end would roll into the
        // next month. Example: at(10, 9) is the epoch second of 09:00:00 local on the 10th of last
        // month.
        add(Calendar.MONTH, -1)
        set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, second); set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000

    private fun entry(project: Project, begin: Long, end: Long) = helper.getDao(TimeDataEntry::class.java).create(TimeDataEntry().also {
        it.project = project; it.beginDate = begin; it.endDate = end
        // getOffset takes epoch milliseconds, hence begin * 1000; the stored offset is in
        // milliseconds for the zone in force at the entry's start.
        it.offsetMs = TimeZone.getDefault().getOffset(begin * 1000)
    })

    private fun load(project: Project, begin: Long, end: Long) = helper.getDao(LoadDataEntry::class.java).create(LoadDataEntry().also {
        // Each load counts once, so two loads on a day show as Loads Today: 2.
        it.project = project; it.beginDate = begin; it.endDate = end; it.loadCount = 1
    })

    /** Two days of entries last month: the 10th (Project 1 2 h with 2 loads and an edit, Beta 1.5 h) and the 11th (Project 1 1 h). */
    private fun twoDays() {
        // Project 1 runs 09:00–11:00 on the 10th, 7200 s or 2.00 h, with both loads inside that
        // span; Beta's 13:00–14:30 is 5400 s or 1.50 h; the 11th adds 1 h for Project 1, so the
        // year total is 3.5 h through the 10th and 4.5 h from the 11th on.
        entry(p1, at(10, 9), at(10, 11)); load(p1, at(10, 9, 30), at(10, 9, 40)); load(p1, at(10, 10), at(10, 10, 10))
        entry(beta, at(10, 13), at(10, 14, 30))
        entry(p1, at(11, 8), at(11, 9))
        helper.getDao(EditLogEntry::class.java).create(EditLogEntry().also { it.project = p1; it.message = "edit"; it.date = at(10, 12) })
    }

    /** The main menu's Export to calendar; returns the snackbar's text. */
    private fun exportFromMenu(): String {
        // Triggers the options item as if chosen from the menu; the export then runs and reports
        // by snackbar.
        shadowOf(main).clickMenuItem(R.id.action_export_to_calendar)
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the main looper 100 ms at a time and looks for the snackbar's text view, for at
        // most 40 rounds; first() throws if none appears within those four seconds.
        val text = generateSequence { looper.idleFor(Duration.ofMillis(100)); main.window.decorView.findViewById<TextView>(R.id.snackbar_text) }
            .take(40).filterNotNull().first().text.toString().trim()
        looper.idleFor(Duration.ofSeconds(5)) // let the snackbar leave before the next one
        return text
    }

    /**
     * Drains the started-activity queue until it meets an intent for the given class; intents for
     * other activities are dropped, and the sequence ends, making first() throw, when
     * nextStartedActivity returns null.
     */
    private fun opened(from: Activity, cls: Class<*>): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }

    private fun openCalendar(): InAppCalendarActivity {
        main.findViewById<View>(R.id.calendar_icon).performClick()
        // The click only records the intent, so the calendar is built from it here; visible()
        // attaches the window so the grid lays out its cells.
        return Robolectric.buildActivity(InAppCalendarActivity::class.java, opened(main, InAppCalendarActivity::class.java)).setup().visible().get()
    }

    private fun cells(cal: Activity): List<View> {
        val grid = cal.findViewById<RecyclerView>(R.id.monthGrid)
        // findViewHolderForAdapterPosition gives null for any position not laid out, so every cell
        // must fit on the screen height set by the class's Config.
        TestSupport.idle()
        return (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun dayText(cell: View) = cell.findViewById<TextView>(R.id.dayNumber).text.toString()
    /**
     * single() requires the number to appear exactly once; padding cells have empty text and never
     * match.
     */
    private fun cell(cal: Activity, day: Int) = cells(cal).single { dayText(it) == day.toString() }
    /**
     * A cell counts as marked when its data container is visible; the result lists day numbers in
     * grid order.
     */
    private fun marked(cal: Activity) = cells(cal).filter { it.findViewById<View>(R.id.viewDataContainer).visibility == View.VISIBLE }.map { dayText(it).toInt() }
    private fun title(cal: Activity) = cal.findViewById<TextView>(R.id.monthTitle).text.toString()
    /**
     * Expected month title for an offset from now in the default locale; a negative offset moves
     * forward, so -1 is next month.
     */
    private fun monthTitle(monthsBack: Int) = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.MONTH, -monthsBack) }.time)

    private fun openDay(cal: Activity, day: Int): DayDetailsActivity {
        cell(cal, day).performClick()
        return Robolectric.buildActivity(DayDetailsActivity::class.java, opened(cal, DayDetailsActivity::class.java)).setup().visible().get()
    }

    /** Project rows of Day Details as "name|stats|notes". */
    private fun rows(details: Activity): List<String> {
        val list = details.findViewById<RecyclerView>(R.id.detailsList)
        TestSupport.idle()
        // Reads the list's attached children, so only rows that were laid out are counted.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { v ->
            listOf(R.id.projectName, R.id.statsText, R.id.notesText).joinToString("|") { v.findViewById<TextView>(it).text.toString() }
        }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun calendarShowsMonthWithExportedDaysAndNavigates() {
        twoDays()
        // One export covers three project-days: Project 1 on the 10th and the 11th, and Beta on
        // the 10th.
        assertEquals("Exported to Acme Calendar.", exportFromMenu())
        assertEquals(3, helper.getDao(ProjectExportEvent::class.java).countOf())

        val cal = openCalendar()
        assertEquals(monthTitle(0), title(cal))
        val grid = cells(cal)
        // Six rows of seven columns.
        assertEquals(42, grid.size)
        // DAY_OF_WEEK is 1 for Sunday, so value minus 1 is day 1's column; for a month starting on
        // a Wednesday (4) day 1 sits at index 3 after three blank cells.
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Sunday first: day 1 sits in its weekday's column, blank cells before it.
        assertEquals(first.get(Calendar.DAY_OF_WEEK) - 1, grid.indexOfFirst { dayText(it) == "1" })
        assertTrue(grid.take(first.get(Calendar.DAY_OF_WEEK) - 1).all { dayText(it).isEmpty() })
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // In the current month only today's number is expected to carry a background.
        val circled = grid.filter { it.findViewById<TextView>(R.id.dayNumber).background != null }
        assertEquals(listOf(today.toString()), circled.map { dayText(it) })
        assertEquals(R.drawable.bg_today_circle, shadowOf(circled[0].findViewById<TextView>(R.id.dayNumber).background).createdFromResId)
        // All seeded entries are last month, so nothing in the current month is marked.
        assertTrue(marked(cal).isEmpty())

        cal.findViewById<View>(R.id.prevMonth).performClick()
        assertEquals(monthTitle(1), title(cal))
        assertEquals(listOf(10, 11), marked(cal))
        // Last month holds no today, so no cell is circled.
        assertTrue(cells(cal).none { it.findViewById<TextView>(R.id.dayNumber).background != null })
        val day10 = cell(cal, 10)
        assertEquals(cal.getString(R.string.inapp_calendar_view_data), day10.findViewById<TextView>(R.id.viewDataLabel).text.toString())
        cell(cal, 12).performClick() // an unmarked day opens nothing
        // Drains every started intent and requires none of them to open Day Details.
        assertTrue(generateSequence { shadowOf(cal).nextStartedActivity }.none { it.component?.className == DayDetailsActivity::class.java.name })

        cal.findViewById<View>(R.id.nextMonth).performClick()
        cal.findViewById<View>(R.id.nextMonth).performClick()
        // Two steps forward from last month reach next month, which monthTitle(-1) formats.
        assertEquals(monthTitle(-1), title(cal))
        assertTrue(marked(cal).isEmpty())
    }

    @Test
    fun dayDetailsShowProjectRowsYearTotalNotesAndOperator() {
        // Notes and operator output depend on both these static flags and the matching
        // preferences; commit() writes the preferences synchronously before the screens read them.
        MainActivity.feature3 = true
        MainActivity.feature4 = true
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("pref_feature_notes", true).putBoolean("pref_feature_add_operator_name", true).commit()
        val settings = helper.getDao(Settings::class.java)
        // Updates the first settings row in place.
        settings.update(settings.queryForAll().first().also { it.operatorName = "Ann" })
        twoDays()
        exportFromMenu()
        val cal = openCalendar()
        cal.findViewById<View>(R.id.prevMonth).performClick()

        val d10 = openDay(cal, 10)
        val date10 = Calendar.getInstance().apply { timeInMillis = at(10, 0) * 1000 }.time
        assertEquals(SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault()).format(date10), text(d10, R.id.selectedDate))
        // Beta is expected before Project 1; Project 1 shows its 7200 s as 2.00 hours, its two
        // loads and the one edit logged at noon on the 10th.
        assertEquals(listOf(
            "Beta|Hours Today: 1.50\nLoads Today: 0\n(Edits: 0)\n|Project Notes:\n",
            "Project 1|Hours Today: 2.00\nLoads Today: 2\n(Edits: 1)\n|Project Notes:\nCheck tyres"), rows(d10))
        // Year total through the 10th: 2 h plus 1.5 h.
        assertEquals("3.5", text(d10, R.id.allProjectsHours))
        assertEquals(View.VISIBLE, d10.findViewById<View>(R.id.operatorBlock).visibility)
        assertEquals("Operator: Ann", text(d10, R.id.operatorNameText))
        // No equipment ID was set in this test.
        assertEquals(View.GONE, d10.findViewById<View>(R.id.equipmentText).visibility)
        assertEquals(View.GONE, d10.findViewById<View>(R.id.emptyView).visibility)

        val d11 = openDay(cal, 11)
        // Beta and Idle have nothing on the 11th, so one row remains.
        assertEquals(listOf("Project 1|Hours Today: 1.00\nLoads Today: 0\n(Edits: 0)\n|Project Notes:\nCheck tyres"), rows(d11))
        assertEquals("4.5", text(d11, R.id.allProjectsHours)) // year total up to and including the 11th
    }

    @Test
    fun dayWithoutRowsIsEmptyAndOffSettingsHideNotesAndOperator() {
        twoDays()
        exportFromMenu()
        val cal = openCalendar()
        cal.findViewById<View>(R.id.prevMonth).performClick()
        cell(cal, 11).performClick()
        // Reuses the intent fired for the 11th but overrides EXTRA_DAY with 12, a day with no
        // entries, since its unmarked cell opens nothing.
        val intent = opened(cal, DayDetailsActivity::class.java).putExtra("EXTRA_DAY", 12)
        val d12 = Robolectric.buildActivity(DayDetailsActivity::class.java, intent).setup().visible().get()
        assertTrue(rows(d12).isEmpty())
        assertEquals(View.VISIBLE, d12.findViewById<View>(R.id.emptyView).visibility)
        // Still 4.5: the 10th and the 11th both lie before the 12th.
        assertEquals("4.5", text(d12, R.id.allProjectsHours))

        val d10 = openDay(cal, 10)
        // With the notes preference left off, each row carries the placeholder instead of the
        // notes.
        assertTrue(rows(d10).all { it.endsWith("|Project Notes:\nFeature not enabled in settings.") })
        // Operator output is hidden with the default settings.
        assertEquals(View.GONE, d10.findViewById<View>(R.id.operatorBlock).visibility)
    }

    @Test
    fun dayBoundariesAndReExportKeepOneRowPerProjectAndDay() {
        // Local days that are not UTC days: 23:00 on the 20th is already the 21st in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // 23:00:00 to 23:59:59 is 3599 s; the expected 0.99 hours shows 3599 / 3600 = 0.9997 cut,
        // not rounded, to two places.
        entry(p1, at(20, 23), at(20, 23, 59, 59)) // ends on the last second of the 20th
        entry(p1, at(21, 0), at(21, 1))           // begins on midnight of the 21st
        // The first export covers the 20th and the first hour of the 21st.
        exportFromMenu()
        entry(p1, at(21, 2), at(21, 3))           // exported later into the same day
        // The second export takes in the new hour on the 21st; the third finds nothing new.
        assertEquals("Exported to Acme Calendar.", exportFromMenu())
        assertEquals("Nothing to export.", exportFromMenu())

        // Keys are local midnights in epoch seconds; the 21st's value is 3600 + 3600 = 7200 s
        // after the re-export.
        val events = helper.getDao(ProjectExportEvent::class.java).queryForAll().associate { it.eventDate to it.calculatedTime }
        assertEquals(mapOf(at(20, 0) to 3599L, at(21, 0) to 7200L), events)
        val cal = openCalendar()
        cal.findViewById<View>(R.id.prevMonth).performClick()
        assertEquals(listOf(20, 21), marked(cal))
        // Compares only each row's first line, the name and hours.
        assertEquals(listOf("Project 1|Hours Today: 0.99"), rows(openDay(cal, 20)).map { it.substringBefore("\n") })
        assertEquals(listOf("Project 1|Hours Today: 2.00"), rows(openDay(cal, 21)).map { it.substringBefore("\n") })
    }
}
