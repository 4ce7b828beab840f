// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a renderer, so a
// plain stand-in that keeps what it is given and draws a plain line.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
