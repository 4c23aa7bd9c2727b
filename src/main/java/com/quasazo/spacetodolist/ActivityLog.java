/*
 * Shows entries from log.txt in the app's files directory as an expandable list grouped by day,
 * over a background bitmap that scrolls sideways on a surface view, and lets the user append new
 * entries through a dialog. loadLogs parses each line into four fields and keeps those ending
 * within the last maxDays days. fillExpList then sorts them into the days header list and the logs
 * map, which AdapterLogs reads directly. onCreate must load the logs before initializeLayout
 * builds the adapter, and initializeLayout must set displaySize before initializeVariables sizes
 * the background tiles. The static logs, path and listAdapter let the static delete and logWork
 * rewrite the file and refresh the list, so they need this activity to have been created first.
 */
package com.quasazo.spacetodolist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.List;

public class ActivityLog extends Activity{

    /**
     * Keyed by the day string built in fillExpList; static so delete can edit it, and the same map
     * object is shared with AdapterLogs, so edits show after notifyDataSetChanged.
     */
    private static HashMap<String, List<Log>> logs; // LOGS
    /**
     * The same list object is handed to AdapterLogs, so loadLogs only clears and refills it and
     * never replaces it.
     */
    private List<String> days; // days group Header

    // background image
    private Bitmap im_background;
    /**
     * The source rect covers the whole bitmap; the destination rect is moved for each tile in
     * drawStuffOnCanvas, and its width also decides when moveStuff wraps the scroll.
     */
    private Rect src_background, dst_background;

    // object's size
    private Point displaySize; // screen size

    private RecyclerView mRecyclerView, mRecyclerViewTags;
    private LinearLayoutManager mLayoutManagerTags;
    private StaggeredGridLayoutManager mLayoutManager;
    private AdapterTags mAdapter;
    private AdapterTagsDialog mAdapterTags;
    private List<String> tags = new ArrayList<String>();
    private boolean first_time_tags;

    // drawing
    private Handler handler;
    private Runnable runnable;
    private MySurfaceView v;
    private Canvas c;
    private long desired_loop_time_ms = 25; // 40 fps

    // path
    private static String path;

    // background
    private int speed, start_px, im_background_w, im_background_h, px_background_h, px_background_w;
    public static Typeface font;

    // MANAGE EXP LIST
    private ExpandableListView expListView; // the layout
    /**
     * Flat list of every entry kept by loadLogs, before it is grouped by day.
     */
    private static List<Log> logList; // HELP LIST TO ORDER AND ADD
    private static AdapterLogs listAdapter; // adapter
    /**
     * Cutoff in epoch milliseconds: lines whose end time is before it are neither shown nor kept
     * in the file.
     */
    private long firstDayOK;
    private long maxDays = 180;

    // popup
    private Dialog dialog;
    private DateFormat dayFormat;
    private String currTag;
    private TextView dateSelected;
    private EditText input;

    // buttons of popup
    private Button okButton;
    private ImageButton calendarButton;
    private ImageButton durationButton;
    private EditText mEditText;
    public TextView durationString;

    // calendar and time picker
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    private static final int DATE_DIALOG_ID = 0;
    private DatePickerDialog mDatePicker;
    private Date date;
    private TimePickerDialog mTimePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        days = new ArrayList<String>();
        logs = new HashMap<String, List<Log>>();
        logList = new ArrayList<Log>();

        loadLogs();
        initializeLayout();
        initializeImages();
        initializeVariables();
        initializeRunnable();

        // Runs after loadLogs, so log.txt is rewritten with only the entries that passed the
        // cutoff.
        deleteOldLogs();
    }

    private void deleteOldLogs(){
        int g, i;
        Boolean append = false;
        for(g =0; g<days.size(); g++) {
            List<Log> list = logs.get(days.get(g));
            for(i=0; i<list.size();i++){
                if(list.get(i).getEndTime()>= firstDayOK){
                    // The first write passes append false and truncates the file; every later
                    // write appends, so the file ends up holding the kept entries in header order.
                    logWork(list.get(i),append);
                }
                append = true;
            }
        }
    }


    private void initializeVariables(){
        speed = 10;
        start_px = 0;
        // Both tile sides equal the screen width, so each tile is a square as wide as the screen,
        // e.g. 1080 by 1080 on a 1080-pixel-wide display.
        px_background_h = displaySize.x;
        px_background_w = displaySize.x;
        font = Typeface.createFromAsset(getAssets(), "fonts/Aadhunik.ttf"); // load font

        // layouts
        dayFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    private void initializeImages(){

        // load background
        im_background = BitmapFactory.decodeResource(getResources(), R.drawable.background);

        // source and destination rects
        src_background = initSrcRect(im_background);
        dst_background = initDstRect();

        // size
        im_background_w = im_background.getWidth();
        im_background_h = im_background.getHeight();

    }

    private void initializeLayout(){
        // set up surface view
        v = (MySurfaceView) findViewById(R.id.sv);

        // get screen size
        displaySize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        // EXP LIST
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        listAdapter = new AdapterLogs(this, days, logs); // setting list adapter
        expListView.setAdapter(listAdapter);
    }

    public void loadLogs(){
        // maxDays is a long, so the product is computed in long: 180 days is 15,552,000,000 ms,
        // which would overflow an int.
        firstDayOK = Calendar.getInstance().getTimeInMillis()-maxDays*24*60*60*1000;
        days.clear();
        logs.clear();
        logList.clear();


        // retrieving data from file
        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        File fl = new File(path + "/log.txt");

        try {
            FileInputStream is = new FileInputStream(fl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String line = reader.readLine();
            String text;
            long timeEnd;
            long loggedTimeMS;
            String tag;

            // Each line holds text, end time, duration in ms and tag in that order, joined by
            // ActivityMain.separator exactly as logWork writes them.
            while(line != null) {
                text = getField(line, 0, ActivityMain.separator);
                // A malformed number throws, and the catch below ends reading; entries added
                // before that line stay loaded.
                timeEnd = Long.decode(getField(line, 1, ActivityMain.separator));
                loggedTimeMS = Long.decode(getField(line, 2, ActivityMain.separator));
                tag = getField(line, 3, ActivityMain.separator);
                if(timeEnd>=firstDayOK){
                    addLog(text, timeEnd, loggedTimeMS, tag);
                }
                line=reader.readLine();
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also runs when the file is missing or unreadable, in which case days and logs stay
        // empty.
        fillExpList();
    }

    private void addLog(String text, long timeEnd, long loggedTimeMS, String tag){
        logList.add(new Log(text, timeEnd, loggedTimeMS, tag));
    }

    private void fillExpList(){

        if(logList.size()>0){
            // ORDER TASK BY FINISHING TIME
            Collections.sort(logList, new Comparator<Log>() {
                @Override
                public int compare(Log o1, Log o2) {
                    // Orders by the sign of ActivityMain.getDateDiff between the two end times
                    // formatted with dateFormatFull, so the comparator only ever returns -1, 0 or
                    // 1.
                    return (int) Math.signum(ActivityMain.getDateDiff(ActivityMain.dateFormatFull, ActivityMain.dateFormatFull.format(o1.getEndTime()),
                    ActivityMain.dateFormatFull.format(o2.getEndTime())));
                }
            });

            String newDate;
            String oldDate;
            List<Log> list = new ArrayList<Log>();
            // Groups consecutive entries by their long-format date string; this relies on the sort
            // above placing entries of the same day next to each other.
            oldDate = DateFormat.getDateInstance(DateFormat.LONG).format(logList.get(0).getEndTime());

            for(int i =0; i<logList.size(); i++){

                newDate = DateFormat.getDateInstance(DateFormat.LONG).format(logList.get(i).getEndTime());

                // On a date change the finished group is sorted, stored under its date, and a new
                // group is started. Example: end times on days A, A, B close group [A, A] when B
                // is reached, and B is stored after the loop.
                if(oldDate.compareTo(newDate)!=0){
                    list = orderList(list);
                    days.add(oldDate);
                    logs.put(oldDate, list);
                    list = new ArrayList<Log>();
                    oldDate=newDate;
                }

                list.add(logList.get(i));

            }

            // putting task for the last date
            list = orderList(list);
            days.add(oldDate);
            logs.put(oldDate, list);

        }
    }

    private List<Log> orderList(List<Log> list){
        // ORDER TASK BY TIME
        Collections.sort(list, new Comparator<Log>() {
            @Override
            public int compare(Log o1, Log o2) {
                // Descending by duration, longest first. The long difference is cast to int, so
                // the order holds only while durations differ by under 2^31 ms (about 24.8 days);
                // entries from the dialog are at most 23h 59m.
                return (int) (o2.getLoggedTimeMS()-o1.getLoggedTimeMS());
            }
        });
        return list;
    }

    /**
     * Returns field i of line. Example with a one-character separator such as ';': for i = 2,
     * "x;5;7;t" becomes "5;7;t", then "7;t", and is cut to "7". The last field has no separator
     * after it, so it is returned whole.
     */
    private String getField(String line, int i, String separator){
        String subStr = line;
        int n;
        for(n=0; n<i; n++){
            // Steps one character past the next separator; when none is left, indexOf gives -1 and
            // substring(0) keeps the whole rest.
            subStr = subStr.substring(subStr.indexOf(separator)+1);
        }
        if(subStr.indexOf(separator)!=-1){
            subStr = subStr.substring(0,subStr.indexOf(separator));
        }

        return subStr;
    }

    private void initializeRunnable(){
        // Main game loop
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                // Rescheduling first keeps the loop ticking every desired_loop_time_ms, even while
                // the surface is not yet valid and nothing is drawn.
                handler.postDelayed(this, desired_loop_time_ms);

                if (v.holder.getSurface().isValid()) {

                    // lockCanvas must be paired with unlockCanvasAndPost below; moving and drawing
                    // both happen on this locked canvas.
                    c = v.holder.lockCanvas();

                    moveStuff();

                    drawStuffOnCanvas();

                    v.holder.unlockCanvasAndPost(c);

                }

            }
        };
    }


    private void drawStuffOnCanvas(){

        // background
        dst_background.set(start_px,0,start_px+px_background_w, px_background_h);
        c.drawBitmap(im_background, src_background, dst_background, null);

        // Repeats the tile to the right until the screen is covered. Example on a 1080-pixel
        // screen with start_px = -300: tiles span -300 to 780 and 780 to 1860, then px = 1860
        // stops the loop.
        int px = start_px + px_background_w;
        while(px<displaySize.x){
            dst_background.set(px,0,px+px_background_w, px_background_h);
            c.drawBitmap(im_background, src_background, dst_background, null);
            px=px+px_background_w;
        }


    }

    private void moveStuff(){
        start_px=start_px-speed;
        // Scrolls 10 px per 25 ms frame, i.e. 400 px/s. Once a full tile width has passed,
        // resetting to 0 looks seamless because the tiles are identical. Before the first draw the
        // destination rect is 0 wide, so -10 <= 0 resets to 0 on the first frame and again after
        // initializeImages.
        if(start_px<= -dst_background.width()){
            start_px=0;
        }
    }

    private Rect initSrcRect(Bitmap bitmap){
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private Rect initDstRect(){
        return new Rect(0,0,0,0);
    }



    public void onStop(){
        super.onStop();
        // Stops the loop before recycling, so no later frame draws the released bitmap.
        handler.removeCallbacks(runnable);

        // clear images
        im_background.recycle();
        im_background = null;

    }

    public void onResume(){
        super.onResume();
        //the background was released in onStop
        if (im_background == null)
            initializeImages();
        // init handler to refresh screen and logic
        handler.removeCallbacks(runnable);
        handler.post(runnable);

    }

    /**
     * Removes child nchild of group ngroup, then rewrites the whole file from what is left.
     * _listDataHeader must be the header list whose keys are in logs, and path and listAdapter
     * must already be set by this activity.
     */
    public static void delete(List<String> _listDataHeader, int ngroup, int nchild){

        // AGGIORNARE FILE
        // GET LIST
        List<Log> old = logs.get(_listDataHeader.get(ngroup));
                    // remove the task
        old.remove(nchild);
                    // new group header
        logs.remove((_listDataHeader.get(ngroup)));
        if(old.size()>0) {
            logs.put(_listDataHeader.get(ngroup), old);
        }else{
            // An emptied day loses its header, which shifts later group indices down by one.
            _listDataHeader.remove(ngroup);
        }


        // With nothing left the file is deleted; otherwise the first write truncates it and the
        // rest append, as in deleteOldLogs.
        if(logs.size()==0){
            try {
                File file = new File(path, "log.txt");
                file.delete();
            } catch (Exception e) {

            }
        }else{
            int g, i;
            Boolean append = false;
            for(g =0; g<_listDataHeader.size(); g++) {
                List<Log> list = logs.get(_listDataHeader.get(g));
                for(i=0; i<list.size();i++){
                    logWork(list.get(i), append);
                    append = true;
                }
            }
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Writes one line in the field order loadLogs parses back with getField. append false replaces
     * the file's contents with this one line.
     */
    public static void logWork(Log log, Boolean append){
        String text = log.getText() + ActivityMain.separator
                + log.getEndTime() + ActivityMain.separator +
                Long.toString(log.getLoggedTimeMS()) + ActivityMain.separator +
                log.getTag() + "\n";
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

    // Show a dialog window to add a log
    public void newLogDialog(View v) {

        // Create custom dialog object
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_add_log);

        TextView log_text_view = (TextView) dialog.findViewById(R.id.how_long_textview);
        log_text_view.setVisibility(View.GONE);


        input = (EditText) dialog.findViewById(R.id.track_name);
        input.setFilters(new InputFilter[] { ActivityMain.filter });

        dateSelected = (TextView) dialog.findViewById(R.id.date_string);
        dateSelected.setFocusable(true);
        dateSelected.setFocusableInTouchMode(true);


        // LOAD ALL THE SUGGESTED TAGS
        loadTags();

        // The OK handler falls back to the "other" tag while this stays NO_POSITION, so no tag is
        // preselected in a new dialog.
        ActivityMain.selectedPosition = ActivityMain.NO_POSITION;
        // Prepare tags recycleView
        mRecyclerViewTags = (RecyclerView) dialog.findViewById(R.id.tags_recycler_view);

        mLayoutManagerTags = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false) ;
        mRecyclerViewTags.setLayoutManager(mLayoutManagerTags);
        mAdapterTags = new AdapterTagsDialog(tags,this);
        mRecyclerViewTags.setAdapter(mAdapterTags);

        // The date picker opens on today; the logged date itself stays null until one is picked.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // no date or duration is kept from an earlier dialog
        date = null;
        mHour = 0;
        mMinute = 0;

        calendarButton = (ImageButton) dialog.findViewById(R.id.calendar_picker);
        calendarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mDatePicker = new DatePickerDialog(ActivityLog.this, mDateSetListener, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });

        durationString = (TextView) dialog.findViewById(R.id.duration_string);

        durationButton = (ImageButton) dialog.findViewById(R.id.time_picker);
        durationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                mTimePicker = new TimePickerDialog(ActivityLog.this, mTimeSetListener, mHour, mMinute, true);
                mTimePicker.show();
            }
        });

        okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without text or with a zero duration the click does nothing and the dialog stays
                // open.
                if(!input.getText().toString().isEmpty() && (mMinute>0 || mHour>0)) {
                    if (date == null) date = Calendar.getInstance().getTime();

                    if(ActivityMain.selectedPosition != ActivityMain.NO_POSITION)
                        currTag = tags.get(ActivityMain.selectedPosition);
                    else currTag = getString(R.string.other);
                    // Duration in ms from the picked hours and minutes: 1h 30m gives (60 + 30) *
                    // 60 * 1000 = 5,400,000. The 24-hour picker caps it at 86,340,000, which fits
                    // in an int.
                    Log newLog = new Log(input.getText().toString(), date.getTime(),
                            (((mHour*60)+mMinute)*60*1000),currTag);

                    logWork(newLog, true);
                    // Reloads and regroups the whole file, so an entry dated before the cutoff is
                    // written but not shown.
                    loadLogs();
                    listAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }

            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // no background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    private void loadTags(){

        // Load existings tags

        first_time_tags = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("first_time_tags", true);
        tags.clear();

        // The flag lives in the default SharedPreferences. On the first run the seven defaults are
        // appended in order, the flag is committed as false, and they are saved to tags.txt; later
        // runs read that file, one tag per line.
        if(first_time_tags){
            // Add the default tags
            addTag(tags.size(), getString(R.string.work));
            addTag(tags.size(), getString(R.string.study));
            addTag(tags.size(), getString(R.string.sport));
            addTag(tags.size(), getString(R.string.travel));
            addTag(tags.size(), getString(R.string.shopping));
            addTag(tags.size(), getString(R.string.entertainment));
            addTag(tags.size(), getString(R.string.relax));

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putBoolean("first_time_tags",false);
            editor.commit();
            saveTags();
        }else {
            // retrieving data from file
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
    private void addTag(int i, String s){
        tags.add(i,s);
    }
    /**
     * Overwrites tags.txt with each tag followed by a newline, the format the else branch of
     * loadTags reads back.
     */
    private void saveTags(){
            // create a file and add the tags in it
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < tags.size();i++) {

                // one tag per line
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

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Picked hours and minutes are stored as a duration rather than a time of day; the
                // OK handler converts them to milliseconds.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    durationString.setText(getResources().getString(R.string.duration_string) + "    " + mHour + "h " + mMinute + "m");
                    mTimePicker.setTitle(mHour + "h " + mMinute + "m");
                }
            };

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    // kept zero-based, as the date picker expects it
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;


                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    date = null;

                    try {
                        // Month is shifted back to one-based for the string, so March arrives as 2
                        // and is written as 3. The parsed date falls at local midnight of that
                        // day, which becomes the entry's end time.
                        date = sdf.parse(mDay+"/"+(mMonth+1)+"/"+mYear);
                    } catch (ParseException e) {

                    }

                    // Shows the picked day in the locale's short date style next to the label.
                    String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
                    dateSelected.setText(getString(R.string.date_string) + "    " +dateString);

                }
            };


}
