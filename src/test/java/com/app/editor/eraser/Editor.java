/*
 * Writes a test picture as a PNG in the app cache and starts EraserActivity on it with a file Uri
 * in the Intent, through a Robolectric controller. It then drives the activity with clicks, dialog
 * answers and synthetic touch strokes. Every AsyncTask goes to a paused executor, so background
 * work runs only when settle drains it together with the main looper. Each driver method ends in
 * settle, so a caller always sees a finished state. The recreate method replaces both controller
 * and activity, so callers must reread editor.activity afterwards.
 */
package com.app.editor.eraser;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Opens the editor on a picture, as Android starts it with an Intent, and drives it: runs its
 * tasks to the end, and touches the view at image points.
 */
class Editor {

    /**
     * The constructor hands this executor every AsyncTask, where tasks wait until settle runs
     * them, so a test never races background work.
     */
    final PausedExecutorService background = new PausedExecutorService();
    ActivityController<EraserActivity> controller;
    EraserActivity activity;

    /** A picture of 100 x 80: the left half red, the right half green. */
    static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        canvas.drawRect(50, 0, 100, 80, green);
        return picture;
    }

    static Editor open(Bitmap picture) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        EraserFiles.savePng(picture, file.getPath());
        return new Editor(file);
    }

    Editor(File file) {
        // Must come before setup, because any task the activity starts while it is created has to
        // land in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .setData(Uri.fromFile(file));
        start(Robolectric.buildActivity(EraserActivity.class, intent).setup());
    }

    private void start(ActivityController<EraserActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        // Settling here lets the picture load finish before a test reads the activity.
        settle();
    }

    /** Runs the background tasks and the main looper until nothing is left. */
    void settle() {
        // Idling can post tasks, and running tasks posts their results back to the looper, so this
        // repeats until runAll reports zero. For example, a load queued in onCreate runs on the
        // first pass and returns 1; the next idle delivers its result; then runAll returns 0.
        do {
            shadowOf(getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** Destroys the activity and starts a new one from its saved state, as a rotation does. */
    void recreate() {
        Bundle state = new Bundle();
        // The Bundle is filled before destroy, and setup(state) hands it to the new activity;
        // reusing getIntent() opens the same file again.
        controller.saveInstanceState(state).pause().stop().destroy();
        start(Robolectric.buildActivity(EraserActivity.class, activity.getIntent())
                .setup(state));
    }

    /** Clicks a button of the latest dialog. */
    void answer(int button) {
        // The argument is a DialogInterface.BUTTON_* constant, applied to the most recently
        // created dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    void click(View button) {
        button.performClick();
        settle();
    }

    /** The view point whose cursor falls on the image point (x, y). */
    float[] toView(double x, double y) {
        // This assumes a linear map from view to image: the cursor at view (0,0) gives the offset,
        // and at (100,100) the image units per view pixel. For example, with image x 5 at view 0
        // and 55 at view 100, perX is 0.5, so image x 25 maps to view (25-5)/0.5 = 40. The cursor
        // is left at (100,100).
        EraserImageView view = activity.imageView;
        view.moveCursor(0, 0);
        double x0 = view.getCursorPointXOnImage(), y0 = view.getCursorPointYOnImage();
        view.moveCursor(100, 100);
        double perX = (view.getCursorPointXOnImage() - x0) / 100;
        double perY = (view.getCursorPointYOnImage() - y0) / 100;
        return new float[]{(float) ((x - x0) / perX), (float) ((y - y0) / perY)};
    }

    /** One finger stroke through the image points {x, y, x, y, ...}. */
    void stroke(double... points) {
        // The points come in x,y pairs, at least one pair; a single pair gives DOWN and then UP at
        // the same spot. The first pair is DOWN and the later pairs are MOVE.
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(action, toView(points[i], points[i + 1]));
        }
        // UP repeats the last point, so the stroke ends where it last moved.
        touch(MotionEvent.ACTION_UP, toView(points[points.length - 2], points[points.length - 1]));
        settle();
    }

    /** One event with a finger at each view point {x, y}. */
    void touch(int action, float[]... fingers) {
        int count = fingers.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        // Each finger's pointer id is its index, so the first finger is always id 0.
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The remaining arguments give no meta or button
        // state, precision 1, device 0, no edge flags, source 0 and flags 0. The action is passed
        // as given, so a multi-finger action must already encode its pointer index.
        activity.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    int pixel(int x, int y) {
        // Reads the activity's edited bitmap in image coordinates, not what the screen shows.
        return activity.workingBitmap.getPixel(x, y);
    }
}
