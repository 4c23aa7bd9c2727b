// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

// formats a value as a percentage with one decimal digit
public class PercentFormatter implements IValueFormatter {
    /**
     * MPAndroidChart groups thousands; here 1234.5 gives "1234.5 %".
     */
    private DecimalFormat format = new DecimalFormat("0.0");

    public PercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value) + " %";
    }

    public String getFormattedValue(float value, AxisBase axis) {
        return format.format(value) + " %";
    }

    public int getDecimalDigits() {
        return 1;
    }
}
