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

    /**
     * Libraries keep statics that outlive each test's application: ORMLite's helper (the next test
     * must open its own database) and Material's SnackbarManager (a snackbar left showing would
     * hold back every later one). Clears both, as a new process would.
     */
    fun endTest() {
        (RuntimeEnvironment.getApplication() as TimerApplication).helper?.close()
        OpenHelperManager.setHelper(null)
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }
}
