/*
 * Helpers shared by the Robolectric tests: they seed and read back the app's private files, start
 * ActivityMain through the launcher intent, advance the main looper so posted and delayed work
 * runs, and flatten what screens show into plain strings. open builds the drawer's screen from the
 * intent that ActivityMain last recorded, so it needs a launched main activity. launch lets 250 ms
 * of looper time pass, and open, pickDate and pickTime each let 100 ms pass, so the caller sees
 * the result before asserting.
 */
package com.quasazo.spacetodolist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

// the app as a user meets it: its files, the launcher's start, the draw loop's frames, the cards on screen
public class App {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; because the constant is a long, multiples such as 3 *
     * DAY stay in long arithmetic.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;

    public static File file(String name) {
        // This is the application's files directory, where the tests expect the app to keep
        // tasks.txt, log.txt and tags.txt.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    public static void write(String name, String... lines) throws IOException {
        // The file is overwritten, and every line ends in a newline, the last one included; called
        // with no lines, the file holds a single newline.
        Files.write(file(name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    // a line of tasks.txt: text§priority§endDateMs§tag
    public static String task(String text, int priority, long endDate, String tag) {
        // For example, task("gym", 1, t, "sport") gives gym§1§t§sport, with t written as a decimal
        // millisecond count.
        return text + "§" + priority + "§" + endDate + "§" + tag;
    }

    // ActivityMain, started as the launcher starts it
    public static ActivityMain launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving checks that the manifest offers a launcher entry in this package;
        // resolveActivity returns null when there is none, and the next line then throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, and the 250 ms that follow
        // let the first posted frames and delayed work run.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        frames(250);
        return main;
    }

    // the screen that the drawer's item starts
    public static <T extends Activity> ActivityController<T> open(ActivityMain main, int item, Class<T> screen) {
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // Robolectric records the started intent instead of starting it, so that intent is built
        // into a real activity here; if the item started nothing, the intent is null.
        drawer.getMenu().performIdentifierAction(item, 0);
        ActivityController<T> opened = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
        frames(100);
        return opened;
    }

    // the texts of each row of a list, joined by " | "
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for(int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Walks the tree depth first: a TextView, including buttons and edit fields, gives its text
     * whole, and empty texts are dropped, so a row holding "gym", "" and "1h" yields "gym | 1h".
     */
    private static String texts(View view) {
        if(view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if(!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" | ", texts);
    }

    // taps the button that opens a date picker, picks that day (month zero-based) and sets it
    public static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is changed before OK is clicked, so the dialog's set listener receives these
        // values.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(100);
    }

    // taps the button that opens a time picker, picks that duration and sets it
    public static void pickTime(View button, int hours, int minutes) {
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(100);
    }

    // lets the draw loops run for that long
    public static void frames(long ms) {
        // Moves the paused main looper's clock forward and runs every message that falls due
        // inside the window, which is how delayed frame callbacks and timeouts fire in the tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // the view under root that shows that text, or null
    public static View find(View root, String text) {
        // Only an exact whole-text match counts, and the first match in depth-first child order
        // wins.
        if(root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if(root instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if(found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the task cards shown on the timeline, as "title | due date"
    public static List<String> cards(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        List<String> cards = new ArrayList<>();
        for(int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            String title = ((TextView) card.findViewById(R.id.title)).getText().toString();
            // Only attached children are read, so scrolled-off cards are missing, and rows with an
            // empty title or that are not VISIBLE are skipped.
            if(!title.isEmpty() && card.getVisibility() == View.VISIBLE) {
                cards.add(title + " | " + ((TextView) card.findViewById(R.id.duedate_text)).getText());
            }
        }
        return cards;
    }
}
