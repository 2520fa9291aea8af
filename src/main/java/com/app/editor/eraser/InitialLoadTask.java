/*
 * Decodes the bitmaps off the main thread. Then, on the main thread, it installs them and their
 * canvases on the activity, records first history entries on a fresh start, and enables the tools,
 * undo and redo, and the title-back and done buttons. Whether the undo list is empty is the one
 * test for a fresh start, and both phases use it.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

/**
 * Loads the picture named by the starting Intent's data and sets up the editor's bitmaps. A
 * recreated activity, whose undo list is not empty, takes the working bitmap and the marks back
 * from the files of their newest history entries instead of recording new first entries.
 */
class InitialLoadTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private Bitmap original;
    private Bitmap working;
    private Bitmap marks;

    InitialLoadTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The original is always decoded from the Intent's path, because the view draws it under
        // the working bitmap in some modes.
        original = EraserFiles.loadBitmap(activity.getIntent().getData().getPath());
        if (activity.undoList.isEmpty()) {
            // copy with mutable set to true gives a bitmap the working canvas can draw into, while
            // the original stays unchanged.
            working = original.copy(Bitmap.Config.ARGB_8888, true);
            // createBitmap with ARGB_8888 starts fully transparent, so there are no marks yet.
            marks = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // Index 0 is the newest entry, since trimHistory drops entries from the end. The copy
            // is mutable because decodeFile's result is immutable by default.
            working = EraserFiles.loadBitmap(EraserFiles.filePath(activity,
                    activity.undoList.get(0))).copy(Bitmap.Config.ARGB_8888, true);
            // Here extractorUndoList must be non-empty whenever undoList is.
            marks = EraserFiles.loadBitmap(EraserFiles.filePath(activity,
                    activity.extractorUndoList.get(0))).copy(Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        int width = original.getWidth();
        int height = original.getHeight();
        activity.originalBitmap = original;
        activity.workingBitmap = working;
        activity.workingCanvas = new Canvas(working);
        // The overlay is always new and empty and has no history.
        activity.overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        activity.overlayCanvas = new Canvas(activity.overlayBitmap);
        activity.extractorBitmap = marks;
        activity.extractorCanvas = new Canvas(marks);
        // maxX and maxY are the picture's size in pixels.
        activity.maxX = width;
        activity.maxY = height;
        activity.imageView.setOriginalBitmap(original);
        activity.imageView.setWorkingBitmap(working);
        activity.imageView.setExtractorBitmap(marks);
        // This runs after the bitmaps and the view are set, so the first entries hold the loaded
        // picture and the blank marks.
        if (activity.undoList.isEmpty()) {
            activity.pushEraserHistory();
            activity.pushExtractorHistory();
        }
        activity.selectTool(activity.selectedEraserButtonId, activity.selectedExtractorButtonId);
        EraserActivity.enableUndoRedoButtons(activity);
        EraserActivity.enableExtractorUndoRedoButtons(activity);
        // Title back and done are made clickable here, once the bitmaps they act on exist.
        activity.titleBackButton.setClickable(true);
        activity.doneButton.setClickable(true);
    }
}
