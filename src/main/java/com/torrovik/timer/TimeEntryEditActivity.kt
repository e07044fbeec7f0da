/*
 * Shows a screen that edits one stored time entry, or creates a new one when no entry id is
 * passed. onCreate reads the intent extras, loads or builds the entry, and then runs setupToolbar,
 * setupViews, loadInitialData and setupListeners in that order. The date and time pickers write
 * into three shared Calendar fields. Saving combines them into epoch seconds on the entry, asks
 * for confirmation, and then saveEntry writes the row. For an edit, saveEntry also moves the day's
 * loads if the day changed, rebuilds the local export and logs the edit. onResume and onPause pair
 * the power receiver registration that keeps the screen awake while charging.
 */
package com.torrovik.timer

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.TimeDataEntry
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.DateHelper
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.showSnackbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Activity for editing time entries.
 * Supports both editing existing entries and creating new ones.
 */
class TimeEntryEditActivity : AppCompatActivity() {
    
    private val tag = "TimeEntryEditActivity"
    
    // Data
    private var mEntry: TimeDataEntry? = null
    /**
     * True when the intent has no timeEntryId. It selects create or update in saveEntry and picks
     * the toolbar title.
     */
    private var mIsNewEntry = false
    
    // Selected values
    private val selectedDate = Calendar.getInstance()
    /**
     * On save, only the year, month and day of selectedDate are read, and only the hour and minute
     * of the two time calendars. The date parts of selectedBeginTime and selectedEndTime are
     * ignored.
     */
    private val selectedBeginTime = Calendar.getInstance()
    private val selectedEndTime = Calendar.getInstance()
    /**
     * Stays -1 when the extra is absent. It is only used by createNewTimeEntry, which narrows it
     * to Int for the project lookup.
     */
    private var mProjectId: Long = -1
    private var mApp: TimerApplication? = null

    // Original entry values, used to compute the duration change and detect a day move on save
    private var originalBeginDate: Long = 0
    /**
     * For an entry with a null endDate, loadInitialData stores the load time here, so the old
     * duration counts up to when the screen opened.
     */
    private var originalEndDate: Long = 0
    
    private lateinit var toolbar: Toolbar
    /**
     * These lateinit views are assigned in setupViews, so loadInitialData and setupListeners must
     * run after it, as onCreate orders them.
     */
    private lateinit var mDateView: TextView
    private lateinit var mBeginTimeView: TextView
    private lateinit var mEndTimeView: TextView
    private lateinit var mEditLogger: EditLogger
    
    /**
     * A fresh receiver is created on each onResume because onPause nulls this field.
     */
    private var powerReceiver:PowerConnectionReceiver?=null

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_entry_edit)
        
        // Get extras
        val timeEntryId = intent.getLongExtra("timeEntryId", -1L)
        // -1 is the marker for "no entry id passed", the same default used by getLongExtra above.
        mIsNewEntry = timeEntryId == -1L
        
        // Prevent adding new entries while timer is running
        if (mIsNewEntry && MainActivity.isProjectTimerRunning) {
            showSnackbar(this, "  Cannot add a new time entry while the timer is running!", Color.RED, true)
            finish()
            return
        }
        
        mProjectId = intent.getLongExtra("projectId", -1)
        
        mApp = application as TimerApplication
        mEditLogger = EditLogger()
        
        // Initialize entry
        if (mIsNewEntry) {
            mEntry = createNewTimeEntry()
        } else {
            // A null result, from a missing row, a null helper or a query exception, closes the
            // screen before any view is set up.
            mEntry = fetchTimeEntry(timeEntryId)
            if (mEntry == null) {
                finish()
                return
            }
        }
        
        // The order matters: setupViews assigns the views that loadInitialData and setupListeners
        // use.
        setupToolbar()
        setupViews()
        loadInitialData()
        setupListeners()
    }
    override fun onResume() {
        super.onResume()

        // Register PowerConnectionReceiver to keep screen awake when charging
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Registered on every resume and unregistered in onPause, so at most one registration is
        // live while the activity is visible.
        registerReceiver(powerReceiver, filter)

        // Register this activity with static list for receiver to update keep-screen-on flag
        if (!PowerConnectionReceiver.activities.contains(this)) {
            // The contains check stops the same activity from being added twice if onResume runs
            // again before onPause removes it.
            PowerConnectionReceiver.activities.add(this)
        }

        // Check initial charging state and set window flags
        val isCharging = PowerUtils.isPluggedIn(this)
        // Writes the shared static flag as well as setting this window's keep-screen-on state.
        MainActivity.isPluggedIn = isCharging
        if (isCharging) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
    override fun onPause() {
        super.onPause()
        // Unregister PowerConnectionReceiver and remove from static activities list
        try {
            // An unregister exception is swallowed. The finally block still nulls the field, so
            // the next onResume starts from a new receiver.
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            // ignore if not registered
        } finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        // Clear keep-screen-on while paused
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    private fun createNewTimeEntry(): TimeDataEntry {
        // Entry times are stored in epoch seconds, so milliseconds are divided by 1000 here and
        // multiplied back for getOffset below.
        val currentTime = System.currentTimeMillis() / 1000
        val projectDao: Dao<Project, Int>? = mApp?.helper?.getDao(Project::class.java)
        // If no project row has this id, queryForId returns null and the entry has no project.
        // saveEntry then skips the edit log.
        val project = projectDao?.queryForId(mProjectId.toInt())
        
        return TimeDataEntry().apply {
            beginDate = currentTime
            // The default end is begin plus 3600 seconds, one hour.
            endDate = currentTime + 3600 // Default 1 hour
            editedDate = currentTime
            offsetMs = TimeZone.getDefault().getOffset(currentTime * 1000)
            this.project = project
        }
    }
    
    private fun fetchTimeEntry(entryId: Long): TimeDataEntry? {
        return try {
            // Yields null when the helper or DAO is null or no row has this id, and onCreate then
            // finishes.
            mApp?.helper?.timeDataEntryDao?.queryForId(entryId)
        } catch (e: Exception) {
            Log.e(tag, "Failed to load entry", e)
            showSnackbar(this, "  Failed to load entry!", Color.RED, true)
            null
        }
    }
    
    private fun setupToolbar() {
        toolbar = findViewById(R.id.time_entry_edit_toolbar)

        (this.application as TimerApplication).applyImmersiveMode(this.window, toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))

        // Set the title
        val title = findViewById<TextView>(R.id.toolbar_text)
        // The title is HTML rendered by HtmlCompat. The edit title gains a yellow warning when the
        // project timer is running, which is checked once at setup.
        title.text = if (mIsNewEntry) {
            HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Add a New Time Entry</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            // Check if timer is running and add warning
            val isTimerRunning = MainActivity.isProjectTimerRunning

            if (isTimerRunning) {
                HtmlCompat.fromHtml(
                    "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Edit a Time Entry</font></b>" +
                            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                            "<b><font color='#FFFF00'>Timer is Running!</font></b>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                HtmlCompat.fromHtml(
                    "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Edit a Time Entry</font></b>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
        }

        // Clicking the back icon tints it yellow and scales the toolbar's second child by 1.3. The
        // activity then finishes after 150 ms so the change is visible first.
        toolbar.setNavigationOnClickListener(View.OnClickListener { v: View? ->
            // Tint the icon yellow when clicked

            val drawable = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)

            val tintedDrawable = drawable?.mutate()
            tintedDrawable?.setTint(Color.YELLOW)
            toolbar.setNavigationIcon(tintedDrawable)

            // Accentuate displayed toolbar button by 30%
            val childView = toolbar.getChildAt(1)
            if (childView != null) {
                childView.scaleX = 1.3f
                childView.scaleY = 1.3f
            }
            // Close the activity after a short delay
            toolbar.postDelayed({
                finish()
            }, 150)
        })
    }
    
    private fun setupViews() {
        // The project name comes from MainActivity's static field, not from the entry's own
        // project.
        findViewById<TextView>(R.id.time_entries_edit_project_name).text = 
            MainActivity.current_Project_Name
        
        mDateView = findViewById(R.id.time_entry_edit_date_spinner)
        mBeginTimeView = findViewById(R.id.time_entry_edit_begin_time_spinner)
        mEndTimeView = findViewById(R.id.time_entry_edit_end_time_spinner)
        
        // Save runs onSaveClicked, then showConfirmDialog, then saveEntry. Cancel finishes without
        // writing anything.
        findViewById<Button>(R.id.save_button).setOnClickListener { onSaveClicked() }
        findViewById<Button>(R.id.cancel_button).setOnClickListener { finish() }
    }
    
    private fun loadInitialData() {
        mEntry?.let { entry ->
            val beginMillis = entry.beginDate * 1000
            // An entry with no end shows the current time as its end.
            val endMillis = entry.endDate?.times(1000) ?: System.currentTimeMillis()

            originalBeginDate = entry.beginDate
            originalEndDate = entry.endDate ?: (System.currentTimeMillis() / 1000)

            // The date and the begin time both start from the entry's begin instant. The end
            // calendar's date is set here, but onSaveClicked ignores it.
            selectedDate.timeInMillis = beginMillis
            selectedBeginTime.timeInMillis = beginMillis
            selectedEndTime.timeInMillis = endMillis
            
            updateDisplay()
        }
    }
    
    private fun setupListeners() {
        mDateView.setOnClickListener { showDatePicker() }
        mBeginTimeView.setOnClickListener { showTimePicker(true) }
        mEndTimeView.setOnClickListener { showTimePicker(false) }
    }
    
    private fun updateDisplay() {
        // The formats follow the default locale, and hh with a gives a 12-hour display such as
        // 09:05 PM.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        
        mDateView.text = dateFormat.format(selectedDate.time)
        mBeginTimeView.text = timeFormat.format(selectedBeginTime.time)
        mEndTimeView.text = timeFormat.format(selectedEndTime.time)
    }
    
    private fun showDatePicker() {
        val year = selectedDate.get(Calendar.YEAR)
        val month = selectedDate.get(Calendar.MONTH)
        val day = selectedDate.get(Calendar.DAY_OF_MONTH)
        
        DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
            selectedDate.set(Calendar.YEAR, selectedYear)
            // DatePickerDialog months are 0-based, the same as Calendar.MONTH, so the values are
            // copied straight across.
            selectedDate.set(Calendar.MONTH, selectedMonth)
            selectedDate.set(Calendar.DAY_OF_MONTH, selectedDay)
            updateDisplay()
        }, year, month, day).show()
    }
    
    private fun showTimePicker(isBeginTime: Boolean) {
        // This holds a reference to the field, so the dialog callback changes selectedBeginTime or
        // selectedEndTime directly.
        val calendar = if (isBeginTime) selectedBeginTime else selectedEndTime
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        
        // The false argument shows the picker in 12-hour mode. The hour passed in and received is
        // still 0 to 23.
        TimePickerDialog(this, { _, selectedHour, selectedMinute ->
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour)
            calendar.set(Calendar.MINUTE, selectedMinute)
            // Seconds and milliseconds are cleared so the picked time is a whole minute.
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            updateDisplay()
        }, hour, minute, false).show()
    }
    
    /**
     * The entry's fields are overwritten before the dialog appears. Cancelling the dialog leaves
     * the in-memory entry changed but unsaved, and the next save recomputes every field from the
     * pickers.
     */
    private fun onSaveClicked() {
        mEntry?.let { entry ->
            // Combine date and time
            val beginCal = Calendar.getInstance().apply {
                set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 
                    selectedDate.get(Calendar.DAY_OF_MONTH), selectedBeginTime.get(Calendar.HOUR_OF_DAY),
                    selectedBeginTime.get(Calendar.MINUTE), 0)
            }
            
            // The end uses selectedDate too; an end time before the begin time falls on the next
            // day, as for an entry over midnight.
            val endCal = Calendar.getInstance().apply {
                set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), 
                    selectedDate.get(Calendar.DAY_OF_MONTH), selectedEndTime.get(Calendar.HOUR_OF_DAY),
                    selectedEndTime.get(Calendar.MINUTE), 0)
                // Example: begin 22:00 and end 01:30 on the 5th gives an end of 01:30 on the 6th,
                // which is 3.5 hours. Equal times are not before, so they give a zero duration.
                if (before(beginCal)) add(Calendar.DATE, 1)
            }
            
            // Milliseconds are converted to epoch seconds, the unit every other date comparison in
            // this class uses.
            entry.beginDate = beginCal.timeInMillis / 1000
            entry.endDate = endCal.timeInMillis / 1000
            entry.editedDate = System.currentTimeMillis() / 1000
            // The offset is taken at the begin instant, so it reflects daylight time on the
            // entry's own date rather than today.
            entry.offsetMs = TimeZone.getDefault().getOffset(beginCal.timeInMillis)
            
            // Log the save
            val beginStr = TimeFormatter.getTimeAsFormat("%m/%d/%Y %I:%M %p", entry.beginDate * 1000)
            val endStr = TimeFormatter.getTimeAsFormat("%m/%d/%Y %I:%M %p", entry.endDate!! * 1000)
            Log.d(tag, "Saving entry: Begin=$beginStr End=$endStr")
            
            // Confirm dialog
            showConfirmDialog(entry)
        }
    }
    
    private fun showConfirmDialog(entry: TimeDataEntry) {
        val beginStr = TimeFormatter.getTimeAsFormat("%m/%d/%Y %I:%M %p", entry.beginDate * 1000)
        val endStr = TimeFormatter.getTimeAsFormat("%m/%d/%Y %I:%M %p", entry.endDate!! * 1000)
        
        // Compares the DateHelper.getDayMidnight values, in seconds, for the original and the new
        // begin time. A time-only change on the same day gets the plain confirmation.
        val isChangingDay = DateHelper.getDayMidnight(originalBeginDate * 1000).timeInMillis / 1000 !=
                            DateHelper.getDayMidnight(entry.beginDate * 1000).timeInMillis / 1000

        val title: String
        val message: String
        if (isChangingDay) {
            title = "Move Time Entry to Another Day?"
            message = "Changing the date will move this time entry and all loads for the original day to the new date.\n\n" +
                      "They will be combined with any time and loads already recorded on the new date.\n\n" +
                      "If some loads should remain on the original date, you can move those loads individually from the Load Count List.\n\n" +
                      "From: $beginStr\nTo: $endStr"
        } else {
            title = "Confirm Save"
            message = "Save this time entry?\n\nFrom: $beginStr\nTo: $endStr"
        }

        // Save calls saveEntry, and Cancel only closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Save") { _, _ ->
                saveEntry(entry)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    
    private fun saveEntry(entry: TimeDataEntry) {
        try {
            val timeDataDao = mApp?.helper?.timeDataEntryDao
            val oldDuration = (originalEndDate - originalBeginDate)
            val newDuration = (entry.endDate ?: 0) - entry.beginDate
            // Example: an original 09:00 to 17:00 is 28800 s. An edit to 09:00 to 18:30 is 34200
            // s, so delta is 5400 s and is reported as added.
            val delta = newDuration - oldDuration
            
            val dayStr = TimeFormatter.getTimeAsFormat("%m/%d/%Y", entry.beginDate * 1000)
            val beginTimeStr = TimeFormatter.getTimeAsFormat(TimeEntriesActivity.TIME_FORMAT_FOR_ENTRY, entry.beginDate * 1000)
            val endTimeStr = TimeFormatter.getTimeAsFormat(TimeEntriesActivity.TIME_FORMAT_FOR_ENTRY, (entry.endDate ?: 0) * 1000)
            // abs keeps the shown duration non-negative if the end is ever before the begin.
            val durationStr = TimeFormatter.getDuration(TimeFormatter.HOURS_MINUTES, abs(newDuration))
            
            val message: String
            val isTimeRemoved: Boolean
            
            if (mIsNewEntry) {
                // New entries only get a create. The load move and export rebuild below apply to
                // edits only.
                timeDataDao?.create(entry)
                Log.d(tag, "New entry created: ID=${entry.id}")
                message = "A new time entry on $dayStr was added. $beginTimeStr to $endTimeStr. Duration: $durationStr"
                isTimeRemoved = false
            } else {
                // Move the day's loads when the date (not just the time) was changed
                val originalDayStart = DateHelper.getDayMidnight(originalBeginDate * 1000).timeInMillis / 1000
                // This is the signed shift between the two day-start values. For example, day
                // starts two days apart with no clock change between them give 172800, and an
                // earlier date gives a negative value.
                val dayMoveSeconds = (DateHelper.getDayMidnight(entry.beginDate * 1000).timeInMillis / 1000) -
                                     originalDayStart

                if (dayMoveSeconds != 0L) {
                    val dbHelper = mApp?.helper
                    if (dbHelper != null) {
                        // An unchecked cast to the Long-keyed DAO type.
                        val loadDao = dbHelper.getDao(LoadDataEntry::class.java) as Dao<LoadDataEntry, Long>
                        val projectId: Long? = entry.project?.id

                        if (projectId != null) {
                            val originalDayMidnight = DateHelper.getDayMidnight(originalBeginDate * 1000)
                            originalDayMidnight.add(Calendar.DAY_OF_MONTH, 1)
                            val originalNextDayMidnight = originalDayMidnight.timeInMillis / 1000

                            // Selects this project's loads whose endDate lies in [original day
                            // start, next day start). Loads with a null endDate fail the SQL
                            // comparisons and are not moved.
                            val dayLoads = loadDao.queryBuilder()
                                .where()
                                .eq("project_id", projectId)
                                .and()
                                .ge("endDate", originalDayStart)
                                .and()
                                .lt("endDate", originalNextDayMidnight)
                                .query()

                            // Each load shifts by the same number of seconds, so its time of day
                            // is kept, and a null end stays null. Loads are updated one at a time,
                            // so an exception partway leaves the earlier ones moved and skips the
                            // entry update below.
                            for (load in dayLoads) {
                                load.beginDate = load.beginDate + dayMoveSeconds
                                val loadEnd = load.endDate
                                load.endDate = if (loadEnd != null) loadEnd + dayMoveSeconds else null
                                loadDao.update(load)
                            }
                            Log.d(tag, "Moved ${dayLoads.size} load(s) by $dayMoveSeconds seconds with edited time entry.")
                        }
                    }
                }
                // The entry row is written after its loads have been moved.
                timeDataDao?.update(entry)
                Log.d(tag, "Entry updated: ID=${entry.id}")

                // Regenerate local export for the affected day(s)
                val dbHelper = mApp?.helper
                if (dbHelper != null) {
                    val calendarExporter = CalendarExporter()
                    val pid = entry.project?.id
                    if (pid != null) {
                        // The original day is always rebuilt, and the new day only when its
                        // day-start value differs, so a same-day edit rebuilds one day.
                        calendarExporter.rebuildLocalExportForDay(dbHelper, pid, originalBeginDate)
                        val originalDayMid = DateHelper.getDayMidnight(originalBeginDate * 1000).timeInMillis / 1000
                        val newDayMid = DateHelper.getDayMidnight(entry.beginDate * 1000).timeInMillis / 1000
                        if (newDayMid != originalDayMid) {
                            calendarExporter.rebuildLocalExportForDay(dbHelper, pid, entry.beginDate)
                        }
                    }
                }

                // Only the signed change in duration is logged for edits, not the new begin and
                // end times.
                isTimeRemoved = delta < 0
                val deltaStr = TimeFormatter.getDuration(TimeFormatter.HOURS_MINUTES, abs(delta))
                val action = if (isTimeRemoved) " removed." else " added."
                message = "A time entry on $dayStr was edited. $deltaStr$action"
            }
            
            Log.d(tag, "Logging message: $message")
            // The edit log is written only when the entry has a project and the database helper
            // exists. Otherwise only a log line records it.
            entry.project?.let { proj ->
                mEditLogger.logEdit(proj.id, message)
                mApp?.helper?.let { helper ->
                    mEditLogger.commit(helper)
                } ?: Log.e(tag, "Failed to commit edit log: database helper is null")
            } ?: Log.w(tag, "Project is null, cannot log edit!")
            
            // The screen finishes only after a successful save. Any exception above goes to the
            // catch, which shows an alert and keeps the screen open so the user can retry.
            finish()
        } catch (e: Exception) {
            Log.e(tag, "Error saving entry", e)
            ErrorAlert.display(this, "Error", "Failed to save entry: ${e.localizedMessage}")
        }
    }
}
