package com.torrovik.timer

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torrovik.timer.databinding.ActivityDocumentationBinding
import com.torrovik.timer.receivers.PowerConnectionReceiver
import com.torrovik.timer.util.PowerUtils

/**
 * Shows the user documentation text; built like AboutActivity.
 */
class DocumentationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDocumentationBinding
    private var powerReceiver: PowerConnectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (application as TimerApplication).applyImmersiveMode(window, binding.toolbar)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        binding.toolbar.setNavigationIcon(R.drawable.arrow_left_50)

        // The back arrow flashes yellow and enlarged for 150 ms, then the screen closes.
        binding.toolbar.setNavigationOnClickListener {
            val navIcon = binding.toolbar.navigationIcon
            navIcon?.setTint(Color.YELLOW)
            val backButton = binding.toolbar.getChildAt(1)
            backButton?.scaleX = 1.3f
            backButton?.scaleY = 1.3f
            binding.toolbar.postDelayed({
                navIcon?.setTint(Color.WHITE)
                backButton?.scaleX = 1f
                backButton?.scaleY = 1f
                finish()
            }, 150)
        }

        val baseText = getString(R.string.title_activity_documentation)
        if (MainActivity.isProjectTimerRunning) {
            val fullText = "$baseText      Timer is Running!"
            val spannableString = SpannableString(fullText)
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
            binding.toolbarTitle.text = baseText
            binding.toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.green))
        }

        binding.documentationTextview.setText(R.string.documentation_string_1)
    }

    override fun onResume() {
        super.onResume()
        if (powerReceiver == null) {
            powerReceiver = PowerConnectionReceiver()
        }
        val filter = IntentFilter(Intent.ACTION_POWER_CONNECTED).apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        registerReceiver(powerReceiver, filter)
        if (!PowerConnectionReceiver.activities.contains(this)) {
            PowerConnectionReceiver.activities.add(this)
        }

        // Keep the screen on while plugged in
        MainActivity.pluggedIn = PowerUtils.isPluggedIn(this)
        if (MainActivity.pluggedIn) {
            window.addFlags(FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            powerReceiver?.let { unregisterReceiver(it) }
        } catch (e: Exception) {
            // Ignored
        } finally {
            powerReceiver = null
        }
        PowerConnectionReceiver.activities.remove(this)
        window.clearFlags(FLAG_KEEP_SCREEN_ON)
    }
}
