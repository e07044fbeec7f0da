package com.torrovik.timer

import android.app.Activity
import androidx.fragment.app.DialogFragment

/**
 * Button callbacks for AddProjectDialog, made for the activity that shows the dialog.
 */
abstract class DialogListener(protected val activity: Activity) {
    abstract fun onPositiveClick(dialog: DialogFragment): Boolean

    abstract fun onNegativeClick(dialog: DialogFragment): Boolean
}
