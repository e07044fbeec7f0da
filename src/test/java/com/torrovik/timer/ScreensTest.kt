/*
 * Drives the screens reachable from the main screen through Robolectric. Each test starts from a
 * main activity built in the before hook, triggers a menu item or toolbar icon, then builds the
 * activity named by the intent the main screen queued. It then checks that activity's views,
 * dialogs or the database rows it wrote. The open, menu and icon helpers share this path, while
 * dao, project and settingsRow read and change rows through the application's ORMLite helper.
 * Static feature flags and shared preferences are set before each test so the feature-gated
 * screens open without a refusal dialog.
 */
package com.torrovik.timer

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.custom.ResetCodeEditPreference
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Jobs 21-24 and 26: Notes, Set Operator, Settings, Edit Log Viewer, About and Documentation, opened from the main screen. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Read anew on each access rather than stored, so it always refers to the application
     * Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TimerApplication
    /**
     * The default shared preferences of that application, where the screens under test read their
     * feature switches.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var main: MainActivity

    /**
     * Runs after every test, failed ones included, so a closed helper or a lingering snackbar
     * never reaches the next test.
     */
    @After
    fun tearDown() = TestSupport.endTest()

    @Before
    fun openMain() {
        // setup() creates, starts and resumes the main screen with an empty intent.
        main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        // Lets the app's background startup work finish and runs what it posted to the main thread
        // before any view is read.
        TestSupport.idle()
        // count() forces the lazy sequence, which stops at the first null, so the queue of started
        // activities is drained and later checks only see intents the test itself causes.
        generateSequence { shadowOf(main).nextStartedActivity }.count() // RegistrationActivity (no stored code)
        // Both flags are static, so they are set again before every test in case an earlier test
        // cleared one.
        MainActivity.feature3 = true; MainActivity.feature4 = true
        // commit() writes synchronously, unlike apply(), so screens opened right after already
        // read the new values.
        prefs.edit().putBoolean("pref_feature_notes", true).putBoolean("pref_feature_add_operator_name", true).commit()
    }

    /**
     * Runs act, asserts that the next intent started from `from` targets cls, and builds that
     * activity from that very intent so any extras reach it. It returns the activity after idling,
     * so its background loads have landed.
     */
    private fun <T : Activity> open(cls: Class<T>, from: Activity = main, act: () -> Unit): T {
        act()
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get().also { TestSupport.idle() }
    }

    private fun <T : Activity> menu(cls: Class<T>, id: Int) = open(cls) { shadowOf(main).clickMenuItem(id) }
    private fun <T : Activity> icon(cls: Class<T>, id: Int) = open(cls) { main.findViewById<View>(id).performClick() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Types the id as Any so one helper serves every model class; the id given is passed straight
     * through to ORMLite.
     */
    private fun <T> dao(c: Class<T>): Dao<T, Any> = app.helper!!.getDao(c)
    /**
     * Reloads the current project from the database instead of using the in-memory object, so
     * assertions see what the screen actually saved.
     */
    private fun project() = dao(Project::class.java).queryForId(app.currentProject!!.id)
    /**
     * Assumes the settings table already holds a row, since queryForAll().first() throws on an
     * empty table.
     */
    private fun settingsRow(change: Settings.() -> Unit) = dao(Settings::class.java).run { update(queryForAll().first().apply(change)) }

    /**
     * Collects the text of every TextView under v depth-first, hidden ones included, to find a
     * snackbar message without knowing its view id.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun notesPasteSaveAndCancel() {
        // No dialog may appear here, because openMain turned on both the licence flag and the
        // notes setting.
        val notes = icon(NotesActivity::class.java, R.id.edit_page_icon)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(text(notes, R.id.toolbar_text).contains("Project 1"))
        notes.findViewById<EditText>(R.id.notes).setText("Loaded trucks ")
        // The two paste buttons append a date stamp and then a time stamp. The regex accepts any
        // non-space words around the digits, so day or month names in any language still match.
        notes.findViewById<View>(R.id.button_paste).performClick()
        notes.findViewById<View>(R.id.button_paste_time).performClick()
        val typed = text(notes, R.id.notes)
        assertTrue(typed, typed.matches(Regex("Loaded trucks \\S+-\\S+-\\d\\d-\\d{4} - \\d\\d:\\d\\d \\S+ - ")))
        // OK stores the exact text, trailing spaces included, in the project's notes and finishes
        // the screen.
        notes.findViewById<View>(R.id.button_ok).performClick()
        TestSupport.idle()
        assertTrue(notes.isFinishing)
        assertEquals(typed, project().notes)

        // Reopening shows the saved notes; Cancel then finishes without writing the changed text.
        val again = icon(NotesActivity::class.java, R.id.edit_page_icon)
        assertEquals(typed, text(again, R.id.notes))
        again.findViewById<EditText>(R.id.notes).setText("dropped")
        again.findViewById<View>(R.id.button_cancel).performClick()
        assertTrue(again.isFinishing)
        assertEquals(typed, project().notes)
    }

    @Test
    fun notesAndOperatorRefusedWithoutLicenceOrSetting() {
        // With the licence flag off, the screen still starts but shows a refusal dialog whose
        // positive button finishes it.
        MainActivity.feature4 = false
        val notes = icon(NotesActivity::class.java, R.id.edit_page_icon)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.toString().contains("currently disabled"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(notes.isFinishing)

        // The operator setting off alone refuses that screen with a different message, although
        // both flags stay on.
        prefs.edit().putBoolean("pref_feature_add_operator_name", false).commit()
        val op = menu(OperatorActivity::class.java, R.id.action_set_operator)
        val d2 = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(d2).message.toString().contains("not checked in settings"))
        d2.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(op.isFinishing)
    }

    @Test
    fun storedCodeWithoutNotesFeatureClearsNotesSetting() {
        // "0" is no valid code; its feature bits leave the notes feature off.
        settingsRow { storedUnlockCode = "0" }
        // A fresh main screen re-reads the stored code, derives feature4 from it and writes the
        // notes preference back as false; the true default passed to getBoolean shows the value
        // was really stored.
        Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        TestSupport.idle()
        assertFalse(MainActivity.feature4)
        assertFalse(prefs.getBoolean("pref_feature_notes", true))
    }

    @Test
    fun operatorShownFromSettingsAndStored() {
        // Values the operator screen should prefill.
        settingsRow { operatorName = "Ann"; equipmentID = "EQ-7" }
        val op = menu(OperatorActivity::class.java, R.id.action_set_operator)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Ann", text(op, R.id.opName))
        assertEquals("EQ-7", text(op, R.id.eqNumber))
        op.findViewById<EditText>(R.id.opName).setText("Bob")
        op.findViewById<EditText>(R.id.eqNumber).setText("EQ-9")
        dao(Settings::class.java).deleteBuilder().delete() // an empty settings table gets its row on OK
        op.findViewById<View>(R.id.button_ok).performClick()
        TestSupport.idle()
        assertTrue(op.isFinishing)
        // first() depends on OK having created the row again after the table was emptied.
        val s = dao(Settings::class.java).queryForAll().first()
        assertEquals("Bob", s.operatorName)
        assertEquals("EQ-9", s.equipmentID)
    }

    /**
     * Returns the settings activity together with the preference fragment it hosts in the settings
     * container.
     */
    private fun settings(): Pair<SettingsActivity, PreferenceFragmentCompat> {
        val s = icon(SettingsActivity::class.java, R.id.settings_icon)
        return s to s.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
    }

    /** Opens the preference's own dialog as a tap does, types the value and presses OK. */
    private fun typeInDialog(f: PreferenceFragmentCompat, pref: Preference, value: String) {
        pref.performClick()
        TestSupport.idle()
        // The preference library shows its preference dialogs under this fixed fragment tag;
        // dialog!! fails if the click opened none.
        val dialog = (f.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment).dialog!!
        // android.R.id.edit is the EditText inside the EditTextPreference dialog layout.
        dialog.findViewById<EditText>(android.R.id.edit).setText(value)
        (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    @Test
    fun settingsReminderMinutesAndReminderSwitch() {
        // Reminders are on with five minutes before the screen opens, so the summary is built from
        // stored values.
        prefs.edit().putBoolean("pref_enable_timer", true).putString("pref_timer_minutes", "5").commit()
        val (_, f) = settings()
        val minutes = f.findPreference<EditTextPreference>("pref_timer_minutes")!!
        assertEquals("Remind every: 5 minutes", minutes.summary)
        // Zero is raised to the minimum of 1, which becomes the stored string, the singular
        // summary and the static value the main screen reads.
        typeInDialog(f, minutes, "0")
        assertEquals("1", prefs.getString("pref_timer_minutes", null))
        assertEquals("Remind every: 1 minute", minutes.summary)
        assertEquals(1, MainActivity.timerMinutesValue)
        // Non-numeric input is refused and the stored value stays 1.
        typeInDialog(f, minutes, "abc")
        assertEquals("1", prefs.getString("pref_timer_minutes", null))

        val enable = f.findPreference<CheckBoxPreference>("pref_enable_timer")!!
        // Unchecking removes the minutes preference from the screen altogether, so findPreference
        // returns null, and clears the static reminder flag.
        enable.performClick()
        assertFalse(enable.isChecked)
        assertNull(f.findPreference<Preference>("pref_timer_minutes"))
        assertFalse(MainActivity.addLoadReminder)
    }

    @Test
    fun settingsRegistrationButtonOpensRegistrationWithStoredCode() {
        // A stored code must be carried into the registration screen's edit box.
        settingsRow { storedUnlockCode = "12345" }
        val (s, f) = settings()
        // The settings activity, not main, starts registration, hence the second argument.
        val reg = open(RegistrationActivity::class.java, s) { f.findPreference<Preference>("key_gen_button")!!.performClick() }
        assertEquals("12345", text(reg, R.id.unlock_code_editbox))
        // The device id summary in settings must equal the one registration displays.
        assertEquals(text(reg, R.id.device_id_text), f.findPreference<Preference>("pref_display_device_id")!!.summary)
    }

    @Test
    fun settingsWrongResetCodeRefusedWithSnackbar() {
        val (s, f) = settings()
        val reset = f.findPreference<ResetCodeEditPreference>("admin_password_reset_code")!!
        // A wrong reset code shows a snackbar whose text begins with two spaces.
        typeInDialog(f, reset, "wrong")
        assertTrue(texts(s.window.decorView).contains("  Incorrect reset code!"))
        // No admin password is written when the code is refused.
        assertNull(prefs.getString("pref_admin_password", null))
    }

    @Test
    fun editLogNewestFirstWithProjectNames() {
        // Entry dates are stored as seconds since the epoch.
        val now = System.currentTimeMillis() / 1000
        val dao = dao(EditLogEntry::class.java)
        dao.create(EditLogEntry().apply { message = "older"; date = now - 3600; project = app.currentProject })
        // Created without a project, so its row shows the blank placeholder.
        dao.create(EditLogEntry().apply { message = "newer"; date = now - 60 })
        val log = menu(EditLogViewActivity::class.java, R.id.action_view_editlog)
        val list = log.findViewById<ListView>(R.id.editlog_listview)
        // Gets each row view from the adapter directly, so the check does not depend on the list
        // having been laid out.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // The newer entry comes first although it was created second, so the order comes from the
        // dates.
        assertEquals(listOf("newer", "older"), rows.map { text(it, R.id.editlog_listview_row_msg) })
        assertEquals(listOf("[Blank]", "Project 1"), rows.map { text(it, R.id.editlog_listview_row_projectname) })
        // The date column holds a date with a two-digit year, three spaces, then a 12-hour time
        // with AM or PM.
        assertTrue(text(rows[0], R.id.editlog_listview_row_date).matches(Regex("\\d\\d/\\d\\d/\\d\\d   \\d\\d:\\d\\d [AP]M")))
    }

    /**
     * Overload of text for views that are not activities, such as list rows.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun aboutAndDocumentationShowTextAndAboutsBackArrowCloses() {
        val about = menu(AboutActivity::class.java, R.id.action_about)
        // About renders its description string as HTML, so the expected text goes through the same
        // conversion.
        assertEquals(HtmlCompat.fromHtml(app.getString(R.string.app_description), 0).toString(), text(about, R.id.about_textview))
        val doc = menu(DocumentationActivity::class.java, R.id.action_display_documentation)
        assertEquals(app.getString(R.string.documentation_string_1), text(doc, R.id.documentation_textview))
        // The first ImageButton child of the toolbar is tapped as the back arrow; first() throws
        // if there is none.
        val toolbar = about.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // Advances the main looper 200 ms so the finish posted by the tap runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(about.isFinishing)
    }
}
