/*
 * A dialog button handler that only dismisses, leaving the editor's state as it was.
 */
package com.app.editor.eraser;

import android.content.DialogInterface;

/**
 * The stop-editing dialog's cancel button: the dialog closes and editing goes on.
 */
class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(EraserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
