/*
 * Decodes a history file off the main thread, caches it under its file name, then clicks the given
 * button again so that onClick finds the bitmap cached. The subclasses differ only in which button
 * they click.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;

/**
 * Eraser undo on a cache miss: reads the entry's file and caches it, then clicks the button
 * again so that the cache-hit branch of onClick does the step.
 */
class LoadEraserUndoTask extends AsyncTask<Void, Void, Bitmap> {

    private final EraserActivity activity;
    private final String fileName;
    private final Button button;

    LoadEraserUndoTask(EraserActivity activity, String prevBitmapFile) {
        // Defaults to the eraser undo button.
        this(activity, prevBitmapFile, activity.undoButton);
    }

    LoadEraserUndoTask(EraserActivity activity, String fileName, Button button) {
        this.activity = activity;
        this.fileName = fileName;
        this.button = button;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return EraserFiles.loadBitmap(EraserFiles.filePath(activity, fileName));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Caching comes before the click because onClick needs the entry present to take the
        // cache-hit branch.
        activity.bitmapCache.put(fileName, bitmap);
        activity.onClick(button);
    }
}
