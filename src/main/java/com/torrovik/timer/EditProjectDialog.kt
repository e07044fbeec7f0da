/*
 * Shows a dialog with a text box filled with the current name of the project whose id is passed
 * through newInstance's arguments. The caller attaches a DialogListener with setListener and reads
 * the typed text with retrieveProjectName. The listener's onPositiveClick result decides whether
 * OK closes the dialog. The listener lives only in a field, not in the arguments.
 */
package com.torrovik.timer

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.j256.ormlite.dao.Dao
import com.torrovik.timer.models.Project

class EditProjectDialog : ProjectDialog() {
    private var listener: DialogListener? = null
    private var projectNameEditText: EditText? = null
    private var projectId = -1L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title") ?: "Edit Project"
        // Bundle.getLong returns 0 for a missing key, so -1 is used only when there are no
        // arguments at all.
        projectId = arguments?.getLong("project_id") ?: -1
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_editbox, null).apply {
                projectNameEditText = findViewById(R.id.generic_editbox)
                val app = (activity?.application as? TimerApplication)
                val helper = app?.helper
                if (helper != null) {
                    try {
                        val dao: Dao<Project, Long> = helper.getDao(Project::class.java)
                        // queryForId returns null when no row matches, and the text box is then
                        // left empty.
                        val project = dao.queryForId(projectId)
                        projectNameEditText?.setText(project?.name)
                    } catch (e: Exception) {
                        Log.e("EditProjectDialog", "Error loading project", e)
                    }
                } else {
                    Log.e("EditProjectDialog", "Database helper is null")
                }
            }

        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(view)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancel") { _, _ -> listener?.onNegativeClick(this@EditProjectDialog) }
            .create().apply {
                // A button listener set through the builder always closes the dialog; this one
                // keeps it open when the listener refuses the name.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        // OK closes the dialog unless onPositiveClick returns false; with no
                        // listener set, it simply closes.
                        if (listener?.onPositiveClick(this@EditProjectDialog) != false) {
                            this@EditProjectDialog.dismiss()
                        }
                    }
                }
            }
    }

    /**
     * Returns null until onCreateDialog has found the text box.
     */
    fun retrieveProjectName(): String? = projectNameEditText?.text?.toString()

    fun setListener(l: DialogListener) {
        listener = l
    }

    companion object {
        fun newInstance(title: String, projectId: Long): EditProjectDialog {
            val args = Bundle().apply {
                putString("title", title)
                putLong("project_id", projectId)
            }
            return EditProjectDialog().apply {
                arguments = args
            }
        }
    }
}
