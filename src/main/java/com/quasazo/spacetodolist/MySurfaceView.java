package com.quasazo.spacetodolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// the scrolling space background: the activities' draw loops lock, draw on and post its holder
public class MySurfaceView extends SurfaceView {
    public SurfaceHolder holder;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
    }
}
