/*
 * A view that holds the bitmaps the activity hands it and maps between view pixels and image
 * pixels through one transform: a fit scale times the zoom, plus centring and the pan.
 * handleGesture changes the zoom and the pan from touches. The getters turn the cursor position
 * and the brush size into image coordinates for the activity. onDraw layers the bitmaps under the
 * transform and then draws the cursor in view pixels. Every mapping reads workingBitmap, so it
 * must be set before any getter or gesture is used.
 */
package com.app.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the working bitmap fitted and centred, zoomed and panned by gestures, with the original
 * picture faintly under it in repair and extractor modes, the marks over it in extractor modes, and
 * the cursor circle in the drawing modes. The cursor sits the offset above the finger.
 */
public class EraserImageView extends View {

    /** Modes: 1 auto, 2 manual, 3 repair, 4 zoom, 5 keep, 6 remove, 7 unselect, 8 extractor zoom. */
    private int mode;
    /**
     * Chooses the cursor colour only: green when true, red otherwise.
     */
    private boolean addMode;
    private Bitmap originalBitmap;
    private Bitmap workingBitmap;
    private Bitmap extractorBitmap;
    private double cursorOffsetDip;
    private double brushSizeDip;
    /**
     * This stays false until the first moveCursor, so no circle is drawn before a touch.
     */
    private boolean cursorShown = false;
    private double cursorX, cursorY;
    /** The zoom over the fitted size, and the pan in view pixels from the centred position. */
    private double zoom = 1.0;
    private double panX, panY;
    /** The last single finger, and the last distance and midpoint of two, for the gestures. */
    private double lastX, lastY;
    private double lastDistance, lastMidX, lastMidY;
    private final Paint faintPaint = new Paint();
    private final Paint marksPaint = new Paint();
    private final Paint cursorPaint = new Paint();

    public EraserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 80 of 255 keeps the original as a dim guide under the working bitmap; the marks
        // get about half opacity.
        faintPaint.setAlpha(80);
        marksPaint.setAlpha(128);
        cursorPaint.setStyle(Paint.Style.STROKE);
        // A 2 dip stroke is converted to pixels by density, for example 4 px at density 2.
        cursorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        cursorPaint.setAntiAlias(true);
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        invalidate();
    }

    void setWorkingBitmap(Bitmap bitmap) {
        workingBitmap = bitmap;
        invalidate();
    }

    void setExtractorBitmap(Bitmap bitmap) {
        extractorBitmap = bitmap;
    }

    void setBrushSizeDip(double sizeDip) {
        brushSizeDip = sizeDip;
    }

    void setCursorOffsetDip(int offsetDip) {
        cursorOffsetDip = offsetDip;
    }

    void moveCursor(double x, double y) {
        cursorShown = true;
        cursorX = x;
        // The offset is in dip, so it is converted to pixels: 50 dip at density 2 puts the cursor
        // 100 px above the finger.
        cursorY = y - cursorOffsetDip * getResources().getDisplayMetrics().density;
    }

    /** View pixels per image pixel. */
    private double scale() {
        // The fit factor takes the tighter axis, so the whole bitmap shows at zoom 1: a 1080x1920
        // view and a 540x540 bitmap give min(2, 3.56) = 2.
        return Math.min((double) getWidth() / workingBitmap.getWidth(),
                (double) getHeight() / workingBitmap.getHeight()) * zoom;
    }

    private double imageLeft() {
        // Centres the scaled width and then adds the pan; with the numbers above, (1080 - 1080) /
        // 2 = 0, plus panX.
        return (getWidth() - workingBitmap.getWidth() * scale()) / 2 + panX;
    }

    private double imageTop() {
        // The same for the height: (1920 - 1080) / 2 = 420, plus panY.
        return (getHeight() - workingBitmap.getHeight() * scale()) / 2 + panY;
    }

    double getCursorPointXOnImage() {
        // Inverts the draw transform: view x 540, with left 0 and scale 2, gives image x 270.
        return (cursorX - imageLeft()) / scale();
    }

    double getCursorPointYOnImage() {
        return (cursorY - imageTop()) / scale();
    }

    double getCursorRadiusOnImage() {
        // The brush radius is fixed in dip on screen, so it shrinks in image pixels as the zoom
        // grows: 25 dip at density 2 and scale 2 gives 25 image px.
        return brushSizeDip * getResources().getDisplayMetrics().density / scale();
    }

    Rect getVisibleRectOnImage() {
        double s = scale();
        // Floor and ceil count pixels that are only partly on screen as visible.
        Rect visible = new Rect(
                (int) Math.floor(-imageLeft() / s), (int) Math.floor(-imageTop() / s),
                (int) Math.ceil((getWidth() - imageLeft()) / s),
                (int) Math.ceil((getHeight() - imageTop()) / s));
        // Rect.intersect clips the rect to the bitmap and returns false when they don't overlap,
        // so null means the image is panned fully off screen.
        return visible.intersect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight())
                ? visible : null;
    }

    /**
     * Two fingers pinch to zoom about their midpoint and move to pan; in the zoom modes one finger
     * pans too.
     */
    boolean handleGesture(MotionEvent event) {
        int action = event.getActionMasked();
        // A POINTER_UP still reports two pointers. Sending it to the one-finger branch reseeds
        // lastX and lastY from the finger that stays down, so the next move doesn't jump.
        if (event.getPointerCount() > 1 && action != MotionEvent.ACTION_POINTER_UP) {
            double dx = event.getX(1) - event.getX(0);
            double dy = event.getY(1) - event.getY(0);
            double distance = Math.hypot(dx, dy);
            double midX = (event.getX(0) + event.getX(1)) / 2;
            double midY = (event.getY(0) + event.getY(1)) / 2;
            // lastDistance is 0 on the first two-finger event, because the one-finger branch
            // zeroes it, so that event only records the pinch's start.
            if (action == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                // The image point under the last midpoint stays under the new one.
                double oldScale = scale();
                double imageX = (lastMidX - imageLeft()) / oldScale;
                double imageY = (lastMidY - imageTop()) / oldScale;
                // Spreading the fingers from 20 to 60 px triples the zoom.
                zoom *= distance / lastDistance;
                // Using the new midpoint instead of lastMidX means two fingers moving together pan
                // as well as zoom.
                panX += midX - imageX * scale() - imageLeft();
                panY += midY - imageY * scale() - imageTop();
            }
            lastDistance = distance;
            lastMidX = midX;
            lastMidY = midY;
        } else {
            // the finger that stays down after another is lifted
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            // One finger pans only in modes 4 and 8. In the other modes the finger is only
            // tracked, so a later pan starts from its latest position.
            if (action == MotionEvent.ACTION_MOVE && (mode == 4 || mode == 8)) {
                panX += event.getX(index) - lastX;
                panY += event.getY(index) - lastY;
            }
            lastX = event.getX(index);
            lastY = event.getY(index);
            // Ends any pinch, so the next two-finger event starts fresh.
            lastDistance = 0;
        }
        invalidate();
        // The event is always consumed.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (workingBitmap == null) {
            // There is nothing to draw until a working bitmap is set; returning here also keeps
            // scale() from reading a null bitmap.
            return;
        }
        float s = (float) scale();
        canvas.save();
        canvas.translate((float) imageLeft(), (float) imageTop());
        // From here on, coordinates are image pixels, so all the bitmaps line up at 0,0.
        canvas.scale(s, s);
        // Modes 3, 5, 6, 7 and 8 draw the original, so originalBitmap must be set before switching
        // to any of them.
        if (mode >= 3 && mode != 4) {
            canvas.drawBitmap(originalBitmap, 0, 0, faintPaint);
        }
        canvas.drawBitmap(workingBitmap, 0, 0, null);
        // Modes 5 to 8 draw the marks, so extractorBitmap must be set first.
        if (mode >= 5) {
            canvas.drawBitmap(extractorBitmap, 0, 0, marksPaint);
        }
        canvas.restore();
        // The circle is drawn after restore, in view pixels, so it keeps its on-screen size at
        // every zoom; the two zoom modes hide it.
        if (cursorShown && mode != 4 && mode != 8) {
            cursorPaint.setColor(addMode ? Color.GREEN : Color.RED);
            canvas.drawCircle((float) cursorX, (float) cursorY,
                    (float) (brushSizeDip * getResources().getDisplayMetrics().density), cursorPaint);
        }
    }
}
