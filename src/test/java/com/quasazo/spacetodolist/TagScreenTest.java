/*
 * Tests the tag screen's grid, which is backed by tags.txt. On a first run the eight default tags
 * are written. A saved file replaces them, and a newly added tag goes first and is offered in the
 * main screen's task dialog. Tapping a tag removes it from both the grid and the file. Grid taps
 * are sent as raw down and up events at a cell's centre, so they pass through the grid's touch
 * handling instead of a view's click.
 */
package com.quasazo.spacetodolist;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagScreenTest {
    /**
     * This is the order in which the tags are expected on a first run, and the order they are
     * written to tags.txt.
     */
    private static final List<String> DEFAULTS = Arrays.asList("work", "study", "sport", "travel", "shopping", "entertainment", "relax", "other");

    private static List<String> grid(ActivityTag screen) {
        App.frames(100);
        return App.rows((RecyclerView) screen.findViewById(R.id.my_recycler_view));
    }

    private static void touch(View view, int action, View cell) {
        long time = SystemClock.uptimeMillis();
        // Cell positions are relative to the grid, so the centre is x plus half the width, and y
        // plus half the height; down and event time are the same moment.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, cell.getX() + cell.getWidth() / 2f, cell.getY() + cell.getHeight() / 2f, 0));
    }

    @Test
    public void showsTheDefaultTagsOnAFirstRunThenTheSavedOnes() throws Exception {
        ActivityMain main = App.launch();
        assertEquals(DEFAULTS, grid(App.open(main, R.id.tags, ActivityTag.class).get()));
        assertEquals(String.join("\n", DEFAULTS) + "\n", App.read("tags.txt"));

        App.write("tags.txt", "garden", "music");
        // Each opening reads tags.txt again, so a file rewritten between openings replaces what
        // the previous screen showed.
        assertEquals(Arrays.asList("garden", "music"), grid(App.open(main, R.id.tags, ActivityTag.class).get()));
    }

    @Test
    public void addTagPutsItFirstAndOffersItInTheTaskDialog() throws Exception {
        ActivityMain main = App.launch();
        ActivityTag screen = App.open(main, R.id.tags, ActivityTag.class).get();
        screen.findViewById(R.id.new_tag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // OK with an empty name keeps the dialog open and leaves the grid unchanged.
        assertTrue(dialog.isShowing());
        assertEquals(DEFAULTS, grid(screen));

        ((EditText) dialog.findViewById(R.id.track_name)).setText("garden");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("garden", grid(screen).get(0));
        // The new tag is written first, and the defaults follow in their order.
        assertTrue(App.read("tags.txt").startsWith("garden\nwork\n"));

        screen.finish();
        main.findViewById(R.id.new_task).performClick();
        App.frames(100);
        // After the tag screen finishes, the task dialog opened on main lists garden as its first
        // chip.
        assertEquals("garden", App.rows((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.tags_recycler_view)).get(0));
    }

    @Test
    public void tappingATagDeletesIt() throws Exception {
        ActivityTag screen = App.open(App.launch(), R.id.tags, ActivityTag.class).get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        App.frames(100);
        // Index 2 is sport in the default order, provided at least three cells are laid out after
        // the wait.
        View sport = grid.getChildAt(2);
        touch(grid, MotionEvent.ACTION_DOWN, sport);
        touch(grid, MotionEvent.ACTION_UP, sport);
        // A down and an up at the same point form a single tap, and the tapped tag is removed from
        // the grid and from the rewritten file.
        assertEquals(Arrays.asList("work", "study", "travel", "shopping", "entertainment", "relax", "other"), grid(screen));
        assertEquals("work\nstudy\ntravel\nshopping\nentertainment\nrelax\nother\n", App.read("tags.txt"));
    }
}
