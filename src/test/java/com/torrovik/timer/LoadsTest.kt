/*
 * Drives the load list, its edit and delete dialogs, and the load chart through Robolectric,
 * seeding loads and export events straight into the database with the application's helper. Each
 * test first builds MainActivity with main(), which sets app; the seeding and reading helpers use
 * app, so they work only after that call. Screens reached from a menu item or a button are found
 * among the intents the current activity started, and are then built by open(). rows() lays a list
 * out again so its children reflect the data now, and the assertions read row texts, dialogs and
 * database rows.
 */
package com.torrovik.timer

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.util.DateHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** Jobs 19-20: the Load Count List (menu) and the Load Count Chart (list toolbar icon, project row button). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoadsTest {
    /**
     * Set by main(); addLoad, addEvent, eventLoads and loads all read it, so calling any of them
     * before main() throws.
     */
    private lateinit var app: TimerApplication

    @After
    fun tearDown() = TestSupport.endTest()

    private fun main(): MainActivity {
        // Setup runs before anything is seeded, so the application and its database helper already
        // exist when the helpers use them.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        TestSupport.idle()
        app = main.application as TimerApplication
        return main
    }

    /** 10:00 (plus [minutes]) on the day [daysAgo] before today, in epoch seconds. */
    private fun at(daysAgo: Int, minutes: Int = 0): Long = Calendar.getInstance().run {
        // Days are moved first and the clock fields set afterwards, so the hour is 10 whatever the
        // current time of day.
        add(Calendar.DAY_OF_MONTH, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, minutes); set(Calendar.SECOND, 0)
        // Only the seconds field was zeroed, so the integer division drops the milliseconds left
        // over from the current time.
        timeInMillis / 1000
    }

    /**
     * The load begins lap seconds before end and counts one; the default of 125 s is the "02:05"
     * lap time the list shows.
     */
    private fun addLoad(project: Project, end: Long, lap: Long = 125): LoadDataEntry = LoadDataEntry().also {
        it.project = project; it.beginDate = end - lap; it.endDate = end; it.loadCount = 1
        app.helper!!.getDao(LoadDataEntry::class.java).create(it)
    }

    private fun addEvent(project: Project, daysAgo: Int, loads: Long) = ProjectExportEvent().also {
        // eventId is daysAgo + 1, and eventLoads adds 1 to its argument in the same way, so both
        // helpers take the same daysAgo.
        it.eventId = (daysAgo + 1).toLong(); it.project = project; it.calculatedLoads = loads
        // The event date is local midnight of that day, in seconds.
        it.eventDate = DateHelper.getDayMidnight(at(daysAgo) * 1000).timeInMillis / 1000
        app.helper!!.getDao(ProjectExportEvent::class.java).create(it)
    }

    /**
     * Throws if no event was seeded for that day.
     */
    private fun eventLoads(id: Int) =
        app.helper!!.getDao(ProjectExportEvent::class.java).queryForAll().first { it.eventId == id + 1L }.calculatedLoads

    /** The next activity [from] started of class [cls] (others, such as registration, are skipped), built and shown. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        // Runs the main looper's posted work for 200 ms so that a start posted with a delay has
        // been issued before the intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // nextStartedActivity takes one intent off the queue per call and returns null when none
        // is left, which ends the sequence; first throws if no intent for cls was started.
        val intent = generateSequence { shadowOf(from).nextStartedActivity }
            .first { it.component?.className == cls.name }
        // visible() attaches the window, so views get laid out and dialogs can be shown.
        return Robolectric.buildActivity(cls, intent).setup().visible().get().also { TestSupport.idle() }
    }

    /** The rows a list shows now (laid out again, as the next frame would). */
    private fun rows(screen: Activity, listId: Int = R.id.list_view_load_count): List<View> {
        val lv = screen.findViewById<ListView>(listId)
        // Measures with unspecified specs and lays out at 1080x1920, so the ListView builds
        // children from its adapter's current data rather than from the last layout.
        lv.measure(0, 0); lv.layout(0, 0, 1080, 1920)
        return (0 until lv.childCount).map { lv.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun openList(): LoadCountActivity {
        val main = main()
        shadowOf(main).clickMenuItem(R.id.action_load_count_list)
        return open(main, LoadCountActivity::class.java)
    }

    private fun loads() = app.helper!!.getDao(LoadDataEntry::class.java).queryForAll()

    @Test
    fun listShowsLoadsNewestFirstAndMovesOneToAnotherDay() {
        main()
        val project = app.currentProject!!
        // A lap of 3725 s is 1 h 2 min 5 s and shows as "1:02:05"; the 125 s default shows as
        // "02:05", with no hour part.
        val older = addLoad(project, at(3), lap = 3725)
        // At 10:30 one day ago this is the newer load, so it is rows[0].
        addLoad(project, at(1, 30))
        // The event three days ago counts one load and the event two days ago counts none; the
        // move should shift that count from the first to the second.
        addEvent(project, 3, 1); addEvent(project, 2, 0)
        val list = openList()

        val rows = rows(list)
        assertEquals(2, rows.size)
        val day1 = DateFormat.format("MMM-dd-yyyy", Date(at(1) * 1000)).toString()
        assertEquals(list.getString(R.string.new_date_time_format, day1, "10:30 AM"), text(rows[0], R.id.load_count_row_date))
        assertEquals("02:05", text(rows[0], R.id.load_count_row_lap_time))
        assertEquals("1:02:05", text(rows[1], R.id.load_count_row_lap_time))

        // Move the older load one day later: pick the date, then confirm "Move".
        rows[1].findViewById<ImageButton>(R.id.load_count_edit).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Two days ago: picking this date moves the older load from three days ago to one day
        // later.
        val target = Calendar.getInstance().apply { timeInMillis = at(2) * 1000 }
        picker.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestSupport.idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(confirm).message.contains("remain unchanged"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()

        val moved = loads().first { it.id == older.id }
        // The load keeps its time of day and its length: the end becomes 10:00 two days ago and
        // the begin stays 3725 s before it.
        assertEquals(at(2), moved.endDate)
        assertEquals(at(2) - 3725, moved.beginDate)
        // The export counts follow the move: the day three days ago drops from 1 to 0, and the day
        // two days ago rises from 0 to 1.
        assertEquals(0L, eventLoads(3))
        assertEquals(1L, eventLoads(2))
        // When rows are read again, the moved load is still second, now showing the new date at
        // 10:00.
        assertEquals(list.getString(R.string.new_date_time_format, DateFormat.format("MMM-dd-yyyy", Date(at(2) * 1000)), "10:00 AM"),
            text(rows(list)[1], R.id.load_count_row_date))
    }

    @Test
    fun deleteRemovesLoadAfterYesAndLogsIt() {
        main()
        val project = app.currentProject!!
        // At one day ago this is the newer load, so it is rows[0].
        val load = addLoad(project, at(1))
        addLoad(project, at(2))
        // The event one day ago counts this single load, so deleting the load should bring its
        // count to 0.
        addEvent(project, 1, 1)
        val list = openList()

        rows(list)[0].findViewById<ImageButton>(R.id.load_count_delete).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Answering No keeps both loads.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(2, loads().size)

        rows(list)[0].findViewById<ImageButton>(R.id.load_count_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()

        assertTrue(loads().none { it.id == load.id })
        // Only the load from two days ago is left.
        assertEquals(1, rows(list).size)
        assertEquals(0L, eventLoads(1))
        val log = app.helper!!.getDao(EditLogEntry::class.java).queryForAll()
        // The whole log is the failure message, so a failing run shows what was logged.
        assertTrue(log.toString(), log.any { it.message!!.startsWith("Deleted 1 Load With Date/Time:") && it.project?.id == project.id })

        // A database error while deleting is shown in a snackbar, not thrown from the click.
        app.helper!!.writableDatabase.execSQL("DROP TABLE loadData")
        rows(list)[0].findViewById<ImageButton>(R.id.load_count_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // This app's snackbar texts begin with two spaces.
        assertEquals("  Problem with database!", list.findViewById<TextView>(R.id.snackbar_text)?.text.toString())
    }

    @Test
    fun chartFromListShowsSixDaysOfLoadsAndPagesByWeek() {
        main()
        val project = app.currentProject!!
        // Latest day with a load is yesterday: 2 loads; 2 days before it 1; 7 days before it 3.
        listOf(1, 1, 3, 8, 8, 8).forEachIndexed { i, d -> addLoad(project, at(d, i)) }
        val list = openList()
        // The graph item on the list opens the chart for the current project.
        shadowOf(list).clickMenuItem(R.id.action_graph)
        val graph = open(list, LoadGraphActivity::class.java)

        // The total counts all six loads, not just the ones in the week shown.
        assertEquals("${project.name} - Total Loads: 6", graph.findViewById<TextView>(R.id.project_name_label).text.toString())
        val chart = graph.findViewById<BarChart>(R.id.bar_chart)
        fun bars() = chart.data!!.dataSet.entries.map { it.x.toInt() to it.y.toInt() }
        fun labels() = graph.findViewById<LinearLayout>(R.id.x_axis_labels).let { l ->
            (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() }
        }
        fun label(daysAgo: Int) = DateFormat.format("MMM dd\nyyyy", Date(at(daysAgo) * 1000)).toString()

        // Bars x = 0..5 stand for six down to one day ago: three days ago is x = 3 with 1 load,
        // and one day ago is x = 5 with 2.
        assertEquals(listOf(0 to 0, 1 to 0, 2 to 0, 3 to 1, 4 to 0, 5 to 2), bars())
        // The labels run from oldest to newest and end on the latest day that has a load.
        assertEquals((6 downTo 1).map { label(it) }, labels())

        // Each day's value is written above its bar as a whole number.
        val set = chart.data!!.dataSet
        assertEquals(listOf("0", "0", "0", "1", "0", "2"), set.entries.map { set.valueFormatter!!.getFormattedValue(it.y) })

        graph.findViewById<View>(R.id.prev_week_button).performClick()
        // One week earlier covers twelve to seven days ago; the three loads from eight days ago
        // land at x = 4.
        assertEquals(listOf(0, 0, 0, 0, 3, 0), bars().map { it.second })
        assertEquals((12 downTo 7).map { label(it) }, labels())
        graph.findViewById<View>(R.id.next_week_button).performClick()
        // Two steps forward from there go one week past the start, to days 0 through -5 ago, which
        // have no loads.
        graph.findViewById<View>(R.id.next_week_button).performClick()
        assertEquals(listOf(0, 0, 0, 0, 0, 0), bars().map { it.second })
        assertEquals((0 downTo -5).map { label(it) }, labels())
    }

    @Test
    fun chartOfEmptyProjectFromProjectRowHasNoBars() {
        val main = main()
        // The current project has a load, so the empty chart comes from choosing the other
        // project, not from an empty database.
        addLoad(app.currentProject!!, at(1))
        val empty = Project("Empty", 1)
        app.helper!!.getDao(Project::class.java).create(empty)
        main.findViewById<View>(R.id.open_folder_icon).performClick()
        val projects = open(main, ProjectsActivity::class.java)

        // Rows are found by name, because the list order depends on when each project was used.
        val row = rows(projects, R.id.projectsListView).first { text(it, R.id.projects_listview_row_projectname) == "Empty" }
        row.findViewById<View>(R.id.projects_listview_row_button_chart).performClick()
        val graph = open(projects, LoadGraphActivity::class.java)

        assertEquals("Empty - Total Loads: 0", graph.findViewById<TextView>(R.id.project_name_label).text.toString())
        assertTrue(graph.findViewById<BarChart>(R.id.bar_chart).data!!.dataSet.entries.isEmpty())
        // No bars also means no x-axis labels.
        assertEquals(0, graph.findViewById<LinearLayout>(R.id.x_axis_labels).childCount)
    }
}
