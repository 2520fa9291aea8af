/*
 * The same as LoadEraserUndoTask, except that the reload clicks the extractor undo button.
 */
package com.app.editor.eraser;

/**
 * Extractor undo on a cache miss, as LoadEraserUndoTask.
 */
class LoadUndoTask extends LoadEraserUndoTask {

    LoadUndoTask(EraserActivity activity, String prevBitmapFile) {
        super(activity, prevBitmapFile, activity.extractorUndoButton);
    }
}
