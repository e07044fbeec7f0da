/*
 * Shows a password entry dialog titled with the fragment's tag, with an optional hint from the
 * arguments bundle. newInstance puts the hint into the arguments, which onCreate reads back, and
 * stores the listener directly on the instance. OK and Cancel call the listener. If it returns
 * false, or there is no listener, the dialog is explicitly dismissed or cancelled; a true result
 * skips that call.
 */
package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.DialogFragment

class PasswordDialog : DialogFragment() {
    private var mListener: Listener? = null
    private var mHint: String? = null

    interface Listener {
        fun onPositiveClick(dialog: PasswordDialog?): Boolean

        fun onNegativeClick(dialog: PasswordDialog?): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mHint = it.getString(ARG_HINT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.i(TAG, "onCreateDialog")
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(tag)
        val layoutInflater = requireActivity().layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_enterpassword, null)
        val editTextPassword = view.findViewById<EditText>(R.id.password)
        mHint?.let { hint ->
            editTextPassword.hint = hint
        }
        builder.setView(view)
            .setPositiveButton(R.string.ok_text) { _, _ ->
                if (mListener == null || !mListener!!.onPositiveClick(this)) {
                    dialog?.dismiss()
                }
            }
            .setNegativeButton(R.string.cancel_text) { _, _ ->
                if (mListener == null || !mListener!!.onNegativeClick(this)) {
                    dialog?.cancel()
                }
            }
        return builder.create()
    }

    /**
     * Reads the field from the live dialog, so it only gives the typed text while the dialog is
     * shown, such as inside onPositiveClick.
     */
    val enteredPassword: String
        get() = dialog?.findViewById<EditText>(R.id.password)?.text.toString()

    companion object {
        private const val TAG = "PasswordDialog"
        private const val ARG_HINT = "hint"
        fun newInstance(hint: String?, listener: Listener?): PasswordDialog {
            val dialog = PasswordDialog()
            val args = Bundle()
            args.putString(ARG_HINT, hint)
            dialog.arguments = args
            // The listener is not put in the bundle, so a fragment rebuilt by the system from its
            // arguments has the hint but no listener.
            dialog.mListener = listener
            return dialog
        }
    }
}
