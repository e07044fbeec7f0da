// Minimal stand-in for MPAndroidChart's ValueFormatter, written for this project because the
// library is not served by any registry it can use. Only what LoadGraphActivity calls.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    abstract fun getFormattedValue(value: Float): String
}
