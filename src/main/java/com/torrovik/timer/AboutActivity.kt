/*
 * Shows the app's About screen: a green toolbar title, with a yellow "Timer is Running!" suffix
 * while MainActivity reports a running project timer, plus an HTML description and a scrolling
 * line. The back button flashes before the activity finishes. From onResume to onPause the
 * activity registers a PowerConnectionReceiver for plug and unplug broadcasts, lists itself in the
 * receiver's shared activities collection and keeps the screen on only while plugged in. onPause
 * undoes all three.
 */
package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.torrovik.timer.databinding.ActivityAboutBinding
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils

class AboutActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAboutBinding
    /**
     * Created again on each onResume, because onPause unregisters the receiver and sets this field
     * to null.
     */
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Apply immersive mode
        (application as TimerApplication).applyImmersiveMode(window, binding.toolbar)
        
        setSupportActionBar(binding.toolbar)
        // Configure the ActionBar
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        // Set back button with custom icon
        binding.toolbar.setNavigationIcon(R.drawable.arrow_left_50)
        
        // Feedback comes first. finish() waits 150 ms so the yellow tint and 1.3x scale are
        // visible, and the delayed block restores the white tint and normal scale before
        // finishing.
        binding.toolbar.setNavigationOnClickListener {
            // Flash effect for the back button
            val navIcon = binding.toolbar.navigationIcon
            navIcon?.setTint(Color.YELLOW)
            
            // Briefly enlarge the button
            val backButton = binding.toolbar.getChildAt(1)
            // Child index 1 is the view that gets scaled. The safe calls skip scaling when the
            // toolbar has no such child.
            backButton?.scaleX = 1.3f
            backButton?.scaleY = 1.3f
            
            // Reset after a short delay and finish activity
            binding.toolbar.postDelayed({
                navIcon?.setTint(Color.WHITE)
                backButton?.scaleX = 1f
                backButton?.scaleY = 1f
                finish()
            }, 150)
        }

        if (MainActivity.isProjectTimerRunning) {
            val baseText = getString(R.string.about)
            val fullText = "$baseText      Timer is Running!"
            val spannableString = SpannableString(fullText)
            // Green covers indexes 0 up to the base length and yellow covers the rest, spaces
            // included. With a five-character base text the split falls at index 5.
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.green)),
                0,
                baseText.length,
                0
            )
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.yellow)),
                baseText.length,
                fullText.length,
                0
            )
            binding.toolbarTitle.text = spannableString
        } else {
            binding.toolbarTitle.text = getString(R.string.about)
            binding.toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.green))
        }

        findViewById<TextView>(R.id.about_textview).text =
            HtmlCompat.fromHtml(getString(R.string.app_description), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Marquee text in a TextView scrolls only while the view is selected, so it is selected
        // here.
        findViewById<TextView>(R.id.scrollingtext).isSelected = true
    }

    override fun onResume() {
        super.onResume()
        
        // Register PowerConnectionReceiver to listen for power changes
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        registerReceiver(powerReceiver, filter)
        // Keeps at most one entry for this activity in the shared collection.
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // Apply keep screen on if plugged in
        MainActivity.isPluggedIn = PowerUtils.isPluggedIn(this)
        // The flag follows the current power state; MainActivity.isPluggedIn is also updated as a
        // side effect.
        if (MainActivity.isPluggedIn) {
            window.addFlags(FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws if the receiver is not registered. That error is ignored, and
        // the finally block still clears the field so the next onResume builds a fresh receiver.
        try {
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            // Ignored
        } finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        // Cleared every time so the screen-on flag never outlasts the visible period.
        window.clearFlags(FLAG_KEEP_SCREEN_ON)
    }
}
