/*
 * Shows a text entry dialog titled with the fragment's tag and hinted with the given hint, and
 * hands OK to a listener. Cancel always cancels without asking the listener. Through the
 * MemberSaverDialog overrides, saveMembers packs the hint and listener into a MemberSaver, and
 * loadMembers restores them from one.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

open class ProjectDialog(
    private var hint: String? = null,
    private var listener: DialogListener? = null
) : MemberSaverDialog() {
    private var projectView: View? = null

    interface DialogListener {
        fun onPositiveClick(d: ProjectDialog): Boolean
        fun onNegativeClick(d: ProjectDialog): Boolean
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(tag ?: "")
        // The root is used only so inflation can resolve layout parameters; the view is not
        // attached to it.
        val root = LinearLayout(builder.context)
        projectView = LayoutInflater.from(builder.context)
            .inflate(R.layout.dialog_editbox, root, false)
        projectView?.findViewById<EditText>(R.id.generic_editbox)?.hint = hint
        builder.setView(projectView)
        builder.setPositiveButton("OK") { _, _ ->
            if (listener == null || !listener!!.onPositiveClick(this)) dismiss()
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }
        return builder.create()
    }

    data class MemberSaver(
        var hint: String?,
        var listener: DialogListener?
    )

    override fun saveMembers(): Any {
        return MemberSaver(hint, listener)
    }

    override fun loadMembers(saved: Any?) {
        if (saved is MemberSaver) {
            listener = saved.listener
            // The listener is always taken from the saved state, but a hint that is already set,
            // for example from the constructor, is kept over the saved one.
            hint = hint ?: saved.hint
        }
    }
}
