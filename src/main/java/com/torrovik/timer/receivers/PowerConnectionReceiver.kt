/*
 * Reacts to power connect and disconnect broadcasts by reading the current plug state from
 * PowerUtils, storing it in MainActivity.isPluggedIn, and setting or clearing the keep-screen-on
 * flag on each registered activity. During that pass, finishing or destroyed activities are
 * removed from the shared synchronized list.
 */
package com.torrovik.timer.receivers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.WindowManager

import com.torrovik.timer.MainActivity
import com.torrovik.timer.util.PowerUtils

import java.util.Collections

class PowerConnectionReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "PowerConnectionReceiver"
        // List of registered activities to receive power connection updates
        @JvmStatic
        val activities: MutableList<Activity> = Collections.synchronizedList(mutableListOf())
    }
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // Other actions are ignored, and the plug state is read fresh rather than taken from the
        // action.
        if (action != Intent.ACTION_POWER_CONNECTED && action != Intent.ACTION_POWER_DISCONNECTED) return

        val pluggedIn = PowerUtils.isPluggedIn(context)
        Log.d(TAG, "PowerConnectionReceiver: action=$action plugged=$pluggedIn")
        MainActivity.isPluggedIn = pluggedIn

        // Keep the screen on while plugged in; drop finished activities
        val it = activities.iterator()
        // Removal goes through the iterator, so pruning inside the loop does not invalidate it.
        while (it.hasNext()) {
            val act = it.next()
            if (act.isFinishing || act.isDestroyed) {
                it.remove(); continue
            }
            if (pluggedIn) act.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else act.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
