/*
 * Shows the stored edit log entries, newest first, under a custom toolbar whose caption adds a
 * "Timer is Running!" notice while MainActivity.isProjectTimerRunning is set. onCreate builds the
 * toolbar once. Each onResume registers a power receiver, keeps the screen on while plugged in,
 * and reloads the entries. onPause undoes the receiver and screen-on steps. getEditLog refills the
 * activity's own editLog list, and the adapter wraps that same list, so a reload only needs a
 * change notice. Each row turns the entry's seconds timestamp into text and looks up its project's
 * name.
 */
package com.torrovik.timer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.EditLogEntry
import com.torrovik.timer.models.Project
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditLogViewActivity : AppCompatActivity() {

    /**
     * Written by the adapter on every row it binds, so it holds the text of the last row drawn,
     * not a chosen entry.
     */
    private lateinit var dateTime: String

    private val myTAG = "EditLogViewActivity"
    /**
     * Filled in place by getEditLog and shared by reference with the adapter created on the first
     * onResume.
     */
    private val editLog: ArrayList<EditLogEntry> = ArrayList()
    private lateinit var toolbar: Toolbar

    /**
     * Stays null until the first onResume, which lets later resumes reuse the adapter instead of
     * replacing it.
     */
    private var adapter: EditLogListAdapter? = null

    /**
     * Set to null in onPause, so each onResume registers a fresh receiver.
     */
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as TimerApplication

        setContentView(R.layout.activity_edit_log_view)

        // Initialize the Toolbar from the custom toolbar layout.
        toolbar = findViewById(R.id.edit_log_toolbar)

        // Apply immersive mode to the window and toolbar.
        app.applyImmersiveMode(window, toolbar)

        // Set the toolbar as the activity's action bar.
        setSupportActionBar(toolbar)

        // Enable the back button and remove hard-coded title.
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Set the navigation icon to the "arrow_left_50" icon.
        toolbar.setNavigationIcon(R.drawable.arrow_left_50)

        val textView = findViewById<TextView>(R.id.toolbar_text)
        val toolbarText =
            if (MainActivity.isProjectTimerRunning) {
                app.startNotificationAnimation()
                HtmlCompat.fromHtml(
                    "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Edit Log Viewer</font></b>" +
                            "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>", 0
                )
            } else {
                app.stopNotificationAnimation()
                HtmlCompat.fromHtml(
                    "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Edit Log Viewer</font></b>", 0
                )
            }

        textView.text = toolbarText

        toolbar.setNavigationOnClickListener {
            // Change the navigation icon tint.
            toolbar.navigationIcon?.setTint(Color.YELLOW)
            // Adjust the scale of the icon (dependent on structure of Toolbar item indices).
            val navButton = toolbar.getChildAt(1)
            navButton?.scaleX = 1.3f
            navButton?.scaleY = 1.3f

            // Finish the activity after a short delay.
            toolbar.postDelayed({
                finish()
            }, 150)
        }
    }
    
    override fun onResume() {
        super.onResume()

        if (powerReceiver == null)
            powerReceiver = PowerConnectionReceiver()

        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        registerReceiver(powerReceiver, filter)
        // PowerConnectionReceiver.activities is shared, and the check keeps this activity from
        // being listed twice across repeated resumes.
        if (!PowerConnectionReceiver.activities.contains(this))
            PowerConnectionReceiver.activities.add(this)

        val pluggedIn = PowerUtils.isPluggedIn(this)
        // Stores the current plugged-in state in MainActivity's shared flag as well as using it
        // here.
        MainActivity.isPluggedIn = pluggedIn
        if (pluggedIn)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val list = findViewById<ListView>(R.id.editlog_listview)
        // This is the same list object as the field, and the adapter holds it too.
        val editLog = getEditLog()
        if (adapter == null) {
            adapter = EditLogListAdapter(this, R.layout.listview_item_editlog, editLog)
            list.adapter = adapter
        } else {
            // Here the adapter's list and editLog are one object, so update only refreshes the
            // view.
            adapter?.update(editLog)
        }

        (application as TimerApplication).checkLockdown(this)
    }

    override fun onPause() {
        super.onPause()
        try {
            if (powerReceiver != null)
                unregisterReceiver(powerReceiver)
        } catch (ex: Exception) {

        } finally {
            // Runs even if unregistering throws, so the next onResume never reuses a stale
            // receiver.
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        // Cleared on every pause, whatever the plug state, and set again in onResume if still
        // plugged in.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Sorting by "date" with ascending false puts the newest entries first. If the helper or DAO
     * is null, the list keeps its previous contents. If the query throws a SQLException, an alert
     * is shown and the list comes back emptied.
     */
    private fun getEditLog(): ArrayList<EditLogEntry> {
        var dao: Dao<EditLogEntry, Long>?
        try {
            val helper = (application as TimerApplication).helper
            dao = helper?.getDao(EditLogEntry::class.java)
            if (dao != null) {
                editLog.clear()
                editLog.addAll(
                    dao.queryBuilder().orderBy("date", false).query()
                )
            } else {
                Log.e(myTAG, "DatabaseHelper is null")
            }
            return editLog
        } catch (e: SQLException) {
            Log.e(myTAG, "Could not get projects.", e)
            ErrorAlert.display(this, "Error", "Could not get projects. $e")
            editLog.clear()
            return editLog
        }
    }

    inner class EditLogListAdapter(
        context: Context,
        private val resource: Int,
        private val items: ArrayList<EditLogEntry>
    ) : ArrayAdapter<EditLogEntry>(context, resource, items) {

        fun update(newItems: ArrayList<EditLogEntry>) {
            // When called from onResume, newItems is this very list, and clearing it would wipe
            // both before the copy. The identity check skips the copy and only notifies.
            if (this.items !== newItems) {
                this.items.clear()
                this.items.addAll(newItems)
            }
            this.notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                v = LayoutInflater.from(context).inflate(resource, parent, false)
            }
            val entry = items[position]
            Log.i(myTAG, "entry=" + entry.id)
            val dateTextView = v!!.findViewById<TextView>(R.id.editlog_listview_row_date)
            val cal = Calendar.getInstance()
            // Entry dates are whole seconds. Multiplying by 1000L gives milliseconds as a Long,
            // for example 90 becomes 90000.
            cal.setTimeInMillis(entry.date * 1000L)
            // Gives a two-digit month, day and year, three spaces, then 12-hour time with an AM/PM
            // marker. The US locale keeps that marker in English.
            val df = SimpleDateFormat("MM/dd/yy   hh:mm a", Locale.US)
            dateTime = df.format(cal.time)
            dateTextView.text = dateTime
            val msgTextView = v.findViewById<TextView>(R.id.editlog_listview_row_msg)
            msgTextView.text = entry.message
            val projectNameTextView = v.findViewById<TextView>(R.id.editlog_listview_row_projectname)
            try {
                val helper = (application as TimerApplication).helper
                val projectDao = helper?.getDao(Project::class.java)
                var project: Project? = null
                if (projectDao != null) {
                    try {
                        // queryForFirst yields null when no project has that id. A null result, or
                        // a lookup that throws, leaves project null.
                        project = projectDao.queryBuilder()?.where()?.eq("id", entry.project?.id)?.queryForFirst()
                    } catch (e: Exception) {
                        // A failed lookup falls back to "[Blank]".
                    }
                }
                // Rows with no project found show the placeholder "[Blank]".
                projectNameTextView.text = project?.name ?: "[Blank]"
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            return v
        }
    }
}
