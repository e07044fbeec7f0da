/*
 * Copies a file byte for byte into the app's external files directory under the same name. It
 * returns the new File, or logs and returns null when an IOException occurs.
 */
package com.torrovik.timer.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

fun copyZipToInternalStorage(context: Context, sourceFile: File): File? {
    val destFile = File(context.getExternalFilesDir(null), sourceFile.name)
    return try {
        // use closes both streams even when copying fails partway, which can leave a partial
        // destination file behind.
        FileInputStream(sourceFile).use { inputStream ->
            FileOutputStream(destFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        destFile
    } catch (e: IOException) {
        Log.e("FileCopy", "Failed to copy file: ${e.localizedMessage}", e)
        null
    }
}
