/*
 * Reads the stats chart by drawing its view onto an off-screen bitmap canvas and collecting the
 * text calls that Robolectric's shadow canvas records. One test seeds three log entries, two
 * tagged work and one tagged sport, and expects each tag's share of the logged time. The other
 * test, with no log, expects only the no-data message.
 */
package com.quasazo.spacetodolist;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {
    private static final long HOUR = 60 * 60 * 1000;

    // the texts that the stats screen's chart draws
    private static List<String> chart() {
        ActivityStats screen = App.open(App.launch(), R.id.stats, ActivityStats.class).get();
        // The 320×470 bitmap only gives the chart something to draw on; recorded text calls are
        // compared, not pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        screen.findViewById(R.id.chart).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for(int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void eachTagsShareOfTheLoggedTime() throws Exception {
        long now = System.currentTimeMillis();
        App.write("log.txt", "report§" + now + "§" + 2 * HOUR + "§work", "run§" + now + "§" + HOUR + "§sport", "email§" + now + "§" + HOUR + "§work");
        // work has 2h + 1h = 3h of the 4h logged, which is 75 %, and sport has 1h, which is 25 %;
        // the larger share is listed first.
        assertEquals(Arrays.asList("work 75 %", "sport 25 %"), chart());
    }

    @Test
    public void noLogShowsNoData() {
        assertEquals(Arrays.asList("No chart data available."), chart());
    }
}
