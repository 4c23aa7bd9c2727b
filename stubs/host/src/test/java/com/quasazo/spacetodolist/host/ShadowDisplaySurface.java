// Stand-in for the device's display surface, the host's part: Robolectric's SurfaceView has no
// surface to draw on (getSurface() and lockCanvas() answer null), so the screens' draw loops would
// stop at their first frame. This shadow, registered in robolectric.properties, gives every
// SurfaceView a holder with a valid Surface and a Canvas over a Bitmap of the view's size.
package com.quasazo.spacetodolist.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final DisplayHolder holder = new DisplayHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class DisplayHolder extends FakeSurfaceHolder {
        private Surface surface;
        private Bitmap frame;

        @Override
        public Surface getSurface() {
            if (surface == null) {
                surface = new Surface(new SurfaceTexture(false));
            }
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Unlike Android, whose holder gives null before a surface exists, this always returns
            // a Canvas, at least 1x1.
            int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
            if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }
    }
}
