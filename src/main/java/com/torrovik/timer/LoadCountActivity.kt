/*
 * Shows the current project's counted loads, newest first, in a list where each row lets the user
 * move a load to another day or delete it. onCreate builds the toolbar and title. getLoads then
 * queries the database into the mLoads list, and that same list instance backs
 * LoadCountListAdapter, so later refreshes refill it in place and only notify the adapter. Row
 * moves and deletes write through the app's database helper, rebuild calendar loads for the
 * affected days, then call getLoads and update. onResume and onPause work as a pair: they register
 * the power receiver and keep the screen on only while the device is plugged in.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.j256.ormlite.stmt.QueryBuilder
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.LoadDataEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.showSnackbar
import java.sql.SQLException
import java.util.Calendar
import java.util.Date
import java.util.Locale

class LoadCountActivity : AppCompatActivity() {
    /**
     * Created in onResume and set back to null in onPause, so each resume registers a fresh
     * receiver instance.
     */
    private var powerReceiver: PowerConnectionReceiver? = null
    private val loadTAG = "LoadCountActivity"
    /**
     * A single list, reused by every getLoads call and handed to the adapter as its backing data;
     * it is cleared and refilled rather than replaced, so the adapter keeps seeing the current
     * rows.
     */
    private lateinit var mLoads: ArrayList<LoadDataEntry>
    private lateinit var mApp: TimerApplication
    private lateinit var toolbar: Toolbar

    /**
     * One logger for the activity's lifetime; each successful delete adds an entry to it and
     * commits.
     */
    private val mEditLogger = EditLogger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as TimerApplication
        setContentView(R.layout.activity_load_count)

        // Set up the toolbar
        toolbar = findViewById(R.id.load_count_toolbar)
        app.applyImmersiveMode(window, toolbar)
        setSupportActionBar(toolbar)


        // Enable the Up/Back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The title comes from the custom toolbar_text view instead of the action bar's own
            // title.
            setDisplayShowTitleEnabled(false)
        }

        this.toolbar.setNavigationIcon(R.drawable.arrow_left_50)

        val ctx = this
        // mutate() gives this drawable its own state, so tinting it white does not change other
        // users of the same resource.
        val upArrow = ContextCompat.getDrawable(ctx, R.drawable.arrow_left_50)?.mutate()

        val title = findViewById<TextView>(R.id.toolbar_text)

        upArrow?.setTint(Color.WHITE)

        toolbar.setNavigationIcon(upArrow)  // Programmatically set the arrow drawable

        // The title colours and the notification animation follow the timer's running state only
        // when the screen is created; nothing in this activity re-evaluates them later.
        var titleText = if (MainActivity.isProjectTimerRunning) {
            app.startNotificationAnimation()
            HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Load Count List</font></b>&nbsp;" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;" +
                        "<b><font color='#FFFF00'>Timer is Running!</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            app.stopNotificationAnimation()
            HtmlCompat.fromHtml(
                "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Load Count List</font></b>",
                HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        title.text = titleText

        mLoads = ArrayList()

        mApp = app
        mApp.checkLockdown(this)

        // Falls back to a fixed label when no project is selected.
        findViewById<TextView>(R.id.project_name_label).text = mApp.currentProject?.name ?: "Unknown Project"

        val loadCountListView = findViewById<ListView>(R.id.list_view_load_count)
        // getLoads returns mLoads itself, so the adapter and the activity share one list.
        val loadCountListAdapter = LoadCountListAdapter(this, R.layout.listview_item_load_count,
            R.id.load_count_row_date, getLoads())
        loadCountListView.adapter = loadCountListAdapter

        // Set Navigation Listener (Back Button functionality)
        val activity = this
        // Flashes the icon yellow and enlarges the toolbar's second child, then finishes after 150
        // ms so the change is visible before the screen closes.
        this.toolbar.setNavigationOnClickListener { view ->
            val navIcon = activity.toolbar.navigationIcon
            navIcon?.setTint(Color.YELLOW)

            val backButtonView = activity.toolbar.getChildAt(1)
            backButtonView?.apply {
                scaleX = 1.3f
                scaleY = 1.3f
            }

            activity.toolbar.postDelayed({
                activity.finish()
            }, 150) // Allow time for color flash
        }

        // Posted so it runs after the toolbar has laid out its menu views; it finds the action
        // whose content description matches view_graph and enlarges it by 1.4. The break leaves
        // only the inner loop, so the scan continues through the remaining toolbar children.
        this.toolbar.post {
            for (i in 0 until activity.toolbar.childCount) {
                val child = activity.toolbar.getChildAt(i)
                if (child is ActionMenuView) {
                    for (j in 0 until child.childCount) {
                        val actionView = child.getChildAt(j)
                        if (actionView.contentDescription == activity.getString(R.string.view_graph)) {
                            actionView.scaleX = 1.4f
                            actionView.scaleY = 1.4f
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills mLoads with the current project's entries whose loadCount is 1, ordered by endDate
     * from latest to earliest, and returns that same list. If the helper is missing, every chained
     * call yields null, so the list is still cleared and comes back empty. On SQLException an
     * error dialog is shown and the list is emptied too.
     */
    private fun getLoads(): ArrayList<LoadDataEntry> {
        try {
            val helper = mApp.helper
            val loadsDao = helper?.getDao(LoadDataEntry::class.java)

            // Access the LoadDataEntry DAO
            val queryBuilder: QueryBuilder<LoadDataEntry, *>?

            // Latest to earliest
            queryBuilder = loadsDao?.queryBuilder()?.orderBy("endDate", false)
            val where = queryBuilder?.where()
            where?.eq("project_id", mApp.currentProject)
                ?.and()
                ?.eq("loadCount", 1)
            val preparedQuery = queryBuilder?.query()

            // Clearing before adding keeps each refresh from duplicating rows in the shared list.
            mLoads.clear()

            preparedQuery?.let { mLoads.addAll(it) }
        } catch (e: SQLException) {
            Log.e(loadTAG, "Could not get loads.", e)
            ErrorAlert.display(this, "Error", "Could not get loads. $e")
            mLoads.clear()
        }
        return mLoads
    }

    override fun onResume() {
        super.onResume()

        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()  // Create receiver
        }
        val powerFilter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Listens for both plug and unplug broadcasts while this activity is in the foreground.
        registerReceiver(powerReceiver, powerFilter)

        // Guarded so repeated resumes do not add this activity twice to the receiver's shared
        // list.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }
        // The plug state is read directly here because the receiver is unregistered while paused,
        // so broadcasts sent during that time are missed.
        MainActivity.isPluggedIn = PowerUtils.isPluggedIn(this)
        if (MainActivity.isPluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // Force graph icon state
        val item = toolbar.menu.findItem(R.id.action_graph)
        if (item != null) {
            val ctx = this
            val graphTint = ContextCompat.getDrawable(ctx, R.drawable.baseline_bar_chart_24)?.mutate()
            graphTint?.setTint(Color.WHITE)
            item.setIcon(graphTint)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // Errors from unregistering are ignored, and the field is cleared either way so the
            // next onResume builds a new receiver.
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (_: Exception) { /* already unregistered or never registered */ }
        finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        // The screen-on flag is dropped whenever the activity leaves the foreground.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    /**
     * Binds LoadDataEntry rows to the list layout. It holds the same list the activity fills, so
     * update usually only needs to notify.
     */
    inner class LoadCountListAdapter(
        context: Context, private val resource: Int, textViewResourceId: Int,
        private val loads: ArrayList<LoadDataEntry>
    ) : ArrayAdapter<LoadDataEntry>(
        context, resource, textViewResourceId, loads
    ) {
        /**
         * When newLoads is the shared mLoads list, as it is for each caller here, the copy is
         * skipped: clearing this.loads would also empty newLoads before addAll reads it.
         */
        fun update(newLoads: ArrayList<LoadDataEntry>) {
            // Prevent the list from being cleared and repopulated
            // with the same items. That results in strange behavior.
            if (this.loads !== newLoads) {
                this.loads.clear()
                this.loads.addAll(newLoads)
            }
            // Runs in both cases so the rows redraw from the list's current contents.
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var updatedConvertView = convertView
            // Reuses a recycled row when one is supplied and inflates a new one only when none is.
            if (updatedConvertView == null) {
                val vi = LayoutInflater.from(context)
                updatedConvertView = vi.inflate(resource, parent, false)
            }
            val activity = this@LoadCountActivity

            val loadDate = updatedConvertView.findViewById<View>(R.id.load_count_row_date) as TextView
            val loadEdit = updatedConvertView.findViewById<View>(R.id.load_count_edit) as ImageButton
            val loadDelete = updatedConvertView.findViewById<View>(R.id.load_count_delete) as ImageButton

            // The listeners below are reattached on every bind, so they act on the load at this
            // position rather than on a row the view showed before.
            val load = loads[position]


            val lapTime  = updatedConvertView.findViewById<View>(R.id.load_count_row_lap_time) as TextView
            // endDate and beginDate are epoch seconds and are multiplied by 1000 for the
            // millisecond-based formatters. A null endDate gives the fallback texts.
            val lapSeconds = (load.endDate?.minus(load.beginDate))
            val lapDate = load.endDate?.let { DateFormat.format("MMM-dd-yyyy", Date(it * 1000)).toString() } ?: "Unknown Date"
            val lapTime12 = load.endDate?.let{  TimeFormatter.getTimeAsFormat("%I:%M %p", it * 1000) } ?: "Unknown Time"

            val dateFormat = getString(R.string.new_date_time_format, lapDate, lapTime12)

            loadDate.text = dateFormat

            // Example: 3725 s gives 1 h, 2 min and 5 s and shows 1:02:05; 125 s has no hours and
            // shows 02:05.
            val durationText = if (lapSeconds != null) {
                val hours = lapSeconds / 3600
                val mins = (lapSeconds % 3600) / 60
                val secs = lapSeconds % 60

                if (hours > 0) {
                    String.format(Locale.US, "%d:%02d:%02d", hours, mins, secs)
                } else {
                    String.format(Locale.US, "%02d:%02d", mins, secs)
                }
            } else {
                "--:--"
            }

            lapTime.text = durationText


            // Set edit button action listener
            loadEdit.setOnClickListener {
                // A load without an endDate cannot be moved, so the tap does nothing.
                val originalEpochSeconds = load.endDate ?: return@setOnClickListener
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = originalEpochSeconds * 1000
                }

                // The picker opens on the load's current end date; month is zero-based, as
                // Calendar uses.
                val datePickerDialog = DatePickerDialog(
                    activity,
                    { _, year, month, dayOfMonth ->
                        val newCal = Calendar.getInstance().apply {
                            set(Calendar.YEAR, year)
                            set(Calendar.MONTH, month)
                            set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        }

                        val oldDate = DateFormat.format("MMMM d, yyyy", Date(originalEpochSeconds * 1000)).toString()
                        val newDate = DateFormat.format("MMMM d, yyyy", newCal.time).toString()
                        // Dates are compared as formatted day strings, so picking the same
                        // calendar day closes without asking.
                        if (oldDate == newDate) return@DatePickerDialog

                        AlertDialog.Builder(activity)
                            .setTitle("Move Load?")
                            .setMessage(
                                "Move this load from $oldDate to $newDate?\n\n" +
                                "The load's time and lap duration will remain unchanged."
                            )
                            .setPositiveButton("Move") { dialog, _ ->
                                val oldEndEpoch = load.endDate
                                if (oldEndEpoch != null) {
                                    val projectId = load.project?.id
                                    // Starts from the old end instant and replaces only the year,
                                    // month and day, keeping the time of day.
                                    val beginCal = Calendar.getInstance().apply {
                                        timeInMillis = oldEndEpoch * 1000
                                    }
                                    val newDateCal = Calendar.getInstance().apply {
                                        timeInMillis = beginCal.timeInMillis
                                        set(Calendar.YEAR, year)
                                        set(Calendar.MONTH, month)
                                        set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                    }
                                    val newEndEpoch = newDateCal.timeInMillis / 1000
                                    // The begin time moves by the same delta as the end, so the
                                    // duration is kept. Example: begin 10:00 and end 10:30, moved
                                    // two days later with no clock change in between; the delta is
                                    // 172800 s, both times shift by it, and the lap stays 1800 s.
                                    load.beginDate = load.beginDate + (newEndEpoch - oldEndEpoch)
                                    load.endDate   = newEndEpoch

                                    val appHelper = mApp.helper
                                    appHelper?.let {
                                        val loadDao = it.getDao(LoadDataEntry::class.java)
                                        loadDao.update(load)
                                        if (projectId != null) {
                                            val exporter = CalendarExporter()
                                            // Both the day the load left and the day it joined are
                                            // rebuilt, and only when the load has a project id.
                                            exporter.rebuildLocalLoadsForDay(it, projectId, oldEndEpoch)
                                            exporter.rebuildLocalLoadsForDay(it, projectId, newEndEpoch)
                                        }
                                    }
                                }
                                // Re-queries because the new date can change the load's place in
                                // the descending order.
                                val refreshed = getLoads()
                                update(refreshed)
                                dialog.dismiss()
                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog.show()
            }

            // Set delete button action listener
            loadDelete.setOnClickListener {
                val builder = AlertDialog.Builder(activity)
                // A missing endDate is formatted as epoch 0 in this message.
                val mDate = TimeFormatter.getTimeAsFormat("%b-%d-%Y - %r",  load.endDate?.times(1000) ?: 0L)                // Set title and message
                builder.setTitle("Are you sure?")
                builder.setMessage("Are you sure you want to delete this load entry?\n\n$mDate")

                // Set positive button action
                builder.setPositiveButton("Yes") { dialogInterface, which ->
                    try {
                        val appHelper = mApp.helper as DatabaseHelper
                        val loadDao = appHelper.getDao(LoadDataEntry::class.java)
                        // The project id and end time are read before the row is deleted, so the
                        // calendar rebuild and the log entry can still use them.
                        val projectId = load.project?.id
                        val endEpochSeconds = load.endDate

                        loadDao.delete(load)

                        if (projectId != null && endEpochSeconds != null) {
                            val exporter = CalendarExporter()
                            // Immediate cleanup hook: rebuild local loads for this calendar day
                            exporter.rebuildLocalLoadsForDay(appHelper, projectId, endEpochSeconds)
                        }

                        val description = "Deleted 1 Load With Date/Time: $mDate"
                        // The log entry is recorded only when there is a project id, while commit
                        // runs either way.
                        projectId?.let{ mEditLogger.logEdit(it, description) }
                        mEditLogger.commit(appHelper)

                        showSnackbar(activity, "  Load entry deleted!", Color.YELLOW,false)
                    } catch (e: SQLException) {
                        Log.e(loadTAG, "Problem with database.", e)
                        showSnackbar(activity, "  Problem with database!", Color.YELLOW, true)
                        // Returning after the snackbar keeps the list refresh below for success.
                        return@setPositiveButton
                    }

                    // Reached only when the delete succeeded; the refreshed list no longer
                    // contains the removed row.
                    val mLatestLoads = getLoads()
                    update(mLatestLoads)
                    dialogInterface.dismiss()
                }

                // Set negative button action
                builder.setNegativeButton("No") { dialogInterface, which ->
                    dialogInterface.cancel()
                }
                // Show the AlertDialog
                builder.show()
            }
            return updatedConvertView
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true shows the load_count menu with its graph action.
        menuInflater.inflate(R.menu.load_count, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {
                // Routes the action bar's home id through the back dispatcher.
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            // Tints a fresh copy of the icon yellow, then opens LoadGraphActivity after 150 ms;
            // onResume restores the white icon on return.
            R.id.action_graph -> {
                // Set gold/yellow color immediately
                val graphTint = ContextCompat.getDrawable(this, R.drawable.baseline_bar_chart_24)?.mutate()
                    ?.constantState?.newDrawable()?.mutate()
                graphTint?.setTint(Color.YELLOW)
                item.setIcon(graphTint)
                val activity = this
                this.toolbar.postDelayed({
                    val app = activity.application as TimerApplication

                    // Start the LoadGraphActivity.
                    val project: Project? = app.currentProject
                    val graphIntent = Intent(activity, LoadGraphActivity::class.java)
                    // Passes -1L when no project is selected.
                    graphIntent.putExtra("projectId", project?.id ?: -1L)
                    activity.startActivity(graphIntent)
                },  150) // Allow time for color flash
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

}
