/*
 * Robolectric tests of the work timer and the rate prompt on ActivityMain, driven through the App
 * helpers and checked through the files they write. A running task lives in activeTask.txt as
 * name§start§category, and a stopped one starts with "§". Each finished piece of work adds a line
 * name§start§duration§category to log.txt. Work begun an hour or more before launch raises a
 * "still working?" prompt: Yes resumes it, and No opens a prefilled log dialog whose OK writes the
 * log and whose cancel ends the work.
 */
package com.quasazo.spacetodolist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {
    /**
     * One hour in milliseconds, 3,600,000, the unit of every start-time offset below.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Read once per test, so the start written to activeTask.txt and the duration expected in
     * log.txt come from the same clock value.
     */
    private final long now = System.currentTimeMillis();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks Yes or No on the prompt after App.frames(100), then calls App.frames(500) before
     * returning the latest dialog; after No that dialog is the log dialog.
     */
    private static Dialog stillWorkingAnswer(int button) {
        App.frames(100);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        App.frames(500);
        return ShadowDialog.getLatestDialog();
    }

    // the log dialog that a No to "still working on gym?" opens, gym begun thirteen hours ago
    private Dialog logDialog() throws IOException {
        App.write("activeTask.txt", "gym§" + (now - 13 * HOUR) + "§sport");
        App.launch();
        return stillWorkingAnswer(R.id.noButton);
    }

    @Test
    public void shootWorksOnTheMiddleTaskAndStopLogsTheTime() throws Exception {
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        ActivityMain main = App.launch();
        main.findViewById(R.id.shoot).performClick();
        App.frames(1000);
        // The start comes from the clock at the click, so only its digits are matched.
        assertTrue(App.read("activeTask.txt").matches("gym§\\d+§sport"));
        assertEquals(main.getString(R.string.stop), text(main.getWindow().getDecorView(), R.id.shoot_button_text));

        main.findViewById(R.id.shoot).performClick();
        App.frames(500);
        // Stop appends one line with start and duration, and the name field of activeTask.txt is
        // left empty.
        assertTrue(App.read("log.txt").matches("gym§\\d+§\\d+§sport\n"));
        assertTrue(App.read("activeTask.txt").startsWith("§"));
        assertEquals(main.getString(R.string.shoot), text(main.getWindow().getDecorView(), R.id.shoot_button_text));
    }

    @Test
    public void stillWorkingYesStartsTheWorkAgain() throws Exception {
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        App.write("activeTask.txt", "gym§" + (now - 2 * HOUR) + "§sport");
        ActivityMain main = App.launch();
        assertEquals(main.getString(R.string.still_working_text) + " gym?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_yes_no));
        stillWorkingAnswer(R.id.yesButton);
        assertEquals(main.getString(R.string.stop), text(main.getWindow().getDecorView(), R.id.shoot_button_text));
    }

    @Test
    public void workBegunLessThanAnHourAgoStartsAgainWithoutAsking() throws Exception {
        App.write("tasks.txt", App.task("gym", 1, now, "sport"));
        App.write("activeTask.txt", "gym§" + (now - HOUR / 2) + "§sport");
        ActivityMain main = App.launch();
        // Half an hour is under the one-hour threshold, so no dialog is shown at all, unlike the
        // two hours in the test above.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.stop), text(main.getWindow().getDecorView(), R.id.shoot_button_text));
    }

    @Test
    public void stillWorkingNoOpensTheLogDialogFilledIn() throws Exception {
        Dialog log = logDialog();
        assertEquals("gym", text(log.getWindow().getDecorView(), R.id.track_name));
        assertEquals(View.VISIBLE, log.findViewById(R.id.how_long_textview).getVisibility());
        log.findViewById(R.id.dialogButtonOK).performClick();
        // The duration defaults to now minus the start: 13 × 3,600,000 = 46,800,000 ms.
        assertEquals("gym§" + (now - 13 * HOUR) + "§" + 13 * HOUR + "§sport\n", App.read("log.txt"));
        assertFalse(log.isShowing());
    }

    @Test
    public void logDialogNeedsANameAndADurationAndCancelEndsTheWork() throws Exception {
        Dialog log = logDialog();
        // A zero duration makes the first OK fail. The empty name then makes the second OK fail,
        // so log.txt is never created and the dialog stays open.
        App.pickTime(log.findViewById(R.id.time_picker), 0, 0);
        log.findViewById(R.id.dialogButtonOK).performClick();
        ((EditText) log.findViewById(R.id.track_name)).setText("");
        log.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(App.file("log.txt").exists());
        assertTrue(log.isShowing());

        // Cancelling, unlike a refused OK, ends the active work.
        log.cancel();
        App.frames(100);
        assertTrue(App.read("activeTask.txt").startsWith("§"));
    }

    @Test
    public void logDialogSecondDatePickOpensOnThePickedMonth() throws Exception {
        Dialog log = logDialog();
        // DatePicker months count from zero, so 4 is May, which matches "20/05/2030" below.
        // Reopening the picker must start on that month.
        App.pickDate(log.findViewById(R.id.calendar_picker), 2030, 4, 20);
        log.findViewById(R.id.calendar_picker).performClick();
        assertEquals(4, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());

        log.findViewById(R.id.dialogButtonOK).performClick();
        // The pattern has no time of day, so this is midnight of that date in the default time
        // zone, which the log's start must equal.
        long day = new SimpleDateFormat("dd/MM/yyyy").parse("20/05/2030").getTime();
        assertTrue(App.read("log.txt").startsWith("gym§" + day + "§"));
    }

    @Test
    public void ratePromptOpensTheStorePageAndIsAskedAgainLater() {
        // With four openings stored, launch shows the rate prompt. After Yes, next_rate becomes 9,
        // so the prompt returns at a later opening.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("openings", 4).commit();
        ActivityMain main = App.launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_text), text(rate.getWindow().getDecorView(), R.id.text_yes_no));
        rate.findViewById(R.id.yesButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(main.getString(R.string.url_base) + "com.quasazo.spacetodolist"), store.getData());
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(main).getInt("next_rate", 0));
    }
}
