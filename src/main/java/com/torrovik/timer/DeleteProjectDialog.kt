package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.torrovik.timer.databinding.LayoutProjectDeletePromptBinding

/**
 * Asks for "yes" to be typed before a project is deleted; the listener reads the edit box. A
 * dialog recreated by the system has no listener, so its buttons just close it.
 */
class DeleteProjectDialog(
    hint: String? = null,
    private val listener: Listener? = null
) : DialogFragment() {
    private var _binding: LayoutProjectDeletePromptBinding? = null
    private val binding get() = _binding!!

    interface Listener {
        fun onPositiveClick(dialog: DialogFragment)
        fun onNegativeClick(dialog: DialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = LayoutProjectDeletePromptBinding.inflate(requireActivity().layoutInflater)
        return AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setPositiveButton(R.string.ok_text) { _, _ -> listener?.onPositiveClick(this) }
            .setNegativeButton(R.string.cancel_text) { _, _ -> listener?.onNegativeClick(this) }
            .create()
    }

    /**
     * Null before onCreateDialog and after onDestroyView.
     */
    fun getYesNoEditBox(): EditText? = _binding?.layoutProjectsDeleteboxEdit

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
