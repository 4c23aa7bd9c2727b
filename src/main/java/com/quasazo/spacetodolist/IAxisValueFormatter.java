package com.quasazo.spacetodolist;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Has the same signature as the chart library's axis formatter and is implemented by
 * myPercentFormatter.
 */
public interface IAxisValueFormatter {

    /**
     * Called when a value from an axis is to be formatted
     * before being drawn. For performance reasons, avoid excessive calculations
     * and memory allocations inside this method.
     *
     * @param value the value to be formatted
     * @param axis  the axis the value belongs to
     */
    String getFormattedValue(float value, AxisBase axis);
}
