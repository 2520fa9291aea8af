/*
 * Runs runWaterShed off the main thread, then, on the main thread, redraws the view and refreshes
 * the extractor undo and redo buttons.
 */
package com.app.editor.eraser;

import android.os.AsyncTask;

/**
 * Runs the watershed on the current marks after a stroke, an undo or a redo in the extractor.
 */
class RefreshExtractorTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;

    RefreshExtractorTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.runWaterShed();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.imageView.invalidate();
        // The buttons are refreshed only after the watershed has finished, on the main thread.
        EraserActivity.enableExtractorUndoRedoButtons(activity);
    }
}
