// Minimal stand-in for MPAndroidChart's BarData, written for this project because the library
// is not served by any registry it can use. Only what LoadGraphActivity calls.
package com.github.mikephil.charting.data

/**
 * barWidth is in x units: 1 would make neighbouring bars touch.
 */
class BarData(val dataSet: BarDataSet) {
    var barWidth: Float = 0.8f
}
