// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
package com.github.mikephil.charting.data;

// one slice of a pie: its value and its label
public class PieEntry extends Entry {
    private String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
