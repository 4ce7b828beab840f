// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a renderer, so a
// plain stand-in that keeps what it is given and draws a plain line.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
