/*
 * The same as LoadEraserUndoTask, except that the reload clicks the extractor redo button.
 */
package com.app.editor.eraser;

/**
 * Extractor redo on a cache miss, as LoadEraserUndoTask.
 */
class LoadRedoTask extends LoadEraserUndoTask {

    LoadRedoTask(EraserActivity activity, String nextBitmapFile) {
        super(activity, nextBitmapFile, activity.extractorRedoButton);
    }
}
