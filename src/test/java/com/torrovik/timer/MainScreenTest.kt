/*
 * Exercises MainActivity's timers, load button, load reminder, power handling, backup reminder,
 * warning dialog and the registration screen through Robolectric. The activity keeps state in
 * companion fields that outlive a test, so resetProcessState clears them before each one, and
 * tearDown ends the test through TestSupport. Time moves through tick, which runs the main
 * looper's posted work for a span of simulated time; one check also sleeps for real, because the
 * shown hours follow the wall clock. Results are read back from view texts, snackbar texts found
 * in the window tree, the database via the application's helper, notifications and started
 * intents.
 */
package com.torrovik.timer

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.torrovik.timer.lockdown.KeyGenerator
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.Settings
import com.torrovik.timer.models.TimeDataEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Jobs 3-9: the main screen's timers, loads, reminders, power, backup reminder, warning and registration. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * A getter, so each use returns the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TimerApplication
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun resetProcessState() {
        // The companion flags outlive an activity (and a test): start each test as a fresh process would.
        MainActivity.feature1 = false
        MainActivity.isProjectTimerRunning = false
        MainActivity.startMillisLC = 0
        MainActivity.addLoadReminderFlag = false
        MainActivity.flash_delay_flag = 0
    }

    @After
    fun tearDown() = TestSupport.endTest()

    private fun open(): ActivityController<MainActivity> {
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().visible()
        TestSupport.idle()
        return c
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time; the wall clock does
     * not move.
     */
    private fun tick(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idles after the click so that work the click posted has run before the caller asserts.
     */
    private fun MainActivity.tap(id: Int) { findViewById<View>(id).performClick(); TestSupport.idle() }

    /**
     * Walks the tree depth-first and collects the text of every TextView under v, in child order.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This app's snackbar texts begin with two spaces, which tells them apart from the other
     * labels in the window.
     */
    private fun snackbar(a: android.app.Activity): List<String> =
        texts(a.window.decorView).filter { it.startsWith("  ") }

    /**
     * An entry with no end date is one whose timer is still running.
     */
    private fun openEntries() = app.helper!!.getDao(TimeDataEntry::class.java).queryBuilder().where().isNull("endDate").query()
    /**
     * Sums loadCount, so an entry with a count of 3 adds 3.
     */
    private fun loads() = app.helper!!.getDao(LoadDataEntry::class.java).queryForAll().sumOf { it.loadCount }
    /**
     * Empties the started-activity queue, so a second call returns only the intents started after
     * the first.
     */
    private fun started(a: android.app.Activity) = generateSequence { shadowOf(a).nextStartedActivity }.toList()
    private fun keepsScreenOn(a: android.app.Activity) =
        a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun setPlugged(plugged: Int) {
        // The sticky battery intent holds the plug state for anyone who reads it later, and the
        // connected or disconnected broadcast tells registered receivers about the change.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged))
        app.sendBroadcast(Intent(if (plugged != 0) Intent.ACTION_POWER_CONNECTED else Intent.ACTION_POWER_DISCONNECTED))
        TestSupport.idle()
    }

    @Test
    fun projectTimerStartsAndStops() {
        val main = open().get()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        main.tap(R.id.text_startstop_project_timer)

        assertEquals("Stop", main.text(R.id.text_startstop_project_timer))
        val entry = openEntries().single()
        assertEquals(app.currentProject!!.id, entry.project!!.id)
        assertTrue(MainActivity.isProjectTimerRunning)
        // The file's fields are separated by "|", and the first is the open entry's begin time in
        // seconds.
        val saved = File(main.filesDir, "tcsettings").readText().split("|")
        assertEquals(entry.beginDate.toString(), saved[0])
        // Samples the small icon four times, 500 ms apart; more than one distinct icon means it
        // changes while the timer runs.
        val icons = (1..4).map { tick(500); nm.getNotification(1001)!!.smallIcon.resId }.toSet()
        assertTrue(icons.toString(), icons.size > 1)

        // A real sleep, because the shown hours come from wall-clock time, which ticking the
        // looper does not advance.
        Thread.sleep(1100)
        tick(500)
        assertNotEquals("00:00:00", main.text(R.id.text_project_hours_today))
        assertNotEquals("00:00:00", main.text(R.id.text_project_hours_total))

        // The enclosing layout flips the timer as well.
        main.tap(R.id.layout_projects_timer_wrapper)
        assertEquals("Start", main.text(R.id.text_startstop_project_timer))
        // Stopping closes the entry, so no entry with a null end date remains.
        assertTrue(openEntries().isEmpty())
        assertFalse(MainActivity.isProjectTimerRunning)
        assertNull(nm.getNotification(1001))
        tick(500)
        // After the stop, today's hours still include the closed entry.
        assertNotEquals("00:00:00", main.text(R.id.text_project_hours_today))
    }

    @Test
    fun addLoadCountsOnceWhileBothTimersRun() {
        val main = open().get()
        // Lets more than the 2 s repeat window pass before the first tap on the load button.
        tick(3000)
        main.tap(R.id.text_startstop_project_timer)
        main.tap(R.id.text_startstop_lap_timer)
        assertEquals("Stop", main.text(R.id.text_startstop_lap_timer))

        main.tap(R.id.text_add_load)
        // The button's label changes to the added message as confirmation.
        assertEquals(main.getString(R.string.load_added_message), main.text(R.id.text_add_load))
        main.tap(R.id.text_add_load) // within 2 s: counted once
        tick(500)
        assertEquals(1, loads())
        assertEquals("1", main.text(R.id.text_loads_today))
        assertEquals("1", main.text(R.id.text_loads_total))

        // With the lap timer stopped the load is refused.
        tick(3000)
        main.tap(R.id.text_startstop_lap_timer)
        main.tap(R.id.text_add_load)
        assertTrue(snackbar(main).toString(), "  Both timers must be running in order to add loads!" in snackbar(main))
        assertEquals(1, loads())
    }

    @Test
    fun hoursTodayLeaveOutAnotherProjectsRunningEntry() {
        val main = open().get()
        // A second project with an entry begun an hour ago and never ended.
        val other = Project("Project 2").also { app.helper!!.getDao(Project::class.java).create(it) }
        app.helper!!.getDao(TimeDataEntry::class.java).create(TimeDataEntry().also {
            it.project = other; it.beginDate = System.currentTimeMillis() / 1000 - 3600
        })
        tick(1000)
        // The current project's hours today stay at zero even though another project has a running
        // entry.
        assertEquals("00:00:00", main.text(R.id.text_project_hours_today))
    }

    @Test
    fun loadReminderFlashesWhenTheMinutesPass() {
        // Turns the reminder on with a 1-minute interval; the minutes preference is stored as a
        // string.
        prefs.edit().putBoolean("pref_enable_timer", true).putString("pref_timer_minutes", "1").commit()
        val main = open().get()
        main.tap(R.id.text_startstop_project_timer)
        main.tap(R.id.text_startstop_lap_timer)
        val label = main.findViewById<TextView>(R.id.text_add_load)
        tick(2000)
        // Two seconds in, the reminder has not started yet.
        assertNotEquals(Color.RED, label.currentTextColor)

        // Moving the companion deadline back a minute makes it already past, without waiting.
        MainActivity.targetReminderTime -= 60_000 // the deadline is wall-clock time: a minute passes without a load
        // The screen ticks on wall-clock half seconds: sample every quarter second for three seconds.
        val seen = (1..12).map { tick(250); label.currentTextColor to label.textSize }
        // The last four samples, the final second, are all red.
        assertTrue(seen.toString(), seen.takeLast(4).all { it.first == Color.RED })
        // The red samples show exactly two text sizes, so while flashing the label switches
        // between two sizes.
        assertEquals(seen.toString(), 2, seen.filter { it.first == Color.RED }.map { it.second }.toSet().size)
    }

    @Test
    fun unpluggingStopsTheTimersAndStartingNeedsPower() {
        // Both feature1 and the preference are set before the activity opens, so it starts with
        // them in force.
        MainActivity.feature1 = true
        prefs.edit().putBoolean("pref_feature_stop_clock_when_power_pulled", true).commit()
        // The device is plugged in at start, so the timers may start and the screen is kept on.
        setPlugged(BatteryManager.BATTERY_PLUGGED_AC)
        val controller = open()
        val main = controller.get()
        assertTrue(keepsScreenOn(main))
        main.tap(R.id.text_startstop_project_timer)
        main.tap(R.id.text_startstop_lap_timer)
        assertEquals(1, openEntries().size)

        // Away from the main screen, the application's poll stops the project timer, and the timer clears the flag.
        controller.pause().stop()
        setPlugged(0)
        // Four seconds of looper time for the application's poll to notice the change.
        tick(4000)
        assertTrue(openEntries().isEmpty())
        assertFalse(MainActivity.isProjectTimerRunning)
        // While the main screen is away, the lap timer keeps running.
        assertTrue(app.lapTimer!!.state)

        // Back on the main screen, the lap timer is stopped too and the screen may turn off.
        controller.start().resume()
        TestSupport.idle()
        assertFalse(app.lapTimer!!.state)
        assertFalse(keepsScreenOn(main))

        main.tap(R.id.text_startstop_project_timer)
        main.tap(R.id.text_startstop_lap_timer)
        // While unplugged, both start taps are refused.
        assertTrue(openEntries().isEmpty())
        assertFalse(app.lapTimer!!.state)
        assertTrue("  Device must be plugged in to a power source for timers to be enabled!" in snackbar(main))
    }

    @Test
    fun backupReminderAfterFiveDaysOffersExport() {
        val main = open().get()
        val tag = "Do you want to export a database backup?"
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            // Six days since the last reminder, which is more than the five-day wait.
            prefs.edit().putLong("last_reminder_time", System.currentTimeMillis() - 6 * 24 * 3600_000L).commit()
            // Starting and then stopping the project timer is what brings up the reminder.
            main.tap(R.id.text_startstop_project_timer)
            main.tap(R.id.text_startstop_project_timer)
            // The dialog fragment's tag is its question text.
            val dialog = (main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as android.app.AlertDialog
            dialog.getButton(button).performClick()
            TestSupport.idle()
            // Either answer records the current time as the last reminder time, so it must be less
            // than a minute old.
            assertTrue(System.currentTimeMillis() - prefs.getLong("last_reminder_time", 0) < 60_000)
            val export = started(main).filter { it.action == Intent.ACTION_CHOOSER }
            // Only Yes starts a chooser for the export.
            assertEquals(if (button == DialogInterface.BUTTON_POSITIVE) 1 else 0, export.size)
        }
        // Within the five days, stopping shows no reminder.
        main.tap(R.id.text_startstop_project_timer)
        main.tap(R.id.text_startstop_project_timer)
        assertNull(main.supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun warningDialogAndPermissionsAtStart() {
        val controller = open()
        val main = controller.get()
        // The permissions asked for in the last request.
        val asked = shadowOf(main).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS)))

        // Gaining window focus leads to the warning dialog after a short delay, hence the tick.
        controller.windowFocusChanged(true)
        tick(300)
        val nag = File(main.filesDir, "nag")
        // Accepting the warning creates the nag file.
        warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(nag.exists())

        // Fourteen clicks on the clock leave the file in place; the fifteenth deletes it and the
        // warning shows again.
        repeat(14) { main.findViewById<View>(R.id.text_clock).performClick() }
        assertTrue(nag.exists())
        main.findViewById<View>(R.id.text_clock).performClick()
        assertFalse(nag.exists())
        tick(300)
        assertTrue(warning().isShowing)
    }

    /**
     * The last shown appcompat dialog whose title is WARNING; throws if none is showing.
     */
    private fun warning() = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
        .last { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "WARNING" }

    @Test
    fun registrationRefusesWrongCode() {
        val main = open().get()
        // Opening the main screen starts the registration screen.
        val intent = started(main).first { it.component?.className == RegistrationActivity::class.java.name }
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().visible().get()
        // The shown device id equals the one KeyGenerator derives.
        assertEquals(KeyGenerator(app).getUniqueDeviceId(), reg.findViewById<TextView>(R.id.device_id_text).text.toString())

        // An empty code and a wrong six-digit code are each refused.
        for (code in listOf("", "123456")) {
            // Eleven seconds of looper time let the earlier snackbar time out, so the check sees
            // only the new one.
            tick(11_000) // the previous snackbar is gone
            assertTrue(snackbar(reg).isEmpty())
            reg.findViewById<EditText>(R.id.unlock_code_editbox).setText(code)
            reg.findViewById<Button>(R.id.unlock_code_ok_btn).performClick()
            TestSupport.idle()
            assertTrue(snackbar(reg).toString(), "  Incorrect unlock code!" in snackbar(reg))
            // The single settings row still has no unlock code.
            assertNull(app.helper!!.getDao(Settings::class.java).queryForAll().single().storedUnlockCode)
            assertFalse(reg.isFinishing)
        }
    }
}
