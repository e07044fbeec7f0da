/*
 * Inflates the documentation layout by view binding, sets its root as the content view and fills
 * its one text view from a string resource.
 */
package com.torrovik.timer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torrovik.timer.databinding.ActivityDocumentationBinding

/**
 * Shows the user documentation text.
 */
class DocumentationActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any use.
     */
    private lateinit var binding: ActivityDocumentationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.documentationTextview.setText(R.string.documentation_string_1)
    }
}
