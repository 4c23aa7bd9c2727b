// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves:
// only the members that Space Todo List calls, written from its calls.
// The chart is a plain View: it keeps its data and draws, as text, each entry's label and its
// value as the data's formatter formats it; without data it says so.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private PieData data;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = paint.getTextSize();
        if(data == null) {
            canvas.drawText("No chart data available.", 0, y, paint);
            return;
        }
        for(PieEntry entry : data.getDataSet().getValues()) {
            // Unlike MPAndroidChart there is no default formatter, so with none set this throws;
            // the handler passed is null.
            String value = data.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, null);
            canvas.drawText(entry.getLabel() + " " + value, 0, y, paint);
            y += paint.getTextSize() * 1.5f;
        }
    }
}
