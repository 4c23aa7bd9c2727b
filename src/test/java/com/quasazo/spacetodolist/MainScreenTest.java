/*
 * Drives the main timeline screen through its task dialog and buttons, then checks the cards shown
 * together with what was written to tasks.txt and to the default preferences. Each dialog step
 * waits for the looper before the latest dialog is fetched or the result is read. Card dates are
 * compared in ActivityMain's own dateFormat, upper-cased. The saved priorities seen here are 0
 * when none is chosen, 2 for orange and 3 for red.
 */
package com.quasazo.spacetodolist;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit creates a new instance for each test, so every test has a single now to build its
     * tasks and expected dates from.
     */
    private final long now = System.currentTimeMillis();

    /**
     * The wait lets the tap's dialog appear before the newest dialog is fetched.
     */
    private static Dialog dialog() {
        App.frames(100);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.track_name)).setText(text);
    }

    /**
     * The chip is found by its exact text; if no chip has that text, find returns null and the
     * click throws.
     */
    private static void tapChip(Dialog dialog, String tag) {
        App.find(dialog.findViewById(R.id.tags_recycler_view), tag).performClick();
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        App.frames(100);
    }

    // taps the card of the saved task gym and returns its edit dialog
    private Dialog editGym() throws IOException {
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        ActivityMain main = App.launch();
        ((View) App.find(main.findViewById(R.id.my_recycler_view), "gym").getParent().getParent()).performClick();
        return dialog();
    }

    private static String day(long time) {
        return ActivityMain.dateFormat.format(new Date(time)).toUpperCase();
    }

    private static int pref(String key) {
        // A key that was never stored reads as -1, which keeps it apart from a stored 0.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(key, -1);
    }

    @Test
    public void addTaskWithPriorityTagAndDueDate() throws Exception {
        App.write("tasks.txt", App.task("call mum", 0, now + App.DAY, "relax"));
        ActivityMain main = App.launch();
        main.findViewById(R.id.new_task).performClick();
        Dialog dialog = dialog();
        type(dialog, "pay bills");
        dialog.findViewById(R.id.priority_red).performClick();
        tapChip(dialog, "sport");
        App.pickDate(dialog.findViewById(R.id.calendar_picker), 2030, 4, 20);
        ok(dialog);

        long due = new SimpleDateFormat("dd/MM/yyyy").parse("20/05/2030").getTime();
        // The new task is appended after the saved one; red is written as 3, and picked month 4
        // (zero-based) matches 05 in the parsed date.
        assertEquals(App.task("call mum", 0, now + App.DAY, "relax") + "\n" + App.task("pay bills", 3, due, "sport") + "\n", App.read("tasks.txt"));
        assertEquals(Arrays.asList("call mum | " + day(now + App.DAY), "pay bills | " + day(due)), App.cards(main));
    }

    @Test
    public void addTaskNeedsANameAndDefaultsToOther() throws Exception {
        ActivityMain main = App.launch();
        main.findViewById(R.id.new_task).performClick();
        Dialog dialog = dialog();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // OK with an empty name keeps the dialog open and adds no card.
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList(), App.cards(main));

        type(dialog, "read");
        ok(dialog);
        // With nothing chosen but a name, the task gets priority 0, some due time in milliseconds,
        // and the tag other.
        assertTrue(App.read("tasks.txt").matches("read§0§\\d+§other\n"));
    }

    @Test
    public void editTaskFromItsCard() throws Exception {
        Dialog dialog = editGym();
        assertEquals("gym", ((TextView) dialog.findViewById(R.id.track_name)).getText().toString());
        type(dialog, "gym and sauna");
        dialog.findViewById(R.id.priority_orange).performClick();
        tapChip(dialog, "relax");
        ok(dialog);
        // The line is replaced in place: the due date stays now, while the text, the priority
        // (orange, 2) and the tag change.
        assertEquals(App.task("gym and sauna", 2, now, "relax") + "\n", App.read("tasks.txt"));
    }

    @Test
    public void tappingTheSelectedChipAgainClearsTheTag() throws Exception {
        Dialog dialog = editGym();
        tapChip(dialog, "sport");
        ok(dialog);
        // The task's current tag starts selected, so a second tap on it clears the tag, and an
        // empty tag is saved.
        assertEquals(App.task("gym", 1, now, "") + "\n", App.read("tasks.txt"));
    }

    @Test
    public void completeTaskExplodesItAndUndoPutsItBack() throws Exception {
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        ActivityMain main = App.launch();
        main.findViewById(R.id.destroy).performClick();
        // Two seconds let the completion finish before the file, the cards and the counter are
        // checked; the counter goes from unset to 1.
        App.frames(2000);
        assertEquals("", App.read("tasks.txt"));
        assertEquals(Arrays.asList(), App.cards(main));
        assertEquals(1, pref("completed_tasks"));

        View snackbar = main.findViewById(R.id.bottom_fab_line);
        assertNotNull(App.find(snackbar, "Completed gym"));
        // Undo writes back the same line, shows the card again and takes the counter back to 0.
        App.find(snackbar, "Undo").performClick();
        App.frames(100);
        assertEquals(App.task("gym", 1, now, "sport") + "\n", App.read("tasks.txt"));
        assertEquals(Arrays.asList("gym | " + day(now)), App.cards(main));
        assertEquals(0, pref("completed_tasks"));
    }

    @Test
    public void shootOrCompleteWithoutTasksAsksToAddOne() {
        ActivityMain main = App.launch();
        View bottom = main.findViewById(R.id.bottom_fab_line);
        String addATask = main.getString(R.string.add_a_task);
        main.findViewById(R.id.shoot).performClick();
        App.frames(100);
        assertNotNull(App.find(bottom, addATask));
        App.frames(5000);
        // After five seconds the prompt has gone, so a fresh one from destroy can be told apart.
        assertNull(App.find(bottom, addATask));
        main.findViewById(R.id.destroy).performClick();
        App.frames(100);
        assertNotNull(App.find(bottom, addATask));
    }

    @Test
    public void the25thCompletedTaskLevelsTheShipUp() throws Exception {
        // With 24 completions stored, completing gym makes 25, which is expected to show the
        // title2 level dialog and store level 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("completed_tasks", 24).commit();
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        ActivityMain main = App.launch();
        main.findViewById(R.id.destroy).performClick();
        App.frames(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.title2), ((TextView) dialog.findViewById(R.id.level)).getText().toString());
        assertEquals(2, pref("level"));
        dialog.findViewById(R.id.okButton).performClick();
        App.frames(500);
    }

    @Test
    public void sortAndDaysTogglesAreKeptForTheNextStart() throws Exception {
        App.write("tasks.txt", App.task("soon", 0, now, "work"), App.task("urgent", 3, now + 3 * App.DAY, "work"));
        ActivityMain main = App.launch();
        assertEquals(Arrays.asList("soon | " + day(now), "urgent | " + day(now + 3 * App.DAY)), App.cards(main));
        main.findViewById(R.id.sort).performClick();
        main.findViewById(R.id.days_number).performClick();
        App.frames(100);
        // One tap on each toggle stores sort_mode 1 and days_to_show 28, and in that mode urgent
        // (priority 3) comes before soon despite its later due date.
        assertEquals(Arrays.asList("urgent | " + day(now + 3 * App.DAY), "soon | " + day(now)), App.cards(main));
        assertEquals(1, pref("sort_mode"));
        assertEquals(28, pref("days_to_show"));

        // The preferences outlive the first activity within the test, so a second launch opens
        // with the same order.
        ActivityMain again = App.launch();
        assertEquals(Arrays.asList("urgent | " + day(now + 3 * App.DAY), "soon | " + day(now)), App.cards(again));
        assertEquals(28, pref("days_to_show"));
    }
}
