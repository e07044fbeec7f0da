/*
 * Appends text lines to a file in a directory under the external storage root, and the constructor
 * creates any missing directories. log opens and closes a writer on every call. getPrintStream
 * opens a new stream that empties the file first.
 */
package com.torrovik.timer

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.PrintStream
import java.io.PrintWriter

class Logger(sdcardPath: String, fileName: String) {
    val file: File

    val logFile: File
        get() = file

    init {
        val externalStorageDir = Environment.getExternalStorageDirectory()
        // sdcardPath is joined directly to the storage path, so it needs a leading separator.
        var directory = File(externalStorageDir.path + sdcardPath)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        directory = File(directory.path + "/" + fileName)
        file = directory
    }

    fun log(s: String) {
        try {
            // The true argument opens the file in append mode.
            PrintWriter(FileWriter(file, true)).use { out ->
                out.write(s)
                out.write("\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getPrintStream(): PrintStream {
        try {
            return PrintStream(file)
        } catch (ex: FileNotFoundException) {
            Log.e(TAG, "File not found.", ex)
            throw RuntimeException(ex)
        }
    }

    companion object {
        private const val TAG = "Logger"
    }
}
