/*
 * Applies the splash theme before super.onCreate, then immediately opens MainActivity and
 * finishes, so the splash leaves nothing on the back stack.
 */
package com.torrovik.timer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_TorrovikTimeclock2025_Splash)
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
