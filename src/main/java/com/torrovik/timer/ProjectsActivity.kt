/*
 * Lists the stored projects, most recently used first, and lets the user select, add, rename or
 * delete one. onResume loads the rows into the activity's mProjects list, gives that same list to
 * ProjectsListAdapter, and starts a once-a-second handler task; while the project timer runs, that
 * task writes the live total into the row view that getView captured. onPause stops that task and
 * unregisters the power receiver. Row buttons call listener classes that open dialogs, write
 * through the application's DatabaseHelper, and then refresh the shared list. Selecting a project
 * makes it the application's current project and finishes the activity.
 */
package com.torrovik.timer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.torrovik.timer.custom.ErrorAlert
import com.torrovik.timer.models.Project
import com.torrovik.timer.models.Settings
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils
import com.torrovik.timer.util.TimeFormatter
import com.torrovik.timer.util.showSnackbar

import java.sql.SQLException

/**
 * The adapter, the edit listener and the duplicate checks all read the project list this activity
 * holds. fetchProjects refills that list in place, so each of them sees the refreshed rows without
 * being handed a new list.
 */
class ProjectsActivity : AppCompatActivity() {

    /**
     * After onResume this is the same ArrayList object the adapter holds, because fetchProjects
     * returns it rather than a copy. Clearing or refilling it therefore changes the rows the
     * ListView shows once notifyDataSetChanged is called.
     */
    var mProjects = ArrayList<Project>()  // holds a list of projects
    /**
     * Rebuilt on every onResume. It is null until the first onResume, which is why every use goes
     * through a safe call.
     */
    var mProjectsListAdapter: ProjectsListAdapter? = null

    /**
     * Collects rename messages from the edit dialog and writes them through the DatabaseHelper
     * when commit is called.
     */
    var mEditLogger: EditLogger? = null
    /**
     * Created in onResume and set back to null in onPause, so each resume registers a new
     * instance.
     */
    private var powerReceiver: PowerConnectionReceiver? = null
    private lateinit var toolbar: Toolbar

    /**
     * Set in onCreate. Launching TimeEntriesActivity through it lets this activity reload its
     * projects when that screen returns RESULT_OK.
     */
    private lateinit var timeEntriesLauncher: ActivityResultLauncher<Intent>

    /**
     * The hours TextView of the current project's row, set by getView only when that row is at
     * position 0. It is cleared on each resume and when the timer stops, so the ticking task never
     * writes into a row from an older adapter.
     */
    var currentProjectTimeView: TextView? = null

    /**
     * Bound to the main looper, so timerRunnable runs on the UI thread. onPause uses this handler
     * to cancel the task.
     */
    val timerHandler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself every 1000 ms. Each tick shows MainActivity.totalProjectTime and then
     * adds one to it. For example, a tick that shows 100 stores 101, so the tick one second later
     * shows 101. If no row view is captured, the tick neither shows nor increments anything, but
     * it keeps polling.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            // stop if timer not running
            if (!MainActivity.isProjectTimerRunning) {
                // Once the shared timer flag is false, the task removes its own pending posts and
                // drops the row view. It does not restart until the next onResume posts it again.
                Log.d(
                    TAG,
                    "Timer has stopped — stopping handler and clearing live update view."
                )
                timerHandler.removeCallbacks(this)
                currentProjectTimeView = null
                return
            }
            // Both the display and the increment depend on this view being set, so
            // totalProjectTime only advances here while the current project's row is visible at
            // position 0.
            currentProjectTimeView?.let { tv ->
                try {
                    // The preference is read on every tick, so a format change made in settings
                    // shows up on the next tick without recreating the activity.
                    val prefs = PreferenceManager.getDefaultSharedPreferences(this@ProjectsActivity)
                    // With the preference on, decimal hours are shown, otherwise hours, minutes and
                    // seconds. When the preference is unset this reads false, so the latter.
                    val format = if (prefs.getBoolean(
                            "pref_display_decimal",
                            false
                        )
                    ) TimeFormatter.HOURS_DECIMAL else TimeFormatter.HOURS_MINUTES_SECONDS
                    val formatted =
                        TimeFormatter.getDuration(format, MainActivity.totalProjectTime)
                    // The text is set through the view's own message queue, while the counter
                    // below is incremented right away on the handler thread.
                    tv.post { tv.text = formatted }
                    // This runs after the formatted string is built, so the value shown is the
                    // total before this tick's increment.
                    MainActivity.totalProjectTime++
                } catch (e: Exception) {
                    Log.e(TAG, "Error updating current_time TextView", e)
                }
            }
            // This is reached whether or not a row view is captured. Only the timer-stopped branch
            // above ends the loop.
            timerHandler.postDelayed(this, 1000)
        }
    }


    /**
     * Order matters here: the result launcher is registered first, then the layout is inflated,
     * then the toolbar is styled according to whether the timer is running, and finally the back
     * and add buttons are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as TimerApplication
        // A single logger for the activity's lifetime, shared by every rename done from this
        // screen.
        mEditLogger = EditLogger()

        // registerForActivityResult must be called before the activity reaches STARTED, so it sits
        // in onCreate and not in the adapter, where the launcher is actually used.
        timeEntriesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if (result.resultCode == RESULT_OK) {
                Log.d(TAG, "ActivityResult: Refreshing projects list")
                // fetchProjects refills the activity list from the database, newest usedDate
                // first, before the adapter is told about the rows.
                val updated = fetchProjects()
                mProjectsListAdapter?.update(updated)
            }
        }

        setContentView(R.layout.activity_projects)

        toolbar = findViewById<Toolbar>(R.id.projects_toolbar)

        // The application applies immersive mode to this window and toolbar before the toolbar
        // becomes the support action bar.
        app.applyImmersiveMode(window, toolbar)

        setSupportActionBar(toolbar)

        // show back arrow
        var ab: ActionBar? = supportActionBar
        // The up arrow is enabled, and the built-in title is hidden because toolbar_text shows the
        // HTML title.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowTitleEnabled(false) // the title is shown in toolbar_text
        }

        toolbar.setNavigationIcon(R.drawable.arrow_left_50)

        // Tint the back arrow
        val backIcon: Drawable? = ContextCompat.getDrawable(this, R.drawable.arrow_left_50)
        // mutate gives this drawable its own state, so the white tint does not change other places
        // that load the same resource.
        val tintedIcon = backIcon?.mutate()
        tintedIcon?.setTint(Color.WHITE)
        toolbar.setNavigationIcon(tintedIcon)

        // Tint the toolbar title
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.green))

        // The title is chosen here once and chosen again in onResume, because the timer flag may
        // change while another activity is in front.
        val toolbarText = findViewById<TextView>(R.id.toolbar_text)
        Log.d(TAG,"isProjectTimerRunning = ${MainActivity.isProjectTimerRunning}")

        // The notification animation is started or stopped only in onCreate; onResume updates only
        // the title text.
        if (MainActivity.isProjectTimerRunning) {
        app.startNotificationAnimation()

            // Non-breaking spaces indent the words, because HTML collapses ordinary runs of
            // spaces. The second span is added only while the timer runs.
            val toolbarHtml = "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Projects</font></b>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>"
            toolbarText.text = HtmlCompat.fromHtml(toolbarHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
        app.stopNotificationAnimation()

            val toolbarHtml = "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Projects</font></b>"
            toolbarText.text = HtmlCompat.fromHtml(toolbarHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Set up navigation icon click listener for back navigation
        toolbar.setNavigationOnClickListener {
            // Set the arrow color to yellow state.
            toolbar.navigationIcon?.setTint(Color.YELLOW)

            // Start animation
            val animatedView = toolbar.getChildAt(1)
            // Enlarges the toolbar's second child view for the brief press effect before the
            // activity closes.
            animatedView?.scaleX = 1.3f
            animatedView?.scaleY = 1.3f

            // Delay finish to allow animation to run and give user a brief confimation.
            // Keep it short, so user doesn't have to wait for activity transition.
            toolbar.postDelayed({
                // The 150 ms delay leaves the yellow tint and the scale change on screen for a
                // moment before the activity closes.
                finish()
            }, 150)

        }

        // The plus icon flashes yellow for 300 ms on every tap, even when adding is then refused
        // because the timer is running.
        val addNewProjectButton: ImageView = findViewById(R.id.plus_icon)
        addNewProjectButton.setOnClickListener {
            // Set the ImageView color to yellow
            addNewProjectButton.setColorFilter(Color.YELLOW, android.graphics.PorterDuff.Mode.SRC_IN)

            // Set it back to normal (e.g., white or transparent) after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                addNewProjectButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN)
            }, 300) // 300ms delay to show the yellow tint

            // Show warning if timer is running
            if (MainActivity.isProjectTimerRunning) {
                // Adding is blocked while the project timer runs, and the listener returns before
                // any dialog is created.
                showSnackbar(
                    this,
                    "  Can't Add New Project!\n\nStop the Project Timer First!",
                    Color.YELLOW,
                    true
                )
                return@setOnClickListener
            }

            // Show the dialog for adding a new project
            val addProjectDialog = AddProjectDialog(
                "ADD New Project",
                object : DialogListener(this) {

                    // The positive handler always returns true, including when addProject refused
                    // a duplicate name and only showed a snackbar.
                    override fun onPositiveClick(dialog: DialogFragment): Boolean {
                        // addProject checks the name against the list currently shown before it
                        // writes a row; the list is then reloaded and redrawn on the UI thread.
                        val projectName = (dialog as AddProjectDialog).projectName

                        // Add the project to the database
                        addProject(projectName)

                        // fetchProjects refills the same list the adapter holds, so
                        // notifyDataSetChanged is enough to show the new row.
                        runOnUiThread {
                            fetchProjects()
                            mProjectsListAdapter?.notifyDataSetChanged()
                        }

                        return true // indicates success
                    }

                    override fun onNegativeClick(dialog: DialogFragment): Boolean {
                        dialog.dismiss()
                        return true
                    }
                }
            )
            // The class's simple name is used as the fragment tag.
            addProjectDialog.show(supportFragmentManager, AddProjectDialog::class.java.simpleName)
        }

    }

    /**
     * Registers for power changes, keeps the screen on only while the device is plugged in,
     * rebuilds the adapter from fresh data, refreshes the title and starts the ticking task.
     * onPause undoes the receiver, the screen flag and the ticking.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")

        // register power receiver
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        // One filter covers both connect and disconnect, so the receiver hears both changes while
        // the activity is resumed.
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        registerReceiver(powerReceiver, filter)
        // The containment check stops the same activity from being added twice across pause and
        // resume cycles. onPause removes it.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // keep screen on if plugged in
        MainActivity.isPluggedIn = PowerUtils.isPluggedIn(this)
        // The shared plugged-in flag is refreshed here because power changes made while the
        // activity was paused were not received.
        if (MainActivity.isPluggedIn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The stale row view is dropped before the new adapter is built. getView sets it again if
        // the current project's row lands at position 0, and timerRunnable is posted at the end of
        // this method.
        currentProjectTimeView = null // clear old reference

        val projectsList: ListView = findViewById(R.id.projectsListView)
        Log.d(TAG, "projectsList: ${projectsList}")

        // query projects so listview is filled
        val updatedProjects: ArrayList<Project> = fetchProjects()
        // The list returned here is the activity's own mProjects, or a new empty list if the
        // application or helper is missing.
        Log.d(TAG, "updatedProjects.size = ${updatedProjects.size}")

        // The adapter is given the list from fetchProjects, so it shares the activity's list, and
        // any later fetchProjects call updates it as well.
        mProjectsListAdapter = ProjectsListAdapter(
            this,
            R.id.projects_listview_row,
            R.id.projects_listview_row_projectname,
            updatedProjects,
        )
        // The list view is set visible explicitly after the adapter is attached.
        projectsList.setAdapter(mProjectsListAdapter)
        projectsList.setVisibility(View.VISIBLE)
        mProjectsListAdapter?.notifyDataSetChanged()
        Log.d(TAG, "Adapter: ${mProjectsListAdapter}")

        // The lockdown check runs on every resume, after the list has been rebuilt.
        val app = application as TimerApplication
        app.checkLockdown(this) // checks lockdown flag

        // toolbar
        toolbar = findViewById(R.id.projects_toolbar)
        // The toolbar title is rebuilt with the same markup as in onCreate, choosing between the
        // plain title and the title with the running warning.
        val toolbarText = findViewById<TextView>(R.id.toolbar_text)

        val toolbarHtml = if (MainActivity.isProjectTimerRunning) {
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Projects</font></b>" +
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color='#FFFF00'>Timer is Running!</font></b>"
        } else {
            "<b><font color='#00FF00'>&nbsp;&nbsp;&nbsp;&nbsp;Projects</font></b>"
        }

        toolbarText.text = HtmlCompat.fromHtml(toolbarHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // start UI updates
        timerHandler.post(timerRunnable)
    }


    /**
     * Mirrors onResume. Unregistering a receiver that is not registered throws, so the exception
     * is swallowed, and the field is set to null either way.
     */
    override fun onPause() {
        super.onPause()

        // unregister power receiver
        try {
            powerReceiver?.let {
                unregisterReceiver(it)
            }
        } catch (e: Exception) {
            // ignore
        } finally {
            powerReceiver = null
        }

        // The activity is taken off the receiver's static list so the receiver holds no reference
        // to the activity after it pauses.
        PowerConnectionReceiver.activities.remove(this)

        // The screen-on flag is cleared whether or not it was set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Only pending posts of this runnable are removed; the shared totalProjectTime keeps its
        // last value.
        timerHandler.removeCallbacks(timerRunnable) // stop UI updates
    }

    /**
     * Clears and refills the activity's mProjects with every project ordered by usedDate, newest
     * first, and returns that same list. If the application or helper is missing, it returns a
     * separate empty list and leaves mProjects untouched. On a database error it shows an alert
     * and returns mProjects emptied.
     */
    fun fetchProjects(): ArrayList<Project> {
        return try {
            // A safe cast plus null helper leads to an early return, so a missing database yields
            // an empty screen rather than an exception.
            val app = applicationContext as? TimerApplication
            val dao = app?.helper?.getDao(Project::class.java)
                ?: return ArrayList<Project>()

            // clear existing data
            mProjects.clear()

            Log.d(TAG, "Fetching projects from DB...")
            // query and sort
            val queryResults = dao.queryBuilder()
                .orderBy("usedDate", false)
                .query()

            // Descending usedDate means position 0 is the most recently used project, which
            // getView relies on when it looks for the current project's row.
            mProjects.addAll(queryResults)
            Log.d(TAG, "fetchProjects returned ${mProjects.size} projects")
            return mProjects

        } catch (e: SQLException) {
            // The error alert is shown and mProjects is emptied, so the adapter shows no rows.
            Log.e(TAG, "Could not get projects.", e)
            ErrorAlert.display(this, "Error", "Could not get projects. ${e.message}")
            mProjects.clear()
            return mProjects
        }
    }

    /**
     * Returns the application's shared database helper, which may be null.
     */
    private fun getHelper(): DatabaseHelper? {
        val app = application as TimerApplication
        return app.helper
    }


    /**
     * Refuses a name that matches an existing project while ignoring case, checked against the
     * loaded list and not the database. For example, with "Alpha" loaded, "alpha" is rejected with
     * a snackbar. Otherwise a Project row is created with usedDate set to now.
     */
    fun addProject(name: String) {
        // check for duplicates before adding
        for (project in mProjects) {
            // Only mProjects is consulted, so duplicates are caught only among the projects loaded
            // by the last fetch.
            if (project.name.equals(name, ignoreCase = true)) {
                // yellow text warning
                showSnackbar(
                    this,
                    "  A project with this name already exists!",
                    Color.YELLOW,
                    true
                )
                // Returning here leaves the database unchanged. The caller still reloads the list
                // afterwards.
                return
            }
        }

        try {
            // get the helper using the applicationContext
            val helper = getHelper()
            helper?.let {
                val dao = it.getDao(Project::class.java)
                val project = Project(name)
                // usedDate is stored in whole seconds: for example, 12,345,678 ms becomes 12,345
                // after integer division. A new project therefore sorts first in the next fetch.
                project.usedDate = System.currentTimeMillis() / 1000L
                dao.create(project)
            } ?: run {
                // When the helper is missing, only a log line is written; no project is created
                // and the user sees no message.
                Log.e(TAG, "Database helper is null. Cannot create project.")
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Database problem occurred while trying to set current project.", e)
            ErrorAlert.display(
                this,
                "Error",
                "Database problem occurred while trying to set current project. $e"
            )
        }
    }


    /**
     * Opens NotesActivity for the bound project, passing its id under the extra name "key".
     */
    private inner class NotesProjectButtonOnClickListener(private val project: Project) :
        View.OnClickListener {
        override fun onClick(view: View) {
            Log.d(TAG, "Notes button clicked for project ID: ${project.id}")
            val intent = Intent(this@ProjectsActivity, NotesActivity::class.java)
            intent.putExtra("key", project.id)
            startActivity(intent)
        }
    }

    /**
     * Opens the rename dialog for the bound project, unless it is the current project and the
     * timer is running. Every exit path clears the edit icon's yellow tint, which getView sets
     * before calling onClick.
     */
    private inner class EditProjectButtonOnClickListener(private val project: Project) :
        View.OnClickListener {
        /**
         * The getView wrapper sets the yellow tint on the button before delegating here, so this
         * method is responsible for clearing it.
         */
        override fun onClick(v: View?) {
            val app = application as TimerApplication
            // the icon of the clicked row; falls back to the first row's icon
            val editImageView =
                v as? ImageView ?: findViewById<ImageView>(R.id.projects_listview_row_button_edit)

            // Renaming is blocked only for the current project while the timer runs; other
            // projects can be renamed at any time.
            val currentProject = app.currentProject
            if (currentProject != null && currentProject.id == project.id) {
                if (MainActivity.isProjectTimerRunning) {
                    showSnackbar(
                        this@ProjectsActivity,
                        "  Can't Edit Project Name!\n\nStop the Project Timer First!",
                        Color.YELLOW,
                        true
                    )
                    editImageView.clearColorFilter()
                    return
                }
            }

            // The dialog is created with the project's id, and the listener below decides whether
            // it closes.
            val dialog = EditProjectDialog.newInstance("Project Name", project.id)
            dialog.setListener(object : ProjectDialog.DialogListener {
                override fun onPositiveClick(dialog: ProjectDialog): Boolean {
                    // A failed cast, or a dialog no longer attached to a ProjectsActivity, returns
                    // false without saving.
                    val d = dialog as? EditProjectDialog ?: return false
                    // Trimming makes a name of only spaces count as empty, so it is rejected
                    // below.
                    val projectName: String? = d.retrieveProjectName()?.trim()
                    val oldName: String = project.name
                    val activity = d.activity as? ProjectsActivity ?: return false

                    // Names are compared ignoring case against every other project. The id check
                    // lets a project change only its own capitalisation, for example "alpha" to
                    // "Alpha".
                    if (projectName != null && projectName.isNotEmpty()) {

                        //check for duplicates
                        for (existing in activity.mProjects) {
                            if (existing.name.equals(projectName, ignoreCase = true) && existing.id != project.id) {
                                showSnackbar(
                                    this@ProjectsActivity,
                                    "  A project with this name already exists!",
                                    Color.YELLOW,
                                    true
                                )
                                editImageView.clearColorFilter()
                                return false
                            }
                        }
                        try {
                            // The bound Project object is renamed before the helper is checked.
                            project.name = projectName
                            val helper = app.helper
                            if (helper == null) {
                                Log.e(TAG, "DatabaseHelper is null")
                                showSnackbar(
                                    this@ProjectsActivity,
                                    "  Error: Database helper is not initialized!",
                                    Color.YELLOW,
                                    true
                                )
                                editImageView.clearColorFilter()
                                return false
                            }

                            // The update writes the renamed object back to its row by id.
                            helper.getDao(Project::class.java).update(project)

                            // update current project
                            if (app.currentProject?.id == project.id) {
                                // The application's current project is swapped for this renamed
                                // instance, so other screens see the new name.
                                app.currentProject = project
                            }
                            // The list is reloaded and redrawn on the UI thread, as after adding a
                            // project.
                            activity.runOnUiThread {
                                activity.fetchProjects()
                                activity.mProjectsListAdapter?.notifyDataSetChanged()
                            }
                            // The message records both names, for example "Name changed from 'A'
                            // to 'B'", and commit writes the logged edit through the helper.
                            mEditLogger?.logEdit(
                                project.id, "Name changed from '$oldName' to '$projectName'"
                            )
                            mEditLogger?.commit(helper)
                        } catch (e: SQLException) {
                            Log.e(TAG, "Problem with database.", e)
                            ErrorAlert.display(
                                activity,
                                "Error",
                                "Problem with database. $e"
                            )
                            editImageView.clearColorFilter()
                            return false
                        }
                    } else {
                        // This branch is reached when the trimmed name is null or empty.
                        showSnackbar(
                            this@ProjectsActivity,
                            "  Project name cannot be empty!",
                            Color.YELLOW,
                            true
                        )
                        editImageView.clearColorFilter()
                        return false // dialog stays open
                    }
                    // Success path: the tint is cleared and true is returned.
                    editImageView.clearColorFilter()
                    return true // dialog is dismissed
                }

                // Cancel clears the tint and returns false.
                override fun onNegativeClick(dialog: ProjectDialog): Boolean {
                    editImageView.clearColorFilter()
                    return false
                }
            })
            // "Edit Project" is the fragment tag for the dialog.
            dialog.show(supportFragmentManager, "Edit Project")
        }
    }


    // Wrapper for discarding the row's project.
    // it performs admin password check before asking to confirm delete.
    inner class DiscardProjectButtonOnClickListener(private val project: Project) :
        View.OnClickListener {
        /**
         * With security enabled, the admin password must pass before the delete confirmation
         * appears. Without it, the confirmation opens directly. The button tint set here is
         * carried into showDiscardProjectDialog, which clears it.
         */
        override fun onClick(view: View) {
            // set color as soon as the click is received
            val button = view as? ImageButton
            // The tint is set again here even though the getView wrapper already set it, so the
            // button is yellow when this listener is called on its own.
            button?.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
            val app = application as TimerApplication
            // The delete confirmation is opened from inside the password dialog's positive
            // callback, so it appears only after a correct password.
            if (app.isSecurityEnabled) {
                // show password check first, then the delete confirmation
                PasswordDialog
                    .newInstance("Enter Admin Password", object : PasswordDialog.Listener {
                        override fun onPositiveClick(dialog: PasswordDialog?): Boolean {
                            // The password is checked by the application. On a match, the password
                            // dialog is dismissed before the confirmation opens.
                            if (app.checkAdminPassword(dialog!!.enteredPassword)) {
                                dialog.dismiss()
                                // open the delete confirmation
                                (dialog.activity as ProjectsActivity)
                                    .showDiscardProjectDialog(project, button)
                                // true is returned after the delete confirmation has been opened.
                                return true
                            } else {
                                // A wrong password shows a red snackbar and clears the button
                                // tint; no confirmation dialog is shown.
                                showSnackbar(
                                    this@ProjectsActivity,
                                    "  Incorrect administrator password!",
                                    Color.RED,
                                    false
                                )
                                button?.clearColorFilter()
                                return false
                            }
                        }

                        // Cancelling the password prompt clears the button tint and opens no
                        // confirmation dialog.
                        override fun onNegativeClick(dialog: PasswordDialog?): Boolean {
                            // User canceled the password prompt.  Clear the beacon
                            button?.clearColorFilter()
                            return false
                        }
                    })
                    .show(supportFragmentManager, "Enter Admin Password")
            } else {
                // no password required, go straight to the delete confirmation
                showDiscardProjectDialog(project, button)
            }
        }
    }

    // Shows the delete confirmation dialog
    fun showDiscardProjectDialog(project: Project, button: ImageButton?) {
        // Deletes a project only after the user types "yes", and only when more than one project
        // exists. Child rows and the project row are removed in one batch, then the edit log is
        // written, a new current project is chosen if needed, and the list is reloaded. The
        // finally block clears the button tint on every positive path.
        DeleteProjectDialog(null, object : DeleteProjectDialog.Listener {
                override fun onPositiveClick(dialog: DialogFragment) {
                    try {
                        // The typed text is trimmed and read as empty if any part is null. For
                        // example, " YES " passes, while "y" or a blank field does nothing except
                        // clear the tint.
                        val typed = (dialog as DeleteProjectDialog).getYesNoEditBox()
                            ?.text?.toString()?.trim().orEmpty()
                        if (typed.equals("yes", ignoreCase = true)) {
                            // The inner try catches database failures so the outer finally can
                            // still clear the tint after the alert is shown.
                            try {
                                val app = application as TimerApplication
                                val helper = app.helper
                                val projectDao = helper?.getDao(Project::class.java)

                                // Check if this is the only project
                                val count =
                                    projectDao?.queryRaw("SELECT COUNT(id) FROM projects;")
                                        ?.firstOrNull()
                                        ?.get(0)?.toInt() ?: 0
                                // The count comes from the first column of the first raw result
                                // row, which is converted to an integer. A missing DAO or empty
                                // result gives 0, which takes the refusal branch. For example, a
                                // count of 1 refuses, and a count of 2 deletes.
                                if (count > 1) {
                                    // The id is passed as a string because updateRaw takes string
                                    // arguments, used here for the ? placeholder in each
                                    // statement.
                                    val id = project.id.toString()

                                    // Perform all deletions as a single batch task for data integrity
                                    projectDao?.callBatchTasks {
                                        // The statements run in the listed order: rows in
                                        // timeData, loadData, projectExportEvents and editLog go
                                        // first, then the settings reference is set to NULL, and
                                        // the projects row is deleted last. This way no remaining
                                        // row points at the removed id.
                                        listOf(
                                            "DELETE FROM timeData WHERE project_id = ?",
                                            "DELETE FROM loadData WHERE project_id = ?",
                                            "DELETE FROM projectExportEvents WHERE project_id = ?",
                                            "DELETE FROM editLog WHERE project_id = ?",
                                            "UPDATE settings SET currentProject_id = NULL WHERE currentProject_id = ?",
                                            "DELETE FROM projects WHERE id = ?"
                                        ).forEach { projectDao.updateRaw(it, id) }
                                    }

                                    // Clear if it's the current project in settings
                                    val settingsDao =
                                        helper?.getDao(
                                            Settings::class.java
                                        )
                                    // The first settings row is read back through the ORM, and its
                                    // current project is cleared if it still names the deleted id.
                                    if (settingsDao != null) {
                                        val setting = settingsDao.queryBuilder().queryForFirst()
                                        if (setting != null && setting.currentProject?.id == project.id) {
                                            setting.currentProject = null
                                            settingsDao.update(setting)
                                        }
                                    }

                                    // A separate logger is used here rather than mEditLogger, and
                                    // projectId 0L is used because the project's own id no longer
                                    // exists.
                                    val logger = EditLogger()
                                    // The message records the deleted project's name. The entry is
                                    // committed only if the application still has a helper.
                                    logger.logEdit(
                                        projectId = 0L,
                                        message = "Deleted project ${project.name} and all related records."
                                    )

                                    (this@ProjectsActivity.application as TimerApplication).helper?.let { helper ->
                                        logger.commit(helper)
                                    }


                                    // if we were LIVE on the project being deleted, pick a safe one
                                    // The count > 1 check made before the delete means one project
                                    // should remain. That project is the most recently used one by
                                    // usedDate.
                                    if (app.currentProject?.id == project.id) {
                                        // pick the most recently used remaining project
                                        val newestRemaining =
                                            projectDao?.queryBuilder()
                                                ?.orderBy("usedDate", false)
                                                ?.queryForFirst()

                                        // If the deleted project was the current one, the most
                                        // recently used remaining project by usedDate becomes
                                        // current; this is null only if that query finds nothing.
                                        app.currentProject = newestRemaining
                                    }

                                    // Refresh list
                                    val updatedEntries = projectDao?.queryBuilder()
                                        ?.orderBy("usedDate", false)
                                        ?.query()
                                        ?.let { ArrayList(it) }
                                        ?: arrayListOf<Project>()
                                    // The adapter is reached through the dialog's activity and
                                    // given a freshly queried list, which update copies into its
                                    // own list.
                                    val activity = dialog.activity as? ProjectsActivity
                                    // update replaces the adapter's list contents and notifies the
                                    // list view in one call.
                                    activity?.mProjectsListAdapter?.update(updatedEntries)
                                } else {
                                    // With one or zero projects counted, nothing is deleted, and
                                    // the user is told to create another project first.
                                    ErrorAlert.display(
                                        this@ProjectsActivity,
                                        "Cannot delete",
                                        "You must create a new project before deleting the last remaining one."
                                    )
                                }
                            } catch (e: SQLException) {
                                // A database error shows an alert; the finally block still clears
                                // the tint.
                                Log.e(TAG, "Failed to delete project.", e)
                                ErrorAlert.display(
                                    this@ProjectsActivity, "Error",
                                    "Failed to delete project. ${e.message}"
                                )
                            }
                        }

                    } finally {
                        // Runs after every positive click, whether the project was deleted,
                        // refused, the answer was not "yes", or an error occurred.
                        button?.clearColorFilter()
                    }
                }
                // Just return button to original color and close dialog
                override fun onNegativeClick(dialog: DialogFragment) {
                    // Cancel clears the tint and dismisses the dialog explicitly.
                    button?.clearColorFilter()
                    dialog.dismiss()
                }
            }
            ).show(supportFragmentManager, "DeleteProjectDialog")
    }


    /**
     * Binds each project to a row holding its name, total hours, load count and action buttons.
     * Its private mProjects is the list ArrayAdapter reads, and it shadows the activity field of
     * the same name even when both refer to one object.
     */
    inner class ProjectsListAdapter(
        context: Context,
        resource: Int,
        textViewResourceId: Int,
        private var mProjects: ArrayList<Project>
    ) : ArrayAdapter<Project?>(
        context, resource, textViewResourceId, mProjects
    ) {


        /**
         * The caller's rows are copied into the adapter's list with clear and addAll, then the
         * list view is notified.
         */
        fun update(projects: ArrayList<Project>) {
            mProjects.clear()
            mProjects.addAll(projects)
            notifyDataSetChanged()
        }

        /**
         * Reuses a recycled row when one is given and inflates a new one otherwise, so every
         * listener and text is set again on each call. Totals and load counts are read through the
         * helper each time a row is bound.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            // A recycled row keeps its old listeners until they are replaced below, which is why
            // each button is rewired on every bind.
            if (row == null) {
                val inflater = LayoutInflater.from(context)
                row = inflater.inflate(R.layout.listview_item_project, parent, false)
            }
            val activity = row!!.context as AppCompatActivity
            // Rows are looked up by position in the adapter's own list.
            val project = mProjects[position]
            val projectName = row.findViewById<TextView>(R.id.projects_listview_row_projectname)
            val totalHoursTextView =
                row.findViewById<TextView>(R.id.projects_listview_row_projecthours)
            val loadCount = row.findViewById<TextView>(R.id.projects_listview_row_loadcount)

            // The name, hours and load-count views are each null-checked or used with safe calls.
            if (projectName != null) {
                projectName.text = project.name
            }

            // The same preference key and false default as in the ticking task keep the list and
            // the live value in the same format.
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val helper = (application as TimerApplication).helper

            // Unset means false here, as in the ticking update, so the list defaults to hours,
            // minutes and seconds. checkNotNull throws IllegalStateException when there is no
            // helper, and after it helper is non-null for getLoadsTotal below.
            val duration: String = if (prefs.getBoolean("pref_display_decimal", false)) {
                checkNotNull(helper) { "DatabaseHelper is null" }
                TimeFormatter.getDuration(TimeFormatter.HOURS_DECIMAL, project.getTotalTime(helper))
            } else {
                checkNotNull(helper) { "DatabaseHelper is null" }
                TimeFormatter.getDuration(TimeFormatter.HOURS_MINUTES_SECONDS, project.getTotalTime(helper))
            }

            // The total set here is replaced every second by timerRunnable when this row is
            // captured as the live view.
            totalHoursTextView?.text = duration

            //  Check if it's the first item and if it matches the current project
            if (position == 0) {
                val app = application as TimerApplication
                val currentProject = app.currentProject
                if (currentProject != null && project.id == currentProject.id) {
                    (context as ProjectsActivity).currentProjectTimeView = totalHoursTextView
                }
            }

            // helper is non-null here because checkNotNull ran in whichever branch was taken
            // above.
            loadCount?.text = project.getLoadsTotal(helper).toString()

            // The hours button opens time entries through the launcher, so a RESULT_OK return
            // reloads the projects.
            val openHours = row.findViewById<ImageButton>(R.id.projects_listview_row_button_openhours)
            // A safe call is used when setting the listener, but the focus and click calls below
            // use the button directly.
            openHours?.setOnClickListener {
                openHours.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
                val intent = Intent(context, TimeEntriesActivity::class.java)
                intent.putExtra("projectId", project.id)
                timeEntriesLauncher.launch(intent)
            }
            // Non-focusable buttons inside a ListView row let both the buttons and the row's other
            // views receive taps.
            openHours.setFocusable(false)
            openHours.setFocusableInTouchMode(false)
            openHours.setClickable(true)

            // One chart intent is created per bind and opened with a plain startActivity, so
            // returning from the chart does not reload the list.
            val intentViewChart = Intent(context, LoadGraphActivity::class.java)
            val chart = row.findViewById<ImageButton>(R.id.projects_listview_row_button_chart)
            chart.setOnClickListener {
                chart.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
                intentViewChart.putExtra("projectId", project.id)
                context.startActivity(intentViewChart)
            }
            chart.setFocusable(false)
            chart.setFocusableInTouchMode(false)
            chart.setClickable(true)
            val editProjectNameButton = row.findViewById<ImageButton>(
                R.id.projects_listview_row_button_edit
            )
            if (editProjectNameButton != null) {
                // The wrapper tints the icon yellow before delegating. The edit listener clears
                // that tint on each of its exits.
                editProjectNameButton.setOnClickListener{
                    editProjectNameButton.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
                    EditProjectButtonOnClickListener(project).onClick(it)
                }
            }
            if (editProjectNameButton != null) {
                editProjectNameButton.setFocusable(false)
            }
            if (editProjectNameButton != null) {
                editProjectNameButton.setFocusableInTouchMode(false)
            }
            if (editProjectNameButton != null) {
                editProjectNameButton.setClickable(true)
            }

            // The notes button follows the same pattern as edit: tint it, then delegate to a new
            // listener for this row's project.
            val openNotesButton = row.findViewById<ImageButton>(R.id.projects_listview_row_button_notes)
            if (openNotesButton != null) {
                openNotesButton.setOnClickListener {
                    openNotesButton.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
                    NotesProjectButtonOnClickListener(project).onClick(it)
                }
            }
            if (openNotesButton != null) {
                openNotesButton.setFocusable(false)
            }
            if (openNotesButton != null) {
                openNotesButton.setFocusableInTouchMode(false)
            }
            if (openNotesButton != null) {
                openNotesButton.setClickable(true)
            }

            // The delete button tints itself and delegates to the discard listener, which decides
            // between the password check and the confirmation.
            val deleteProjectButton = row.findViewById<ImageButton>(
                R.id.projects_listview_row_button_delete
            )
            if (deleteProjectButton != null) {
                deleteProjectButton.setOnClickListener {
                    Log.d(TAG, "Delete button clicked for project: ${project.name}")
                    deleteProjectButton.setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)
                    DiscardProjectButtonOnClickListener(project).onClick(it)
                }
            }
            if (deleteProjectButton != null) {
                deleteProjectButton.setFocusable(false)
            }
            if (deleteProjectButton != null) {
                deleteProjectButton.setFocusableInTouchMode(false)
            }
            if (deleteProjectButton != null) {
                deleteProjectButton.setClickable(true)
            }

            // Select a Project by tapping the name
            projectName?.setOnClickListener(
                SelectProjectOnClickListener(

                    this@ProjectsActivity, project
                )
            )

            // Make the hours clickable for selecting the project too
            totalHoursTextView?.setOnClickListener(
                SelectProjectOnClickListener(
                    this@ProjectsActivity, project
                )
            )

            // Clicking the load count also selects the project
            loadCount?.setOnClickListener(
                SelectProjectOnClickListener(
                    this@ProjectsActivity, project
                )
            )

            // The row is returned with every view bound to this position's project.
            return row
        }
    }

    // Makes the bound project the current project and closes the activity
    private class SelectProjectOnClickListener(
        var mActivity: Activity,
        var mBoundProject: Project
    ) : View.OnClickListener {
        /**
         * Does nothing when the application has no current project. Tapping the current project
         * only closes the activity. Tapping a different project while the timer runs asks for
         * confirmation first; otherwise the project is switched and the activity closes.
         */
        override fun onClick(v: View) {
            val app = mActivity.application as TimerApplication
            // With no current project the tap is ignored; the activity stays open and nothing
            // changes.
            val currentProject = app.currentProject ?: return

            if (mBoundProject.id != currentProject.id) {
                // While the timer runs, the switch waits for the dialog. Choosing "Abort!" leaves
                // everything unchanged, and the dialog cannot be cancelled by tapping outside it.
                if (MainActivity.isProjectTimerRunning) {
                    AlertDialog.Builder(mActivity)
                        .setTitle("WARNING")
                        .setMessage("The Project Timer is Running! If you select a new project now, the Project Timer will Stop running for the currently selected Project. Are you sure you want to select a new Project?")
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_notification_red)
                        .setPositiveButton("Yes") { _, _ ->
                            // change the current project
                            app.currentProject = mBoundProject

                            // stop the lap timer
                            val lapTimer = app.lapTimer
                            // The lap timer is stopped right after the current project changes and
                            // before the activity finishes, when the user confirms the switch.
                            lapTimer?.stopTimer()
                            mActivity.finish()
                        }
                        .setNegativeButton("Abort!") { _, _ -> }
                        .create()
                        .show()
                } else {  // timer not running.  No need to give continuation warning.
                    // change current project
                    app.currentProject = mBoundProject
                    // With the timer stopped, the switch needs no confirmation.
                    Log.d(TAG, "Projects Activity Current Project:  ${app.currentProject}")
                    mActivity.finish()
                }

            } else { // selected project is current project, finish()
                // Selecting the project that is already current changes nothing and just closes
                // the activity.
                mActivity.finish()
            }
        }

    }  // end SelectProjectOnClickListener


    /**
     * TAG is shared by the activity, its inner listeners and the nested select listener.
     */
    companion object {
        private const val TAG = "ProjectsActivity"
    }
}
