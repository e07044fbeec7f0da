/*
 * Shows a centered Snackbar built from a custom layout, with a display time that grows with the
 * message's word count. An error sound can follow, played through a MediaPlayer that releases
 * itself when done.
 */
package com.torrovik.timer.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.torrovik.timer.R
import com.torrovik.timer.TimerApplication

fun showSnackbar(
    activity: Activity,
    message: String,
    textColor: Int = Color.WHITE,
    playErrorSound: Boolean = false
) {
    // The Snackbar is anchored to the activity's content root; the short duration set here is
    // replaced further down.
    val snackbar = Snackbar.make(
        activity.findViewById(android.R.id.content),
        "", // Empty to avoid double text
        Snackbar.LENGTH_SHORT
    )

    val layout = snackbar.view as ViewGroup
    val customView = activity.layoutInflater.inflate(R.layout.snackbar_custom, null)

    val textView = customView.findViewById<TextView>(R.id.snackbar_text)
    textView.text = message
    textView.setTextColor(textColor)
    textView.setTypeface(null, Typeface.BOLD)

    // Reset padding and clear default content
    layout.setPadding(0, 0, 0, 0)
    // Only the inflated layout remains, so the message comes from its TextView alone.
    layout.removeAllViews()
    layout.addView(customView)

    // Reassert Snackbar internal gravity to center
    val params = layout.layoutParams as FrameLayout.LayoutParams
    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    layout.layoutParams = params

    // Estimate reading time from the word count
    val wordCount = Regex("\\S+").findAll(message).count()

    // The estimate is 350 ms per word plus 1.5 s. For example, 4 words give 2900 ms, raised to the
    // 3000 ms floor, and 25 words give 10250 ms, capped at 10000.
    val estimatedDuration = wordCount * 350L + 1500L
    val minDuration = 3000L
    val maxDuration = 10000L

    val finalDuration = estimatedDuration.coerceIn(minDuration, maxDuration).toInt()
    // Snackbar accepts a custom duration in milliseconds in place of the LENGTH_ constants.
    snackbar.duration = finalDuration

    snackbar.show()

    // play the error sound if true passed in
    if(playErrorSound){
        playSounds(activity.applicationContext, TimerApplication.SOUND_ERROR)
    }
}

fun playSounds(context: Context, soundResId: Int) {
    // Each call creates its own player. create returns null when the sound cannot be loaded, and
    // then nothing plays.
    val mediaPlayer = MediaPlayer.create(context, soundResId)
    mediaPlayer?.apply {
        // Releasing on completion frees the player without the caller keeping a reference to it.
        setOnCompletionListener { release() }
        start()
    }
}
