/*
 * Derives a Long from a seed by shift-and-xor mixing of x with the seed, logging each result.
 */
package com.torrovik.timer.util

import android.util.Log

object PseudoRandomNumberGenerator {

    private const val TAG = "PseudoRandomNumberGenerator"

    fun gen(x: Long, y: Long, z: Long, seed: Long) : Long {
        val mixed = x xor (x shl 11)
        val result = (mixed shr 8) xor ((seed shr 19) xor seed xor mixed)
        Log.i(TAG, String.format("%d, %d", result, seed) )
        return result
    }

    fun gen(seed: Long) : Long {
        // With x fixed at 3, mixed is 6147, so the result is 6171 xor seed xor (seed shr 19).
        return gen(3,31,127, seed)
    }
}
