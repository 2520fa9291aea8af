/*
 * Writes the file the same way as SaveEraserTask; only the step after the save differs, trimming
 * the extractor lists and refreshing the extractor buttons.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;

/**
 * SaveEraserTask for the extractor marks and the extractor lists.
 */
class SaveExtractorTask extends SaveEraserTask {

    SaveExtractorTask(EraserActivity activity, Bitmap bitmap, String fileName) {
        super(activity, bitmap, fileName);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The list pair is passed in, so the same trimming rule applies to the marks' history.
        trimHistory(activity.extractorUndoList, activity.extractorRedoList);
        EraserActivity.enableExtractorUndoRedoButtons(activity);
    }
}
