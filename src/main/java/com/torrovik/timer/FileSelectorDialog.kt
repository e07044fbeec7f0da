package com.torrovik.timer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.DialogFragment
import java.io.File
import java.io.FilenameFilter
import java.util.Locale

/**
 * A dialog fragment for selecting files from a directory.
 *
 * This dialog displays a list of files with a specified extension from a given directory.
 */
class FileSelectorDialog : DialogFragment() {

    /**
     * Set by loadArguments before anything reads it.
     */
    private lateinit var path: File
    private lateinit var fileExtension: String
    private var fileList: Array<String>? = null
    /**
     * Held only by this instance and not in the arguments. A fragment recreated by the system has
     * no listener until setListener is called again, and a tap then only closes the dialog.
     */
    private var listener: OnClick? = null

    /**
     * Interface for file selection callbacks.
     */
    interface OnClick {
        /**
         * Called when a file is selected.
         *
         * @param dialog The dialog fragment.
         * @param file The selected file.
         */
        fun onClick(dialog: FileSelectorDialog, file: File)
    }

    companion object {
        private const val TAG = "com.torrovik.timer.FileSelectorDialog"
        private const val ARG_PATH = "arg_path"
        private const val ARG_EXTENSION = "arg_extension"

        /**
         * Creates a new instance of FileSelectorDialog with the specified parameters.
         *
         * @param path The directory path to search for files.
         * @param extension The file extension filter (e.g., ".zip").
         * @return A new FileSelectorDialog instance.
         */
        fun newInstance(path: File, extension: String = ".zip"): FileSelectorDialog {
            // Arguments survive fragment recreation, so the path is stored as a string.
            val args = Bundle().apply {
                putString(ARG_PATH, path.absolutePath)
                putString(ARG_EXTENSION, extension)
            }
            return FileSelectorDialog().apply {
                arguments = args
            }
        }
    }

    /**
     * Creates and returns the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Choose your file")

        // Load arguments from the bundle.
        loadArguments()

        // Scan the directory for files with the given extension.
        loadFileList()

        // Create the file list dialog.
        fileList?.let { list ->
            if (list.isNotEmpty()) {
                // Directories pass the filter too, so the listener can receive a directory.
                builder.setItems(list) { _, which ->
                    // Notify listener of selected file.
                    listener?.onClick(this, File(path, list[which]))
                }
                // A null list (listing failed) or an empty list falls through to the message
                // dialog.
                return builder.create()
            }
        }

        // Handle empty directory case.
        return builder
            .setMessage("No files found.")
            .setPositiveButton("OK", null)
            .create()
    }

    /**
     * Loads arguments from the fragment's arguments bundle.
     */
    private fun loadArguments() {
        val args = requireArguments()
        path = File(args.getString(ARG_PATH, ""))
        fileExtension = args.getString(ARG_EXTENSION, ".zip")
    }

    /**
     * Loads the list of files from the directory that match the extension.
     */
    private fun loadFileList() {
        // path.list can return null on an I/O error. That leaves fileList null.
        if (path.exists()) {
            Log.d(TAG, "Looking in directory: ${path.absolutePath}")
            
            // First list all files for debugging.
            val allFiles = path.listFiles()
            if (allFiles == null) {
                Log.e(TAG, "Could not list files.")
                fileList = emptyArray()
                return
            }
            for (file in allFiles) {
                Log.d(TAG, "Found file: ${file.name}")
            }
            
            // Filter for files with the specified extension.
            val filter = FilenameFilter { dir, name ->
                val isMatch = name.lowercase(Locale.ROOT).endsWith(fileExtension.lowercase(Locale.ROOT)) || 
                        File(dir, name).isDirectory
                Log.d(TAG, "Filtering '$name': accepted = $isMatch")
                isMatch
            }

            // The order of the names is whatever the file system returns. No sorting is applied.
            fileList = path.list(filter)
            Log.d(TAG, "Filtered file list size = ${fileList?.size}")
        } else {
            fileList = emptyArray()
            Log.e(TAG, "Path does not exist: ${path.absolutePath}")
        }
    }

    /**
     * Sets the listener for file selection callbacks.
     *
     * @param clickListener The listener to be notified when a file is selected.
     */
    fun setListener(clickListener: OnClick) {
        this.listener = clickListener
    }
}
