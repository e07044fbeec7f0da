package com.torrovik.timer

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torrovik.timer.databinding.ActivityDocumentationBinding

/**
 * Shows the user documentation text; built like AboutActivity.
 */
class DocumentationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDocumentationBinding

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
}
