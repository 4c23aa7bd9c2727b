/*
 * Checks that the toolbar button opens the navigation drawer and Back closes it. It then checks
 * that each of the five menu items closes the drawer and starts what it should. The three in-app
 * items are checked by the class they start. Share is checked as a chooser that wraps a text
 * message ending in the store link, and rate as a view of that link.
 */
package com.quasazo.spacetodolist;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    // the drawer slides as the display draws it: Robolectric draws no frames, so each frame's computeScroll is called here
    private static void settle(DrawerLayout drawer) {
        // Fifty frames of 20 ms give the drawer one simulated second to finish sliding, either
        // open or closed.
        for(int frame = 0; frame < 50; frame++) {
            App.frames(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensClosesAndReachesEveryScreenShareAndRate() {
        ActivityMain main = App.launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.findViewById(R.id.open_drawer).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        int[] items = {R.id.tags, R.id.stats, R.id.log, R.id.nav_share, R.id.nav_rate};
        String[] started = {ActivityTag.class.getName(), ActivityStats.class.getName(), ActivityLog.class.getName(), Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
        // The store link is the url_base string with the package name appended.
        String store = main.getString(R.string.url_base) + "com.quasazo.spacetodolist";
        for(int i = 0; i < items.length; i++) {
            main.findViewById(R.id.open_drawer).performClick();
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            nav.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The first three entries are matched by target class, and the last two by action,
            // because the share and rate intents name no component.
            assertEquals(started[i], i < 3 ? intent.getComponent().getClassName() : intent.getAction());
            if(items[i] == R.id.nav_share) {
                // The chooser carries the real send intent as EXTRA_INTENT; its text is the
                // did_you_know string, a newline, then the store link.
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(main.getString(R.string.did_you_know) + "\n" + store, send.getStringExtra(Intent.EXTRA_TEXT));
            }
            if(items[i] == R.id.nav_rate) {
                assertEquals(store, intent.getDataString());
            }
        }
    }
}
