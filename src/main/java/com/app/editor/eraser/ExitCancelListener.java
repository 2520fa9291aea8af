/*
 * Reuses CancelListener unchanged: the dialog only dismisses, and the extractor keeps its marks.
 */
package com.app.editor.eraser;

/**
 * The exit-extractor dialog's cancel button: the dialog closes and the extractor stays as it is,
 * as CancelListener.
 */
class ExitCancelListener extends CancelListener {

    ExitCancelListener(EraserActivity activity) {
        super(activity);
    }
}
