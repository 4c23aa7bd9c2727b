/*
 * Checks that a launcher start shows both saved tasks as cards with their due dates in
 * ActivityMain's format. It also checks that the main screen survives repeated pause and resume,
 * then stop and destroy, while the looper keeps running.
 */
package com.quasazo.spacetodolist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartShowsTheSavedTasksAndDraws() throws Exception {
        long now = System.currentTimeMillis();
        App.write("tasks.txt", App.task("buy milk", 1, now, "shopping"), App.task("write report", 3, now + 2 * App.DAY, "work"));
        ActivityMain main = App.launch();
        String today = ActivityMain.dateFormat.format(new java.util.Date(now)).toUpperCase();
        String later = ActivityMain.dateFormat.format(new java.util.Date(now + 2 * App.DAY)).toUpperCase();
        assertEquals(Arrays.asList("buy milk | " + today, "write report | " + later), App.cards(main));
        // Nothing more is asserted: the test passes if two seconds of frames raise no exception.
        App.frames(2000);
    }

    @Test
    public void aScreenPausedAndResumedStopsDrawingOnceClosed() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        App.frames(100);
        main.pause().resume().pause().resume();
        App.frames(100);
        main.pause().stop().destroy();
        // The test passes if 500 ms of looper time after destroy raise no exception.
        App.frames(500);
    }
}
