package com.torrovik.timer

import android.os.Looper
import com.j256.ormlite.android.apptools.OpenHelperManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: lets the app's background threads finish and runs what they post to the main thread. */
object TestSupport {
    fun idle() {
        repeat(10) {
            Thread.sleep(30)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** ORMLite keeps its helper in a static that outlives each test's application: close it so the next test opens its own database. */
    fun releaseDatabase() {
        (RuntimeEnvironment.getApplication() as TimerApplication).helper?.close()
        OpenHelperManager.setHelper(null)
    }
}
