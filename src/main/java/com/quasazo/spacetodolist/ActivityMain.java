/*
 * Runs a to-do list whose tasks appear as snapping cards in a vertical RecyclerView over a surface
 * on which a Handler-driven frame loop animates a scrolling background, a sprite-sheet spaceship,
 * flames, bullets, an explosion and a row of date columns. Tasks, tags, the active task and a work
 * log are stored as separator-delimited lines in text files under the app's files directory, while
 * level, completed count, sort mode, days shown and rating counters live in the default
 * SharedPreferences. Pressing shoot starts work on the card nearest the screen middle: the ship
 * opens and fires at that card, and stopping, or scrolling while shooting, closes it and appends
 * the elapsed time to log.txt. Destroying a task plays an explosion, then removes it and counts a
 * completion toward level upgrades that swap the ship sprites. The tasks list keeps an empty end
 * card at each end, so real tasks occupy indices 1 to size-2. onResume reloads everything and
 * restarts the loop, and onPause stops it.
 */
package com.quasazo.spacetodolist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityMain  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Sentinel meaning "no tag selected". findPosition returns it, and the dialog OK handlers test
     * for it before indexing into tags.
     */
    public static final int NO_POSITION = 9999;
    /**
     * Height of one card slot: one seventh of the display height, for example 1920 / 7 = 274 px.
     * It sets the centring offset in controlledScrollTo and the explosion size.
     */
    public static int cardSize;
    private boolean dont_animate = false, isExploding = false;
    private ArrayList<Task> tasks = new ArrayList<Task>();
    public static Point displaySize;
    public static MySurfaceView v;
    private Handler handler;
    private Runnable runnable;
    private Canvas c;
    private Paint linePaint, paintStd;
    private LinearLayoutManager mLayoutManager;
    public static SimpleDateFormat dateFormat, dateFormatFull;
    private Calendar calendar;
    public static int marginDatesLeft, marginDatesRight;
    private int dayWidth;
    private Rect src_spaceship, dst_spaceship, src_background, dst_background, src_bullet, dst_bullet, src_explosion, dst_explosion, src_flame, dst_flame;
    private Bitmap im_spaceship_turn, im_spaceship_open, im_background, im_bullet, im_explosion, im_flame;
    private Paint drawPaint;
    /**
     * Index into tags of the tag chosen in the open dialog, or NO_POSITION. It is static and
     * public; taskDialog resets it, and the OK handlers read it to pick the task's tag.
     */
    public static int selectedPosition = NO_POSITION;
    public static Typeface font;
    /**
     * Ship state machine values. The state field starts at -1 and only becomes STATE_WAITING when
     * initializeSpaceVariables runs in onResume.
     */
    private static final int STATE_WAITING = 0, STATE_OPENING = 1, STATE_SHOOTING = 2, STATE_TURNING = 3, STATE_CLOSING = 4;
    private int speed, start_px, px_background_w, px_background_h, px_bullet_w, px_bullet_h, px_spaceship_w_turn, px_spaceship_w_open, px_spaceship_h_turn, px_spaceship_h_open, px_spaceship_left_margin;
    private int px_shoot, im_bullet_w, im_bullet_h, im_background_w, im_background_h, im_spaceship_turn_w, im_spaceship_turn_h, im_spaceship_open_w, im_spaceship_open_h, px_flame_w, px_flame_h, id_explosion, im_explosion_w, im_explosion_h;
    private String activeTaskName, activeTaskTag, currTag, openedText;
    /**
     * activeTaskStartDate holds the start time in milliseconds read from activeTask.txt;
     * time_last_bullet and time_now pace bullet spawning.
     */
    private long bullet_frequency, time_last_bullet, time_now, activeTaskStartDate;
    private int state = -1, indexLM, animation_index, indexExplosion, explosionSize, daysToShow, explosionX, daysAdd, line_width, open_size, id_spaceship, im_flame_w, im_flame_h, id_flame, currTaskIndex, spaceship_dimension;
    private Integer speed_bullet;
    private AdapterTasks mAdapter;
    private ArrayList<Integer> bulletArray = new ArrayList<Integer>();
    private ArrayList<Integer> enemyState = new ArrayList<Integer>();
    /**
     * While dont_scroll is true, onScrolled ignores scroll events, so programmatic and settling
     * scrolls do not turn the ship; late_opening defers opening the ship until the item animator
     * finishes.
     */
    private boolean restart_working, stop_animation, first_time_tags, late_opening, touching, dont_scroll = false, draw_muzzle, upscrolling, explosionEnded, emergency_stop_animation, start_animation, start_shooting_at_the_end_of_animation;
    private int priority, restart_index;
    private List<String> tags = new ArrayList<String>();
    private String[] myDataset;
    private Dialog dialog;
    private Button okButton, addButton;
    private EditText input;
    private Date date;
    private ImageButton calendarButton, priorityButton0, priorityButton1, priorityButton2, priorityButton3, daysButton, sortButton;
    private TextView dateSelected;
    private int mDay, mMonth, mYear, mHour, mMinute, completed_tasks, level, turn_size, sortMode;
    private static final int SORT_DATE = 0, SORT_PRIORITY = 1;
    private CoordinatorLayout coordLayout;
    /**
     * When the active task started less than this many hours ago, resuming the app continues it
     * without asking.
     */
    private long stillWorkingAskAfterHours = 1;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog mDatePicker;
    static final int DATE_DIALOG_ID = 0;
    private TextView durationString;
    private ImageButton durationButton;
    private LayoutAnimationController controller;
    private AdapterTagsDialog mAdapterTags;
    private RecyclerView mRecyclerViewTags;
    private LinearLayoutManager mLayoutManagerTags;
    private LinearLayout dynamiclayout;
    public static String path;
    private int openings, next_rate, ask_times; // app openings counted for the rate dialog
    private static final int RATE_PERIOD = 4;
    private DrawerLayout drawer;
    private ImageButton menuButton;
    private static RecyclerView mRecyclerView;
    private int openedTask;
    private float down_point;
    private float previousY;
    private float previousScroll;
    private float scroll, scroll_amount;
    private float diff, scale;
    private MotionEvent touch_event;
    private boolean isDown;
    private float x_finger_ref, y_finger_ref;
    private float x_finger_ref_old, y_finger_ref_old;
    private float id_spaceship_float;
    private LinearSnapHelper helper;
    private int targetPosition;

    //timing
    private long desired_loop_time_ms = 25;
    /**
     * Width in dp kept free at the right edge for the buttons; converted with dp2px wherever it
     * bounds dates and card margins.
     */
    private int right_buttons_margin = 90;

    /**
     * Pending scroll target handled by the frame loop after drawing; -1 means none, and
     * controlledScrollTo sets it back to -1.
     */
    private int scrollTo = -1;
    private int randomK = 0;


    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space);
        // Views and listeners are built once here; per-visit state such as images, tasks and
        // preferences is reloaded in onResume.
        initializeAndroidLayout();
    }

    public void onResume() {
        super.onResume();
        // The order matters: the level picks the sprites, the sprite sizes feed
        // initializeSpaceVariables, which sets marginDatesLeft, dayWidth and dateFormatFull used
        // by loadTasks, and loadPreferences sorts the tasks that have just been loaded.
        retrieveLevel();
        loadImagesAndInitializeRects();
        initializeRunnable();
        initializeSpaceVariables();
        loadTasks();
        loadPreferences();
        stillWorkingDialog();
        // Removing any queued callback before posting keeps only one self-reposting loop running
        // after repeated resumes.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        //onResume starts a new draw loop
        handler.removeCallbacks(runnable);
    }

    private void retrieveLevel() {
        level = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("level", 1);
        completed_tasks = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("completed_tasks", 0);
        // Completed-task counts that addCompletedTasks checks; for example, the 25th completion at
        // level 1 upgrades to level 2, and the 50th at level 2 upgrades to level 3.
        level_2_thresh = 25;
        level_3_thresh = 50;
        level_4_thresh = 100;
        level_5_thresh = 200;
    }

    private void stillWorkingDialog () {
        // Decides on each resume what to do about a task left running: with no active task it
        // counts an opening for the rate prompt and centres the first real card; if the task
        // started recently it resumes silently; otherwise it asks whether the user is still
        // working.
        mAdapter.notifyDataSetChanged();
        loadActiveTask();
        boolean notEnoughTimeToAskAgain;
        // Example: a task started 30 minutes ago gives 1,800,000 ms, below 1 * 60 * 60 * 1000 =
        // 3,600,000, so no question is asked.
        if (Calendar.getInstance().getTimeInMillis() - activeTaskStartDate < stillWorkingAskAfterHours*60*60*1000){
            notEnoughTimeToAskAgain = true;
        } else {
            notEnoughTimeToAskAgain = false;
        }
        // writeActiveTask(-1) stores an empty name, so an empty or "null" name here means nothing
        // is being worked on.
        if(activeTaskName == null || activeTaskName.compareTo("") == 0 || activeTaskName.compareTo("null") == 0) {
            rate();
            // Scrolling to index 1 centres the first real task on the next frame.
            scrollTo = 1;
        } else if (notEnoughTimeToAskAgain){
            // The frame loop sees this flag and calls restartWorking once the surface is valid, so
            // the list has been laid out before it scrolls.
            restart_working = true;
            rate();
        } else {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_yes_no);
            final ImageView imageYesNo = (ImageView) dialog.findViewById(R.id.image_yes_no);
            imageYesNo.setImageResource(R.drawable.insigna);
            final TextView askText = (TextView) dialog.findViewById(R.id.text_yes_no);
            askText.setText(getString(R.string.still_working_text) + " " + activeTaskName + "?");
            final Button yesButton = (Button) dialog.findViewById(R.id.yesButton);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    restart_working = true;
                    rate();
                }
            });
            final Button noButton = (Button) dialog.findViewById(R.id.noButton);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Answering no opens the manual log dialog so the time actually worked can be
                    // recorded instead of the full elapsed time.
                    customLog();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void customLog() {
        // Log dialog prefilled from the active task: its name, tag, start date and the time
        // elapsed since the start. OK appends an entry to log.txt, and cancelling clears the
        // active task.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_add_log);
        input = (EditText) dialog.findViewById(R.id.track_name);
        // The filter drops any typed or pasted text containing the separator or a newline, so a
        // name can never break the line format of the files.
        input.setFilters(new InputFilter[] {filter});
        input.setText(activeTaskName);
        loadTags();
        // Preselects the active task's tag, or NO_POSITION when that tag is not in the loaded
        // list.
        selectedPosition = findPosition(activeTaskTag);
        TextView howLongTextView = ((TextView) dialog.findViewById(R.id.how_long_textview));
        howLongTextView.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd - HH:mm");
        howLongTextView.setText(getString(R.string.how_long_have_you_worked) + getString(R.string.you_started) + " " + sdf.format(new Date(activeTaskStartDate)));
        howLongTextView.setFocusable(true);
        howLongTextView.setFocusableInTouchMode(true);

        // tag buttons
        mRecyclerViewTags = (RecyclerView) dialog.findViewById(R.id.tags_recycler_view);
        mLayoutManagerTags = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewTags.setLayoutManager(mLayoutManagerTags);
        mAdapterTags = new AdapterTagsDialog(tags, this);
        mRecyclerViewTags.setAdapter(mAdapterTags);

        // calendar
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(activeTaskStartDate);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        date = new Date(activeTaskStartDate);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String dateString = df.format(date);
        dateSelected = (TextView) dialog.findViewById(R.id.date_string);
        dateSelected.setText(getString(R.string.date_string) + "    " + dateString);
        calendarButton = (ImageButton) dialog.findViewById(R.id.calendar_picker);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePicker = new DatePickerDialog(ActivityMain.this, mDateSetListener, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });

        // Default duration is the time since start. For example, 2 h 5 min elapsed is 7,500,000
        // ms, giving mHour 2 and mMinute 5; hours are not reduced modulo 24.
        long worked = Calendar.getInstance().getTimeInMillis() - activeTaskStartDate;
        mHour = (int) TimeUnit.MILLISECONDS.toHours(worked);
        mMinute = (int) (TimeUnit.MILLISECONDS.toMinutes(worked) % 60);
        durationString = (TextView) dialog.findViewById(R.id.duration_string);
        durationString.setText(getResources().getString(R.string.duration_string) + "    " + mHour + "h " + mMinute + "m");
        durationButton = (ImageButton) dialog.findViewById(R.id.time_picker);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimePicker = new TimePickerDialog(ActivityMain.this, mTimeSetListener, mHour, mMinute, true);
                mTimePicker.show();
            }
        });

        okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name or a zero duration does nothing and leaves the dialog open.
                if(input.getText().toString().isEmpty() || (mMinute <= 0 && mHour <= 0)) {
                } else {
                    if(date == null) {
                        date = Calendar.getInstance().getTime();
                    }
                    if(selectedPosition != NO_POSITION) {
                        currTag = tags.get(selectedPosition);
                    } else {
                        currTag = "";
                    }
                    // The duration is converted back to milliseconds, (2 * 60 + 5) * 60 * 1000 =
                    // 7,500,000. The chosen date's milliseconds go in as the second argument, and
                    // a missing tag becomes an empty string, which logWorkPost replaces with
                    // "other".
                    Log newLog = new Log(input.getText().toString(), date.getTime() , (mHour*60 + mMinute)*60*1000, currTag);
                    // logWorkPost writes relative to the static path, so it is set just before the
                    // call.
                    path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
                    logWorkPost(newLog, true);
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling writes an empty-name record, so the next resume treats nothing as
                // active and does not ask again.
                writeActiveTask(-1);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

    }

    public void logWorkPost(Log log, Boolean append) {
        // Appends one line of the form name§time§durationMs§tag to log.txt, or replaces the file
        // when append is false. An empty or "null" tag is written as the localized "other" string,
        // and I/O errors are only printed.
        String tag = log.getTag();
        if(tag == null || tag.compareTo("null") == 0 || tag.compareTo("") == 0) {
            tag = getString(R.string.other);
        }
        String text = log.getText() + separator + log.getEndTime() +   separator + Long.toString(log.getLoggedTimeMS()) + separator  + tag + "\n";
        try {
            File file = new File(path, "log.txt");
            FileOutputStream stream = new FileOutputStream(file, append);
            try {
                stream.write(text.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int findPosition(String activeTaskTag) {
        // Linear search returning the first tag equal to the argument, or NO_POSITION when none
        // matches or the list is empty.
        int k;
        for(k = 0; k < tags.size(); k++) {
            if(tags.get(k).compareTo(activeTaskTag) == 0){
                return k;
            }
        }
        return NO_POSITION;
    }

    private void restartWorking() {
        // Resumes the active task without a prompt: it finds the first real card with the same
        // text, centres it and starts working with late_opening set, so the ship opens only after
        // the item animation finishes. Because restart_working is still true during startWorking,
        // the active-task file is not rewritten and the original start time is kept.
        int k;
        // Only real tasks are searched, from 1 to size-2, and the first match wins when names
        // repeat.
        for(k = 1; k < tasks.size() - 1; k++) {
            if(tasks.get(k).getText().compareTo(activeTaskName) == 0) {
                dont_scroll = true;
                scrollTo = k;
                late_opening = true;
                controlledScrollTo(k);
                startWorking(k);
                dont_scroll = false;
                break;
            }
        }
        // The flag is cleared even when no task matches, so the frame loop does not retry on every
        // frame.
        restart_working = false;
    }

    private void rate() {
        // Counts openings and shows the rate prompt when the count passes next_rate, with the gap
        // widening after each prompt. With RATE_PERIOD 4: the 5th opening asks and sets next_rate
        // to 5 + 4 = 9; the 10th asks and sets 10 + 8 = 18; the 19th asks and sets 19 + 12 = 31.
        openings = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("openings", 0);
        next_rate = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("next_rate", RATE_PERIOD);
        ask_times = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("ask_times", 0);
        openings++;
        if (openings > next_rate) {
            askDialog();
            ask_times++;
            next_rate = openings + (ask_times*RATE_PERIOD);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putInt("openings", openings);
        editor.putInt("next_rate", next_rate);
        editor.putInt("ask_times", ask_times);
        editor.commit();
    }

    private void askDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_yes_no);

        final ImageView imageYesNo = (ImageView) dialog.findViewById(R.id.image_yes_no);
        imageYesNo.setImageResource(R.drawable.rate);

        final TextView askText = (TextView) dialog.findViewById(R.id.text_yes_no);
        askText.setText(getString(R.string.rate_text));

        final Button yesButton = (Button) dialog.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The link is the url_base string resource followed by the package name, opened
                // with ACTION_VIEW.
                String url = getResources().getText(R.string.url_base) + getContext().getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        final Button noButton = (Button) dialog.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    private void loadPreferences() {
        // changeSortTasksMode toggles, so two calls restore the stored mode while applying its
        // sort and icon. For example, stored SORT_DATE: the first call sorts by priority, and the
        // second sorts back by date and stores SORT_DATE again.
        sortMode = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("sort_mode", SORT_DATE);
        changeSortTasksMode();
        changeSortTasksMode();
        // The stored value overrides the 7 set by initializeSpaceVariables, and the two toggles
        // then land back on it: stored 28 goes to 7 and then back to 28, recomputing dayWidth and
        // the card margins.
        daysToShow = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("days_to_show", 7);
        changeDaysNumber();
        changeDaysNumber();
    }

    private void initializeAndroidLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The font is static and is also applied to the button labels below.
        font = Typeface.createFromAsset(getAssets(), "fonts/Aadhunik.ttf");
        coordLayout = (CoordinatorLayout) findViewById(R.id.bottom_fab_line);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuButton = (ImageButton) findViewById(R.id.open_drawer);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });


        daysButton = (ImageButton) findViewById(R.id.days_number);
        daysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDaysNumber();
            }
        });
        sortButton = (ImageButton) findViewById(R.id.sort);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSortTasksMode();
                goToState(STATE_WAITING);
                scrollTo = 1;
            }
        });
        CardView shootFAB = (CardView) findViewById(R.id.shoot);
        shootFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shooting starts only from waiting or turning. With fewer than 3 entries only the
                // two end cards exist, so the user is prompted to add a task instead.
                if (state == STATE_WAITING || state == STATE_TURNING) {
                    if (tasks.size() < 3){
                        Snackbar.make(coordLayout, getString(R.string.add_a_task), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        taskDialog();
                                    }
                                }).show();
                    } else {
                        startWorking(getCurrentTaskIndex());
                        // Records the centred task and the current time as the active task, whose
                        // start time logWork later subtracts.
                        writeActiveTask(currTaskIndex);
                        Snackbar.make(coordLayout, getString(R.string.working_on) + " " + tasks.get(currTaskIndex).getText(), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                    }
                }
                // This check runs after the first block; a press while the ship is shooting closes
                // it, and goToState logs the work done.
                if (state == STATE_SHOOTING) {
                    goToState(STATE_CLOSING);
                }
            }
        });
        CardView newTaskButton = (CardView) findViewById(R.id.new_task);
        newTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskDialog();
            }
        });
        TextView tv = (TextView) findViewById(R.id.shoot_button_text);
        tv.setTypeface(font);
        TextView  tv2 = (TextView) findViewById(R.id.add_button_text);
        tv2.setTypeface(font);
        TextView  tv3 = (TextView) findViewById(R.id.destroy_button_text);
        tv3.setTypeface(font);

        //UX
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        v = (MySurfaceView) findViewById(R.id.sv);
        displaySize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        // Display size is read once here; every sprite and layout size in initializeSpaceVariables
        // is derived from it.
        cardSize = (displaySize.y)/7;

        //LAYOUT
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // On finger up, later fling and snap scrolls are ignored, and scroll is set to +1
                // or -1 toward the neutral turn frame so the ship rotates back and returns to
                // waiting.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    dont_scroll = true;
                    if(upscrolling) {
                        scroll = 1;
                    } else {
                        scroll = -1;
                    }
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The first move after a release records the touch point, turns scroll
                    // tracking back on, stops the card blinking and closes an opening or shooting
                    // ship. Returning false lets the RecyclerView still handle the gesture.
                    if (dont_scroll == true) {
                        down_point = event.getY();
                        dont_scroll = false;
                        setBlinking(animation_index, false);
                        if(state == STATE_OPENING || state == STATE_SHOOTING) {
                            goToState(STATE_CLOSING);
                        }
                    }
                }
                return false;
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each tracked scroll step puts the ship into turning and stores dy as the turn
                // input that moveSpaceShip reads on the next frame.
                if(!dont_scroll) {
                    if(state != STATE_TURNING) {
                        goToState(STATE_TURNING);
                    }
                    scroll = dy;
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
                super.onAnimationFinished(viewHolder);
                // The ship opening is deferred to here when late_opening is set, so it starts
                // after the list animation rather than during it.
                if(late_opening) {
                    goToState(STATE_OPENING);
                    late_opening = false;
                }
            }

        });
        mAdapter = new AdapterTasks(tasks, this);
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        // The snap helper settles a card in the middle of the screen, which is where
        // getCurrentLayoutTaskIndex looks for the current task.
        helper = new LinearSnapHelper();
        helper.attachToRecyclerView(mRecyclerView);

        // first and last placeholder cards around the real tasks
        tasks.add(new Task("", displaySize.x + 100, new GregorianCalendar(2010, 0, 1).getTime(), currTag, true, false, -99999999));
        mAdapter.notifyItemInserted(tasks.size() - 1);
        tasks.add(new Task("", displaySize.x + 100, new GregorianCalendar(2100, 0, 1).getTime(), currTag, false, true, 99999999));
        mAdapter.notifyItemInserted(tasks.size() - 1);
    }

    private void startWorking(int taskToWorkOn) {
        // With late_opening set, the item animator opens the ship instead.
        if(late_opening == false) {
            goToState(STATE_OPENING);
        }
        TextView tv = (TextView) findViewById(R.id.shoot_button_text);
        tv.setText(getString(R.string.stop));
        // During an automatic restart the active-task file already holds the original start time,
        // so it is not overwritten.
        if(restart_working == false) {
            writeActiveTask(taskToWorkOn);
        }
        currTaskIndex = taskToWorkOn;
        // animation_index is the card the bullets fly toward; start_animation makes the first
        // bullet that arrives start that card blinking.
        animation_index = currTaskIndex;
        start_animation = true;
    }

    private void setBlinking(int currentTaskIndex, Boolean blink) {
        // Both animation flags are cleared here, so each start or stop of blinking happens at most
        // once per request.
        tasks.get(currentTaskIndex).setBlinking(blink);
        mAdapter.notifyDataSetChanged();
        stop_animation = false;
        start_animation = false;
    }

    private void changeDaysNumber() {
        // Toggles between a 7-day view with one column per day and a 28-day view with four week
        // columns. Example with a 1080 px screen, marginDatesLeft 227 and marginDatesRight 270:
        // 583 px free gives 83 px per day, or 145 px per week.
        if(daysToShow == 7) {
            daysToShow = 28;
            dayWidth = (displaySize.x - marginDatesLeft - marginDatesRight)/4;
            reDrawTaskMargins();
            daysButton.setImageResource(R.drawable.calendar_30);
        } else {
            daysToShow = 7;
            dayWidth = (displaySize.x - marginDatesLeft - marginDatesRight)/daysToShow;
            reDrawTaskMargins();
            daysButton.setImageResource(R.drawable.calendar_7);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putInt("days_to_show", daysToShow);
        editor.commit();
    }

    private void reDrawTaskMargins() {
        // Sets each real card's left margin to marginDatesLeft plus the days until its end date
        // times dayWidth (divided by 7 in the week view). Example: due in 3 days with dayWidth 83
        // gives 227 + 249 = 476; in the week view, due in 10 days with width 145 gives 227 + 1450
        // / 7 = 434.
        int k, margin;
        for(k = 1; k < tasks.size() - 1; k++) {
            margin = marginDatesLeft;
            if (daysToShow == 7) {
                margin = (int) (marginDatesLeft - getDateDiff(dateFormatFull, dateFormatFull.format(tasks.get(k).getEndDate()), dateFormatFull.format(Calendar.getInstance().getTime())) * dayWidth);
            } else {
                margin = (int) (marginDatesLeft - getDateDiff(dateFormatFull, dateFormatFull.format(tasks.get(k).getEndDate()), dateFormatFull.format(Calendar.getInstance().getTime())) * dayWidth / 7);
            }
            // Overdue cards are drawn 20 dp left of the first column, and cards beyond the visible
            // range are held at the right edge minus the button margin; a card due today keeps
            // exactly marginDatesLeft.
            if (margin < marginDatesLeft) {
                margin = marginDatesLeft - dp2px(20);
            } else if (margin > (displaySize.x - dp2px(right_buttons_margin))) {
                margin = (displaySize.x - dp2px(right_buttons_margin));
            }
            tasks.get(k).setLeftMargin(margin);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void changeSortTasksMode() {
        // Toggles and persists the sort mode, then clears blinking on every entry, including the
        // end cards.
        if (sortMode == SORT_PRIORITY){
            sortByDate();
            sortMode = SORT_DATE;
        } else if(sortMode == SORT_DATE) {
            sortByPriority();
            sortMode = SORT_PRIORITY;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putInt("sort_mode", sortMode);
        editor.commit();
        for(int k = 0; k < tasks.size(); k++) {
            setBlinking(k, false);
        }
    }

    private void sortByPriority() {
        // Highest priority first; equal priorities fall back to the earlier end date first,
        // compared by calendar day since both dates are formatted as yyyy/MM/dd.
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task o1, Task o2) {
                int result = (o2.getPriority() - o1.getPriority());
                if(result == 0) {
                    result = (int) Math.signum(getDateDiff(dateFormatFull, dateFormatFull.format(o2.getEndDate()), dateFormatFull.format(o1.getEndDate())));
                }
                return result;
            }
        });
        mAdapter.notifyDataSetChanged();
        // Scrolling to index 1 brings the first real task to the centre after the reorder.
        scrollTo = 1;
        sortButton.setImageResource(R.drawable.priority_list);
    }

    private void sortByDate() {
        // Earliest end date first, compared by whole days; tasks due on the same day put the
        // higher priority first. Collections.sort is stable, so full ties keep their order.
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task o1, Task o2) {
                int result = (int) Math.signum(getDateDiff(dateFormatFull, dateFormatFull.format(o2.getEndDate()), dateFormatFull.format(o1.getEndDate())));
                if(result == 0) {
                    result = (o2.getPriority() - o1.getPriority());
                }
                return result;
            }
        });
        mAdapter.notifyDataSetChanged();
        scrollTo = 1;
        sortButton.setImageResource(R.drawable.date_list);
    }

    /**
     * Field separator for every file written here; it is also in forbiddenChars, so user input
     * cannot contain it.
     */
    public static String separator = "§";

    private void writeActiveTask(int currTaskIndex) {
        // Overwrites activeTask.txt with name§startMillis§tag. An index of -1 writes an empty name
        // with the localized "other" tag, which stillWorkingDialog reads as nothing active.
        String text;
        if(currTaskIndex == -1) {
            text = separator + Calendar.getInstance().getTimeInMillis() + separator + getString(R.string.other);
        } else {
            text = tasks.get(currTaskIndex).getText() + separator + Calendar.getInstance().getTimeInMillis() + separator + tasks.get(currTaskIndex).getTag();
        }
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        try {
            File file = new File(path, "activeTask.txt");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(text.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadActiveTask() {
        // Reads only the first line. Any failure, such as a missing file, an empty file or a
        // malformed number, is printed and leaves the previous active-task fields unchanged.
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        File fl = new File(path + "/activeTask.txt");
        try {
            FileInputStream is = new FileInputStream(fl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            activeTaskName = getField(line, 0, separator);
            activeTaskStartDate = Long.decode(getField(line, 1, separator));
            activeTaskTag = getField(line, 2, separator);
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTasks() {
        // Writes only the real tasks, one per line as text§priority§endMillis§tag. With only the
        // end cards left, the file is truncated to empty.
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        try {
            File file = new File(path, "tasks.txt");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                if(tasks.size() > 2) {
                    for (int k = 1; k < tasks.size() - 1; k++) {
                        Task t = tasks.get(k);
                        String text = t.getText() + separator + t.getPriority() + separator + t.getEndDate().getTime() + separator + t.getTag() + "\n";
                        stream.write(text.getBytes());
                    }
                } else {
                    String text =  "";
                    stream.write(text.getBytes());
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadTasks() {
        // Removing index 1 N-2 times deletes every real task and keeps both end cards; for
        // example, N = 5 removes three entries.
        int N = tasks.size(), k;
        if(N > 2) {
            for(k = 1; k < N-1; k++) {
                tasks.remove(1);
            }
        }
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        File fl = new File(path + "/tasks.txt");
        try {
            FileInputStream is = new FileInputStream(fl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while(line != null) {
                String text = getField(line, 0, separator);
                int priority = Integer.decode(getField(line, 1, separator));
                String dateStr = getField(line, 2, separator);
                Date endDate = new Date(Long.decode(dateStr));
                String tag = getField(line, 3, separator);
                // Each line is inserted before the last end card, and addTask recomputes every
                // margin and resorts, so the margin computed here is replaced. A missing file
                // leaves just the end cards.
                addTask(tasks.size() - 1, text, marginDatesLeft - getDateDiff(dateFormatFull, dateFormatFull.format(endDate), dateFormatFull.format(Calendar.getInstance().getTime())) * dayWidth, endDate, tag, priority);
                line = reader.readLine();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    private String getField(String line, int i, String separator) {
        // Skips i separators and cuts at the next one. Example: "Read§3§123§Work" with i = 2
        // becomes "3§123§Work", then "123§Work", then "123". The last field has no trailing
        // separator, so the rest of the line is returned, and asking past the last field also
        // yields the last field, because indexOf gives -1 and substring(0) leaves the string
        // unchanged.
        String subStr = line;
        int n;
        for(n = 0; n < i; n++) {
            subStr = subStr.substring(subStr.indexOf(separator)+1);
        }
        if(subStr.indexOf(separator) != -1) {
            subStr = subStr.substring(0, subStr.indexOf(separator));
        }
        return subStr;
    }
    private int getCurrentLayoutTaskIndex() {
        // Returns the layout child index, not the adapter position, of the last child whose top
        // edge lies within one card height above the screen middle, or 0 if none. Example: height
        // 1920 and card 274 accept a top between 686 and 960.
        int indexLM = 0;
        int task_h = mRecyclerView.getLayoutManager().getChildAt(1).getHeight();
        int[] pos = {0,0};
        for(int i = 1; i < tasks.size()-1; i++) {
            if(mRecyclerView.getLayoutManager().getChildAt(i)!=null) {
                mRecyclerView.getLayoutManager().getChildAt(i).getLocationOnScreen(pos);
                if(pos[1] > displaySize.y/2 - task_h&& pos[1] < displaySize.y/2) {
                    indexLM = i;
                }
            }
        }
        return indexLM;
    }

    private int getCurrentTaskIndex() {
        // Reads the title of the centred child and returns the first task index whose text the
        // loop's comparison accepts. It returns 0, an end card, when only the end cards exist or
        // nothing is accepted, and callers such as destroyTask check for that.
        int i;
        if(tasks.size() > 2) {
            int indexLM = getCurrentLayoutTaskIndex();
            TextView tv = (TextView) mRecyclerView.getLayoutManager().getChildAt(indexLM).findViewById(R.id.title);
            String text  = tv.getText().toString();
            for(i = 0; i < tasks.size(); i++) {
                if(tasks.get(i).getText().toString() == text) {
                    return i;
                }
            }
        }
        return 0;
    }

    // Open the task card opened for edit
    public void openTaskDialog(int N) {
        // Reuses the new-task dialog, fills it from task N and replaces its OK listener so the
        // task is edited in place; openedTask tells that listener which task to change.
        openedTask = N;
        Task t = tasks.get(N);
        taskDialog();
        input.setText(t.getText());
        input.setSelection(input.getText().length());
        resetPriorities();
        priority = t.getPriority();
        if(priority == 0) {
            priorityButton0.setBackgroundResource(R.drawable.round_square_white_on);
        }
        if(priority == 1) {
            priorityButton1.setBackgroundResource(R.drawable.round_square_yellow_on);
        }
        if(priority == 2) {
            priorityButton2.setBackgroundResource(R.drawable.round_square_orange_on);
        }
        if(priority == 3) {
            priorityButton3.setBackgroundResource(R.drawable.round_square_red_on);
        }
        date = t.getEndDate();
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String dateString = df.format(date);
        dateSelected.setText(getString(R.string.end_date_string) + "    " + dateString);
        // indexOf gives -1 for a tag that is not in the list, and the OK handler then leaves the
        // task's tag unchanged; NO_POSITION clears it.
        selectedPosition = tags.indexOf(t.getTag());
        mAdapterTags.notifyDataSetChanged();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the old text, while the date, priority and tag are always
                // written back.
                if(!input.getText().toString().isEmpty()) {
                    tasks.get(openedTask).setText(input.getText().toString());
                }
                tasks.get(openedTask).setEndDate(date);
                tasks.get(openedTask).setPriority(priority);
                if(selectedPosition > tags.size() || selectedPosition < 0) {
                    if(selectedPosition == NO_POSITION) {
                        tasks.get(openedTask).setTag("");
                    }
                } else {
                    tasks.get(openedTask).setTag(tags.get(selectedPosition));
                }
                dialog.dismiss();
                openedText = tasks.get(openedTask).getText();
                // After an edit the list is resorted, so the task is found again by its text to
                // centre it.
                sortTasks();
                reDrawTaskMargins();
                saveTasks();
                controlledScrollTo(findTask(openedText));
                goToState(STATE_CLOSING);
            }
        });
    }

    private int  findTask(String openedText) {
        // Returns the last real task whose text matches, or -1 if none; the loop does not stop at
        // the first hit.
        int k, index = -1;
        for(k = 1; k < tasks.size() - 1; k++) {
            if(tasks.get(k).getText().compareTo(openedText) == 0) {
                index = k;
            }
        }
        return index;
    }

    private void taskDialog() {
        // Starts each new dialog with no date, priority 0 and no tag. OK requires a name, uses the
        // current time when no date was picked and the localized "other" tag when none was
        // selected.
        date = null;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_add_task);
        priority = 0;
        input = (EditText) dialog.findViewById(R.id.track_name);
        input.setFilters(new InputFilter[] {filter});
        dateSelected = (TextView) dialog.findViewById(R.id.date_string);
        priorityButton0 = (ImageButton) dialog.findViewById(R.id.priority_white);
        priorityButton1 = (ImageButton) dialog.findViewById(R.id.priority_yellow);
        priorityButton2 = (ImageButton) dialog.findViewById(R.id.priority_orange);
        priorityButton3 = (ImageButton) dialog.findViewById(R.id.priority_red);
        priorityButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPriorities();
                priorityButton0.setBackgroundResource(R.drawable.round_square_white_on);
                priority = 0;
            }
        });
        priorityButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPriorities();
                priorityButton1.setBackgroundResource(R.drawable.round_square_yellow_on);
                priority = 1;
            }
        });
        priorityButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPriorities();
                priorityButton2.setBackgroundResource(R.drawable.round_square_orange_on);
                priority = 2;
            }
        });
        priorityButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPriorities();
                priorityButton3.setBackgroundResource(R.drawable.round_square_red_on);
                priority = 3;
            }
        });
        // Tags are reloaded on every dialog, so edits made elsewhere to tags.txt are picked up.
        loadTags();
        selectedPosition = NO_POSITION;

        // tag buttons
        mRecyclerViewTags = (RecyclerView) dialog.findViewById(R.id.tags_recycler_view);
        mLayoutManagerTags = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewTags.setLayoutManager(mLayoutManagerTags);
        mAdapterTags = new AdapterTagsDialog(tags, this);
        mRecyclerViewTags.setAdapter(mAdapterTags);

        // calendar
        calendarButton = (ImageButton) dialog.findViewById(R.id.calendar_picker);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date and open date dialog
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // The activity's managed-dialog mechanism calls onCreateDialog, which builds the
                // date picker from mYear, mMonth and mDay.
                showDialog(DATE_DIALOG_ID);
            }
        });

        okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input.getText().toString().isEmpty()) {
                } else {
                    if(date == null) {
                        date = Calendar.getInstance().getTime();
                    }
                    if(selectedPosition != NO_POSITION) {
                        currTag = tags.get(selectedPosition);
                    } else {
                        currTag = getString(R.string.other);
                    }
                    // The task is inserted at index 1, after the first end card, and addTask then
                    // resorts it into place.
                    addTask(1, input.getText().toString(), marginDatesLeft - getDateDiff(dateFormatFull, dateFormatFull.format(date), dateFormatFull.format(Calendar.getInstance().getTime())) * dayWidth, date, currTag, priority);
                    saveTasks();
                    openedText = input.getText().toString();
                    dialog.dismiss();
                    // The text of the new task is used to find where sorting put it, so that card
                    // is centred.
                    controlledScrollTo(findTask(openedText));
                    goToState(STATE_CLOSING);
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    private void loadTags(){
        // On the very first run, seven localized default tags are created, the flag is cleared and
        // tags.txt is written; afterwards one tag per line is read from the file. The list is
        // cleared first, so repeated calls do not duplicate entries.
        first_time_tags = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("first_time_tags", true);
        tags.clear();
        if(first_time_tags) {
            addTag(tags.size(), getString(R.string.work));
            addTag(tags.size(), getString(R.string.study));
            addTag(tags.size(), getString(R.string.sport));
            addTag(tags.size(), getString(R.string.travel));
            addTag(tags.size(), getString(R.string.shopping));
            addTag(tags.size(), getString(R.string.entertainment));
            addTag(tags.size(), getString(R.string.relax));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putBoolean("first_time_tags", false);
            editor.commit();
            saveTags();
        } else {
            path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
            File fl = new File(path + "/tags.txt");
            try {
                FileInputStream is = new FileInputStream(fl);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                try {
                    String line = reader.readLine();
                    while(line != null) {
                        tags.add(line);
                        line = reader.readLine();
                    }
                } finally {
                    reader.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveTags() {
        // Overwrites tags.txt with one tag per line, in list order, so loadTags reads them back in
        // the same order.
        StringBuilder builder = new StringBuilder();
        int i;
        for(i = 0; i < tags.size(); i++) {
            builder.append(tags.get(i));
            builder.append("\n");
        }
        String text = builder.toString();
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        try {
            File file = new File(path, "tags.txt");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(text.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addTag(int index, String tag) {
        tags.add(index, tag);
    }

    public static long getDateDiff(SimpleDateFormat format, String oldDate, String newDate) {
        // Whole days from oldDate to newDate, both parsed with format, truncated toward zero by
        // TimeUnit. Three days later gives 3, three days earlier gives -3, and a parse failure
        // gives 0.
        long convert = 0;
        try {
            convert = TimeUnit.DAYS.convert(format.parse(newDate).getTime() - format.parse(oldDate).getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convert;
    }
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, a date picker starting at mYear, mMonth and mDay;
        // any other id returns null.
        DatePickerDialog _date = null;
        switch (id) {
            case DATE_DIALOG_ID:
                _date = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                break;
        }
        return _date;
    }
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // The time picker is used to choose a duration: the hours and minutes become the logged
        // length and are shown in the dialog and the picker title.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            durationString.setText(getResources().getString(R.string.duration_string) + "    " + mHour + "h " + mMinute + "m");
            mTimePicker.setTitle(mHour + "h " + mMinute + "m");
        }
    };
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // The picked day is parsed back into a Date at local midnight. DatePicker months start at
        // 0, hence the + 1: day 5 of month index 2 becomes "5/3/<year>". A ParseException leaves
        // date null.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            date = null;
            try {
                date = sdf.parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
            } catch (ParseException e) {
                // Nothing
            }
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            String dateString = df.format(date);
            dateSelected.setText(getString(R.string.end_date_string) + "    " + dateString);
        }
    };


    /**
     * Built in initializeSpaceVariables; it is attached to the name fields of both dialogs.
     */
    public static InputFilter filter;

    /**
     * Characters that would break the file format: the field separator and the line break.
     */
    public static String blockCharacterSet,
    forbiddenChars = "§\n";

    public void resetPriorities() {
        // Returns all four priority buttons to their unselected backgrounds; callers then
        // highlight the chosen one.
        priorityButton0.setBackgroundResource(R.drawable.round_square_white);
        priorityButton1.setBackgroundResource(R.drawable.round_square_yellow);
        priorityButton2.setBackgroundResource(R.drawable.round_square_orange);
        priorityButton3.setBackgroundResource(R.drawable.round_square_red);
    }

    public void addTask(int index, String text, long leftMargin, Date endDate, String currTag, int priority) {
        // reDrawTaskMargins replaces the leftMargin passed in, and sortTasks then moves the new
        // task, so index only matters until the sort.
        tasks.add(index, new Task(text, leftMargin, endDate, currTag, false, false, priority));
        mAdapter.notifyItemInserted(index);
        reDrawTaskMargins();
        sortTasks();
    }

    private void sortTasks() {
        // Reapplies the current mode after an insert or edit; both sorts also queue a scroll to
        // index 1.
        if(sortMode == SORT_DATE) {
            sortByDate();
        } else {
            sortByPriority();
        }
    }

    public void destroyTask(View v) {
        // Starts the explosion on the centred card unless one is already running. The card is
        // hidden at once, and moveExplosion calls removeTask after the last frame. Index 0 and the
        // last index are refused, so the end cards cannot be destroyed.
        if(isExploding == false) {
            if(tasks.size() < 3){
                Snackbar.make(coordLayout, getString(R.string.add_a_task), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                taskDialog();
                            }
                        }).show();
            } else {
                indexExplosion = getCurrentTaskIndex();
                if(indexExplosion != 0 && indexExplosion != tasks.size()-1) {
                    setBlinking(indexExplosion, false);
                    isExploding = true;
                    // The explosion centre lies halfway between the card's margin and the screen
                    // centre: margin 476 on a 1080 px screen gives 238 + 540 = 778.
                    explosionX = (int) (tasks.get(getCurrentTaskIndex()).getLeftMargin()/2 + displaySize.x/2);
                    goToState(STATE_WAITING);
                    tasks.get(indexExplosion).setVisibility(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void removeTask() {
        // Removes the task, saves and counts a completion. Undo reinserts the same fields at the
        // same index, where sorting may move it, makes the card visible, saves, scrolls back and
        // subtracts the completion again.
        Task toberemoved = tasks.get(indexExplosion);
        String text = tasks.get(indexExplosion).getText();
        tasks.remove(indexExplosion);
        saveTasks();
        addCompletedTasks(1);
        mAdapter.notifyItemRemoved(indexExplosion);
        Snackbar.make(coordLayout, getString(R.string.completed) + " " + text, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addTask(indexExplosion, toberemoved.getText(), toberemoved.getLeftMargin(), toberemoved.getEndDate(), toberemoved.getTag(), toberemoved.getPriority());
                        tasks.get(indexExplosion).setVisibility(true);
                        mAdapter.notifyDataSetChanged();
                        saveTasks();
                        controlledScrollTo(indexExplosion);
                        addCompletedTasks(-1);
                    }
                }).show();
    }

    private int level_2_thresh, level_3_thresh, level_4_thresh, level_5_thresh;
    private void addCompletedTasks(int delta) {
        // Persists the count, then checks each threshold against the current level. upgradeToLevel
        // sets level immediately, so a count that has passed several thresholds climbs through
        // each in one call; a negative delta never lowers the level.
        completed_tasks += delta;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putInt("completed_tasks", completed_tasks);
        editor.commit();
        if(completed_tasks >= level_2_thresh && level == 1) {
            upgradeToLevel(2);
        }
        if(completed_tasks >= level_3_thresh && level == 2) {
            upgradeToLevel(3);
        }
        if(completed_tasks >= level_4_thresh && level == 3) {
            upgradeToLevel(4);
        }
        if(completed_tasks >= level_5_thresh && level == 4) {
            upgradeToLevel(5);
        }
    }

    private void upgradeToLevel(int newLevel) {
        // Shows the new level's sprite and title and persists the level at once; the new ship
        // sprites are loaded only when OK is pressed, or on the next resume through retrieveLevel.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_ok);
        final ImageView spaceshipImage = (ImageView) dialog.findViewById(R.id.image_ok);
        if (newLevel == 2) {
            spaceshipImage.setImageResource(R.drawable.single_spaceship_2);
        }
        if (newLevel == 3) {
            spaceshipImage.setImageResource(R.drawable.single_spaceship_3);
        }
        if (newLevel == 4) {
            spaceshipImage.setImageResource(R.drawable.single_spaceship_4);
        }
        if (newLevel == 5) {
            spaceshipImage.setImageResource(R.drawable.single_spaceship_5);
        }

        final TextView upgradedText = (TextView) dialog.findViewById(R.id.text_ok);
        upgradedText.setText(getString(R.string.you_upgraded_text));
        final TextView levelText = (TextView) dialog.findViewById(R.id.level);
        if (newLevel == 2) {
            levelText.setText(getString(R.string.title2));
        }
        if (newLevel == 3) {
            levelText.setText(getString(R.string.title3));
        }
        if (newLevel == 4) {
            levelText.setText(getString(R.string.title4));
        }
        if (newLevel == 5) {
            levelText.setText(getString(R.string.title5));
        }
        final Button okButton = (Button) dialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reloading the sprites and the space variables resizes the ship; it also resets
                // the ship to waiting and dayWidth to the 7-day width.
                loadImagesAndInitializeRects();
                initializeSpaceVariables();
                reDrawTaskMargins();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        level = newLevel;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putInt("level", level);
        editor.commit();
    }

    private void initializeRunnable() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting before drawing keeps the period about 25 ms from the start of each
                // frame, and the loop keeps ticking while the surface is not yet valid.
                handler.postDelayed(this, desired_loop_time_ms);
                if (v.holder.getSurface().isValid()) {
                    c = v.holder.lockCanvas();
                    // The locked canvas is shared with every draw method through a field, so all
                    // movement and drawing must happen between the lock and the post.
                    moveStuff();
                    drawStuffOnCanvas();
                    v.holder.unlockCanvasAndPost(c);
                    // Pending scrolls and the silent restart run after drawing, on the main
                    // thread, once the surface and list are in place.
                    if(scrollTo != -1) {
                        controlledScrollTo(scrollTo);
                    }
                    if(restart_working) {
                        restartWorking();
                    }
                }
            }
        };
    }

    private void controlledScrollTo(int position) {
        // The offset puts the card's top at half the screen height minus half a card, centring it:
        // 1920 / 2 - 274 / 2 = 823. Scroll tracking is paused during the call so the ship does not
        // turn.
        targetPosition = position;
        dont_scroll = true;
        mLayoutManager.scrollToPositionWithOffset(targetPosition, displaySize.y/2 - cardSize/2);
        mAdapter.notifyDataSetChanged();
        scrollTo = -1;
        dont_scroll = false;
    }

    private void loadImagesAndInitializeRects() {
        // Each level has its own ship sheets and tuning: turn_size and open_size are the numbers
        // of frames stacked vertically in the turn and open sheets, spaceship_dimension sets the
        // ship width, and the ratios adjust bullet spacing, open-sprite size and offset.
        if(level == 1) {
            im_spaceship_open = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_open_1);
            im_spaceship_turn = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_turn_1);
            turn_size = 26;
            open_size = 11;
            spaceship_dimension = displaySize.x/11;
            bullet_distance_ratio = 8;
            size_ratio = (float)0.97;
            left_margin_ratio = (float)0.86;
        }
        if(level == 2) {
            im_spaceship_open = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_open_2);
            im_spaceship_turn = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_turn_2);
            turn_size = 26;
            open_size = 13;
            spaceship_dimension = displaySize.x/11;
            bullet_distance_ratio = 8;
            size_ratio = (float)0.94;
            left_margin_ratio = 1;
        }
        if(level == 3) {
            im_spaceship_open = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_open_3);
            im_spaceship_turn = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_turn_3);
            turn_size = 24;
            open_size = 7;
            spaceship_dimension = displaySize.x/9;
            bullet_distance_ratio = 6;
            size_ratio = (float)0.9;
            left_margin_ratio = 1;
        }
        if(level == 4) {
            im_spaceship_open = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_open_4);
            im_spaceship_turn = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_turn_4);
            turn_size = 24;
            open_size = 10;
            spaceship_dimension = displaySize.x/7;
            bullet_distance_ratio = 8;
            size_ratio = 1;
            left_margin_ratio = (float) 1.05;
        }
        if(level == 5) {
            im_spaceship_open = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_open_5);
            im_spaceship_turn = BitmapFactory.decodeResource(getResources(), R.drawable.spaceship_turn_5);
            turn_size = 26;
            open_size = 13;
            spaceship_dimension = displaySize.x/8;
            bullet_distance_ratio = (float)3.35;
            size_ratio = (float) 1.15;
            left_margin_ratio = (float)1.3;
        }
        src_spaceship = initSrcRect(im_spaceship_open);
        dst_spaceship = initDstRect();
        im_spaceship_turn_w = im_spaceship_turn.getWidth();
        // Frame height is the sheet height divided by the frame count; for example, a 2600 px turn
        // sheet with 26 frames gives 100 px per frame.
        im_spaceship_turn_h = (int)((float)im_spaceship_turn.getHeight()/turn_size);
        im_spaceship_open_w = im_spaceship_open.getWidth();
        im_spaceship_open_h = (int)((float)im_spaceship_open.getHeight()/open_size);
        im_background = BitmapFactory.decodeResource(getResources(), R.drawable.background);
        src_background = initSrcRect(im_background);
        dst_background = initDstRect();
        im_background_w = im_background.getWidth();
        im_background_h = im_background.getHeight();
        im_bullet = BitmapFactory.decodeResource(getResources(), R.drawable.bullet);
        src_bullet = initSrcRect(im_bullet);
        dst_bullet = initDstRect();
        im_bullet_h = im_bullet.getHeight(); // height is vertical
        // Only the leftmost quarter of the bullet image is drawn, because drawBullets always uses
        // source x from 0 to im_bullet_w.
        im_bullet_w = im_bullet.getWidth()/4; // width is horizontal
        im_explosion = BitmapFactory.decodeResource(getResources(), R.drawable.explosion);
        src_explosion = initSrcRect(im_explosion);
        dst_explosion = initDstRect();
        im_explosion_h = im_explosion.getHeight(); // height is vertical
        // The explosion sheet holds 22 frames side by side, and moveExplosion steps through them
        // horizontally.
        stripeExplosionSize = 22;
        im_explosion_w = im_explosion.getWidth()/stripeExplosionSize;
        im_flame = BitmapFactory.decodeResource(getResources(), R.drawable.flame);
        src_flame = initSrcRect(im_flame);
        dst_flame = initDstRect();
        im_flame_w = im_flame.getWidth();
        // The flame sheet holds 15 frames stacked vertically, which moveFlames cycles from 0 to
        // 14.
        im_flame_h = im_flame.getHeight()/15;
    }

    private Rect initSrcRect(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private Rect initDstRect() {
        return new Rect(0, 0, 0, 0);
    }

    private void initializeSpaceVariables() {
        // Sizes are derived from the screen and the loaded bitmaps, so this must follow
        // loadImagesAndInitializeRects. The ship starts on the middle turn frame, turn_size / 2 -
        // 1, for example frame 12 of 26.
        state = STATE_WAITING;
        speed = 10;
        start_px = 0;
        id_flame = 0;
        id_spaceship = turn_size/2 - 1;
        explosionSize = cardSize*2;
        px_background_h = displaySize.y;
        px_background_w = displaySize.y;
        time_last_bullet = 0;
        bullet_frequency = 200;
        speed_bullet = 40;
        px_bullet_h = displaySize.x/50;
        // Bullet height is 1/50 of the screen width, 1080 / 50 = 21 px, and its width keeps the
        // image's aspect ratio.
        px_bullet_w = (int) ((float)px_bullet_h*im_bullet_w/im_bullet_h);
        px_spaceship_left_margin = displaySize.x/25;
        px_spaceship_w_turn = spaceship_dimension;
        px_spaceship_h_turn = (int)((float)px_spaceship_w_turn*im_spaceship_turn_h/im_spaceship_turn_w);
        // The open sprite is scaled relative to the turn sprite's width, so both sheets appear at
        // a consistent size, adjusted per level by size_ratio.
        px_spaceship_w_open = (int)(size_ratio * px_spaceship_w_turn*im_spaceship_open_w/im_spaceship_turn_w);
        px_spaceship_h_open = (int)((float)px_spaceship_w_open*im_spaceship_open_h/im_spaceship_open_w);
        // Bullets spawn a third of the ship width to the right of the ship's left margin: 43 + 98
        // / 3 = 75 px on a 1080 px screen at level 1.
        px_shoot = px_spaceship_left_margin + (int)((float)px_spaceship_w_turn*1/3);
        px_flame_w = displaySize.x/13;
        px_flame_h = displaySize.x/13;
        daysToShow = 7;
        line_width = 3;
        // The date area starts after three ship margins plus the ship width: 3 * 43 + 98 = 227 px
        // on a 1080 px screen at level 1.
        marginDatesLeft = px_spaceship_left_margin*3 + px_spaceship_w_turn;
        marginDatesRight = dp2px(right_buttons_margin);
        dayWidth = (displaySize.x - marginDatesLeft - marginDatesRight)/daysToShow;

        linePaint = new Paint();
        linePaint.setTextSize(displaySize.y/30);
        linePaint.setStrokeWidth(line_width);
        linePaint.setColor(ContextCompat.getColor(this, R.color.app_color_white));
        linePaint.setTypeface(font);

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setFilterBitmap(true);
        dateFormat = new SimpleDateFormat("EEE dd");
        dateFormatFull = new SimpleDateFormat("yyyy/MM/dd");
        // Returning "" drops the whole inserted chunk if any character in it is forbidden, so
        // pasting "a§b" inserts nothing; null keeps the input as typed.
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; source != null && i < end; i++) {
                    if (forbiddenChars.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    // maps a card color to its priority level, white (or unknown) being 0
    public static int color2Priority(Context context, int color) {
        int i = 0;
        if(color != ContextCompat.getColor(context, R.color.app_color_white)) {
            if(color == ContextCompat.getColor(context, R.color.app_color_yellow)) {
                i = 1;
            } else if(color == ContextCompat.getColor(context, R.color.app_color_orange)) {
                i = 2;
            } else if(color == ContextCompat.getColor(context, R.color.app_color_red)) {
                i = 3;
            }
        }
        return i;
    }

    private int dp2px(int dp) { // dp are device independent points
        // At density 3, 90 dp gives 270 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void moveStuff() {
        // All positions and frames are updated before anything is drawn in the same tick.
        moveBackground();
        moveSpaceShip();
        moveFlames();
        moveBullets();
        moveExplosion();
        moveDates();
    }

    private void drawStuffOnCanvas() {
        // Draw order sets the layering: background at the back, bullets under the ship, then
        // flames and dates, with the explosion on top.
        drawBackground();
        drawBullets();
        drawSpaceShip();
        drawFlames();
        drawDates();
        drawExplosion();

    }

    private void moveBackground() {
        // Scrolls left 10 px per frame and wraps to 0 once a full tile width has passed, so the
        // tiling stays seamless.
        start_px-=speed;
        if(start_px <= -dst_background.width()) {
            start_px=0;
        }
    }

    private void drawBackground() {
        // Tiles are squares as tall as the screen, drawn from start_px rightward until the screen
        // width is covered.
        int px = start_px;
        dst_background.set(px, 0, px + px_background_w, px_background_h);
        c.drawBitmap(im_background, src_background, dst_background, null);
        for(px = start_px + px_background_w; px < displaySize.x; px += px_background_w) {
            dst_background.set(px, 0, px_background_w + px, px_background_h);
            c.drawBitmap(im_background, src_background, dst_background, null);

        }
    }

    private void goToState(int state_id) {
        // Leaving the shooting state for any target logs the centred task's time, clears the
        // active task, stops the blinking and resets the button label. Then each target picks its
        // starting frame: opening counts down from the last open frame, closing counts up from 0,
        // and waiting and turning use the neutral turn frame.
        if(state == STATE_SHOOTING) {
            int curr = getCurrentTaskIndex();
            stop_animation = true;
            logWork(curr);
            writeActiveTask(-1);
            TextView tv = (TextView) findViewById(R.id.shoot_button_text);
            tv.setText(getString(R.string.shoot));
        }
        if(state_id == STATE_SHOOTING) {
            id_spaceship = 0;
            state = STATE_SHOOTING;
        }
        if(state_id == STATE_OPENING) {
            id_spaceship = open_size - 1;
            state = STATE_OPENING;
        }
        if(state_id == STATE_WAITING) {
            id_spaceship = turn_size/2 - 1;
            state = STATE_WAITING;
        }
        if(state_id == STATE_CLOSING) {
            id_spaceship = 0;
            state = STATE_CLOSING;
        }
        if(state_id == STATE_TURNING) {
            id_spaceship = turn_size/2 - 1;
            id_spaceship_float = id_spaceship;
            state = STATE_TURNING;
            if(tasks.get(animation_index).getBlinking()) {
            }
        }
    }

    private void logWork(int index) {
        // The start time is reloaded from the file, so the logged duration is now minus the
        // recorded start: a task started 45 minutes ago logs 2,700,000 ms.
        loadActiveTask();
        Task t = tasks.get(index);
        String tag = t.getTag();
        if(tag == null || tag.compareTo("null") == 0 || tag.compareTo("") == 0) {
            tag = getString(R.string.other);
        }
        if(t.getText() != null) {
            String text = t.getText() + separator + Calendar.getInstance().getTimeInMillis() + separator + Long.toString(Calendar.getInstance().getTimeInMillis() - activeTaskStartDate) + separator + tag + "\n";
            path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
            try {
                File file = new File(path, "log.txt");
                FileOutputStream stream = new FileOutputStream(file, true);
                try {
                    stream.write(text.getBytes());
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private float bullet_distance_ratio, size_ratio, left_margin_ratio;
    private void moveSpaceShip() {
        // Per-frame ship state machine. Opening steps down one frame per tick and switches to
        // shooting at frame 0. Closing steps up, and past the last open frame it switches to
        // waiting and recurses once to set the waiting frame. Shooting holds frame 0.
        if(state == STATE_WAITING) {
            src_spaceship.set(0, id_spaceship*im_spaceship_turn_h, im_spaceship_turn_w, (id_spaceship+1)*im_spaceship_turn_h);
        }
        if(state == STATE_OPENING) {
            id_spaceship--;
            if(id_spaceship <= 0) {
                goToState(STATE_SHOOTING);
            }
            src_spaceship.set(0, id_spaceship*im_spaceship_open_h, im_spaceship_open_w, (id_spaceship + 1)*im_spaceship_open_h);
        }
        if(state == STATE_CLOSING) {
            id_spaceship++;
            if(id_spaceship > open_size - 1) {
                goToState(STATE_WAITING);
                moveSpaceShip();
            } else {
                src_spaceship.set(0, id_spaceship*im_spaceship_open_h, im_spaceship_open_w, (id_spaceship+1)*im_spaceship_open_h);
            }
        }
        if(state == STATE_SHOOTING) {
            src_spaceship.set(0, id_spaceship*im_spaceship_open_h, im_spaceship_open_w, (id_spaceship + 1)*im_spaceship_open_h);
        }
        if(state == STATE_TURNING) {
            // Half the scroll delta, clamped to one frame per tick, moves the turn frame. With 26
            // frames and neutral 12, a step that reaches 16 or 8 is undone, so the ship stays
            // between frames 9 and 15; reaching 12 again returns it to waiting.
            scroll_amount = 0.5f*scroll;
            if(scroll_amount > 1) {
                scroll_amount = 1;
            }
            if(scroll_amount < -1) {
                scroll_amount = -1;
            }
            id_spaceship_float += scroll_amount;
            if (id_spaceship_float < turn_size/2 - 1) {
                upscrolling = true;
            } else {
                upscrolling = false;
            }
            if (id_spaceship_float >= turn_size/2 - 1 + 4 || id_spaceship_float <= turn_size/2 - 1 - 4) {
                id_spaceship_float -= scroll_amount;
            }
            id_spaceship = (int) Math.floor(id_spaceship_float);
            if(id_spaceship == turn_size/2 - 1) {
                goToState(STATE_WAITING);
            }
            src_spaceship.set(0, id_spaceship*im_spaceship_turn_h, im_spaceship_turn_w, (id_spaceship+1)*im_spaceship_turn_h);
        }
        // The turn sprite sits at the left margin, centred vertically; the open sprite is shifted
        // by left_margin_ratio and uses its own size.
        if(state == STATE_WAITING || state == STATE_TURNING) {
            dst_spaceship.set(px_spaceship_left_margin, (displaySize.y - px_spaceship_h_turn)/2,
                    px_spaceship_left_margin + px_spaceship_w_turn, (displaySize.y + px_spaceship_h_turn)/2);
        }
        if(state == STATE_OPENING || state == STATE_CLOSING || state == STATE_SHOOTING) {
            dst_spaceship.set((int)(px_spaceship_left_margin*left_margin_ratio), (displaySize.y - px_spaceship_h_open)/2,
                    (int)(px_spaceship_left_margin*left_margin_ratio) + px_spaceship_w_open, (displaySize.y + px_spaceship_h_open)/2);
        }
    }

    private void drawSpaceShip(){
        // The sheet is chosen to match the sheet whose frames moveSpaceShip selected for the
        // current state.
        if(state == STATE_WAITING || state == STATE_TURNING) {
            c.drawBitmap(im_spaceship_turn, src_spaceship, dst_spaceship, drawPaint);
        }
        if(state == STATE_OPENING || state == STATE_CLOSING || state == STATE_SHOOTING) {
            c.drawBitmap(im_spaceship_open, src_spaceship, dst_spaceship, drawPaint);
        }
    }

    private void moveEnemies() {
        int i, newState;
        for(i = 1; i < tasks.size()-1; i++) {
            newState = enemyState.get(i)+1;
            if (newState > 100) {
                newState = 0;
            }
            enemyState.set(i, newState);
        }
    }

    private void drawEnemies() {
        int[] pos;
        int i, first, last;
        first = getFirstVisibleItem();
        last = getLastVisibleItem();
        for(i = first; i <= last; i++) {
            pos = new int[2];
            mRecyclerView.getChildAt(i).getLocationOnScreen(pos);
            src_spaceship.set(0, (turn_size/2 - 1)*im_spaceship_turn_h, im_spaceship_turn_w, (id_spaceship+1)*im_spaceship_turn_h);
            dst_spaceship.set(pos[1] - px_spaceship_w_turn, pos[2] - px_spaceship_h_turn, pos[1], pos[2]);
            c.drawBitmap(im_spaceship_turn, src_spaceship, dst_spaceship, null);
        }
    }

    private int getFirstVisibleItem() {
        int i, k, index = 0;
        TextView tv;
        String text;
        for(i = 1; i < tasks.size()-1; i++) {
            if(mRecyclerView.getLayoutManager().getChildAt(i)!=null) {
                indexLM = i;
                break;
            }
        }
        tv = (TextView) mRecyclerView.getLayoutManager().getChildAt(indexLM).findViewById(R.id.title);
        text  = tv.getText().toString();
        for(k = 0; k < tasks.size(); k++) {
            if(tasks.get(k).getText().toString() == text) {
                index = k;
            }
        }
        return index;
    }

    private int getLastVisibleItem() {
        int i, k, index = 0;
        TextView tv;
        String text;
        for(i = 1; i < tasks.size()-1; i++) {
            if(mRecyclerView.getLayoutManager().getChildAt(i)!=null) {
                indexLM = i;
            }
        }
        tv = (TextView) mRecyclerView.getLayoutManager().getChildAt(indexLM).findViewById(R.id.title);
        text  = tv.getText().toString();
        for(k = 0; k < tasks.size(); k++) {
            if(tasks.get(k).getText().toString() == text) {
                index = k;
            }
        }
        return index;
    }
    private void moveFlames() {
        // Cycles the 15 flame frames, one per tick, a loop of about 375 ms. The flame is centred
        // vertically and straddles the ship's left margin, one third to the left and two thirds to
        // the right.
        id_flame++;
        if(id_flame > 14) {
            id_flame = 0;
        }
        src_flame.set(0, id_flame*im_flame_h, im_flame_w, (id_flame + 1)*im_flame_h);
        dst_flame.set(px_spaceship_left_margin - px_flame_w*1/3, (displaySize.y - px_flame_h)/2, px_spaceship_left_margin + px_flame_w*2/3, (displaySize.y + px_flame_h)/2);

    }

    private void drawFlames(){
        c.drawBitmap(im_flame, src_flame, dst_flame, null);
    }

    private void moveBullets() {
        // While shooting, a bullet spawns at px_shoot when more than 200 ms have passed since the
        // last one, roughly every ninth frame. Each bullet moves 40 px per frame and is removed
        // when it reaches the target card's margin minus a bullet width; the first arrival starts
        // the card blinking.
        int i;
        if(state == STATE_SHOOTING) {
            time_now = Calendar.getInstance().getTimeInMillis();
            if(time_now - time_last_bullet > bullet_frequency) {
                bulletArray.add(px_shoot);
                draw_muzzle = true;
                time_last_bullet = time_now;
            }
        }
        for(i = 0; i < bulletArray.size(); i++) {
            bulletArray.set(i, bulletArray.get(i) + speed_bullet);
            if(bulletArray.get(i) >= tasks.get(animation_index).getLeftMargin() - px_bullet_w) {
                bulletArray.remove(i);
                if (start_animation) {
                    setBlinking(animation_index, true);
                }
            }
        }
        // Once stop has been requested and no bullets remain in flight, the card stops blinking.
        if(stop_animation && !(bulletArray.size() > 0)) {
            setBlinking(animation_index, false);
        }
    }

    private void drawBullets() {
        // Each bullet position draws a pair of bullets, above and below the screen middle, offset
        // by the turn sprite's height divided by bullet_distance_ratio.
        int i;
        for(i = 0; i < bulletArray.size(); i++) {
            src_bullet.set(0, 0, im_bullet_w, im_bullet_h);
            dst_bullet.set(bulletArray.get(i), (int)(displaySize.y/2f - px_spaceship_h_turn/bullet_distance_ratio - px_bullet_h/2f), bulletArray.get(i) + px_bullet_w, (int)(displaySize.y/2f - px_spaceship_h_turn/bullet_distance_ratio + px_bullet_h/2f));
            c.drawBitmap(im_bullet, src_bullet, dst_bullet, null);
            dst_bullet.set(bulletArray.get(i), (int)(displaySize.y/2f + px_spaceship_h_turn/bullet_distance_ratio - px_bullet_h/2f), bulletArray.get(i) + px_bullet_w, (int)(displaySize.y/2f + px_spaceship_h_turn/bullet_distance_ratio + px_bullet_h/2f));
            c.drawBitmap(im_bullet, src_bullet, dst_bullet, null);
        }
    }

    private float id_explosion_float;
    private int stripeExplosionSize;
    private void moveExplosion() {
        // While idle the explosion stays on frame 0. While exploding it advances half a frame per
        // tick, so each of the 22 frames shows for two ticks; once the index exceeds 22, after 46
        // ticks or about 1.15 s, the task is removed.
        if(isExploding == false) {
            id_explosion = 0;
            id_explosion_float = 0;
        }
        if(isExploding == true) {
            id_explosion_float += 0.5;
            id_explosion = (int) Math.floor(id_explosion_float);
            if(id_explosion > stripeExplosionSize) {
                isExploding = false;
                removeTask();
            }
        }
        src_explosion.set(id_explosion*im_explosion_w, 0, (id_explosion+1)*im_explosion_w, im_explosion_h);
        dst_explosion.set(explosionX - explosionSize/2, displaySize.y/2 - explosionSize/2, explosionX + explosionSize/2, displaySize.y/2 + explosionSize/2);
    }

    private void drawExplosion(){
        if(isExploding) {
            c.drawBitmap(im_explosion, src_explosion, dst_explosion, null);
        }
    }

    private void moveDates() {
    }

    private void drawDates() {
        // Draws one column every dayWidth from marginDatesLeft, labelled with today's date and
        // advancing by a day, or by a week in the 28-day view. The loop stops half a column before
        // the right margin: with 83 px columns, x from 227 up to below 769 gives 7 columns.
        int i;
        calendar = Calendar.getInstance();
        if(daysToShow == 7) {
            daysAdd = 1;
        } else {
            daysAdd = 7;
        }
        for(i = marginDatesLeft; i < displaySize.x - dayWidth/2 - marginDatesRight; i += dayWidth) {
            c.drawLine(i, 0, i, linePaint.getTextSize(), linePaint);
            c.drawText(dateFormat.format(calendar.getTime()).toUpperCase(), i + linePaint.getStrokeWidth() + 10, linePaint.getTextSize(), linePaint);
            calendar.add(Calendar.DAY_OF_YEAR, daysAdd);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is stopped before the bitmaps are recycled, so no queued frame can draw a
        // recycled bitmap.
        handler.removeCallbacks(runnable);
        im_background.recycle();
        im_explosion.recycle();
        im_spaceship_open.recycle();
        im_spaceship_turn.recycle();
        im_bullet.recycle();
        im_flame.recycle();
        im_background = null;
        im_explosion = null;
        im_spaceship_open = null;
        im_spaceship_turn = null;
        im_bullet = null;
        im_flame = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.space, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item starts another activity or an intent; sharing and rating both use the
        // url_base resource followed by the package name. The drawer is closed afterwards.
        if (id == R.id.tags) {
            Intent myIntent = new Intent(this, ActivityTag.class);
            startActivity(myIntent);
        } else if (id == R.id.stats) {
            Intent myIntent = new Intent(this, ActivityStats.class);
            startActivity(myIntent);
        } else if (id == R.id.log) {
            Intent myIntent = new Intent(this, ActivityLog.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.did_you_know) + "\n" + getResources().getText(R.string.url_base) + getContext().getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        } else if (id == R.id.nav_rate) {
            String url = getResources().getText(R.string.url_base) + getContext().getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout animation controller is loaded whenever focus is gained, unless dont_animate
        // is set; that flag suppresses it only once and is then cleared.
        if (hasFocus && !dont_animate) {
            controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
        }
        if (dont_animate)
            dont_animate = false;
    }

}
