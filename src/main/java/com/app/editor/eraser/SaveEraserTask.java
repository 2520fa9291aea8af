/*
 * Saves a bitmap to its history file off the main thread, then trims the lists and refreshes the
 * buttons on the main thread. SaveExtractorTask reuses the save and the trimming for the
 * extractor's pair of lists.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Writes a new eraser history entry to its file. The new entry ends the redo branch, and the undo
 * list keeps at most historyLimit entries.
 */
class SaveEraserTask extends AsyncTask<Void, Void, Void> {

    /**
     * Package-private so that SaveExtractorTask can reach the activity.
     */
    final EraserActivity activity;
    private final Bitmap bitmap;
    private final String fileName;

    SaveEraserTask(EraserActivity activity, Bitmap bitmap, String fileName) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EraserFiles.savePng(bitmap, EraserFiles.filePath(activity, fileName));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        trimHistory(activity.undoList, activity.redoList);
        EraserActivity.enableUndoRedoButtons(activity);
    }

    final void trimHistory(ArrayList<String> undoList, ArrayList<String> redoList) {
        // The whole redo list goes, each entry losing both its cached bitmap and its file.
        while (!redoList.isEmpty()) {
            EraserFiles.discard(activity, redoList.remove(0));
        }
        // Index 0 is the newest entry, so the oldest go from the end: with a historyLimit of 10
        // and 12 entries, the last two are discarded.
        while (undoList.size() > activity.historyLimit) {
            EraserFiles.discard(activity, undoList.remove(undoList.size() - 1));
        }
    }
}
