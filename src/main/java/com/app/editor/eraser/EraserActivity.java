/*
 * Lets the user remove and restore parts of a bitmap with five tools: a manual eraser brush, an
 * automatic fill started by a tap, a repair brush, zoom, and an extractor mode in which blue and
 * red marker strokes feed a native watershed pass. Touch events arrive in onTouch, which draws
 * straight onto workingBitmap or extractorBitmap through per-tool Paints. On finger lift, onTouch
 * snapshots the result into an undo list of file names, backed by bitmapCache and background save
 * tasks. Tool buttons route through selectTool and selectExtractorTool, whose button selection
 * flags are what onTouch and onSaveInstanceState read to know the active tool. Images load once,
 * from onResume, and both histories survive recreation through the saved-state bundle.
 */
package com.app.editor.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.photo.cut.out.selfieeditor.R;

import java.util.ArrayList;

/**
 * Serves as click listener for every tool, undo and redo button and as touch listener for the
 * image view, so all editing input passes through onClick and onTouch below.
 */
public class EraserActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener {

    static {
        // The native library has to be loaded before nativeFloodFill or nativeWaterShed can run; a
        // static initializer does it once, when the class is first loaded, and a missing library
        // makes the class itself fail to load.
        System.loadLibrary("eraser");
    }

    Button backgroundColorButton;
    FrameLayout canvasFrame;
    EraserImageView imageView;
    LinearLayout extractorPanel;
    Button extractorKeepButton;
    Button extractorRemoveButton;
    Button extractorUnselectButton;
    Button extractorZoomButton;
    Button extractorUndoButton;
    Button extractorRedoButton;
    TextView seekBarTitle;
    SeekBar seekBar;
    TextView seekBarValue;
    Button undoButton;
    Button redoButton;
    Button extractorButton;
    Button autoButton;
    Button manualButton;
    Button repairButton;
    Button zoomButton;
    /**
     * Maps history file names to in-memory snapshots; on a miss, the restore paths read the file
     * back through EraserFiles and put it into the cache again.
     */
    LruCache<String, Bitmap> bitmapCache;
    /**
     * Newest first: index 0 names the snapshot of the current working image and index 1 the state
     * an undo returns to, which is why the undo button shows size minus one.
     */
    ArrayList<String> undoList;
    /**
     * Names of undone eraser states, most recently undone first; redo takes index 0 and moves it
     * back to the head of undoList.
     */
    ArrayList<String> redoList;
    /**
     * Same layout as undoList but for extractorBitmap snapshots: index 0 is the current marker
     * state.
     */
    ArrayList<String> extractorUndoList;
    /**
     * Undone extractor states, most recently undone first.
     */
    ArrayList<String> extractorRedoList;
    /**
     * Unedited pixels: the repair brush copies from it, and finishExtractor hands it back to the
     * view.
     */
    Bitmap originalBitmap;
    /**
     * The image being edited, drawn through workingCanvas by the manual, repair and undo/redo
     * paths and overwritten by runWaterShed.
     */
    Bitmap workingBitmap;
    Canvas workingCanvas;
    private AdView fbAdView;
    /**
     * Scratch layer for the repair brush, cleared on every DOWN and MOVE event before it is
     * composed.
     */
    Bitmap overlayBitmap;
    Canvas overlayCanvas;
    /**
     * Holds the extractor marker strokes; runWaterShed reads it as the second native input.
     */
    Bitmap extractorBitmap;
    Canvas extractorCanvas;
    /**
     * Copy of workingBitmap made on the first entry into extractor mode and reused on later
     * entries because it is only created while null.
     */
    Bitmap markerBitmap = null;
    /**
     * Clears pixels to transparent; antialiasing gives each erased stroke a soft edge.
     */
    Paint erasePaint;
    /**
     * Marker brush: its color and transfer mode are switched by selectExtractorTool.
     */
    Paint keepPaint;
    /**
     * Opaque white brush drawn on the overlay to mark which pixels the repair stroke covers.
     */
    Paint repairPaint;
    /**
     * Draws a bitmap as a flat opaque white silhouette of every pixel that has any alpha.
     */
    Paint dimPaint;
    /**
     * SRC_IN keeps the drawn pixels only where the overlay already has alpha.
     */
    Paint maskPaint;
    /**
     * SRC replaces destination pixels, alpha included, instead of blending over them.
     */
    Paint copyPaint;
    /**
     * Reused for every repair event so that drawing doesn't allocate a Rect per touch move.
     */
    Rect dirtyRect;
    /**
     * Bundle keys; the same constants are used to write in onSaveInstanceState and read in
     * onCreate and onRestoreInstanceState.
     */
    private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
    private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
    private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
    private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
    private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
    private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
    private final String eraserButtonKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
    private final String extractorButtonKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";
    /**
     * Previous cursor point in image coordinates, so each MOVE draws a segment from the last event
     * to the current one.
     */
    double lastX, lastY;
    /**
     * Set when a second finger lands, and held until ACTION_UP, so leftover single-finger events
     * don't draw.
     */
    boolean twoTouchActive = false;
    /**
     * Counts MOVE events since the last DOWN; onTouch uses it to decide whether a stroke
     * interrupted by a second finger is kept.
     */
    int moveCount = 0;
    /**
     * eraserWidthDip backs the size slider for manual, repair and extractor; strokeWidth is fixed
     * at each DOWN as twice the view's cursor radius.
     */
    double eraserWidthDip, strokeWidth;
    double autoThreshold;
    /**
     * Upper bounds for the repair dirty rectangle; the lower bounds are clamped to zero.
     */
    double maxX, maxY;
    /**
     * Button ids restored from the bundle, or manual and keep on a fresh start.
     */
    int selectedEraserButtonId, selectedExtractorButtonId;
    Button titleBackButton;
    TextView offsetTitle;
    SeekBar offsetSeekBar;
    Button doneButton;
    long historyLimit = 10;
    /**
     * Cleared by every touch on the image and by every button except the auto button.
     */
    boolean autoPending = false;
    /**
     * True from entering the extractor in selectTool until finishExtractor; while true the main
     * undo and redo stay disabled.
     */
    boolean extractorActive = false;
    /**
     * Set by runWaterShed and consumed by finishExtractor, which pushes one eraser history entry
     * for the watershed result.
     */
    boolean waterShedDone = false;
    /**
     * Chooses which checkerboard drawable sits behind the image; saved under KEY_OF_IS_BRIGHT.
     */
    boolean brightBackground = true;
    private boolean initialLoadStarted = false;


    /**
     * Takes an ARGB int buffer, its width and height, and a start point; floodFillAtCursor passes
     * the visible rectangle's size and origin to FloodFillTask for it.
     */
    final native void nativeFloodFill(
            int[] intBuffer,
            int width, int height, int x, int y);

    /**
     * Returns whether anything was filled; runWaterShed passes both buffers at markerBitmap's size
     * and copies resultBuffer into workingBitmap afterwards whatever the result.
     */
    private native boolean nativeWaterShed(
            int[] resultBuffer,
            int[] extractorBuffer,
            int width, int height);


    /**
     * Wires every view and listener, builds the paints, sizes the cache and restores the history
     * lists, but creates no bitmaps; those come from InitialLoadTask after the first resume, so
     * nothing here may draw on workingCanvas or extractorCanvas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        com.squareup.picasso.e.f(this);
        com.squareup.picasso.z.a().a(this, "YOUR_AD_PLACEMENT_ID");
        // Banner ad view placed into the fb_banner container; onDestroy releases it.
        fbAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.fb_banner)).addView(fbAdView);
        fbAdView.loadAd();
        titleBackButton = findViewById(R.id.eraserTitleAndBackButton);
        offsetSeekBar = findViewById(R.id.eraserOffsetSeekBar);
        offsetTitle = findViewById(R.id.eraserOffsetSeekBarTitleTextView);
        Button helpButton = findViewById(R.id.eraserHelpButton);
        doneButton = findViewById(R.id.eraserDoneButton);

        // The back and done buttons start unclickable and are not made clickable anywhere in this
        // class.
        titleBackButton.setOnClickListener(new TitleBackClickListener(this));
        titleBackButton.setClickable(false);
        helpButton.setOnClickListener(new HelpClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
        doneButton.setClickable(false);

        canvasFrame = findViewById(R.id.eraserFrameLayout);
        backgroundColorButton = findViewById(R.id.eraserBackgroundColorButton);
        backgroundColorButton.setOnClickListener(new BackgroundColorClickListener(this));
        // bright checkerboard background by default
        brightBackground = true;
        // Restored before updateBackgroundColor so that the checkerboard matches the previous
        // instance.
        if (savedInstanceState != null) {
            brightBackground = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackgroundColor();

        imageView = findViewById(R.id.eraserImageView);
        // Every touch on the image goes to onTouch, which dispatches by the selected tool.
        imageView.setOnTouchListener(this);

        extractorPanel = findViewById(R.id.eraserExtractorPanel);
        extractorKeepButton = findViewById(R.id.eraserExtractorKeepButton);
        extractorRemoveButton = findViewById(R.id.eraserExtractorRemoveButton);
        extractorUnselectButton = findViewById(R.id.eraserExtractorUnselectButton);
        extractorZoomButton = findViewById(R.id.eraserExtractorZoomButton);
        extractorUndoButton = findViewById(R.id.eraserExtractorUndoButton);
        extractorRedoButton = findViewById(R.id.eraserExtractorRedoButton);

        extractorKeepButton.setOnClickListener(this);
        extractorRemoveButton.setOnClickListener(this);
        extractorUnselectButton.setOnClickListener(this);
        extractorZoomButton.setOnClickListener(this);
        extractorUndoButton.setOnClickListener(this);
        extractorRedoButton.setOnClickListener(this);

        // No extractor sub-tool is marked yet; selectExtractorTool marks one when the extractor is
        // entered.
        extractorKeepButton.setSelected(false);
        extractorRemoveButton.setSelected(false);
        extractorUnselectButton.setSelected(false);
        extractorZoomButton.setSelected(false);

        seekBarTitle = findViewById(R.id.eraserSeekBarTitleTextView);
        seekBar = findViewById(R.id.eraserSeekBar);
        seekBarValue = findViewById(R.id.eraserSeekBarValueTextView);
        undoButton = findViewById(R.id.eraserUndoButton);
        redoButton = findViewById(R.id.eraserRedoButton);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        extractorButton = findViewById(R.id.eraserExtractorButton);
        autoButton = findViewById(R.id.eraserAutoButton);
        manualButton = findViewById(R.id.eraserManualButton);
        repairButton = findViewById(R.id.eraserRepairButton);
        zoomButton = findViewById(R.id.eraserZoomButton);

        extractorButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        // All main tools start unselected, so onTouch handles nothing until selectTool picks one.
        extractorButton.setSelected(false);
        autoButton.setSelected(false);
        manualButton.setSelected(false);
        repairButton.setSelected(false);
        zoomButton.setSelected(false);

        // SRC lets a red stroke replace a blue one outright instead of blending, and with
        // antialiasing off every marker pixel is either fully painted or untouched.
        keepPaint = new Paint();
        keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        keepPaint.setStrokeCap(Paint.Cap.ROUND);
        keepPaint.setStrokeJoin(Paint.Join.ROUND);
        keepPaint.setAntiAlias(false);
        keepPaint.setColor(Color.BLUE);

        erasePaint = new Paint();
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setAntiAlias(true);

        // turns every pixel that is not fully transparent into opaque white
        float alpha = 255.0f;
        // With alpha2 at zero the color inputs drop out and every output channel becomes 255 times
        // the source alpha; a pixel with alpha 1 gives 255 after clamping, and only alpha 0 stays
        // 0.
        float alpha2 = 0.0f;
        ColorMatrixColorFilter colorFilter =
                new ColorMatrixColorFilter(new ColorMatrix(
                        new float[]{
                                alpha2, 0, 0, alpha, 0,
                                0, alpha2, 0, alpha, 0,
                                0, 0, alpha2, alpha, 0,
                                0, 0, 0, alpha, 0}));
        dimPaint = new Paint();
        dimPaint.setColorFilter(colorFilter);

        repairPaint = new Paint();
        repairPaint.setColor(Color.WHITE);
        repairPaint.setStrokeCap(Paint.Cap.ROUND);
        repairPaint.setStrokeJoin(Paint.Join.ROUND);
        repairPaint.setAntiAlias(true);

        // Applied when the original bitmap is drawn over the overlay, so only original pixels
        // under the white mask survive.
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Copies the composed overlay back into workingBitmap; where the overlay is transparent,
        // the working pixel there was transparent too.
        copyPaint = new Paint();
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        dirtyRect = new Rect();

        // cursor offset seek bar
        offsetSeekBar.setMax(90);
        // Slider range 0 to 90, starting at the maximum; the progress goes to the view as a cursor
        // offset in dip.
        offsetSeekBar.setProgress(90);
        imageView.setCursorOffsetDip(offsetSeekBar.getProgress());
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));

        // brush size seek bar
        seekBar.setMax(50);
        seekBar.setOnSeekBarChangeListener(new BrushSeekBarListener(this));

        // the cache gets a quarter of the heap that is still available
        final long totalMemory = Runtime.getRuntime().totalMemory();
        final long freeMemory = Runtime.getRuntime().freeMemory();
        final long usedMemory = totalMemory - freeMemory;
        final long maxMemory = Runtime.getRuntime().maxMemory();
        final long rest = (maxMemory - usedMemory) / 4;
        final int cacheByte = (int) rest;
        bitmapCache = new BitmapLruCache(this, cacheByte);
        if (savedInstanceState != null) {
            // Read with the keys onSaveInstanceState writes, so the file names of earlier
            // snapshots carry over.
            undoList = savedInstanceState.getStringArrayList(undoEraserKey);
            redoList = savedInstanceState.getStringArrayList(redoEraserKey);
        } else {
            undoList = new ArrayList<>();
            redoList = new ArrayList<>();
        }
        // Disabled until loading completes; enableUndoRedoButtons is the static entry point for
        // turning them on.
        updateUndoRedoButtons(false);

        if (savedInstanceState != null) {
            extractorUndoList = savedInstanceState.getStringArrayList(undoExtractorKey);
            extractorRedoList = savedInstanceState.getStringArrayList(redoExtractorKey);
        } else {
            extractorUndoList = new ArrayList<>();
            extractorRedoList = new ArrayList<>();
        }
        updateExtractorUndoRedoButtons(false);

        // Defaults only; onRestoreInstanceState runs after onCreate and replaces both from the
        // bundle.
        eraserWidthDip = 15.0;
        autoThreshold = 25.0;

        if (savedInstanceState != null) {
            selectedEraserButtonId = savedInstanceState.getInt(eraserButtonKey);
            selectedExtractorButtonId = savedInstanceState.getInt(extractorButtonKey);
        } else {
            selectedEraserButtonId = manualButton.getId();
            selectedExtractorButtonId = extractorKeepButton.getId();
        }

        // Sliders start disabled; selecting a drawing tool enables them.
        setAdjustControlsEnabled(false);
    }

    /**
     * Marks the chosen extractor sub-tool's button, sets the view mode and configures keepPaint:
     * keep paints blue and remove paints red, both with SRC, unselect switches to CLEAR so strokes
     * erase markers, and zoom disables the size sliders. An id that matches none of the four
     * changes nothing.
     */
    private void selectExtractorTool(int buttonId) {
        if (buttonId == extractorKeepButton.getId()) {
            selectedExtractorButtonId = buttonId;
            extractorKeepButton.setSelected(true);
            extractorRemoveButton.setSelected(false);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
            imageView.setMode(5);
            keepPaint.setColor(Color.BLUE);
            keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            imageView.setAddMode(true);
            setAdjustControlsEnabled(true);
        } else if (buttonId == extractorRemoveButton.getId()) {
            selectedExtractorButtonId = buttonId;
            extractorKeepButton.setSelected(false);
            extractorRemoveButton.setSelected(true);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
            imageView.setMode(6);
            keepPaint.setColor(Color.RED);
            keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            imageView.setAddMode(false);
            setAdjustControlsEnabled(true);
        } else if (buttonId == extractorUnselectButton.getId()) {
            selectedExtractorButtonId = buttonId;
            extractorKeepButton.setSelected(false);
            extractorRemoveButton.setSelected(false);
            extractorUnselectButton.setSelected(true);
            extractorZoomButton.setSelected(false);
            imageView.setMode(7);
            // Unselect leaves the color and the view's add mode as they were; CLEAR ignores the
            // color anyway.
            keepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setAdjustControlsEnabled(true);
        } else if (buttonId == extractorZoomButton.getId()) {
            selectedExtractorButtonId = buttonId;
            extractorKeepButton.setSelected(false);
            extractorRemoveButton.setSelected(false);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(true);
            imageView.setMode(8);
            setAdjustControlsEnabled(false);
        }
    }

    /**
     * Zoom tools disable these, since a pinch needs neither brush size nor cursor offset.
     */
    private void setAdjustControlsEnabled(boolean enabled) {
        seekBarTitle.setEnabled(enabled);
        seekBarValue.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        offsetTitle.setEnabled(enabled);
        offsetSeekBar.setEnabled(enabled);
    }

    /**
     * With false both buttons are disabled and their labels kept; with true each is enabled from
     * its list size, except while the extractor is active. Example: three undo entries enable undo
     * labelled 2, and an empty redo list shows the plain redo label, disabled.
     */
    private void updateUndoRedoButtons(boolean bEnabled) {
        if(!bEnabled) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            return;
        }
        if(undoList.size() > 1 && !extractorActive) {
            undoButton.setEnabled(true);
            undoButton.setText("" + (undoList.size() - 1));
        } else {
            undoButton.setEnabled(false);
            undoButton.setText(getText(R.string.undo));
        }
        if(redoList.size() > 0 && !extractorActive) {
            redoButton.setEnabled(true);
            redoButton.setText("" + redoList.size());
        } else {
            redoButton.setEnabled(false);
            redoButton.setText(getText(R.string.redo));
        }
    }

    /**
     * INVISIBLE keeps the panel's layout space, so the views around it don't shift.
     */
    private void setExtractorPanelVisible(boolean visible) {
        if(visible) {
            extractorPanel.setVisibility(View.VISIBLE);
        } else {
            extractorPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same rule as the eraser buttons but without the extractorActive check; a single entry is
     * only the current state, so undo needs two.
     */
    private void updateExtractorUndoRedoButtons(boolean bEnabled) {
        if(!bEnabled) {
            extractorUndoButton.setEnabled(false);
            extractorRedoButton.setEnabled(false);
            return;
        }
        if(extractorUndoList.size() > 1) {
            extractorUndoButton.setEnabled(true);
            extractorUndoButton.setText("" + (extractorUndoList.size() - 1));
        } else {
            extractorUndoButton.setEnabled(false);
            extractorUndoButton.setText(getText(R.string.undo));
        }
        if(extractorRedoList.size() > 0) {
            extractorRedoButton.setEnabled(true);
            extractorRedoButton.setText("" + extractorRedoList.size());
        } else {
            extractorRedoButton.setEnabled(false);
            extractorRedoButton.setText(getText(R.string.redo));
        }
    }

    // drops the newest eraser state and draws the one before it
    static void revertLastEraserState(EraserActivity activity) {
        // Needs at least two entries; on a cache miss the previous state is reloaded from its
        // file. The dropped name goes to DiscardHistoryTask, not to redoList, so the dropped state
        // can't be redone.
        if (activity.undoList.size() > 1) {
            String prevBitmapFile = activity.undoList.get(1);
            Bitmap prevBitmap = activity.bitmapCache.get(prevBitmapFile);
            if (prevBitmap == null) {
                prevBitmap = EraserFiles.loadBitmap(EraserFiles.filePath(activity, prevBitmapFile));
                activity.bitmapCache.put(prevBitmapFile, prevBitmap);
            }
            // Cleared first because drawBitmap with a null paint blends over the destination;
            // without clearing, pixels transparent in the old state would keep their current
            // content.
            activity.workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.workingCanvas.drawBitmap(prevBitmap, 0, 0, null);
            String nowBitmapFile = activity.undoList.remove(0);
            new DiscardHistoryTask(activity, nowBitmapFile).execute();
        }
    }

    /**
     * Static wrapper so code holding only the activity reference can re-enable the buttons from
     * their list sizes.
     */
    static void enableUndoRedoButtons(EraserActivity activity) {
        activity.updateUndoRedoButtons(true);
    }

    static void enableExtractorUndoRedoButtons(EraserActivity activity) {
        activity.updateExtractorUndoRedoButtons(true);
    }

    /**
     * Snapshots workingBitmap under a fresh name at the head of undoList, caches it and starts
     * SaveEraserTask; the buttons are disabled first and this method does not re-enable them.
     */
    final void pushEraserHistory() {
        updateUndoRedoButtons(false);
        // A mutable copy, so strokes that follow on workingBitmap leave the snapshot unchanged.
        Bitmap nowBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        String nowBitmapFile = EraserFiles.newFileName();
        undoList.add(0, nowBitmapFile);
        bitmapCache.put(nowBitmapFile, nowBitmap);
        SaveEraserTask task = new SaveEraserTask(this, nowBitmap, nowBitmapFile);
        task.execute();
    }

    /**
     * Redraws the snapshot at the head of undoList, the state saved at the last finger lift, which
     * drops a stroke still in progress; the lists themselves are not changed.
     */
    private void restoreEraserState() {
        if (undoList.size() > 0) {
            Bitmap prevBitmap;
            String prevBitmapFile = undoList.get(0);
            prevBitmap = bitmapCache.get(prevBitmapFile);
            if (prevBitmap == null) {
                prevBitmap = EraserFiles.loadBitmap(EraserFiles.filePath(this, prevBitmapFile));
                bitmapCache.put(prevBitmapFile, prevBitmap);
            }

            workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            workingCanvas.drawBitmap(prevBitmap, 0, 0, null);
            imageView.invalidate();
        }
    }

    /**
     * Extractor counterpart of pushEraserHistory: copies extractorBitmap, heads extractorUndoList
     * with its new name and starts SaveExtractorTask.
     */
    final void pushExtractorHistory() {
        updateExtractorUndoRedoButtons(false);
        Bitmap nowBitmap = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
        String nowBitmapFile = EraserFiles.newFileName();
        bitmapCache.put(nowBitmapFile, nowBitmap);
        extractorUndoList.add(0, nowBitmapFile);
        SaveExtractorTask task = new SaveExtractorTask(this, nowBitmap, nowBitmapFile);
        task.execute();
    }

    /**
     * Used when a second finger cancels an extractor stroke; redraws the last saved marker state
     * without changing the lists.
     */
    private void restoreExtractorState() {
        if(extractorUndoList.size() > 0) {
            Bitmap prevBitmap;
            String prevBitmapFile = extractorUndoList.get(0);
            prevBitmap = bitmapCache.get(prevBitmapFile);
            if (prevBitmap == null) {
                prevBitmap = EraserFiles.loadBitmap(EraserFiles.filePath(this, prevBitmapFile));
                bitmapCache.put(prevBitmapFile, prevBitmap);
            }
            extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(prevBitmap, 0, 0, null);
            imageView.invalidate();
        }
    }

    /**
     * Run after every extractor history change: on finger lift and after an extractor undo or
     * redo.
     */
    private void refreshExtractorHistory() {
        RefreshExtractorTask task = new RefreshExtractorTask(this);
        task.execute();
    }

    /**
     * The button icon always uses the opposite brightness to the frame background.
     */
    final void updateBackgroundColor() {
        Resources res = getResources();
        if(brightBackground) {
            canvasFrame.setBackgroundDrawable(
                    res.getDrawable(R.drawable.transparent_repeat_bright));
            backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.transparent_2x2_r_dark, 0, 0);
        } else {
            canvasFrame.setBackgroundDrawable(
                    res.getDrawable(R.drawable.transparent_repeat_dark));
            backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.transparent_2x2_r_bright, 0, 0);
        }
    }

    /**
     * Switches the main tool: it marks the chosen button, loads the slider with the value that
     * tool uses, sets the view mode and shows or hides the extractor panel. For the extractor,
     * extractorToolButtonId picks which sub-tool is selected.
     */
    final void selectTool(int buttonId, int extractorToolButtonId) {
        if(buttonId == extractorButton.getId()) {
            extractorButton.setSelected(true);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
            // Only the first entry switches the slider, locks the main undo and redo, and shows
            // the marker copy; a repeated tap while active only reselects the sub-tool.
            if(!extractorActive) {
                extractorActive = true;
                seekBarTitle.setText(getResources().getString(R.string.marker_size));
                seekBar.setProgress((int)eraserWidthDip);
                updateSeekBarValueText();
                updateUndoRedoButtons(false);
                if(markerBitmap == null) {
                    markerBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                imageView.setOriginalBitmap(markerBitmap);
            }
            setExtractorPanelVisible(true);
            selectExtractorTool(extractorToolButtonId);
        } else if(buttonId == autoButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(true);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
            // Auto reuses the size slider for autoThreshold rather than a brush width.
            seekBarTitle.setText(getResources().getString(R.string.auto_threshold));
            seekBar.setProgress((int)autoThreshold);
            updateSeekBarValueText();
            imageView.setMode(1);
            imageView.setAddMode(false);
            setAdjustControlsEnabled(true);
            setExtractorPanelVisible(false);
        } else if(buttonId == manualButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(true);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
            seekBarTitle.setText(getResources().getString(R.string.manual_size));
            seekBar.setProgress((int)eraserWidthDip);
            updateSeekBarValueText();
            imageView.setMode(2);
            imageView.setAddMode(false);
            setAdjustControlsEnabled(true);
            setExtractorPanelVisible(false);
        } else if(buttonId == repairButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(true);
            zoomButton.setSelected(false);
            seekBarTitle.setText(getResources().getString(R.string.repair_size));
            seekBar.setProgress((int)eraserWidthDip);
            updateSeekBarValueText();
            imageView.setMode(3);
            imageView.setAddMode(true);
            setAdjustControlsEnabled(true);
            setExtractorPanelVisible(false);
        } else if(buttonId == zoomButton.getId()) {
            // Zoom keeps the slider value but disables it, as selectExtractorTool does for
            // extractor zoom.
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(true);
            imageView.setMode(4);
            setAdjustControlsEnabled(false);
            setExtractorPanelVisible(false);
        }
        // Redraws for every id, even one that matched no tool.
        imageView.invalidate();
    }

    /**
     * Pads single digits with a leading space, so the value keeps two characters: 7 shows as " 7"
     * and 12 as "12".
     */
    final void updateSeekBarValueText() {
        int p = seekBar.getProgress();
        if(p < 10) {
            seekBarValue.setText(" " + p);
        } else {
            seekBarValue.setText(String.valueOf(p));
        }
    }

    /**
     * Leaves extractor mode: the watershed result, if one was produced, is pushed as a single
     * eraser history entry before the buttons are re-enabled, so it can be undone. The view goes
     * back to originalBitmap and FinishExtractorTask is started.
     */
    final void finishExtractor() {
        extractorActive = false;
        if(waterShedDone) {
            waterShedDone = false;
            pushEraserHistory();
        }
        updateUndoRedoButtons(true);
        imageView.setOriginalBitmap(originalBitmap);
        FinishExtractorTask task = new FinishExtractorTask(this);
        task.execute();
    }

    /**
     * Gathers the marker copy and the marker strokes as int arrays, lets the native watershed fill
     * the first buffer, and writes that buffer into workingBitmap; the return value also sets
     * waterShedDone for finishExtractor.
     */
    final boolean runWaterShed() {
        int width = markerBitmap.getWidth();
        int height = markerBitmap.getHeight();

        // Two full-size buffers: a 1000 by 800 image needs 800,000 ints each, about 3.2 MB per
        // array.
        int[] intBuffer = new int[width * height];
        int[] extractorBuffer = new int[width * height];
        markerBitmap.getPixels(
                intBuffer, 0, width,
                0, 0, width, height);
        extractorBitmap.getPixels(
                extractorBuffer, 0, width,
                0, 0, width, height);
        boolean bFilled = nativeWaterShed(
                intBuffer, extractorBuffer,
                width, height);
        // The buffer is written back even when the native call returns false.
        workingBitmap.setPixels(intBuffer, 0,  width,
                0,  0,  width, height);
        waterShedDone = bFilled;
        return bFilled;
    }

    /**
     * Starts the automatic fill at the cursor, limited to the part of the image now visible; it
     * returns early when the view reports no visible rectangle, the rectangle is empty, the cursor
     * is outside it, or the pixel under it is already transparent.
     */
    final void floodFillAtCursor() {
        int x0 = (int)imageView.getCursorPointXOnImage();
        int y0 = (int)imageView.getCursorPointYOnImage();
        Rect bounds = imageView.getVisibleRectOnImage();
        if(bounds == null) {
            return;
        }
        int xmin = bounds.left;
        int ymin = bounds.top;
        int xmax = bounds.right;
        int ymax = bounds.bottom;
        int width = xmax - xmin;
        int height = ymax - ymin;
        if(width == 0 || height == 0) {
            return;
        }
        // the cursor has to lie inside the visible area, off its one pixel border
        if(x0 < xmin + 1 || y0 < ymin + 1 || x0 > xmax - 1 || y0 > ymax - 1) {
            // Example: for a visible span from 0 to 100, x0 values of 0 and 100 stop here while 1
            // through 99 continue.
            return;
        }
        int color = workingBitmap.getPixel(x0, y0);
        // Nothing to fill from a pixel that is already erased.
        if(Color.alpha(color) == 0) {
            return;
        }
        // Argument order matters: width, cursor y, top, cursor x, left, height.
        FloodFillTask task = new FloodFillTask(this, width, y0, ymin, x0, xmin, height);
        task.execute();
    }

    /**
     * Asks before stopping; the choice is handled by StopEditingListener or CancelListener.
     */
    public final void confirmStopEditing() {
        new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppAlertDialog))
                .setTitle(getResources().getText(
                        R.string.dialog_title_stop_editing))
                .setMessage(getResources().getText(
                        R.string.dialog_message_stop_editing))
                .setPositiveButton(
                        getResources().getText(
                                R.string.stop_editing),
                        new StopEditingListener(this))
                .setNegativeButton(
                        getResources().getText(
                                R.string.cancel),
                        new CancelListener(this))
                .show();
    }

    /**
     * Handles every button except back, help, done and background: extractor sub-tools, both
     * undo/redo pairs and the main tools.
     */
    @Override
    public void onClick(View button) {
        // Any button other than auto clears a pending auto action.
        if (button.getId() != R.id.eraserAutoButton) autoPending = false;
        switch (button.getId()) {
            case R.id.eraserExtractorKeepButton:
            case R.id.eraserExtractorRemoveButton:
            case R.id.eraserExtractorUnselectButton:
            case R.id.eraserExtractorZoomButton: {
                selectExtractorTool(button.getId());
                imageView.invalidate();
                break;
            }
            case R.id.eraserExtractorUndoButton: {
                // Index 1 holds the state before the current one; one entry alone is just the
                // current state.
                if(extractorUndoList.size() > 1) {
                    updateExtractorUndoRedoButtons(false);
                    String prevBitmapFile = extractorUndoList.get(1);
                    Bitmap prevBitmap = bitmapCache.get(prevBitmapFile);
                    // A cache hit swaps the state right away; a miss leaves the buttons disabled
                    // and hands the file to LoadUndoTask.
                    if (prevBitmap != null) {
                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(prevBitmap, 0, 0, null);
                        imageView.invalidate();
                        String nowBitmapFile = extractorUndoList.get(0);
                        // The current name moves to the head of the redo list; remove by name
                        // drops its first occurrence from the undo list.
                        extractorRedoList.add(0, nowBitmapFile);
                        extractorUndoList.remove(nowBitmapFile);
                        updateExtractorUndoRedoButtons(true);
                        refreshExtractorHistory();
                        break;
                    } else {
                        LoadUndoTask task = new LoadUndoTask(this, prevBitmapFile);
                        task.execute();
                        break;
                    }
                }
                break;
            }
            case R.id.eraserExtractorRedoButton: {
                // Index 0 of the redo list is the most recently undone state; on a hit it becomes
                // the new head of the undo list.
                if(extractorRedoList.size() > 0) {
                    updateExtractorUndoRedoButtons(false);
                    String nextBitmapFile = extractorRedoList.get(0);
                    Bitmap nextBitmap = bitmapCache.get(nextBitmapFile);
                    if (nextBitmap != null) {
                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(nextBitmap, 0, 0, null);
                        imageView.invalidate();
                        extractorUndoList.add(0, nextBitmapFile);
                        extractorRedoList.remove(nextBitmapFile);
                        updateExtractorUndoRedoButtons(true);
                        refreshExtractorHistory();
                        break;
                    } else {
                        LoadRedoTask task = new LoadRedoTask(this, nextBitmapFile);
                        task.execute();
                        break;
                    }
                }
                break;
            }
            // Same swap as the extractor undo, on workingCanvas, and with no refresh task
            // afterwards.
            case R.id.eraserUndoButton: {
                if(undoList.size() > 1) {
                    updateUndoRedoButtons(false);
                    String prevBitmapFile = undoList.get(1);
                    Bitmap prevBitmap = bitmapCache.get(prevBitmapFile);
                    if (prevBitmap != null) {
                        workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        workingCanvas.drawBitmap(prevBitmap, 0, 0, null);
                        imageView.invalidate();
                        String nowBitmapFile = undoList.get(0);
                        redoList.add(0, nowBitmapFile);
                        undoList.remove(nowBitmapFile);
                        updateUndoRedoButtons(true);
                        break;
                    } else {
                        LoadEraserUndoTask task = new LoadEraserUndoTask(this, prevBitmapFile);
                        task.execute();
                        break;
                    }
                }
                break;
            }
            case R.id.eraserRedoButton: {
                if(redoList.size() > 0) {
                    updateUndoRedoButtons(false);
                    String nextBitmapFile = redoList.get(0);
                    Bitmap nextBitmap = bitmapCache.get(nextBitmapFile);
                    if (nextBitmap != null) {
                        workingCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        workingCanvas.drawBitmap(nextBitmap, 0, 0, null);
                        imageView.invalidate();
                        undoList.add(0, nextBitmapFile);
                        redoList.remove(nextBitmapFile);
                        updateUndoRedoButtons(true);
                        break;
                    } else {
                        LoadEraserRedoTask task = new LoadEraserRedoTask(this, nextBitmapFile);
                        task.execute();
                        break;
                    }
                }
                break;
            }
            // Passes the remembered sub-tool, so returning to the extractor restores the last
            // selection.
            case R.id.eraserExtractorButton:
                selectTool(button.getId(), selectedExtractorButtonId);
                break;
            case R.id.eraserAutoButton:
            case R.id.eraserManualButton:
            case R.id.eraserRepairButton:
            case R.id.eraserZoomButton:
                // Leaving the extractor happens straight away when its history holds at most the
                // initial state and nothing was undone; otherwise a dialog asks first, and
                // ExitConfirmListener receives the tapped button.
                if(extractorActive) {
                    if(extractorUndoList.size() < 2 && extractorRedoList.size() == 0) {
                        finishExtractor();
                        selectTool(button.getId(), selectedExtractorButtonId);
                        break;
                    } else {
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(this, R.style.AppAlertDialog))
                                .setTitle(getResources().getText(
                                        R.string.dialog_title_exit_extractor))
                                .setMessage(getResources().getText(
                                        R.string.dialog_message_exit_extractor))
                                .setPositiveButton(
                                        getResources().getText(
                                                R.string.exit_extractor),
                                        new ExitConfirmListener(this, button))
                                .setNegativeButton(
                                        getResources().getText(
                                                R.string.cancel),
                                        new ExitCancelListener(this))
                                .show();
                        break;
                    }
                } else {
                    selectTool(button.getId(), selectedExtractorButtonId);
                    break;
                }
            // Back, help, done and background buttons have their own listeners and never reach
            // this switch.
            default:
                break;
        }
    }

    /**
     * Runs after onStart, so these values replace the defaults set in onCreate; a key missing from
     * the bundle gives 0.0.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        try {
            eraserWidthDip = state.getDouble(eraserWidthKey);
            autoThreshold = state.getDouble(autoThresholdKey);
        } catch (Exception ex) {
        }
    }

    /**
     * Stores everything that onCreate and onRestoreInstanceState read back, under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putStringArrayList(undoEraserKey,
                undoList);
        state.putStringArrayList(redoEraserKey,
                redoList);
        state.putStringArrayList(undoExtractorKey,
                extractorUndoList);
        state.putStringArrayList(redoExtractorKey,
                extractorRedoList);

        state.putDouble(eraserWidthKey, eraserWidthDip);
        state.putDouble(autoThresholdKey, autoThreshold);
        state.putBoolean("KEY_OF_IS_BRIGHT", brightBackground);

        // Manual is the fallback when no tool button is selected, matching the onCreate default.
        int eraserId = manualButton.getId();
        if(extractorButton.isSelected()) {
            eraserId = extractorButton.getId();
        } else if(autoButton.isSelected()) {
            eraserId = autoButton.getId();
        } else if(repairButton.isSelected()) {
            eraserId = repairButton.getId();
        } else if(zoomButton.isSelected()) {
            eraserId = zoomButton.getId();
        }
        state.putInt(eraserButtonKey, eraserId);

        // Keep is the fallback for the extractor sub-tool.
        int extractorId = extractorKeepButton.getId();
        if(extractorRemoveButton.isSelected()) {
            extractorId = extractorRemoveButton.getId();
        } else if(extractorUnselectButton.isSelected()) {
            extractorId = extractorUnselectButton.getId();
        } else if(extractorZoomButton.isSelected()) {
            extractorId = extractorZoomButton.getId();
        }
        state.putInt(extractorButtonKey, extractorId);
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the images are loaded only once, on the first resume
        if (!initialLoadStarted) {
            // initialLoadStarted is an instance field, so a recreated activity loads again.
            initialLoadStarted = true;
            new InitialLoadTask(this).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The ad view is released before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        fbAdView.destroy();
        super.onDestroy();
    }

    /**
     * Back shows the stop-editing dialog instead of finishing right away; other keys keep their
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmStopEditing();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Dispatches a touch by the selected tool: extractor strokes draw on extractorBitmap, manual
     * and repair strokes on workingBitmap, auto waits for the lift to fill, and zoom tools go to
     * the view's gesture handler. Drawing tools save history on ACTION_UP, and a second finger
     * turns the input into a view gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.eraserImageView) {
            return false;
        }

        autoPending = false;
        // Multi-finger handling applies only while neither zoom tool is active; in zoom, every
        // event reaches handleGesture at the bottom.
        if (!zoomButton.isSelected() &&
                !(extractorButton.isSelected() && extractorZoomButton.isSelected())) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) moveCount = 0;
            else if (event.getAction() == MotionEvent.ACTION_MOVE) moveCount++;

            if (event.getPointerCount() > 1) {
                if (!twoTouchActive) {
                    twoTouchActive = true;
                    // a second finger right after the first one drops the stroke, a later one keeps it
                    if (moveCount < 5) {
                        if (extractorButton.isSelected()) {
                            restoreExtractorState();
                        } else if (manualButton.isSelected()) {
                            restoreEraserState();
                        } else if (repairButton.isSelected()) {
                            restoreEraserState();
                        }
                    } else {
                        if (extractorButton.isSelected()) {
                            pushExtractorHistory();
                        } else if (manualButton.isSelected()) {
                            pushEraserHistory();
                        } else if (repairButton.isSelected()) {
                            pushEraserHistory();
                        }

                    }
                }
                return imageView.handleGesture(event);
            }
            // After a pinch, single-finger events are consumed without drawing until the finger
            // lifts; that lift goes to the gesture handler and ends the pinch.
            if (twoTouchActive) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    twoTouchActive = false;
                    return imageView.handleGesture(event);
                }
                return true;
            }
        }
        // Extractor sub-tools other than zoom paint with keepPaint, whose color and mode say
        // whether this stroke keeps, removes or clears markers.
        if ((extractorButton.isSelected()) &&
                !extractorZoomButton.isSelected()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Width is twice the view's cursor radius in image coordinates and stays fixed for
                // the whole stroke.
                strokeWidth = imageView.getCursorRadiusOnImage() * 2.0f;

                keepPaint.setStrokeWidth((float) strokeWidth);
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();
                lastX = x2;
                lastY = y2;
                // A dot on DOWN leaves a mark even for a tap with no movement.
                extractorCanvas.drawCircle(
                        (float) x2,
                        (float) y2,
                        (float) strokeWidth / 2.0f,
                        keepPaint);

                imageView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();

                // Round caps and joins let consecutive segments join without gaps.
                extractorCanvas.drawLine(
                        (float) lastX,
                        (float) lastY,
                        (float) x2, (float) y2,
                        keepPaint);

                imageView.invalidate();

                lastX = x2;
                lastY = y2;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The stroke becomes a history entry, then the refresh task runs.
                pushExtractorHistory();
                refreshExtractorHistory();
                return true;
            }
        } else if (autoButton.isSelected()) {
            // DOWN and MOVE only move the cursor, so the user can aim; the fill uses its position
            // on lift.
            if(event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                imageView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                imageView.invalidate();
                floodFillAtCursor();
                return true;
            }
        } else if (manualButton.isSelected()) {
            // Manual erasing punches transparent circles and lines straight into workingBitmap
            // with erasePaint.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                strokeWidth = imageView.getCursorRadiusOnImage() * 2.0f;
                erasePaint.setStrokeWidth((float) strokeWidth);
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();
                lastX = x2;
                lastY = y2;
                workingCanvas.drawCircle(
                        (float) x2,
                        (float) y2,
                        (float) strokeWidth / 2.0f,
                        erasePaint);

                imageView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();

                workingCanvas.drawLine(
                        (float) lastX,
                        (float) lastY,
                        (float) x2, (float) y2,
                        erasePaint);

                imageView.invalidate();

                lastX = x2;
                lastY = y2;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // One history entry per stroke, taken on lift.
                pushEraserHistory();
                return true;
            }
        } else if (repairButton.isSelected()) {
            // brings back the original pixels under the brush
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each repair event works in the rectangle around the segment: the overlay gets a
                // white silhouette of the visible working pixels plus the white brush stroke,
                // SRC_IN keeps original pixels only there, and SRC copies the result back. Working
                // pixels already visible inside the rectangle are rewritten with their original
                // colors as well.
                strokeWidth = imageView.getCursorRadiusOnImage() * 2.0f;

                repairPaint.setStrokeWidth((float) strokeWidth);
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();
                lastX = x2;
                lastY = y2;
                // On DOWN lastX equals x2, so the rectangle is the brush square: x2 of 50 with a
                // stroke of 20 gives left 40 and right 60.
                int l = (int) Math.max(0.0, Math.min(x2, lastX) - strokeWidth / 2);
                int t = (int) Math.max(0.0, Math.min(y2, lastY) - strokeWidth / 2);
                int r = (int) Math.min(maxX, Math.max(x2, lastX) + strokeWidth / 2);
                int b = (int) Math.min(maxY, Math.max(y2, lastY) + strokeWidth / 2);

                dirtyRect.set(l, t, r, b);
                // Clearing first keeps silhouettes from earlier events out of this rectangle.
                overlayCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                overlayCanvas.drawBitmap(workingBitmap, dirtyRect, dirtyRect, dimPaint);
                overlayCanvas.drawCircle(
                        (float) x2,
                        (float) y2,
                        (float) strokeWidth / 2.0f,
                        repairPaint);
                // Only original pixels where the overlay has alpha survive, that is under the
                // brush or under already visible pixels.
                overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, maskPaint);
                workingCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, copyPaint);
                imageView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                double eventX = event.getX();
                double eventY = event.getY();
                imageView.moveCursor(eventX, eventY);
                double x2 = imageView.getCursorPointXOnImage();
                double y2 = imageView.getCursorPointYOnImage();
                // Example: moving from x 40 to 60 with a stroke of 20 gives left 30 and right 70,
                // before clamping to 0 and maxX.
                int l = (int)Math.max(0, Math.min(x2, lastX) - strokeWidth / 2);
                int t = (int)Math.max(0, Math.min(y2, lastY) - strokeWidth / 2);
                int r = (int)Math.min(maxX, Math.max(x2, lastX) + strokeWidth / 2);
                int b = (int)Math.min(maxY, Math.max(y2, lastY) + strokeWidth / 2);
                dirtyRect.set(l, t, r, b);
                overlayCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                overlayCanvas.drawBitmap(workingBitmap, dirtyRect, dirtyRect, dimPaint);
                overlayCanvas.drawLine(
                        (float)lastX,
                        (float)lastY,
                        (float)x2, (float)y2,
                        repairPaint);
                overlayCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, maskPaint);
                workingCanvas.drawBitmap(overlayBitmap, dirtyRect, dirtyRect, copyPaint);

                imageView.invalidate();

                lastX = x2;
                lastY = y2;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // As with manual erasing, the lift saves the repaired image as one undo step.
                pushEraserHistory();
                return true;
            }
        } else if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
            // Both zoom tools leave all events, including single-finger ones, to the view's
            // gesture handling.
            return imageView.handleGesture(event);
        }
        // Events no branch handles, such as a cancel or a touch with no tool selected, are
        // reported unconsumed.
        return false;
    }
}
