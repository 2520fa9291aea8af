/*
 * Clears the extractor in three phases. On the main thread it copies the entry names and empties
 * the lists and the marks. Off the main thread it deletes those entries. Back on the main thread
 * it records a history entry of the cleared marks.
 */
package com.app.editor.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * After finishExtractor: clears the marks and their history, which starts again with one empty
 * entry, and drops the marker bitmap, so that the next extraction starts from the working bitmap
 * as it is then.
 */
class FinishExtractorTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private final ArrayList<String> dropped = new ArrayList<>();

    FinishExtractorTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // The names are copied before the lists are cleared, because doInBackground runs later and
        // still needs them.
        dropped.addAll(activity.extractorUndoList);
        dropped.addAll(activity.extractorRedoList);
        activity.extractorUndoList.clear();
        activity.extractorRedoList.clear();
        // CLEAR mode makes every marks pixel transparent; the colour argument is ignored.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.markerBitmap = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (String fileName : dropped) {
            EraserFiles.discard(activity, fileName);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs only after every old entry has been discarded, so the cleared marks become the
        // sole entry.
        activity.pushExtractorHistory();
        activity.imageView.invalidate();
    }
}
