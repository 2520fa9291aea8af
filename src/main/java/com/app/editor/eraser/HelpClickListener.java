/*
 * Each click builds and shows a new dialog with the help title and message, themed by wrapping the
 * activity in the app's alert style. Its only button has a null listener and just closes it.
 */
package com.app.editor.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.photo.cut.out.selfieeditor.R;

/**
 * Shows what each tool does.
 */
class HelpClickListener implements View.OnClickListener {

    private final EraserActivity activity;

    HelpClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog))
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_message)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
