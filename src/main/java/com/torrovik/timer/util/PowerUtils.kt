/*
 * Reports whether the device is on external power, asking BatteryManager first and then falling
 * back to the last battery-changed broadcast.
 */
package com.torrovik.timer.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

object PowerUtils {
    @JvmStatic
    fun isPluggedIn(context: Context): Boolean {
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        if (bm.isCharging) return true
        // A null receiver only reads the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything; a missing intent counts as unplugged.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val plugged = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        // EXTRA_PLUGGED is a bit mask, so any of the AC, USB or wireless bits being set yields
        // true.
        return (plugged and BatteryManager.BATTERY_PLUGGED_AC) != 0 ||
                (plugged and BatteryManager.BATTERY_PLUGGED_USB) != 0 ||
                (plugged and BatteryManager.BATTERY_PLUGGED_WIRELESS) != 0
    }
}
