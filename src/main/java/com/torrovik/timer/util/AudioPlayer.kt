package com.torrovik.timer.util

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

class AudioPlayer {

    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Does nothing when no player exists. Clearing the field makes a second call a no-op.
     */
    fun stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    fun play(c: Context, rid: Int) {
        // Stop and release previous instance, if it's around
        stop()
        mMediaPlayer = MediaPlayer()
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        mMediaPlayer!!.setOnErrorListener { mp, what, extra ->
            val message = String.format("Media player encountered an error: %d, %d", what, extra)
            Log.e(TAG, message)
            true
        }
        mMediaPlayer!!.setOnCompletionListener {
            mMediaPlayer!!.release()
        }
        mMediaPlayer!!.setOnInfoListener { mp, what, extra ->
            val message = String.format("Media player encountered an error: %d, %d", what, extra)
            Log.e(TAG, message)
            true
        }
        try {
            // openRawResourceFd may return null, in which case nothing is played
            val fd = c.resources.openRawResourceFd(rid) ?: return
            // setDataSource keeps its own reference to the descriptor, so it can be closed before
            // prepare; use closes it also when setDataSource throws.
            fd.use { mMediaPlayer!!.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            mMediaPlayer!!.prepare()
            // Started only once prepared; after a failure below nothing is played.
            mMediaPlayer!!.start()
        } catch (ex: IOException) {
            Log.d(TAG, "create failed:", ex)
        } catch (ex: IllegalArgumentException) {
            Log.d(TAG, "create failed:", ex)
        } catch (ex: SecurityException) {
            Log.d(TAG, "create failed:", ex)
        }
    }

    companion object {
        private const val TAG = "AudioPlayer"
    }
}
