/*
 * Tests the time entries screens end to end. Each test seeds TimeDataEntry, LoadDataEntry and
 * ProjectExportEvent rows straight through the application's database helper. It reaches the list
 * by the folder icon and a project row's hours button, then taps row buttons, pickers and
 * confirmation dialogs. It finally checks the rows, snackbar texts, edit log messages and export
 * events left behind. Times come from at as whole seconds relative to local midnight, so
 * expectations hold on any day. Because all screens share one started-activity queue and the main
 * screen may keep its own dialogs open, next, edits and dialog pick out only what belongs to the
 * screen in question.
 */
package com.torrovik.timer

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.util.DateHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Jobs 15-18: the time entries of a project, opened from its row's hours button. */
@RunWith(RobolectricTestRunner::class)
class TimeEntriesTest {
    /**
     * Set after the main screen is built, from the application Robolectric created for this test.
     */
    private lateinit var app: TimerApplication
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The running-timer flag is static and would otherwise carry over from an earlier test,
        // adding a running row and refusals.
        MainActivity.isProjectTimerRunning = false
        main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        TestSupport.idle()
        app = RuntimeEnvironment.getApplication() as TimerApplication
    }

    @After
    fun stop() {
        MainActivity.isProjectTimerRunning = false
        TestSupport.endTest()
    }

    /**
     * The project the main screen selected; entries go to it unless another is given.
     */
    private val project get() = app.currentProject!!

    /** Seconds of [hour]:[minute] on the day [daysAgo] days before today. */
    private fun at(daysAgo: Int, hour: Int, minute: Int = 0): Long =
        DateHelper.getDayMidnight(System.currentTimeMillis()).apply {
            // For example, at(1, 9, 30) is yesterday at 09:30 local time; dividing by 1000 gives
            // the seconds the entry fields store.
            add(Calendar.DAY_OF_MONTH, -daysAgo); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        }.timeInMillis / 1000

    /**
     * Stores a closed entry for p and returns it so the test can fetch it again by id.
     */
    private fun entry(begin: Long, end: Long, p: Project = project) = TimeDataEntry().also {
        it.beginDate = begin; it.endDate = end; it.project = p; app.helper!!.timeDataEntryDao.create(it)
    }

    /**
     * Stores an export event for the given day with calculatedTime seconds, using the negated day
     * as its event id so each day's id differs.
     */
    private fun event(p: Project, day: Long, seconds: Long) = app.helper!!.getDao(ProjectExportEvent::class.java)
        .create(ProjectExportEvent().also { it.project = p; it.eventId = -day; it.eventDate = day; it.calculatedTime = seconds })

    private fun events() = app.helper!!.getDao(ProjectExportEvent::class.java).queryForAll()
    private fun entries() = app.helper!!.timeDataEntryDao.queryForAll()
    /**
     * Messages of all edit log rows in table order; !! fails on a row without one.
     */
    private fun log() = app.helper!!.getDao(EditLogEntry::class.java).queryForAll().map { it.message!! }

    /**
     * Skips queued intents for other screens until one targets cls; first() throws if none does.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().visible().get().also { TestSupport.idle() }
    }

    /** Main screen, folder icon, then the hours button of the project's row. */
    private fun openEntries(row: Int = 0): TimeEntriesActivity {
        main.findViewById<View>(R.id.open_folder_icon).performClick()
        val projects = next(main, ProjectsActivity::class.java)
        // getChildAt only finds rows the list has laid out, so the requested row must be among the
        // visible ones.
        projects.findViewById<ListView>(R.id.projectsListView).getChildAt(row)
            .findViewById<View>(R.id.projects_listview_row_button_openhours).performClick()
        return next(projects, TimeEntriesActivity::class.java)
    }

    /**
     * Measures and lays out the list in a 480 by 2000 box so its child views exist; only rows that
     * fit are returned, which covers these short lists.
     */
    private fun rows(a: TimeEntriesActivity) = a.findViewById<ListView>(R.id.list_view_time_entries).let { lv ->
        lv.measure(0, 0); lv.layout(0, 0, 480, 2000); (0 until lv.childCount).map { lv.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Idles after the tap so the dialogs, snackbars and background saves it starts are in place
     * before checking.
     */
    private fun click(row: View, id: Int) { row.findViewById<View>(id).performClick(); TestSupport.idle() }

    /** The newest dialog showing over [a] (the main screen may show its own meanwhile). */
    private fun dialog(a: Activity) = ShadowDialog.getShownDialogs().last { d ->
        d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === a }
    }

    /**
     * button1 and button2 are the framework ids of a dialog's positive and negative buttons.
     */
    private fun confirm(a: Activity, yes: Boolean = true) {
        dialog(a).findViewById<View>(if (yes) android.R.id.button1 else android.R.id.button2).performClick()
        TestSupport.idle()
    }

    /**
     * Framework AlertDialogs give their title through the shadow; AppCompat dialogs are read from
     * their alertTitle view instead.
     */
    private fun title(a: Activity): String = dialog(a).let { d ->
        (d as? android.app.AlertDialog)?.let { shadowOf(it).title.toString() }
            ?: d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()
    }

    /**
     * Splits the day into year, month and day for the picker; Calendar months start at 0, as
     * DatePickerDialog also expects.
     */
    private fun pickDate(a: Activity, daysAgo: Int) {
        val day = Calendar.getInstance().apply { timeInMillis = at(daysAgo, 0) * 1000 }
        a.findViewById<View>(R.id.time_entry_edit_date_spinner).performClick()
        (dialog(a) as DatePickerDialog).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        confirm(a)
    }

    /**
     * Opens the time picker of the given field, sets the time and confirms it, as a user would.
     */
    private fun pickTime(a: Activity, view: Int, hour: Int, minute: Int) {
        a.findViewById<View>(view).performClick()
        (dialog(a) as TimePickerDialog).updateTime(hour, minute)
        confirm(a)
    }

    /** Taps Save and gives the title of the confirmation it asks. */
    private fun save(a: Activity): String {
        a.findViewById<View>(R.id.save_button).performClick()
        TestSupport.idle()
        return title(a)
    }

    /** Edit screens asked for since the last call (the started-activity queue is shared by all screens). */
    private fun edits(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }
        .filter { it.component?.className == TimeEntryEditActivity::class.java.name }.toList()

    /**
     * Null when no snackbar view is attached to the window.
     */
    private fun snackbar(a: Activity): String? = find(a.window.decorView, R.id.snackbar_text)?.text?.toString()

    /**
     * Depth-first search for the first view with that id; the cast assumes the view found is a
     * TextView.
     */
    private fun find(v: View, id: Int): TextView? = when {
        v.id == id -> v as TextView
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), id) }
        else -> null
    }

    @Test
    fun listShowsClosedEntriesNewestFirst() {
        // Three closed entries created out of date order.
        entry(at(3, 9), at(3, 10, 30))
        entry(at(1, 8), at(1, 9))
        entry(at(2, 8), at(2, 8, 45))
        // An entry with no end date, left off the list while the timer is not running, so three
        // rows remain.
        TimeDataEntry().also { it.beginDate = at(0, 7); it.project = project; app.helper!!.timeDataEntryDao.create(it) }

        val rows = rows(openEntries())
        assertEquals(3, rows.size)
        // Formats a day in the default locale's date style, as the rows do.
        val day = { s: Long -> DateFormat.getDateInstance().format(Date(s * 1000)) }
        assertEquals(listOf(day(at(1, 0)), day(at(2, 0)), day(at(3, 0))), rows.map { text(it, R.id.time_entry_listview_row_date) })
        // Totals in hours and minutes: 60 minutes shows 1:00, 45 minutes 0:45, and 90 minutes
        // 1:30.
        assertEquals(listOf("1:00", "0:45", "1:30"), rows.map { text(it, R.id.time_entry_listview_row_total_time) })
        // rows[2] is the oldest entry, 09:00 to 10:30 three days ago.
        assertEquals("09:00 AM", text(rows[2], R.id.time_entry_listview_row_begin_time))
        assertEquals("10:30 AM", text(rows[2], R.id.time_entry_listview_row_end_time))
    }

    @Test
    fun runningTimerTicksTopRowWhichCannotBeEditedDeletedOrAddedTo() {
        // One finished entry each for the current project and a second project.
        entry(at(1, 8), at(1, 9))
        val other = Project().also { it.name = "Project 2"; app.helper!!.getDao(Project::class.java).create(it) }
        entry(at(1, 8), at(1, 9), other)
        // Starting the timer adds a running entry for the current project, which becomes the
        // list's top row.
        main.findViewById<View>(R.id.text_startstop_project_timer).performClick()
        TestSupport.idle()
        assertTrue(MainActivity.isProjectTimerRunning)

        val list = openEntries()
        var rows = rows(list)
        assertEquals(2, rows.size)
        val before = text(rows[0], R.id.time_entry_listview_row_total_time)
        // Waits over a second of real time and runs a second of looper time so the ticking total
        // shows a new value. A running total has seconds, unlike closed rows.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(before, before.matches(Regex("\\d+:\\d\\d:\\d\\d")))
        // rows[0] is the same view object, updated in place by the ticking.
        assertNotEquals(before, text(rows[0], R.id.time_entry_listview_row_total_time))

        click(rows[0], R.id.time_entry_listview_row_button_edit)
        assertEquals("  Stop the timer to edit this Time Entry!", snackbar(list))
        click(rows[0], R.id.time_entry_listview_row_button_delete)
        assertEquals("  Stop the timer to delete this Time Entry!", snackbar(list))
        // Neither refused tap started an edit screen or deleted anything: two seeded entries plus
        // the running one make three.
        assertTrue(edits(list).isEmpty())
        assertEquals(3, entries().size)

        // Here the add screen itself refuses: it starts, shows its snackbar and finishes.
        list.findViewById<View>(R.id.plus_icon).performClick()
        val add = next(list, TimeEntryEditActivity::class.java)
        assertTrue(add.isFinishing)
        assertEquals("  Cannot add a new time entry while the timer is running!", snackbar(add))

        // Another project's newest entry has no running row above it and stays editable.
        val others = openEntries(1)
        rows = rows(others)
        assertEquals(1, rows.size)
        click(rows[0], R.id.time_entry_listview_row_button_edit)
        // Not finishing means the edit screen accepted the entry.
        assertFalse(next(others, TimeEntryEditActivity::class.java).isFinishing)
    }

    @Test
    fun addOneHourEntryChosenWithPickersAndSave() {
        val list = openEntries()
        list.findViewById<View>(R.id.plus_icon).performClick()
        val edit = next(list, TimeEntryEditActivity::class.java)
        val begin = edit.findViewById<TextView>(R.id.time_entry_edit_begin_time_spinner)
        val end = edit.findViewById<TextView>(R.id.time_entry_edit_end_time_spinner)

        val hhmm = SimpleDateFormat("hh:mm a", Locale.getDefault())
        // A new entry's end defaults to one hour after its begin; comparing through the same
        // 12-hour format keeps the check valid across noon or midnight.
        assertEquals(hhmm.format(Date(hhmm.parse(begin.text.toString())!!.time + 3600_000)), end.text.toString())

        pickDate(edit, 2)
        pickTime(edit, R.id.time_entry_edit_begin_time_spinner, 7, 15)
        pickTime(edit, R.id.time_entry_edit_end_time_spinner, 8, 15)
        assertEquals("07:15 AM", begin.text.toString())
        assertEquals("08:15 AM", end.text.toString())
        // save returns the confirmation title, and only the confirm tap writes the entry.
        save(edit)
        confirm(edit)
        assertTrue(edit.isFinishing)
        val saved = entries().single()
        // at yields the same seconds the pickers produced, so the comparison is exact.
        assertEquals(at(2, 7, 15), saved.beginDate)
        assertEquals(at(2, 8, 15), saved.endDate)
        assertEquals(project.id, saved.project!!.id)
        // Adding writes exactly one edit log message.
        assertTrue(log().single(), log().single().startsWith("A new time entry on "))
    }

    @Test
    fun editMovingTheDayMovesLoadsAndRebuildsBothDaysExports() {
        // One hour three days ago, with a one-minute load inside it and an export event already
        // counting that hour.
        val old = entry(at(3, 9), at(3, 10))
        val load = LoadDataEntry().also { it.beginDate = at(3, 9, 30); it.endDate = at(3, 9, 31); it.loadCount = 1; it.project = project }
        app.helper!!.getDao(LoadDataEntry::class.java).create(load)
        event(project, at(3, 0), 3600)

        val list = openEntries()
        click(rows(list)[0], R.id.time_entry_listview_row_button_edit)
        val edit = next(list, TimeEntryEditActivity::class.java)
        // Moves the entry to yesterday and extends it to 09:00-11:00, two hours long.
        pickDate(edit, 1)
        pickTime(edit, R.id.time_entry_edit_end_time_spinner, 11, 0)
        // A changed day brings a different confirmation title than a same-day save.
        assertEquals("Move Time Entry to Another Day?", save(edit))
        confirm(edit)

        val moved = app.helper!!.timeDataEntryDao.queryForId(old.id)
        assertEquals(at(1, 9), moved.beginDate)
        assertEquals(at(1, 11), moved.endDate)
        val movedLoad = app.helper!!.getDao(LoadDataEntry::class.java).queryForAll().single()
        // The load moves by the same two days and keeps its 09:30 start.
        assertEquals(at(1, 9, 30), movedLoad.beginDate)
        val e = events().single()
        // The old day's event is gone and a single event for yesterday counts 7200 seconds.
        assertEquals(at(1, 0), e.eventDate)
        assertEquals(7200L, e.calculatedTime)
        // The log reports the gain: two hours now against one before, so 1:00 added.
        assertTrue(log().single(), log().single().matches(Regex("A time entry on .* was edited\\. 1:00 added\\.")))

        // Back on the list, a shorter time on the same day is logged as removed.
        click(rows(list)[0], R.id.time_entry_listview_row_button_edit)
        val again = next(list, TimeEntryEditActivity::class.java)
        // Shortening 09:00-11:00 to 09:00-09:30 leaves 1800 seconds, and the log reports 1:30
        // removed.
        pickTime(again, R.id.time_entry_edit_end_time_spinner, 9, 30)
        assertEquals("Confirm Save", save(again))
        confirm(again)
        assertEquals(1800L, events().single().calculatedTime)
        assertTrue(log().last(), log().last().endsWith("was edited. 1:30 removed."))

        // The day was never exported: a later export adds nothing to its rebuilt event.
        app.calendarExporter!!.exportTimes(app.helper!!)
        // The pair checks seconds and loads, so the moved load still counts once.
        assertEquals(1800L to 1L, events().single().let { it.calculatedTime to it.calculatedLoads })

        // An entry over midnight saved unchanged keeps its end on the next day.
        val night = entry(at(4, 23), at(3, 1))
        val fresh = openEntries()
        click(rows(fresh)[1], R.id.time_entry_listview_row_button_edit)
        val overnight = next(fresh, TimeEntryEditActivity::class.java)
        assertEquals("Confirm Save", save(overnight))
        confirm(overnight)
        // The end keeps its next-day date instead of being put on the begin's day.
        assertEquals(at(3, 1), app.helper!!.timeDataEntryDao.queryForId(night.id).endDate)
    }

    @Test
    fun deleteAfterYesRemovesEntryAndItsDaysExportEvent() {
        // The entry two days ago has an export event for its day; yesterday's entry has none.
        val gone = entry(at(2, 9), at(2, 10))
        entry(at(1, 9), at(1, 10))
        event(project, at(2, 0), 3600)
        val list = openEntries()

        // rows[1] is the older entry; answering no keeps both.
        click(rows(list)[1], R.id.time_entry_listview_row_button_delete)
        confirm(list, yes = false)
        assertEquals(2, entries().size)

        click(rows(list)[1], R.id.time_entry_listview_row_button_delete)
        assertEquals("Are you sure?", title(list))
        confirm(list)
        assertNull(app.helper!!.timeDataEntryDao.queryForId(gone.id))
        // The list refreshes to one row after the delete.
        assertEquals(1, rows(list).size)
        // Deleting a day's only entry also removes that day's export event.
        assertTrue(events().isEmpty())
        assertTrue(log().single(), log().single().matches(Regex("Time Entry from 09:00 AM to 10:00 AM on .* was deleted\\.")))
    }

    @Test
    fun deletingOneOfADaysEntriesLeavesTheDaysEventAtTheRest() {
        // Exporting these two entries counts one hour plus two hours, 10800 seconds.
        entry(at(2, 9), at(2, 10))
        entry(at(2, 11), at(2, 13))
        app.calendarExporter!!.exportTimes(app.helper!!)
        assertEquals(10800L, events().single().calculatedTime)
        // Two entries of a day not exported yet.
        entry(at(1, 9), at(1, 9, 45))
        entry(at(1, 11), at(1, 11, 45))
        val list = openEntries()

        // Newest first, rows[3] is the 09:00-10:00 entry two days ago, and after the refresh
        // rows[0] is yesterday's 11:00 entry.
        click(rows(list)[3], R.id.time_entry_listview_row_button_delete)
        confirm(list)
        click(rows(list)[0], R.id.time_entry_listview_row_button_delete)
        confirm(list)
        app.calendarExporter!!.exportTimes(app.helper!!)
        // Two days ago keeps its 11:00-13:00 entry at 7200 seconds; yesterday's remaining 45
        // minutes export as 2700.
        assertEquals(listOf(7200L, 2700L), events().sortedBy { it.eventDate }.map { it.calculatedTime })
    }

    @Test
    fun securityAsksAdminPasswordBeforeAddEditAndDelete() {
        // Turns security on with an admin password before the list opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_security_enabled", true)
            .putString("pref_admin_password", "Kestrel-9").commit()
        entry(at(1, 9), at(1, 10))
        val list = openEntries()
        // Idles so the dialog fragment shows, then finds it by its tag, fills in the password and
        // presses the positive button.
        fun password(typed: String) {
            TestSupport.idle()
            (list.supportFragmentManager.findFragmentByTag("Enter Password") as PasswordDialog).dialog!!
                .findViewById<EditText>(R.id.password).setText(typed)
            confirm(list)
        }

        // A wrong password shows a snackbar and starts no edit screen.
        list.findViewById<View>(R.id.plus_icon).performClick()
        password("wrong")
        assertEquals("  Incorrect administrator password!", snackbar(list))
        assertTrue(edits(list).isEmpty())
        list.findViewById<View>(R.id.plus_icon).performClick()
        password("Kestrel-9")
        // edits drains the queue, so each later check counts only new intents.
        assertEquals(1, edits(list).size)

        click(rows(list)[0], R.id.time_entry_listview_row_button_edit)
        // Edit waits for the password, so nothing starts before it is entered.
        assertTrue(edits(list).isEmpty())
        password("Kestrel-9")
        // The edit intent carries the entry's id in its extras, 1 for the only seeded entry.
        assertEquals(1L, edits(list).single().getLongExtra("timeEntryId", -1))

        // Delete asks for the password first, then shows its own yes/no confirmation.
        click(rows(list)[0], R.id.time_entry_listview_row_button_delete)
        password("Kestrel-9")
        confirm(list)
        assertTrue(entries().isEmpty())
    }
}
