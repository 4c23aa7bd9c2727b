// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.utils;

// the chart's drawing area, handed to value formatters
public class ViewPortHandler {
}
