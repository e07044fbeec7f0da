// Minimal stand-in for MPAndroidChart's BarEntry, written for this project because the library
// is not served by any registry it can use. Only what LoadGraphActivity calls.
package com.github.mikephil.charting.data

class BarEntry(val x: Float, val y: Float)
