/*
 * Each click flips the activity's brightBackground flag and then has the activity apply it, so the
 * flag and the shown background change together.
 */
package com.app.editor.eraser;

import android.view.View;

/**
 * Switches the canvas between the light and the dark background.
 */
class BackgroundColorClickListener implements View.OnClickListener {

    private final EraserActivity activity;

    BackgroundColorClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Flipping instead of setting a value means two clicks bring back the starting background.
        activity.brightBackground = !activity.brightBackground;
        activity.updateBackgroundColor();
    }
}
