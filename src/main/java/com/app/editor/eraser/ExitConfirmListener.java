/*
 * Confirming first ends the extractor and then selects the tool for the clicked button, also
 * passing the extractor button id kept on the activity.
 */
package com.app.editor.eraser;

import android.content.DialogInterface;
import android.view.View;

/**
 * The exit-extractor dialog's confirm button: leaves the extractor for the tool whose button was
 * clicked.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

    private final EraserActivity activity;
    private final View button;

    ExitConfirmListener(EraserActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishExtractor();
        // finishExtractor runs first, so the new tool is selected after the extractor has ended.
        activity.selectTool(button.getId(), activity.selectedExtractorButtonId);
    }
}
