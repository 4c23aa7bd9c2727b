/*
 * Reads every line of log.txt in the app's files directory, adds up the logged milliseconds for
 * each tag and in total, and turns each tag's sum into a percent of that total for the pie chart.
 * onCreate sets the layout, makes the window fullscreen and finds the chart before calling
 * loadStats, which needs chart already set.
 */
package com.quasazo.spacetodolist;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// each tag's share of the time logged in log.txt, as a pie chart
public class ActivityStats extends Activity {

    private PieChart chart;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        chart = (PieChart) findViewById(R.id.chart);
        loadStats();
    }

    private void loadStats() {
        // LinkedHashMap keeps tags in order of first appearance, so the slices follow the file's
        // order.
        Map<String, Long> timePerTag = new LinkedHashMap<>();
        long total = 0;
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        File fl = new File(path + "/log.txt");
        try {
            FileInputStream is = new FileInputStream(fl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while(line != null) {
                // text§endTime§loggedTimeMS§tag
                String[] fields = line.split(ActivityMain.separator);
                // Long.decode also takes 0x hex or leading-zero octal; a bad number or a line with
                // fewer than four fields throws, which the catch below logs, ending the read with
                // the tags summed so far kept.
                long loggedTimeMS = Long.decode(fields[2]);
                Long before = timePerTag.get(fields[3]);
                // A tag's first log starts its sum and later logs add to it.
                timePerTag.put(fields[3], before == null ? loggedTimeMS : before + loggedTimeMS);
                total += loggedTimeMS;
                line = reader.readLine();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no file, an empty file or only zero times, total stays 0, so no data is set, the
        // division below is never reached, and the chart draws empty.
        if(total > 0) {
            List<PieEntry> entries = new ArrayList<>();
            for(Map.Entry<String, Long> tag : timePerTag.entrySet()) {
                // Example: "work" 3h and "read" 1h give a total of 4h and slices of 75 and 25.
                entries.add(new PieEntry(100f * tag.getValue() / total, tag.getKey()));
            }
            PieData data = new PieData(new PieDataSet(entries, ""));
            data.setValueFormatter(new myPercentFormatter());
            chart.setData(data);
        }
        chart.invalidate();
    }
}
