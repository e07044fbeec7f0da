/*
 * Shows and edits the notes text of the application's current project. onCreate builds the toolbar
 * title from the project's name, read by id from the projects table, and adds a running-timer
 * notice when MainActivity reports a running timer. It then loads the notes into the editor and
 * checks the feature flag and preference; when notes are not allowed, a warning dialog appears
 * whose button closes the screen. The date and time buttons append stamps to the text, and the
 * save button stores the text in the current project and updates its database row before
 * finishing. Between onResume and onPause a power receiver is registered, and the keep-screen-on
 * flag follows whether the device is plugged in.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.GenericRawResults
import com.torrovik.timer.models.Project
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils

import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotesActivity : AppCompatActivity() {
    private val TAG = "NotesActivity"
    /**
     * Id from the launching intent's "key" extra, 0 when absent; it is used only for the name
     * lookup, while saving goes through mApp.currentProject.
     */
    private var projectId: Long = 0
    private lateinit var mApp: TimerApplication
    /**
     * First row of the name query; stays null when the helper or DAO is missing or the query
     * throws.
     */
    private var projectNameRow: Array<String>? = null

    /**
     * Created in onResume and nulled in onPause, so each resume registers a fresh instance.
     */
    private var powerReceiver: PowerConnectionReceiver? = null
    private val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Each run adds one to the shared MainActivity.totalProjectTime while the project timer runs
     * and reposts itself one second later. Once posted, it keeps ticking until removeCallbacks is
     * called, as the cancel and dialog paths do.
     */
    private val timerRunnable = object : Runnable {
        override fun run() {
            if (MainActivity.isProjectTimerRunning) {
                MainActivity.totalProjectTime++
            }
            timerHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as TimerApplication
        projectId = intent.getLongExtra("key", 0)
        setContentView(R.layout.activity_notes)

        // Toolbar setup
        // Set up toolbar
        val toolbar = findViewById<Toolbar>(R.id.notes_toolbar)
        app.applyImmersiveMode(window, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false) // Hide default title
        toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        // mutate gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        val arrowMini = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)?.mutate()
        arrowMini?.setTint(Color.WHITE)
        toolbar.navigationIcon = arrowMini





        // Set title text color for the project selector toolbar
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))

        try {
            val dao: Dao<Project, *>? =
                app.helper?.getDao(Project::class.java)
            // The id is passed as a bound argument for the ? placeholder; firstResult holds the
            // first row's columns, with the name at index 0.
            val rawResults: GenericRawResults<Array<String>>? = dao?.queryRaw(
                "SELECT name FROM projects WHERE id = " + "? ", projectId.toString()
            )
            projectNameRow = rawResults?.firstResult
            Log.d(TAG, "Notes ID = $projectId")
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        val toolbarText: TextView = findViewById(R.id.toolbar_text)
        val titleText: Spanned
        // The shared running flag picks the title and also starts or stops the application's
        // notification animation.
        if (MainActivity.isProjectTimerRunning) {
            app.startNotificationAnimation()
            // Flag 0 is legacy HTML mode. &nbsp; is used because HTML collapses ordinary spaces.
            titleText = HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;" + projectNameRow?.get(0) + "</font></b>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                        "<b><font color='#FFFF00'>Timer is Running!</font></b>", 0
            )
        } else {
            app.stopNotificationAnimation()
            titleText = HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;" + projectNameRow?.get(0) + "</font></b>", 0
            )
        }
        toolbarText.text = titleText


        // Back button handling
        toolbar.setNavigationOnClickListener {
            // On tap, the arrow is re-tinted yellow and the toolbar child at index 1 is scaled up
            // as press feedback. finish is delayed 150 ms so that change is visible before the
            // screen closes.
            val arrowMini = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)?.mutate()
            arrowMini?.setTint(Color.YELLOW)
            toolbar.navigationIcon = arrowMini
            val backButton = toolbar.getChildAt(1)
            backButton?.scaleX = 1.3f
            backButton?.scaleY = 1.3f

            toolbar.postDelayed({ finish() }, 150)

        }






        // mApp keeps the application for okButtonClicked, which saves into the same currentProject
        // read here.
        mApp = application as TimerApplication
        val projectNotes: String? = mApp.currentProject?.notes
        val notes : EditText = findViewById(R.id.notes)
        // A null notes value leaves the editor empty.
        notes.setText(projectNotes)
        // Move the cursor to the end of the text
        notes.setSelection(notes.text.length)
        Log.d(TAG, "Notes Data onCreate = $projectNotes")

        // Check if feature is present or not
        if (MainActivity.feature4) {
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // Check if option is checked in settings.
            val pref_feature_notes = prefs.getBoolean("pref_feature_notes", false)
            Log.d(TAG, "pref_feature_notes = $pref_feature_notes")
            // Notes are allowed only when feature4 is on and pref_feature_notes is true, which
            // defaults to false. Otherwise the dialog's only button stops the tick runnable and
            // finishes.
            if (prefs.getBoolean("pref_feature_notes", false)) {
                Log.d(TAG, "Will allow creating notes because Feature4 is enabled and selected.")
            } else {
                Log.d(TAG, "Will not allow notes because Feature4 is enabled but not selected.")
                showAlertDialog(
                    "This feature is available but not checked in settings."
                ) { dialog, which ->
                    Log.v(TAG, "Creating notes enabled but not checked in settings!")
                    timerHandler.removeCallbacks(timerRunnable)
                    finish()
                }
            }
        } else {
            // With the feature off, a similar non-cancelable dialog closes the screen once it is
            // acknowledged.
            showAlertDialog("This feature is currently disabled. Contact Northwind Software to have this feature enabled.") {
                    dialog, which ->
                Log.i(TAG, "Creating notes Feature Disabled!")
                timerHandler.removeCallbacks(timerRunnable)
                finish()
            }
        }   // if feature4
    } // end of onCreate



    /**
     * Paired with onPause, so the receiver registration and the activities list entry exist only
     * while this screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        // Register power connection receiver to detect plug/unplug
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        // One filter covers both the plug and unplug broadcasts.
        val powerFilter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        registerReceiver(powerReceiver, powerFilter)

        // Track activity for global battery checks
        if (!PowerConnectionReceiver.activities.contains(this)) {
            // The contains check keeps the activity from being listed twice.
            PowerConnectionReceiver.activities.add(this)
        }

        // Initialize state based on current power
        MainActivity.isPluggedIn = PowerUtils.isPluggedIn(this)
        // Prevent sleep is just screen-on flag; sleep depends on battery settings if unplugged
        if (MainActivity.isPluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        // Safely unregister the receiver to avoid leaks
        try {
            // unregisterReceiver throws when the receiver is not registered, so any exception is
            // swallowed. The finally block still drops the reference so that onResume builds a new
            // one.
            if (powerReceiver != null) {
                unregisterReceiver(powerReceiver)
            }
        } catch (_: Exception) {
        } finally {
            powerReceiver = null
        }
        // Removing the entry here matches the add in onResume, so the receiver's list holds only
        // resumed screens.
        PowerConnectionReceiver.activities.remove(this)
        // Reset keep-screen-on when this screen is not active
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }



    // PASTE DATE BUTTON CLICKED
    fun pasteButtonClicked(view: View) {
        Log.i(TAG, "Paste Date Button Clicked")
        val notesField = findViewById<EditText>(R.id.notes)
        // Abbreviated weekday, abbreviated month, two-digit day and four-digit year joined by
        // hyphens, in the device locale.
        val sdf = SimpleDateFormat("EE-MMM-dd-yyyy", Locale.getDefault())
        val dateText = sdf.format(Date()) + " - "
        // append adds the stamp at the end of the text whatever the cursor position, and the
        // trailing " - " separates it from what is typed next.
        notesField.append(dateText)
    }

    // PASTE TIME BUTTON CLICKED
    fun timeButtonClicked(view: View) {
        Log.i(TAG, "Paste Time Button Clicked")
        val notesField = findViewById<EditText>(R.id.notes)
        // A 12-hour clock with an AM/PM marker, e.g. 09:05 PM.
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        val timeText = sdf.format(Date()) + " - "
        notesField.append(timeText)
    }


    fun notesCancelButtonClicked(view: View) {
        Log.i(TAG, "Cancel Button Clicked")
        // Stops the tick runnable and closes without saving, so edits in the field are discarded.
        timerHandler.removeCallbacks(timerRunnable)
        finish()
    }

    fun okButtonClicked(view: View) {
        Log.i(TAG, "Save Button Clicked")

        // Retrieve notes text
        val notesField = findViewById<EditText>(R.id.notes)
        val notesText = notesField.text.toString()

        // Save notes into the current project
        val project = mApp.currentProject
        // Without a current project the text is neither stored nor written, though the screen
        // still closes.
        if (project != null) {
            project.notes = notesText
        }

        // Immediately persist to DB
        if (project != null) {
            try {
                // update writes the project's row matched by its id. A missing helper or DAO skips
                // the write silently, and exceptions are only logged, so the screen closes either
                // way.
                val dao: Dao<Project, *>? = mApp.helper?.getDao(Project::class.java)
                dao?.update(project)
                Log.d(TAG, "Notes saved to database immediately.")
                Log.d(TAG, notesText)
            } catch (e: Exception) {
                Log.wtf(TAG, "Failed to save notes to database", e)
            }
        } else {
            Log.w(TAG, "No current project found. Notes not saved.")
        }

        // Close NotesActivity
        finish()
    }


    /**
     * The dialog is non-cancelable, so back presses and outside taps cannot dismiss it. The
     * positive listener is the only way out, and both callers pass one that finishes the activity.
     */
    private fun showAlertDialog(message: String, positiveButtonListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setTitle("WARNING")
            .setMessage(message)
            .setCancelable(false)
            .setIcon(R.drawable.ic_notification_red)
            .setPositiveButton("I Understand", positiveButtonListener)
            .create()
            .show()
    }
}
