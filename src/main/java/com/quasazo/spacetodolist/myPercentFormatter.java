/*
 * Formats chart value labels and axis labels by appending " %" to the DecimalFormat rendering of
 * the value. The default pattern "#" rounds to a whole number, so 42.6 becomes "43 %".
 */
package com.quasazo.spacetodolist;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class myPercentFormatter extends PercentFormatter implements IValueFormatter, IAxisValueFormatter {

    protected DecimalFormat mFormat;

    public myPercentFormatter() {
        mFormat = new DecimalFormat("#");
    }

    /**
     * Allow a custom decimalformat
     */
    public myPercentFormatter(DecimalFormat format) {
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The value is not multiplied by 100, so callers must pass percentages already.
        return mFormat.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " %";
    }

    @Override
    public int getDecimalDigits() {
        // Reports zero decimals, which matches the default pattern.
        return 0;
    }
}
