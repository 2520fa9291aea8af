package com.app.editor.eraser;

import android.content.DialogInterface;

/**
 * The exit-extractor dialog's cancel button: the dialog closes and the extractor stays as it is.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(EraserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
