package com.torrovik.timer

import android.util.Log
import androidx.fragment.app.DialogFragment

/**
 * Helps Dialogs remember their state when their Activity changes configuration or is destroyed.
 */
abstract class MemberSaverDialog : DialogFragment() {
    /**
     * Saves saveMembers() under dialog class and then activity class. Each save replaces the
     * earlier one, so restore gets the latest state.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Save field values in a static map, as long as the activity still exist
        Log.d(TAG, "Actual name = " + this.javaClass.name)
        val caller = this.activity
        if (caller != null) {
            getListenerTracker(this.javaClass)[caller.javaClass] = saveMembers()
        }
    }

    fun restore() {
        val caller = this.activity
        if (caller != null) {
            // Passes null when nothing was saved, so loadMembers must accept null.
            loadMembers(getListenerTracker(this.javaClass)[caller.javaClass])
        }
    }

    private fun getListenerTracker(c: Class<*>): MutableMap<Class<*>, Any?> {
        return listenerTracker.getOrPut(c) { LinkedHashMap() }
    }

    abstract fun saveMembers(): Any?

    abstract fun loadMembers(saved: Any?)

    companion object {
        private const val TAG = "MemberSaverDialog"

        // static map makes this work across screen rotations
        private val listenerTracker: MutableMap<Class<*>, MutableMap<Class<*>, Any?>> = LinkedHashMap()
    }
}
