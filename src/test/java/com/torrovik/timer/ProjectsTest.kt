/*
 * Covers the Projects screen: listing, adding, renaming, deleting and selecting projects, and the
 * row buttons that open other screens. open() builds MainActivity, clicks its folder icon, pauses
 * it and builds ProjectsActivity from the intent it started; tests seed data before open() so the
 * list shows it. Dialogs are fetched by fragment tag and driven through type and press, and
 * refusals are checked as snackbar texts found by id in the window. Outcomes are read from list
 * rows, the database through the application's helper and the edit log.
 */
package com.torrovik.timer

import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.ProjectExportEvent
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 10-14: the Projects screen, opened from the main screen's folder icon. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    private lateinit var mainController: ActivityController<MainActivity>
    private lateinit var screen: ProjectsActivity
    private val app get() = RuntimeEnvironment.getApplication() as TimerApplication
    /**
     * Epoch seconds, fixed when the test instance is created; every seeded date is an offset from
     * it.
     */
    private val now = System.currentTimeMillis() / 1000

    /** OpenHelperManager keeps its helper, and so the last test's database, across tests. */
    @After
    fun reset() {
        // The companion flag outlives the activity, so it is cleared for the next test.
        MainActivity.isProjectTimerRunning = false
        TestSupport.endTest()
    }

    private fun open() {
        mainController = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        val main = mainController.get()
        TestSupport.idle()
        main.findViewById<View>(R.id.open_folder_icon).performClick()
        // Pausing puts the main screen in the background, as it would be behind Projects; the
        // rename test resumes it later to see the new name.
        mainController.pause()
        // Takes the first ProjectsActivity intent and skips other started screens such as
        // registration; throws if none was started.
        val intent = started(main).first { it.component?.className == ProjectsActivity::class.java.name }
        screen = Robolectric.buildActivity(ProjectsActivity::class.java, intent).setup().visible().get()
        TestSupport.idle()
    }

    private fun started(a: android.app.Activity) = generateSequence { shadowOf(a).nextStartedActivity }.toList()

    private fun project(name: String, usedAgo: Long): Project {
        // usedDate is when the project was last used; older values place it lower in the list.
        val p = Project(name).apply { usedDate = now - usedAgo }
        app.helper!!.getDao(Project::class.java).create(p)
        return p
    }

    private fun rows(): List<View> {
        val list = screen.findViewById<ListView>(R.id.projectsListView)
        // Idles first so that list updates posted by a dialog have run.
        TestSupport.idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(name: String) = rows().first { text(it, R.id.projects_listview_row_projectname) == name }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun names() = rows().map { text(it, R.id.projects_listview_row_projectname) }
    /**
     * Sorted, so the result does not depend on id or insertion order.
     */
    private fun dbNames() = app.helper!!.getDao(Project::class.java).queryForAll().map { it.name }.sorted()

    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); TestSupport.idle() }

    private fun dialog(tag: String): Dialog {
        TestSupport.idle()
        // The cast fails if no fragment has this tag, and requireDialog throws if the fragment has
        // no dialog.
        return (screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    private fun press(d: Dialog, which: Int) {
        // Both framework and appcompat alert dialogs are used here, and each has its own
        // getButton.
        when (d) {
            is android.app.AlertDialog -> d.getButton(which)
            is androidx.appcompat.app.AlertDialog -> d.getButton(which)
            else -> error("not an alert: $d")
        }.performClick()
        TestSupport.idle()
    }

    /**
     * Types into the first EditText found in the dialog's window; throws if there is none.
     */
    private fun type(d: Dialog, text: String) = editText(d.window!!.decorView)!!.setText(text)

    private fun editText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { editText(v.getChildAt(it)) }
        else -> null
    }

    private fun snackbars(): List<String> {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            // Matches the standard snackbar text id, so any number of visible snackbars is
            // collected.
            if (v.id == R.id.snackbar_text) found += (v as TextView).text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(screen.window.decorView)
        return found
    }

    @Test
    fun listShowsHoursAndLoadsMostRecentlyUsedFirst() {
        // "Old" was used a day ago and "Newer" an hour ago.
        val old = project("Old", 86400)
        project("Newer", 3600)
        val helper = app.helper!!
        helper.getDao(TimeDataEntry::class.java).create(TimeDataEntry().apply {
            project = old; beginDate = now - 7200; endDate = now
        })
        // Two loads of 3 and 4, summing to 7.
        listOf(3, 4).forEach { n ->
            helper.getDao(LoadDataEntry::class.java).create(LoadDataEntry().apply {
                project = old; beginDate = now - 60; endDate = now; loadCount = n
            })
        }
        open()
        // The default "Project 1" comes first, then projects in order of their last use.
        assertEquals(listOf("Project 1", "Newer", "Old"), names())
        val r = row("Old")
        // 7200 s shows as 02:00:00.
        assertEquals("02:00:00", text(r, R.id.projects_listview_row_projecthours))
        assertEquals("7", text(r, R.id.projects_listview_row_loadcount))
    }

    @Test
    fun addShowsNewProject() {
        open()
        screen.findViewById<View>(R.id.plus_icon).performClick()
        val d = dialog("AddProjectDialog")
        type(d, "Barn")
        press(d, BUTTON_POSITIVE)
        assertTrue(names().contains("Barn"))
        assertEquals(listOf("Barn", "Project 1"), dbNames())
    }

    @Test
    fun addRefusesDuplicateInAnyCaseAndWhileTimerRuns() {
        open()
        screen.findViewById<View>(R.id.plus_icon).performClick()
        val d = dialog("AddProjectDialog")
        // A name that differs only in case from the existing project is refused.
        type(d, "PROJECT 1")
        press(d, BUTTON_POSITIVE)
        assertTrue(snackbars().toString(), snackbars().any { "already exists" in it })
        assertEquals(listOf("Project 1"), dbNames())

        // Starting the project timer directly blocks adding a project.
        app.projectTimer!!.startTimer()
        screen.findViewById<View>(R.id.plus_icon).performClick()
        TestSupport.idle()
        // Passes whether the fragment is missing or was never added.
        assertNull(screen.supportFragmentManager.findFragmentByTag("AddProjectDialog")?.takeIf { it.isAdded })
        assertTrue(snackbars().any { "Can't Add New Project" in it })
    }

    @Test
    fun renameShowsInListAndMainScreenAndIsLogged() {
        open()
        click(row("Project 1"), R.id.projects_listview_row_button_edit)
        val d = dialog("Edit Project")
        type(d, "Field A")
        press(d, BUTTON_POSITIVE)
        assertEquals(listOf("Field A"), names())
        val log = app.helper!!.getDao(EditLogEntry::class.java).queryForAll()
        // One log entry records both the old and the new name.
        assertEquals(listOf("Name changed from 'Project 1' to 'Field A'"), log.map { it.message })
        // Resuming the main screen shows the new name, so it reads the project again on resume.
        mainController.resume()
        TestSupport.idle()
        assertEquals("Field A", mainController.get().findViewById<TextView>(R.id.project_text).text.toString())
    }

    @Test
    fun renameRefusesEmptyOrDuplicateNameAndDialogStays() {
        project("Other", 60)
        open()
        click(row("Other"), R.id.projects_listview_row_button_edit)
        val d = dialog("Edit Project")
        // A name of spaces is refused as empty and "project 1" as a duplicate; after each, the
        // dialog stays open and only the new refusal is shown.
        listOf("  " to "  Project name cannot be empty!", "project 1" to "  A project with this name already exists!")
            .forEach { (name, refusal) ->
                type(d, name)
                press(d, BUTTON_POSITIVE)
                assertTrue(d.isShowing)
                assertEquals(listOf(refusal), snackbars())
            }
        // Both stored names are unchanged.
        assertEquals(listOf("Other", "Project 1"), dbNames())
    }

    @Test
    fun deleteTakesOnlyYesAndRemovesProjectWithItsRowsAndLogsIt() {
        val gone = project("Gone", 60)
        val h = app.helper!!
        // One row in each related table, so the delete can be checked to clear them all.
        h.getDao(TimeDataEntry::class.java).create(TimeDataEntry().apply { project = gone; beginDate = now - 60; endDate = now })
        h.getDao(LoadDataEntry::class.java).create(LoadDataEntry().apply { project = gone; beginDate = now - 60; endDate = now; loadCount = 1 })
        h.getDao(ProjectExportEvent::class.java).create(ProjectExportEvent().apply { eventId = 1; project = gone; eventDate = now })
        h.getDao(EditLogEntry::class.java).create(EditLogEntry().apply { project = gone; message = "old"; date = now })
        // It is also made the current project, to check how the settings row is repointed.
        app.currentProject = gone
        val settingsDao = h.getDao(Settings::class.java)
        settingsDao.update(settingsDao.queryForAll().single().apply { operatorName = "Ann" })
        open()
        click(row("Gone"), R.id.projects_listview_row_button_delete)
        var d = dialog("DeleteProjectDialog")
        // Anything but yes leaves the project in place.
        type(d, "no")
        press(d, BUTTON_POSITIVE)
        assertEquals(listOf("Gone", "Project 1"), dbNames())

        click(row("Gone"), R.id.projects_listview_row_button_delete)
        d = dialog("DeleteProjectDialog")
        // Surrounding spaces and letter case are ignored, so " Yes " confirms.
        type(d, " Yes ")
        press(d, BUTTON_POSITIVE)
        assertEquals(listOf("Project 1"), dbNames())
        assertEquals(listOf("Project 1"), names())
        // The time, load and export rows of the deleted project are all gone.
        assertEquals(listOf(0L, 0L, 0L), listOf(h.getDao(TimeDataEntry::class.java).countOf(),
            h.getDao(LoadDataEntry::class.java).countOf(), h.getDao(ProjectExportEvent::class.java).countOf()))
        // The project's earlier log entry is gone as well, leaving only the record of the
        // deletion.
        assertEquals(listOf("Deleted project Gone and all related records."),
            h.getDao(EditLogEntry::class.java).queryForAll().map { it.message })
        // Deleting the current project keeps the settings row and points it at the remaining one.
        val settings = settingsDao.queryForAll().single()
        assertEquals(listOf<Any?>("Ann", app.currentProject!!.id), listOf(settings.operatorName, settings.currentProject?.id))
        assertEquals("Project 1", app.currentProject!!.name)
    }

    @Test
    fun deleteAsksAdminPasswordAndRefusesWrongOneAndTheLastProject() {
        // With security on, a delete first asks for the admin password.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_security_enabled", true).commit()
        open()
        click(row("Project 1"), R.id.projects_listview_row_button_delete)
        var p = dialog("Enter Admin Password")
        type(p, "admin") // no password is built in: refused until the user sets one
        press(p, BUTTON_POSITIVE)
        assertNull(screen.supportFragmentManager.findFragmentByTag("DeleteProjectDialog"))
        assertTrue(snackbars().contains("  Incorrect administrator password!"))

        // Once a password is stored, entering it opens the delete confirmation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_admin_password", "Kestrel-9").commit()
        click(row("Project 1"), R.id.projects_listview_row_button_delete)
        p = dialog("Enter Admin Password")
        type(p, "Kestrel-9")
        press(p, BUTTON_POSITIVE)
        val d = dialog("DeleteProjectDialog")
        type(d, "yes")
        press(d, BUTTON_POSITIVE)
        assertEquals(listOf("Project 1"), dbNames())
        // Even when confirmed, the last project is kept and an alert explains why.
        assertEquals("You must create a new project before deleting the last remaining one.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun tappingNameSelectsProjectAndCloses() {
        project("Other", 60)
        open()
        // Tapping the name selects the project and finishes the screen.
        click(row("Other"), R.id.projects_listview_row_projectname)
        assertEquals("Other", app.currentProject!!.name)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun selectWhileTimerRunsAsksFirstAndYesStopsTimers() {
        project("Other", 60)
        open()
        // startTimer returns true when the timer starts.
        assertTrue(app.projectTimer!!.startTimer())
        assertTrue(app.lapTimer!!.startTimer())
        // Tapping the load count also selects; with timers running a dialog asks first, and No
        // keeps the current project and its timers.
        click(row("Other"), R.id.projects_listview_row_loadcount)
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE)
        assertEquals("Project 1", app.currentProject!!.name)
        assertTrue(app.lapTimer!!.state)
        assertFalse(screen.isFinishing)

        // Tapping the hours cell selects too; Yes switches project and stops both timers.
        click(row("Other"), R.id.projects_listview_row_projecthours)
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("WARNING", shadowOf(warning).title.toString())
        press(warning, BUTTON_POSITIVE)
        assertEquals("Other", app.currentProject!!.name)
        assertFalse(app.projectTimer!!.state)
        assertFalse(app.lapTimer!!.state)
        // No load entry is left without an end date.
        assertEquals(0L, app.helper!!.getDao(LoadDataEntry::class.java).queryBuilder().where().isNull("endDate").countOf())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun rowButtonsOpenHoursChartAndNotesOfThatProject() {
        val other = project("Other", 60)
        open()
        listOf(
            Triple(R.id.projects_listview_row_button_openhours, TimeEntriesActivity::class.java, "projectId"),
            Triple(R.id.projects_listview_row_button_chart, LoadGraphActivity::class.java, "projectId"),
            Triple(R.id.projects_listview_row_button_notes, NotesActivity::class.java, "key"),
        ).forEach { (button, screenClass, key) ->
            click(row("Other"), button)
            // Each button starts exactly one screen besides registration; single throws otherwise.
            val i = started(screen).single { it.component?.className != RegistrationActivity::class.java.name }
            assertEquals(screenClass.name, i.component?.className)
            // The project id travels under the given extra key; the -1 default makes a missing
            // extra fail.
            assertEquals(other.id, i.getLongExtra(key, -1))
        }
    }
}
