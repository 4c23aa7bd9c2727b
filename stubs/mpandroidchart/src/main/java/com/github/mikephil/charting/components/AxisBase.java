// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.components;

// the axis a formatted value belongs to; the pie chart has none
public abstract class AxisBase {
}
