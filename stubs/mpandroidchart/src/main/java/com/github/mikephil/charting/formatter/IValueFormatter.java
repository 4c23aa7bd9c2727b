// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

// formats a value of a chart before it is drawn
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
