/*
 * Robolectric tests of the calendar export, the e-mail summary, database zip export and import,
 * backup restore and the alarm- and broadcast-driven background jobs. Each job is started as a
 * user or the system would start it: a menu click, a broadcast or a pending intent. Tests seed
 * rows through ORMLite DAOs on the application's helper, usually before building MainActivity,
 * then check snackbars, dialogs, started intents, scheduled alarms, database rows and files. setUp
 * resets state that outlives a single test and tearDown hands cleanup to TestSupport. Days are
 * addressed through today and yesterday, local midnights in epoch seconds.
 */
package com.torrovik.timer

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.AlarmManager
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.models.*
import com.torrovik.timer.receivers.ExportIntentReceiver
import com.torrovik.timer.receivers.MidnightChoresReceiver
import com.torrovik.timer.util.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Jobs 27-35: exports, backup and the background jobs, started as a user or the system starts them. */
@RunWith(RobolectricTestRunner::class)
class ExportsTest {
    /**
     * A getter, so each use reads the application anew.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TimerApplication
    /**
     * Asks whichever helper is current at the call, so DAOs taken after reinitializeHelper use the
     * reopened database.
     */
    private inline fun <reified T> dao(): Dao<T, Any> = app.helper!!.getDao(T::class.java)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * yesterday subtracts one calendar day rather than 86400 s, so it stays on local midnight even
     * across a daylight-saving change.
     */
    private val today get() = DateHelper.getMidnightOfCurrentDay().timeInMillis / 1000
    private val yesterday get() = DateHelper.getMidnightOfCurrentDay().apply { add(Calendar.DATE, -1) }.timeInMillis / 1000

    @Before
    fun setUp() {
        // Lets the app's scheduling code use exact alarms, whose results the alarm tests read back
        // from the shadow AlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.openFileOutput("nag", 0).close() // the start-up warning was acknowledged earlier
        // FileProvider caches each authority's roots in a static that would keep an earlier test's files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Companion flags are static and outlive earlier tests, so all three start off.
        MainActivity.feature3 = false; MainActivity.feature4 = false; MainActivity.feature5 = false
    }

    @After
    fun tearDown() = TestSupport.endTest()

    /**
     * Returns the created entry; a null end leaves it running.
     */
    private fun entry(begin: Long, end: Long?) = TimeDataEntry().also {
        it.project = app.currentProject; it.beginDate = begin; it.endDate = end
        it.offsetMs = TimeZone.getDefault().getOffset(begin * 1000)
        dao<TimeDataEntry>().create(it)
    }

    /**
     * Builds MainActivity through its whole start-up and idles so work it posts has run before the
     * test acts.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get().also { TestSupport.idle() }

    private fun menu(a: Activity, item: Int) = shadowOf(a).clickMenuItem(item)

    /** Asserts that a snackbar showed the text while the main looper ran for two seconds. */
    private fun snack(a: Activity, text: String) {
        // Forty rounds of a 10 ms real sleep plus 50 ms of looper time; texts from every round are
        // kept, so a snackbar that has already gone still counts.
        val seen = (1..40).flatMap { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); snackTexts(a.window.decorView) }
        assertTrue("$text in $seen", seen.any { it.contains(text) })
    }

    /**
     * Walks the view tree depth first, collecting the text of every snackbar text view.
     */
    private fun snackTexts(v: View): List<String> = when {
        v.id == R.id.snackbar_text -> listOf((v as TextView).text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { snackTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Skips started activities until a chooser and returns the intent it wraps; first() throws if
     * none was started.
     */
    private fun chosen(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }
        .first { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    /**
     * Confirms the latest dialog and idles so its handler's work finishes.
     */
    private fun yes() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); TestSupport.idle() }

    /**
     * Picks scheduled alarms by the action of the intent saved in their PendingIntent.
     */
    private fun alarms(action: String) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == action }

    /**
     * Registers FakeCalendarProvider under the calendar authority; each array describes one
     * calendar as the id, account type and access level these tests pass.
     */
    private fun calendarProvider(vararg calendars: Array<Any>) =
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY).also { it.calendars += calendars }

    @Test
    fun exportToCalendarMakesDayEventsAndMirrorsLatestDay() {
        val calendar = calendarProvider(arrayOf(4L, "com.google", Calendars.CAL_ACCESS_OWNER))
        prefs.edit().putBoolean("pref_cloud_sync_enable", true).putBoolean("pref_feature_save_yearly_time_to_calendar", true).commit()
        // 09:00–10:00 and 13:00–13:30 yesterday: 3600 + 1800 = 5400 s, or 1.50 h.
        entry(yesterday + 9 * 3600, yesterday + 10 * 3600)
        entry(yesterday + 13 * 3600, yesterday + 13 * 3600 + 1800)
        val main = main()
        // A day of an earlier year, left out of this year's totals.
        dao<ProjectExportEvent>().create(ProjectExportEvent().also {
            // Its 36000 s and 5 loads would raise the year totals if counted.
            it.project = app.currentProject; it.eventId = -1; it.eventDate = yesterday - 400 * 86400L; it.calculatedTime = 36000; it.calculatedLoads = 5
        })

        menu(main, R.id.action_export_to_calendar)
        snack(main, "Exported to Acme Calendar.")
        // eventDate >= yesterday leaves out the earlier-year event.
        val event = dao<ProjectExportEvent>().queryForAll().single { it.eventDate >= yesterday }
        assertEquals(listOf(yesterday, 5400L), listOf(event.eventDate, event.calculatedTime))
        assertTrue(dao<TimeDataEntry>().queryForAll().all { it.exportedDate != null })
        // single() requires that only the latest day was sent to the provider.
        val mirrored = calendar.events.values.single()
        // DTSTART is in milliseconds, hence yesterday * 1000.
        assertEquals(listOf<Any>(4L, "Project 1", yesterday * 1000),
            listOf(mirrored.getAsLong(Events.CALENDAR_ID), mirrored.getAsString(Events.TITLE), mirrored.getAsLong(Events.DTSTART)))
        val description = mirrored.getAsString(Events.DESCRIPTION)
        // 1.50 h and 0 loads: the earlier year's 10 h and 5 loads are not counted.
        assertTrue(description, description.contains("Total hours this year: 1.50\nTotal loads this year: 0"))

        menu(main, R.id.action_export_to_calendar)
        snack(main, "Nothing to export.")
        // The second export sends nothing more to the provider.
        assertEquals(1, calendar.events.size)
    }

    @Test
    fun mirrorWithoutWritableCloudCalendarSaysSoAndExportsOnlyLocally() {
        // Calendar 1 is a read-only cloud calendar, calendar 2 a local one the user owns.
        val calendar = calendarProvider(arrayOf(1L, "com.google", Calendars.CAL_ACCESS_READ), arrayOf(2L, "LOCAL", Calendars.CAL_ACCESS_OWNER))
        prefs.edit().putBoolean("pref_cloud_sync_enable", true).commit()
        entry(yesterday + 3600, yesterday + 7200)
        val main = main()
        // Reported at start-up, before any export, because sync is on with no writable cloud
        // calendar.
        snack(main, "no writable Google calendar found")

        menu(main, R.id.action_export_to_calendar)
        snack(main, "Exported to Acme Calendar.")
        assertEquals(1L, dao<ProjectExportEvent>().countOf())
        // The export row is still made locally while nothing reaches the provider.
        assertTrue(calendar.events.isEmpty())
    }

    @Test
    fun menuJobsAreRefusedWhileTheProjectTimerRuns() {
        entry(yesterday + 3600, yesterday + 7200)
        val main = main()
        // Starts the project timer, which the menu jobs below must refuse to run beside.
        main.findViewById<View>(R.id.text_startstop_project_timer).performClick()
        assertTrue(app.projectTimer!!.state)
        mapOf(R.id.action_export_to_calendar to "Stop the Project Timer first!",
            R.id.action_export_db to "Stop the Project Timer before exporting.",
            R.id.action_import_db to "Stop the Project Timer before importing.",
            R.id.action_restore_latest_db to "Stop the Project Timer before importing.").forEach { (item, message) ->
            menu(main, item)
            snack(main, message)
        }
        assertEquals(0L, dao<ProjectExportEvent>().countOf())
        // No export row and no zip file show that none of the jobs ran.
        assertFalse(File(app.filesDir, "DB.zip").exists())
    }

    @Test
    fun sendEmailOffersSummaryWithEditsNotesYearlyHoursAndOperator() {
        MainActivity.feature3 = true; MainActivity.feature4 = true; MainActivity.feature5 = true
        prefs.edit().putBoolean("pref_feature_notes", true).putBoolean("pref_feature_save_yearly_time_to_calendar", true).commit()
        val project = app.currentProject!!
        project.notes = "Fuel the loader"; dao<Project>().update(project)
        val settings = dao<Settings>().queryForAll()[0]
        settings.operatorName = "Ann"; settings.equipmentID = "EQ7"; dao<Settings>().update(settings)
        entry(yesterday + 3600, yesterday + 3600 + 5400)
        // logEdit queues the edit and commit writes it through the helper.
        EditLogger().apply { logEdit(project.id, "Moved start") }.commit(app.helper!!)
        val main = main()

        menu(main, R.id.action_send_email)
        val mail = chosen(main)
        // Operator and equipment ID appear in the subject because feature flags and settings are
        // both set.
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "Times for Project Project 1 by Ann on EQ7"),
            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // Total Time 1.50 comes from the single 5400 s entry.
        listOf("===== Project 1 Summary =====", "Operator Name: Ann", "Equipment ID:  EQ7", "Hours This Year: ", "Edits:         1",
            "Moved start", "===== Project 1 Notes =====\nFuel the loader", "Total Time:  1.50").forEach { assertTrue("$it in\n$text", text.contains(it)) }
    }

    @Test
    fun sendEmailRefusesWithoutEntriesAndLeavesOutNotesAndOperatorWhenTheirFeaturesAreOff() {
        prefs.edit().putBoolean("pref_feature_notes", true).putBoolean("pref_feature_save_yearly_time_to_calendar", true).commit()
        val main = main()
        menu(main, R.id.action_send_email)
        // With no entries the job stops at this message and no chooser is started.
        snack(main, "No time entries to send!")

        entry(yesterday + 3600, yesterday + 7200)
        menu(main, R.id.action_send_email)
        val mail = chosen(main)
        assertEquals("Times for Project Project 1", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The static feature flags are off, so the notes and yearly-hours sections stay out
        // although their preferences are on.
        assertFalse(text, text.contains("Notes =====") || text.contains("Hours This Year"))
    }

    @Test
    fun exportedDatabaseZipImportsBackKeepingTheUnlockCode() {
        entry(yesterday + 3600, yesterday + 7200)
        val main = main()
        menu(main, R.id.action_export_db)
        val send = chosen(main)
        val zip = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/zip", "content://com.torrovik.timer.fileprovider/files/DB.zip"),
            listOf(send.action, send.type, zip.toString()))
        val tables = listOf(Project::class, TimeDataEntry::class, EditLogEntry::class, LoadDataEntry::class, ProjectExportEvent::class, Settings::class)
        // One zip entry per table, each named by its model class's fully qualified name; the sets
        // must match exactly, so extra entries fail too.
        ZipFile(File(app.filesDir, "DB.zip")).use { z -> assertEquals(tables.map { it.java.name }.toSet(), z.entries().asSequence().map { it.name }.toSet()) }

        dao<Project>().create(Project("Later"))
        entry(today + 60, today + 120)
        val settings = dao<Settings>().queryForAll()[0]
        // Changes made after the export: the import should undo the project and entry but keep
        // this unlock code.
        settings.storedUnlockCode = "KEEP-ME"; dao<Settings>().update(settings)
        // Chooses import, confirms the prompt, then answers the document picker with the given
        // URI.
        fun import(from: Uri) {
            menu(main, R.id.action_import_db)
            yes()
            val pick = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(from))
        }

        // A backup that lacks a table's file is refused with an alert and changes nothing.
        val partial = File(app.filesDir, "partial.zip")
        // Builds a zip holding only the Project table's entry from the full export.
        ZipFile(File(app.filesDir, "DB.zip")).use { z ->
            ZipOutputStream(partial.outputStream()).use { out ->
                val e = z.getEntry(Project::class.java.name); out.putNextEntry(ZipEntry(e.name)); z.getInputStream(e).copyTo(out)
            }
        }
        import(FileProvider.getUriForFile(app, "com.torrovik.timer.fileprovider", partial))
        // Idles up to 40 times until the latest alert dialog's message begins with Import failed.
        assertTrue((1..40).any { TestSupport.idle(); ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith("Import failed.") } == true })
        assertEquals(listOf("Later", "Project 1"), dao<Project>().queryForAll().map { it.name }.sorted())
        // Both projects and both entries remain, so the refused import changed nothing.
        assertEquals(2L, dao<TimeDataEntry>().countOf())

        import(zip)
        snack(main, "Import Complete.")
        // The full import restores the exported state: one project and one entry, while the unlock
        // code set afterwards survives.
        assertEquals(listOf("Project 1"), dao<Project>().queryForAll().map { it.name })
        assertEquals(1L, dao<TimeDataEntry>().countOf())
        assertEquals("KEEP-ME", dao<Settings>().queryForAll()[0].storedUnlockCode)
    }

    @Test
    fun restoreLatestBackupNeedsMoreThanTenEntriesAndReplacesTheDatabase() {
        // Ten 300 s entries spaced 600 s apart yesterday.
        repeat(10) { entry(yesterday + it * 600L, yesterday + it * 600L + 300) }
        val main = main()
        // With only ten entries, restore afterwards finds no backup file.
        app.helper!!.copyDbFileToExternalStorage()
        menu(main, R.id.action_restore_latest_db)
        snack(main, "No database file found!")

        // An eleventh entry lets the next copy be found by restore.
        entry(yesterday + 7200, yesterday + 7500)
        app.helper!!.copyDbFileToExternalStorage()
        dao<Project>().create(Project("Later"))
        menu(main, R.id.action_restore_latest_db)
        yes()
        snack(main, "Database successfully restored!")
        // The project added after the backup is gone, and all eleven entries are back.
        assertEquals(listOf("Project 1"), dao<Project>().queryForAll().map { it.name })
        assertEquals(11L, dao<TimeDataEntry>().countOf())
    }

    @Test
    fun midnightChoresBackUpSplitTheRunningEntryExportAndReschedule() {
        // Eleven finished entries yesterday, enough for the backup expected below.
        repeat(11) { entry(yesterday + it * 600L, yesterday + it * 600L + 300) }
        // Running since 23:00 yesterday, so it spans midnight.
        val running = entry(today - 3600, null)
        // An explicit broadcast to the receiver with its action and a data URI, as an alarm would
        // deliver it.
        app.sendBroadcast(Intent(app, MidnightChoresReceiver::class.java).setAction(MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES)
            .setData(Uri.parse("torrovik://alarm/midnight_entry_split")))
        // Idles until the receiver has scheduled its next alarm, at most 100 times.
        for (i in 1..100) { if (alarms(MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES).isNotEmpty()) break; TestSupport.idle() }

        // Exactly one backup file with the database-name prefix in the external files folder.
        assertEquals(1, app.getExternalFilesDir(null)!!.list()!!.count { it.startsWith("torrovik.timeclock.db-") })
        val entries = dao<TimeDataEntry>().queryForAll()
        assertTrue(entries.single { it.id == running.id }.endDate != null)
        // The split leaves one open entry that starts today or later.
        assertTrue(entries.single { it.endDate == null }.beginDate >= today)
        assertTrue(entries.filter { it.endDate != null }.all { it.exportedDate != null })
        // Expected trigger: one second after tomorrow's local midnight, in milliseconds.
        val next = DateHelper.getMidnightOfCurrentDay().apply { add(Calendar.DATE, 1) }.timeInMillis + 1000
        assertEquals(next, alarms(MidnightChoresReceiver.ACTION_MIDNIGHT_CHORES).single().triggerAtTime)
    }

    @Test
    fun dailyExportAlarmExportsAndReschedules() {
        entry(yesterday + 3600, yesterday + 7200)
        // The alarm was scheduled when the app started; it is cancelled and fired by hand, so any
        // alarm left afterwards must come from the export job.
        val alarm = alarms(ExportIntentReceiver.ACTION_EXPORT_TO_CALENDAR).single()
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation!!)
        alarm.operation!!.send()
        TestSupport.idle()
        assertEquals(1L, dao<ProjectExportEvent>().countOf())
        assertTrue(dao<TimeDataEntry>().queryForAll().single().exportedDate != null)
        // The job reschedules exactly one alarm.
        assertEquals(1, alarms(ExportIntentReceiver.ACTION_EXPORT_TO_CALENDAR).size)
    }

    @Test
    fun uncaughtExceptionIsAppendedToTheCrashLogAndHandedOn() {
        val handedOn = mutableListOf<Throwable>()
        // Stands for the platform's handler that was the default before the app started: it ends the process.
        TimerApplication::class.java.getDeclaredField("mDefaultUncaughtExceptionHandler").apply { isAccessible = true }
            .set(app, Thread.UncaughtExceptionHandler { _, e -> handedOn += e })
        // join() waits until the thread's uncaught exception has gone through the app's handler.
        Thread { throw IllegalStateException("boom at the clock") }.apply { start(); join() }
        // The message is appended to the crash log under external storage.
        assertTrue(File(Environment.getExternalStorageDirectory(), "TimeClock/timeclock.log").readText().contains("boom at the clock"))
        assertEquals(listOf("boom at the clock"), handedOn.map { it.message })
    }

    @Test
    fun version16DatabaseIsUpgradedTo21WithItsRows() {
        app.reinitializeHelper() // lets go of the open database
        val path = app.getDatabasePath("torrovik.timeclock.db")
        // Removes the database file so a hand-built version-16 schema takes its place.
        app.deleteDatabase(path.name)
        // Tables as version 16 had them, each with one row tied to project 7; settings lacks later
        // columns.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            listOf("CREATE TABLE projects (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR NOT NULL, usedDate BIGINT)",
                "CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT, currentProject_id INTEGER, exportCalendarId BIGINT, allDayAppointments BOOLEAN," +
                    " adminPassword VARCHAR, userPassword VARCHAR, securityEnabled BOOLEAN, storedUnlockCode VARCHAR, unlockExpireDate BIGINT)",
                "CREATE TABLE editLog (id INTEGER PRIMARY KEY AUTOINCREMENT, project_id INTEGER, message VARCHAR, date BIGINT)",
                "INSERT INTO projects VALUES (7, 'Old road', 100)",
                "INSERT INTO settings (currentProject_id, storedUnlockCode) VALUES (7, 'CODE16')",
                "INSERT INTO editLog (project_id, message, date) VALUES (7, 'old edit', 500)").forEach { db.execSQL(it) }
            // Reopening through the helper sees version 16 and runs the upgrade.
            db.version = 16
        }
        app.reinitializeHelper()

        assertEquals(21, app.helper!!.readableDatabase.version)
        assertEquals("Old road", dao<Project>().queryForAll().single().name)
        assertEquals("CODE16", dao<Settings>().queryForAll().single().storedUnlockCode)
        // The edit row keeps its link to project 7 through the upgrade.
        assertEquals(7L, dao<EditLogEntry>().queryForAll().single { it.message == "old edit" }.project!!.id)
        // The query only runs if the upgrade added notes, operatorName and addLoadAlertTimer; the
        // first row of the cross join must hold 900 in addLoadAlertTimer.
        app.helper!!.readableDatabase.rawQuery("SELECT notes, operatorName, addLoadAlertTimer FROM projects, settings", null)
            .use { it.moveToFirst(); assertEquals(900, it.getInt(2)) }
    }

    @Test
    fun fileSelectorDialogListsFilesOfOneExtensionAndHandsTheChosenOneOver() {
        val dir = File(app.filesDir, "pick").apply { mkdirs() }
        // Two files, only one of them with the .zip extension.
        listOf("a.zip", "notes.txt").forEach { File(dir, it).writeText(it) }
        var picked: File? = null
        val dialog = FileSelectorDialog.newInstance(dir, ".zip")
        dialog.setListener(object : FileSelectorDialog.OnClick { override fun onClick(dialog: FileSelectorDialog, file: File) { picked = file } })
        dialog.show(main().supportFragmentManager, "pick")
        TestSupport.idle()
        // The DialogFragment's dialog is a platform AlertDialog, read through its shadow.
        val shown = shadowOf(dialog.dialog as android.app.AlertDialog)
        assertEquals(listOf("a.zip"), shown.items.map { it.toString() })
        shown.clickOnItem(0)
        assertEquals(File(dir, "a.zip"), picked)
    }

    @Test
    fun audioPlayerPlaysARawSound() {
        var player: ShadowMediaPlayer? = null
        // Robolectric's media player needs media info for any source it gets; this one reports a
        // 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Keeps the shadow of the player the app creates.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        AudioPlayer().play(app, TimerApplication.SOUND_START_TIMER)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
    }

    @Test
    fun emailGetterFindsTheGoogleMailAccount() {
        val accounts = shadowOf(AccountManager.get(app))
        listOf("work@example.com" to "com.example", "driver" to "com.google", "driver@example.com" to "com.google")
            .forEach { accounts.addAccount(Account(it.first, it.second)) }
        // Of the three accounts, only the second Google-typed one has a name with an at sign, and
        // that one is expected.
        assertEquals("driver@example.com", EmailGetter(app).getOne()!!.name)
    }

    @Test
    fun copyZipToInternalStorageCopiesIntoTheAppFilesFolder() {
        val copy = copyZipToInternalStorage(app, File(app.cacheDir, "DB.zip").apply { writeText("zip bytes") })!!
        // The copy is expected in the external files folder, under the same file name.
        assertEquals(File(app.getExternalFilesDir(null), "DB.zip"), copy)
        assertEquals("zip bytes", copy.readText())
    }
}
