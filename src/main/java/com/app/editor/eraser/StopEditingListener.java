/*
 * Confirms leaving the editor: it sets RESULT_CANCELED before finish, so the caller receives a
 * cancel instead of a cut-out.
 */
package com.app.editor.eraser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The stop-editing dialog's stop button: the activity finishes without a result.
 */
class StopEditingListener implements DialogInterface.OnClickListener {

    private final EraserActivity activity;

    StopEditingListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
