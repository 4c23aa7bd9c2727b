package com.quasazo.spacetodolist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

// The start: ActivityMain as the launcher starts it, in Robolectric (README). With -Dtasks=FILE,
// that file is the app's saved tasks.txt. Prints what the main screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // without -Dtasks the app starts with no saved tasks
        String tasks = System.getProperty("tasks");
        if(tasks != null) {
            // Files.copy fails if tasks.txt is already there
            Files.copy(Paths.get(tasks), App.file("tasks.txt").toPath());
        }
        ActivityMain main = App.launch();
        System.out.println("Space Todo List started: " + main.getTitle());
        for(String card : App.cards(main)) {
            System.out.println("  task card: " + card);
        }
        // five seconds of frames for the draw loop
        App.frames(5000);
        System.out.println("drew 5 s of frames on the scrolling background");
    }
}
