/*
 * Shows a modal alert with the given title and error text; its single neutral OK button only
 * dismisses it, so callers get no result back and just need a Context that can host a dialog.
 */
package com.torrovik.timer.custom

import android.app.AlertDialog
import android.content.Context

object ErrorAlert {

    fun display(context: Context, title: String, error: String) {

        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setMessage(error)
            setTitle(title)
            setNeutralButton("OK") { dialog, _ ->
                // Just dismiss the dialog
                dialog.dismiss()
            }
        }

        val dialog = alertDialogBuilder.create()
        dialog.show()
    }
}
