/*
 * Asks for a project name in a text field and reports OK or Cancel to a DialogListener. It passes
 * the dialog itself so the caller can read projectName.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment

class AddProjectDialog() : DialogFragment() {
    private var dialogListener: DialogListener? = null
    private var title: String? = null
    private var input: EditText? = null

    /**
     * Only this constructor sets the title and listener. With the empty one, the title falls back
     * to "Add Project" and the buttons notify no one.
     */
    constructor(title: String, dialogListener: DialogListener) : this() {
        this.title = title
        this.dialogListener = dialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        input = EditText(context).apply {
            hint = "Enter project name"
        }
        
        return AlertDialog.Builder(context)
            .setTitle(title ?: "Add Project")
            .setView(input)
            .setPositiveButton("OK") { _, _ ->
                dialogListener?.onPositiveClick(this)
            }
            .setNegativeButton("Cancel") { _, _ ->
                dialogListener?.onNegativeClick(this)
            }
            .create()
    }

    /**
     * Returns the trimmed field text, or "Untitled Project" when the text is blank or the field
     * does not exist yet. For example, "  Alpha " gives "Alpha".
     */
    val projectName: String
        get() = input?.text?.toString()?.trim().takeIf { !it.isNullOrEmpty() } ?: "Untitled Project"
}
