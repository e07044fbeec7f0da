// Minimal stand-in for MPAndroidChart's BarDataSet, written for this project because the library
// is not served by any registry it can use. Only what LoadGraphActivity calls.
package com.github.mikephil.charting.data

import android.graphics.Typeface
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * valueTextSize is in dp. Without a valueFormatter the values are drawn with Float.toString().
 */
class BarDataSet(val entries: List<BarEntry>, label: String) {
    var color: Int = 0xFF888888.toInt()
    var valueTextColor: Int = 0xFF000000.toInt()
    var valueTextSize: Float = 10f
    var valueTypeface: Typeface? = null
    var valueFormatter: ValueFormatter? = null
}
