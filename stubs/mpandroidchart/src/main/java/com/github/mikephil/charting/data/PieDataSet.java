// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.data;

import java.util.List;

// the slices of a pie and the set's label
public class PieDataSet {
    private List<PieEntry> values;
    private String label;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        // No getLabel here, so the label goes unread.
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }
}
