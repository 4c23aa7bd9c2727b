/*
 * Exercises the log screen, which lists logged durations under day headers in long date format,
 * with the more recent day first. Each test seeds log.txt, opens ActivityLog from the drawer of a
 * freshly launched main screen, expands every day and compares the flattened rows. It then reads
 * the file back to see what the screen saved. The tests cover dropping old entries, adding through
 * the dialog with its date and time pickers, deleting down to no file, and coming back from the
 * background.
 */
package com.quasazo.spacetodolist;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {
    /**
     * 3,600,000 ms, small enough for int, but products such as 200 * 24 * HOUR are computed after
     * the long now is involved or fit anyway.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * JUnit creates a new instance for each test, so each test reads the clock once, and all
     * expected dates come from that single value.
     */
    private final long now = System.currentTimeMillis();

    // a line of log.txt: text§endTimeMs§loggedTimeMs§tag
    private static String log(String text, long end, long logged, String tag) {
        return text + "§" + end + "§" + logged + "§" + tag;
    }

    private static String day(long time) {
        // Headers are compared in the JVM's default locale and time zone, so the expected strings
        // follow them.
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(time));
    }

    private static ActivityController<ActivityLog> open() {
        return App.open(App.launch(), R.id.log, ActivityLog.class);
    }

    // the log list as shown, every day opened
    private static java.util.List<String> shown(ActivityLog screen) {
        // Groups start collapsed, so only their headers would be children; expanding every group
        // first puts each entry row into the list before it is read.
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
        for(int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        App.frames(100);
        return App.rows(list);
    }

    private static void delete(ActivityLog screen, String text) {
        // The entry's row is the parent of the TextView showing the text, and the delete button is
        // looked up only inside that row, so only that entry is removed.
        View row = (View) App.find(screen.findViewById(R.id.lvExp), text).getParent();
        row.findViewById(R.id.log_delete).performClick();
        App.frames(100);
    }

    @Test
    public void showsTheLast180DaysByDayAndDropsOlderOnes() throws Exception {
        long yesterday = now - 24 * HOUR, old = now - 200 * 24 * HOUR;
        App.write("log.txt", log("gym", yesterday, HOUR, "sport"), log("email", now, 15 * 60 * 1000, "work"),
                log("report", now, 2 * HOUR + 30 * 60 * 1000, "work"), log("ancient", old, HOUR, "other"));
        ActivityLog screen = open().get();
        // Durations are shown in hours and minutes, so 9,000,000 ms gives 2h 30m and 900,000 ms
        // gives 0h 15m; report comes before email, the reverse of their order in the file.
        assertEquals(Arrays.asList(day(now), "report | 2h 30m | work", "email | 0h 15m | work", day(yesterday), "gym | 1h 0m | sport"), shown(screen));
        assertFalse(App.read("log.txt").contains("ancient"));
        // Three lines remain, so opening the screen rewrote log.txt without the 200-day-old entry.
        assertEquals(3, App.read("log.txt").split("\n").length);
    }

    @Test
    public void addLogFromTheDialog() throws Exception {
        ActivityLog screen = open().get();
        screen.findViewById(R.id.new_log).performClick();
        App.frames(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.how_long_textview).getVisibility());
        ((EditText) dialog.findViewById(R.id.track_name)).setText("swim");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // With a name but no duration, OK leaves the dialog open; the second dialog below shows
        // that a date is not needed, since it saves with today's date once a duration is set.
        assertTrue(dialog.isShowing());

        App.pickDate(dialog.findViewById(R.id.calendar_picker), 2026, 10, 3);
        App.pickTime(dialog.findViewById(R.id.time_picker), 1, 45);
        dialog.findViewById(R.id.dialogButtonOK).performClick();

        // Month 10 is zero-based and matches 11 in the parsed string, at local midnight; the
        // duration is 1 × 60 + 45 = 105 minutes, and with no tag chosen the entry gets other.
        long day = new SimpleDateFormat("dd/MM/yyyy").parse("03/11/2026").getTime();
        assertEquals(log("swim", day, 105 * 60 * 1000, "other") + "\n", App.read("log.txt"));
        assertEquals(Arrays.asList(day(day), "swim | 1h 45m | other"), shown(screen));

        // the next dialog keeps neither the date nor the duration of the last one
        screen.findViewById(R.id.new_log).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.track_name)).setText("run");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(dialog.isShowing());
        App.pickTime(dialog.findViewById(R.id.time_picker), 0, 30);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // run carries today's date and 0h 30m, so the new dialog took neither the day nor the 1h
        // 45m picked before.
        assertEquals(Arrays.asList(day(now), "run | 0h 30m | other", day(day), "swim | 1h 45m | other"), shown(screen));
    }

    @Test
    public void deleteRowsThenTheDayThenTheFile() throws Exception {
        App.write("log.txt", log("gym", now - 24 * HOUR, HOUR, "sport"), log("email", now, HOUR, "work"), log("call", now, 2 * HOUR, "work"));
        ActivityLog screen = open().get();
        shown(screen);
        delete(screen, "email");
        assertEquals(Arrays.asList(day(now), "call | 2h 0m | work", day(now - 24 * HOUR), "gym | 1h 0m | sport"), shown(screen));
        // Deleting rewrites log.txt in the order shown, the newest day first, not in the order the
        // lines were written.
        assertEquals(log("call", now, 2 * HOUR, "work") + "\n" + log("gym", now - 24 * HOUR, HOUR, "sport") + "\n", App.read("log.txt"));

        delete(screen, "call");
        assertEquals(Arrays.asList(day(now - 24 * HOUR), "gym | 1h 0m | sport"), shown(screen));
        delete(screen, "gym");
        assertEquals(Arrays.asList(), shown(screen));
        // Removing the last row empties the list and deletes log.txt instead of leaving an empty
        // file.
        assertFalse(App.file("log.txt").exists());
    }

    @Test
    public void comingBackToTheScreenDrawsAgain() {
        ActivityController<ActivityLog> screen = open();
        // Nothing is asserted: the test passes if pausing, stopping, restarting and resuming,
        // followed by 500 ms of looper time, raise no exception.
        screen.pause().stop();
        screen.restart().resume();
        App.frames(500);
    }
}
