package com.torrovik.timer

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.showSnackbar
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.sql.SQLException
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class TimeEntriesActivity: AppCompatActivity() {

    private val mTimeEntries = ArrayList<TimeDataEntry>()
    private lateinit var mAdapter:TimeEntriesListAdapter
    private var mProjectId: Long = 0
    private var mEditLogger: EditLogger? = null
    private var mSoundError = 0
    private var mTimeEntriesListView: ListView? = null
    private var mApp: TimerApplication? = null
    private var powerReceiver: PowerConnectionReceiver? = null
    private lateinit var toolbar: Toolbar

    // Handler to update timer display for running project
    private val timerHandler = Handler(Looper.getMainLooper())
    private val timerRunnable = object : Runnable {
        override fun run() {
            // Once the timer stops, ticking ends and the list is reloaded so the synthetic row is
            // dropped.
            if (!MainActivity.isProjectTimerRunning) {
                Log.d(TAG, "Timer has stopped \u2014 stopping handler and reloading list.")
                timerHandler.removeCallbacks(this)
                // Reload the time entries list from the source of truth
                mAdapter.update(getTimeEntries())
            } else {
                // Only the top row is advanced, and only if it is the synthetic running entry with
                // id 0.
                if (mTimeEntries.isNotEmpty()) {
                    val running = mTimeEntries[0]
                    if (running.id == 0L) {
                        // endDate is kept in seconds to match beginDate.
                        running.endDate = System.currentTimeMillis() / 1000
                        mAdapter.notifyDataSetChanged()
                    }
                }
                timerHandler.postDelayed(this, 1000L)
            }
        }
    }

    private inner class TimeEntriesListAdapter(
        context: Context,
        resource: Int,
        textViewResourceId: Int,
        private val mTimeEntries: ArrayList<TimeDataEntry>
    ) : ArrayAdapter<TimeDataEntry?>(
        context, resource, textViewResourceId, mTimeEntries
    ) {
        fun update(timeEntries: ArrayList<TimeDataEntry>) {
            // getTimeEntries() returns the activity's own list, which is also the list this
            // adapter was built with, so the two are usually the same object. Clearing it and then
            // adding it to itself would leave it empty, so copying only happens for a different
            // list.
            if (mTimeEntries !== timeEntries) {
                mTimeEntries.clear()
                mTimeEntries.addAll(timeEntries)
            }
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.listview_item_time_entry, parent, false)
            val timeEntry = mTimeEntries[position]

            val textViewDate =
                row.findViewById<View>(R.id.time_entry_listview_row_date) as TextView
            val textViewBeginTime =
                row.findViewById<View>(R.id.time_entry_listview_row_begin_time) as TextView
            val textViewEndTime =
                row.findViewById<View>(R.id.time_entry_listview_row_end_time) as TextView
            val textViewTotalTime =
                row.findViewById<View>(R.id.time_entry_listview_row_total_time) as TextView
            val buttonEdit =
                row.findViewById<View>(R.id.time_entry_listview_row_button_edit) as ImageButton
            val buttonDelete =
                row.findViewById<View>(R.id.time_entry_listview_row_button_delete) as ImageButton

            val cal = Calendar.getInstance()
            // Dates are stored in epoch seconds, and Calendar expects milliseconds.
            cal.timeInMillis = timeEntry.beginDate * 1000L
            textViewDate.text =
                DateFormat.getDateInstance().format(cal.time)

            textViewBeginTime.text = TimeFormatter.getTimeAsFormat(
                TIME_FORMAT_FOR_ENTRY, timeEntry.beginDate * 1000L
            )

            // The running row shows seconds so the per-second tick is visible.
            val fmt: String =
                if (timeEntry.id == 0L) "%I:%M:%S %p" else TIME_FORMAT_FOR_ENTRY
            textViewEndTime.text = TimeFormatter.getTimeAsFormat(
                fmt, (timeEntry.endDate ?: 0L) * 1000L
            )


            // Prepare and show the total duration that the timer has been ticking
            // Temporarily store the begin date and end date of the timer entry into local vals
            val beginDate = timeEntry.beginDate
            // A null endDate is treated as equal to beginDate, so the duration is zero.
            val endDate = if (timeEntry.endDate == null) timeEntry.beginDate else timeEntry.endDate!!
            // Calculate the duration of the timer entry in seconds
            val totalDuration = (endDate - beginDate).coerceAtLeast(0L)
            // Convert to hours, minutes and seconds
            val hours = totalDuration / 3600
            val minutes = (totalDuration % 3600) / 60
            val seconds = totalDuration % 60
            val formattedDuration: String =
                if (timeEntry.id == 0L) {
                    // show HH:MM:SS while running
                    String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                } else {
                    // show H:MM once finalized
                    String.format(Locale.US, "%d:%02d", hours, minutes)
                }
            textViewTotalTime.text = formattedDuration


            // Handler to clear the button highlight after the pass-thru
            val clearHighlightHandler = Handler(Looper.getMainLooper())

            buttonEdit.setOnClickListener {
                // Tint the button yellow to give visual feedback
                buttonEdit.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

                val callback = Runnable {
                    // Check if the timer is running for this time entry's project and if the timer entry is currently running.
                    if (MainActivity.isProjectTimerRunning
                        && timeEntry.id == 0L
                    ) {
                        // Snackbar with large text and red-colored background
                        showSnackbar(
                            this@TimeEntriesActivity,
                            "  Stop the timer to edit this Time Entry!",
                            Color.RED,
                            true
                        )
                    } else {
                        doTimeEntryEditActivity(timeEntry.id, mProjectId)
                    }
                    // Clear highlight after 300ms
                    clearHighlightHandler.postDelayed({ buttonEdit.clearColorFilter() }, 300)
                }

                // In this branch the callback runs only after the password, so the highlight is
                // cleared on a timer instead.
                if (mApp != null
                    && (mApp!!.isSecurityEnabled)
                ) {
                    // If security is enabled, show the password entry dialog
                    showPasswordBox(callback)
                    // 300 ms keeps the yellow feedback visible before resetting.
                    clearHighlightHandler.postDelayed({ buttonEdit.clearColorFilter() }, 300)
                } else {
                    callback.run()
                }
            }


            buttonDelete.setOnClickListener {
                // Tint the button yellow to give visual feedback
                buttonDelete.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

                val callback = Runnable {
                    // Check if the timer is running for this time entry's project and if the timer entry is currently running.
                    if (MainActivity.isProjectTimerRunning
                        && timeEntry.id == 0L
                    ) {
                        // Snackbar with large text and red-colored background
                        showSnackbar(
                            this@TimeEntriesActivity,
                            "  Stop the timer to delete this Time Entry!",
                            Color.RED,
                            true
                        )
                        // Returning here skips the confirmation dialog, so the highlight must be
                        // cleared at this point.
                        buttonDelete.clearColorFilter()
                        return@Runnable
                    }

                    // Confirm the deletion of the time entry
                    val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this@TimeEntriesActivity)
                    alertDialogBuilder.setTitle("Are you sure?")
                    alertDialogBuilder.setMessage("Are you sure you want to delete this time entry?")

                    alertDialogBuilder.setPositiveButton(
                        "Yes"
                    ) { _, _ ->
                        // Clear the highlight
                        buttonDelete.clearColorFilter()
                        // Delete the time entry from the database
                        mApp?.deleteTimeEntry(timeEntry)
                        // Remove the time entry from the list view
                        mTimeEntries.removeAt(position)

                        // Update the list view
                        update(mTimeEntries)
                        // Log the edit
                        val startTimeStr = TimeFormatter.getTimeAsFormat(
                            TIME_FORMAT_FOR_ENTRY, timeEntry.beginDate * 1000L
                        )
                        val endTimeStr = TimeFormatter.getTimeAsFormat(
                            TIME_FORMAT_FOR_ENTRY, (timeEntry.endDate ?: 0L) * 1000L
                        )
                        val dateStr = TimeFormatter.getTimeAsFormat(
                            "%m/%d/%Y", timeEntry.beginDate * 1000L
                        )
                        val msg = "Time Entry from " + startTimeStr + " to " + endTimeStr + " on " + dateStr + " was deleted."
                        val id = timeEntry.project?.id
                        // The edit is logged only when the entry has a project, and committed only
                        // when the database helper exists.
                        id?.let { pid -> mEditLogger?.logEdit(pid, msg) }
                        // Commit the logged edits
                        val db = mApp?.helper
                        if (db != null) {
                            mEditLogger?.commit(db)
                        }
                    }

                    alertDialogBuilder.setNegativeButton(
                        "No"
                    ) { dialogInterface, _ ->
                        // Clear the highlight
                        buttonDelete.clearColorFilter()
                        // cancel() also triggers the dismiss listener.
                        dialogInterface.cancel()
                    }
                    // Handle dismissals (e.g., back press outside) to clear highlight
                    alertDialogBuilder.setOnDismissListener {
                        buttonDelete.clearColorFilter()
                    }
                    alertDialogBuilder.show()
                }

                if (!(mApp != null
                            && (mApp!!.isSecurityEnabled))
                ) {
                    callback.run()
                } else {
                    // If security is enabled, show the password entry dialog
                    showPasswordBox(callback)
                    clearHighlightHandler.postDelayed({ buttonDelete.clearColorFilter() }, 300)
                }
            }
            return row
        }

        init{
            Log.d("TEST", "EntriesNum = " + mTimeEntries.size)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as TimerApplication
        setContentView(R.layout.activity_time_entries)

        // Save the toolbar to be accessed later
        toolbar = findViewById(R.id.activity_time_entries_toolbar)
        app.applyImmersiveMode(window, toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply { // Kotlin scope-function: runs the block on a NON-nullable ActionBar receiver
            setDisplayHomeAsUpEnabled(true) // show the Up (back-arrow) button
            setDisplayShowTitleEnabled(false) // hide the default title
        }



        // 1) Set the Up (navigation) icon and tint it white
        toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)?.mutate()?.apply { // Mutates the Drawable so that tinting/state changes won’t affect other instances that share the same constant state (important with resources).
            setTint(Color.WHITE)
        }

        // 2) Change the Title color to green
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))

        // 3) Show the screen title in green and display a warning if the timer is running
        val toolbarTextView = findViewById<TextView>(R.id.toolbar_text)
        // &nbsp; is used because ordinary repeated spaces collapse when HTML is rendered.
        val htmlString =
        if (MainActivity.isProjectTimerRunning) {
            // Start the flashing animation
            app.startNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Time Entries</font></b>" + // Green
            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
            "<b><font color='#FFFF00'>Timer is Running!</font></b>" // Yellow
        } else {
            // Stop the flashing animation
            app.stopNotificationAnimation()
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Time Entries</font></b>" // Green
        }

        toolbarTextView.text = HtmlCompat.fromHtml(htmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)


        // Start the activity with the timer entries for the project passed in
        mApp = application as TimerApplication
        // A projectId of 0 means no extra was passed. The current project is used instead, and 0
        // remains if there is none.
        var passedInProjectId = intent.getLongExtra("projectId", 0)
        Log.d(TAG, "Received projectId = $passedInProjectId")


        var project: Project? = null
        if (passedInProjectId == 0L) {
            passedInProjectId = mApp?.currentProject?.id ?: 0L
        }
        try {
            // Use Kotlin (?.) to safely call methods only if objects are non-null
            val projDao = mApp?.helper?.getDao(Project::class.java)
            // queryForFirst returns null when no row matches, which leads to the "not found" text
            // below.
            project = projDao
                ?.queryBuilder()
                ?.where()
                ?.eq("id", passedInProjectId)
                ?.queryForFirst()

        } catch (e: SQLException) {
            e.printStackTrace()
            ErrorAlert.display(this, "Error", "Could not load project.  $e")
        }

        // Initialize fields now that we know the project id
        mProjectId = passedInProjectId
        mEditLogger = EditLogger()



        val projectNameTextView = findViewById<TextView>(R.id.time_entries_project_name)

        if (project != null) {
            projectNameTextView.text = project.name
            Log.d(TAG, "Setting project name to: ${project.name}")
        } else {
            Log.e(TAG, "Project not found in DB for id: $passedInProjectId")
            // If project not found, display an error message in the TextView
            projectNameTextView.text = getString(R.string.project_not_found_text)
        }
        mSoundError = R.raw.error


        try {
            val fIn = mApp?.openFileInput("tcsettings") // FileInputStream? because of safe call
            if (fIn != null) {
                val myReader = BufferedReader(InputStreamReader(fIn))
                val aBuffer = StringBuilder()
                while (true) {
                    val aDataRow = myReader.readLine() ?: break
                    aBuffer.append(aDataRow)
                }
                fIn.close()
                val fileContent: String = aBuffer.toString()



                Log.e(
                    TAG,
                    "File Contents =  $fileContent"
                )
                // Split on '|' and drop trailing empty parts
                PARTS = Regex("\\|").split(fileContent).dropLastWhile { it.isEmpty() }.toTypedArray()
                MainActivity.start_time = (PARTS[1])

                Log.e(
                    TAG,
                    "start_time = " + MainActivity.start_time
                )
            }
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "File not found: $e")
        } catch (e: IOException) {
            Log.e(TAG, "Can not read file: $e")
        }

        // onResume always runs after onCreate and replaces this plain adapter with mAdapter before
        // the list is shown.
        getTimeEntriesListView()?.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_1, getTimeEntries()
        )


        // Back button from the toolbar
        toolbar.setNavigationOnClickListener {
            // Turn back arrow yellow as feedback
            toolbar.navigationIcon?.apply {
                setTint(Color.YELLOW)
            }
            toolbar.getChildAt(1)?.scaleX = 1.3f
            toolbar.getChildAt(1)?.scaleY = 1.3f

            // Delay before finishing activity
            toolbar.postDelayed({
                // The 150 ms delay lets the yellow tint and enlarged icon be seen before the
                // screen closes.
                finish()
            }, 150)
        }


        // Tint the plus button yellow when pressed and back to white shortly after
        val addButton: ImageView = findViewById(R.id.plus_icon)

        addButton.setOnClickListener { view ->
            val button = view as ImageView
            // Change the plus button color to yellow when pressed
            button.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            // The plus icon is reset to white after 300 ms, whichever branch runs.
            Handler(Looper.getMainLooper()).postDelayed({
                button.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }, 300) // Delay for 300ms
            // Check of security is enabled on the device and show password entry dialog
            // if necessary
            if (mApp != null
                && mApp!!.isSecurityEnabled
            ) {
                showPasswordBox { doTimeEntryEditActivity(null, mProjectId) }
            } else {
                // If security is not enabled, jump to the Time Entry Edit page
                doTimeEntryEditActivity(null, mProjectId)
            }
        }
    }

    // Register the power receiver and refresh the list when the screen is shown
    override fun onResume() {
        super.onResume()

        // (Re)register power receiver dynamically + add activity to list
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }

        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }

        // This registration is paired with the unregister call in onPause.
        registerReceiver(powerReceiver, filter)

        // Track this activity in the receiver's list
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // If charging, keep the screen awake; else, ensure screen can sleep
        if (PowerUtils.isPluggedIn(this)) {
            MainActivity.isPluggedIn = true
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            MainActivity.isPluggedIn = false
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        val app = application as TimerApplication
        val timeEntriesListView: ListView = findViewById(R.id.list_view_time_entries)
        val timeEntries: ArrayList<TimeDataEntry> = getTimeEntries()
        Log.d(TAG, "onResume: timeEntries size = ${timeEntries.size}")
        // The list passed here is mTimeEntries itself, so the adapter, getTimeEntries() and the
        // ticking runnable all share one list instance.
        mAdapter = TimeEntriesListAdapter(this, R.layout.listview_item_time_entry, R.id.time_entry_listview_row_date, timeEntries)
        timeEntriesListView.adapter = mAdapter
        // Refresh the list each time this screen is displayed
        mAdapter.notifyDataSetChanged()

        // If the current project's timer is running, start timer display update
        val currentProjId = mApp?.currentProject?.id ?: -1L

        // This uses the same condition getTimeEntries() uses to insert the running row, so ticking
        // happens only when that row exists.
        if (MainActivity.isProjectTimerRunning && mProjectId == currentProjId) {
            timerHandler.post(timerRunnable)
        }
        // Check for Lockdown if Device Owner
        app.checkLockdown(this)
    }

    override fun onPause() {
        super.onPause()

        // Unregister receiver cleanly
        try {
            // unregisterReceiver throws if the receiver is not registered. That exception is
            // ignored and the field is cleared regardless.
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (_: Exception) { /* ignore */ }finally {
            powerReceiver = null
        }

        // Remove from the receiver's activities list
        PowerConnectionReceiver.activities.remove(this)

        // Allow screen to sleep when leaving this activity
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Stop timer updates when activity not visible
        timerHandler.removeCallbacks(timerRunnable)
    }

    private fun getTimeEntries(): ArrayList<TimeDataEntry> {
        try {
            var fIn: FileInputStream? = null
            val timeEntriesDao = mApp?.helper?.getDao(
                TimeDataEntry::class.java
            )
            // Descending beginDate puts the newest entries first. Rows with a null endDate are
            // left out, so the running entry shown at the top is always the synthetic one built
            // below.
            val timeEntries = timeEntriesDao
                ?.queryBuilder()
                ?.orderBy("beginDate", false /*this must be false to get decending order */)
                ?.where()
                ?.eq("project_id", mProjectId)
                ?.and()
                ?.isNotNull("endDate")
                ?.query()
            Log.d(
                "EntriesNum",
                "=" + (timeEntries?.size ?: 0)
            )
            // Repopulate the existing list in place so the adapter binding remains valid
            mTimeEntries.clear()
            mTimeEntries.addAll(timeEntries ?: emptyList())
            val currentProjId = mApp?.currentProject?.id ?: -1L

            if (MainActivity.isProjectTimerRunning
                && mProjectId == currentProjId
            ) {
                try {
                    // The settings file is read again here because start_time_long may not have
                    // been set yet.
                    fIn = mApp?.openFileInput("tcsettings")
                    if (fIn != null) {
                        val myReader = BufferedReader(InputStreamReader(fIn))
                        val aBuffer = StringBuilder()
                        myReader.forEachLine { aDataRow -> aBuffer.append(aDataRow) }
                        fIn.close()
                        val fileContent: String = aBuffer.toString()

                        Log.e(
                            TAG,
                            "File Contents = $fileContent"
                        )
                        // Split on '|' and drop trailing empty parts
                        PARTS = Regex("\\|").split(fileContent).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Field 0 is parsed as the start in seconds, the same unit as beginDate. A
                        // non-numeric value throws NumberFormatException.
                        MainActivity.start_time_long = (PARTS[0].toLong())
                        Log.e(
                            TAG,
                            "start_time_long = " + MainActivity.start_time_long
                        )
                    }
                } catch (e: FileNotFoundException) {
                    Log.e(TAG, "File not found: $e")
                } catch (e: IOException) {
                    Log.e(TAG, "Can not read file: $e")
                }


                // Synthetic row for the running timer. An id of 0 marks it as running throughout
                // this screen. Its endDate of 0 yields a zero duration until the first tick sets
                // it to now.
                val runningEntry = TimeDataEntry()
                runningEntry.id = 0
                runningEntry.beginDate = MainActivity.start_time_long
                runningEntry.endDate = 0L
                // Place the running entry at the top
                mTimeEntries.add(0, runningEntry)
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Could not get time entries.", e)
            ErrorAlert.display(this, "Error", "Could not get time entries.  $e")
            // After a query failure the list is emptied, and callers receive an empty list.
            mTimeEntries.clear()
        }
        return mTimeEntries
    }

    private fun getTimeEntriesListView(): ListView? {
        // The view lookup happens only once and is cached for later calls.
        if (mTimeEntriesListView == null) {
            mTimeEntriesListView = findViewById(R.id.list_view_time_entries)
        }
        return mTimeEntriesListView
    }

    // The show PasswordBox routine: the right admin password runs the action, a wrong one is refused
    fun showPasswordBox(action: Runnable) {
        PasswordDialog
            .newInstance("Enter Admin Password", object : PasswordDialog.Listener {
                override fun onPositiveClick(dialog: PasswordDialog?): Boolean {
                    if (mApp!!.checkAdminPassword(dialog!!.enteredPassword)) {
                        action.run()
                    } else {
                        showSnackbar(
                            this@TimeEntriesActivity,
                            "  Incorrect administrator password!",
                            Color.RED,
                            false
                        )
                    }
                    return false
                }

                override fun onNegativeClick(dialog: PasswordDialog?): Boolean {
                    return false
                }
            })
            .show(supportFragmentManager, "Enter Password")
    }


    // Go to the Time Entry Edit Activity
    private fun doTimeEntryEditActivity(timeEntryId: Long?, projectId: Long?) {
        val i = Intent(this, TimeEntryEditActivity::class.java)
        // Extras whose value is null are not put on the Intent.
        if (timeEntryId != null) {
            i.putExtra("timeEntryId", timeEntryId)
        }
        if (projectId != null) {
            i.putExtra("projectId", projectId)
        }
        startActivity(i)
    }

    // Make these static variables for use here so-to-speak
    companion object {

        /**
         * Reading this before a settings file has been parsed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var PARTS: Array<String>

        private const val TAG = "TimeEntriesActivity"

        const val TIME_FORMAT_FOR_ENTRY = "%I:%M %p"

    }
}
