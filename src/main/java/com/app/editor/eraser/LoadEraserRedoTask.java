/*
 * The same as LoadEraserUndoTask, except that the reload clicks the eraser redo button.
 */
package com.app.editor.eraser;

/**
 * Eraser redo on a cache miss, as LoadEraserUndoTask.
 */
class LoadEraserRedoTask extends LoadEraserUndoTask {

    LoadEraserRedoTask(EraserActivity activity, String nextBitmapFile) {
        super(activity, nextBitmapFile, activity.redoButton);
    }
}
