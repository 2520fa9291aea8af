/*
 * Deletes one history entry's cached bitmap and file off the main thread, then refreshes the undo
 * and redo buttons.
 */
package com.app.editor.eraser;

import android.os.AsyncTask;

/**
 * Drops an eraser history entry that revertLastEraserState took off the undo list.
 */
class DiscardHistoryTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private final String fileName;

    DiscardHistoryTask(EraserActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EraserFiles.discard(activity, fileName);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread after the deletion, so the buttons match the shortened
        // lists.
        EraserActivity.enableUndoRedoButtons(activity);
    }
}
