package com.torrovik.timer

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: lets the app's background threads finish and runs what they post to the main thread. */
object TestSupport {
    fun idle() {
        repeat(10) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
