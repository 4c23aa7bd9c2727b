/*
 * Shows the user's tags in a horizontally scrolling grid laid over an animated, endlessly
 * scrolling tiled background, and lets the user add or delete tags. The tags list is shared with
 * the adapter, and every insert or removal is followed by a notify call and a rewrite of tags.txt.
 * On the first run eight default tags are added and a preferences flag is cleared; later runs read
 * tags.txt line by line. A Handler re-posts a Runnable about every 25 ms that shifts and redraws
 * the background on the surface view's canvas.
 */
package com.quasazo.spacetodolist;

import android.app.Activity;
import android.app.Dialog;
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
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ActivityTag extends Activity {

    //datasets
    private List<String> tags = new ArrayList<>();
    public static Typeface font;
    private boolean first_time_tags;
    private String path;
    //recyclerView stuff
    private RecyclerView mRecyclerView;
    private AdapterTags mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    //background stuff
    private Bitmap im_background;
    private Rect src_background, dst_background;
    private Point displaySize;
    /**
     * Both are set to the display width, so each background tile is drawn as a square whose side
     * is the screen width.
     */
    private int px_background_h, px_background_w;
    private int im_background_w, im_background_h;
    /**
     * start_px is the x of the first tile and is always zero or negative; speed is how many pixels
     * it moves left per frame.
     */
    private int start_px, speed;
    //dialog stuff
    private Dialog dialog;
    private Button okButton;
    private EditText mEditText;
    //other
    private MySurfaceView v;
    private Handler handler;
    private Runnable runnable;
    private Canvas c;
    /**
     * A 25 ms period allows at most 40 frames per second.
     */
    private long desired_loop_time_ms = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initializeLayout must run first because it fills displaySize, which initializeVariables
        // reads. initializeRunnable must run before loadTags because addTag calls
        // scrollToPosition, which posts to the handler.
        initializeLayout();
        initializeImages();
        initializeVariables();
        initializeRunnable();
        loadTags();
    }

    private void initializeVariables() {
        speed = 10;
        start_px = 0;
        px_background_h = displaySize.x;
        px_background_w = displaySize.x;
        font = Typeface.createFromAsset(getAssets(), "fonts/Aadhunik.ttf");
    }

    private void initializeImages() {
        // This is also called from onResume after onStop has recycled the bitmap, which rebuilds
        // both rects and the size fields.
        im_background = BitmapFactory.decodeResource(this.getResources(), R.drawable.background);
        src_background = initSrcRect(im_background);
        dst_background = initDstRect();
        im_background_w = im_background.getWidth();
        im_background_h = im_background.getHeight();
    }

    private void initializeLayout() {
        //initialize buttons
        FloatingActionButton newTagFAB = findViewById(R.id.new_tag);
        newTagFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagDialog();
            }
        });

        //initialize interactable part
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        //StaggeredGridLayoutManager is able to arrange items in a two-dimensional grid
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        // With HORIZONTAL orientation the 3 is the number of rows, and the grid scrolls sideways.
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds this same list, so any change to tags needs a matching notify call.
        mAdapter = new AdapterTags(tags);
        mRecyclerView.setAdapter(mAdapter);
        //listen items click
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A single tap deletes the tag at once, and the file is rewritten to match.
                tags.remove(position);
                mAdapter.notifyItemRemoved(position);
                saveTags();
            }
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        //initialize background part
        v = (MySurfaceView) findViewById(R.id.sv);
        displaySize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
    }

    public void loadTags(){
        //on the first run fill in the default tags
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A missing key defaults to true, so a fresh install counts as the first run.
        first_time_tags = prefs.getBoolean("first_time_tags", true);

        if(first_time_tags) {
            // Inserting at tags.size() appends, so the defaults keep this order.
            addTag(tags.size(), getString(R.string.work));
            addTag(tags.size(), getString(R.string.study));
            addTag(tags.size(), getString(R.string.sport));
            addTag(tags.size(), getString(R.string.travel));
            addTag(tags.size(), getString(R.string.shopping));
            addTag(tags.size(), getString(R.string.entertainment));
            addTag(tags.size(), getString(R.string.relax));
            addTag(tags.size(), getString(R.string.other));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
            editor.putBoolean("first_time_tags", false); //don't change it anymore
            editor.commit();
            // Writing the defaults now lets the next run, which skips this branch, read them back
            // from the file.
            saveTags();
        } else {
            path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
            File fl = new File(path + "/tags.txt");
            try {
                FileInputStream fin = new FileInputStream(fl);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                try {
                    String line = reader.readLine();
                    // Each line of the file becomes one tag. If the file is missing, the stack
                    // trace is printed and the list stays empty.
                    while (line != null) {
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

    /**
     * Rebuilds the whole file from the list each time, one tag per line with a trailing newline,
     * overwriting any earlier content.
     */
    private void saveTags(){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            sb.append(tags.get(i));
            sb.append("\n");
        }
        String writeString = sb.toString();

        path = getApplication().getApplicationContext().getFilesDir().getAbsolutePath();
        try {
            File file = new File(path, "tags.txt");
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // Bytes use the platform default charset, the same one the reader in loadTags
                // decodes with.
                fOut.write(writeString.getBytes());
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initializeRunnable(){
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Re-posting first schedules the next frame 25 ms after this one started, so
                // drawing time does not stretch the period.
                handler.postDelayed(this, desired_loop_time_ms);

                // While the surface is not ready, the frame is skipped but the loop keeps running.
                if (v.holder.getSurface().isValid()) {

                    c = v.holder.lockCanvas();

                    moveStuff();

                    drawStuffOnCanvas();

                    v.holder.unlockCanvasAndPost(c);
                }
            }
        };
    }

    private void drawStuffOnCanvas(){
        //-----DRAWING-----
        dst_background.set(start_px, 0, start_px + px_background_w, px_background_h);
        c.drawBitmap(im_background, src_background, dst_background, null);

        //draw background to fill all screen
        for(int i=start_px+px_background_w; i<displaySize.x; i+=px_background_w){
            dst_background.set(i, 0, i + px_background_w, px_background_h);
            c.drawBitmap(im_background, src_background, dst_background, null);
        }
    }

    /**
     * Once start_px reaches minus one tile width (the width drawStuffOnCanvas last set), it jumps
     * back to 0, which looks seamless because the tiles repeat. With a width of 1080 and speed 10
     * this happens every 108 frames. On the very first frame dst_background is still empty, so
     * start_px resets to 0 at once.
     */
    private void moveStuff(){
        //-----TRANSFORMING-----
        //pixels of displacement for one frame
        start_px -= speed;

        //check if it's the end of a period
        if (start_px <= -dst_background.width()){
            //restart period
            start_px = 0;
        }
    }

    /**
     * The source covers the whole bitmap, so the entire image is scaled into each square tile.
     */
    private Rect initSrcRect(Bitmap bmp){
        return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    }

    private Rect initDstRect(){
        return new Rect(0, 0, 0, 0);
    }

    private void tagDialog(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_add_tag);

        mEditText = (EditText) dialog.findViewById(R.id.track_name);
        // Uses the same input filter as ActivityMain's text fields.
        mEditText.setFilters(new InputFilter[]{ActivityMain.filter});

        okButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        okButton.setFocusable(true);
        okButton.setFocusableInTouchMode(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and the dialog stays open; a new tag goes to the front of
                // the list.
                if(!mEditText.getText().toString().isEmpty()) {
                    addTag(0, mEditText.getText().toString());
                    dialog.dismiss();
                    saveTags();
                }
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // A transparent window background hides the default dialog frame, so only the custom
        // layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void addTag(int where, String tag){
        tags.add(where, tag);
        // The notify call must follow the list change with the same index, or the grid and the
        // list fall out of step.
        mAdapter.notifyItemInserted(where);
        scrollToPosition(where);
    }

    public void scrollToPosition(final int position) {
        if (mRecyclerView != null) {
            // The scroll is posted to run later on the main thread, not during the insertion call.
            handler.post(new Runnable() {
                public void run() {
                    mRecyclerView.scrollToPosition(position);
                    // For the first item, the extra offset call puts it flush against the start
                    // edge.
                    if (position == 0)
                        mLayoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The frame loop stops before the bitmap is recycled; both run on the main thread, so no
        // later frame can draw the freed bitmap.
        handler.removeCallbacks(runnable);
        im_background.recycle();
        im_background = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        //the background was released in onStop
        if (im_background == null)
            initializeImages();
        // Removing first keeps a repeated resume from starting a second frame loop.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }
}
