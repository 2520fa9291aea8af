/*
 * Passes the click to confirmStopEditing, so the title-bar button and the back key share one
 * confirmation path.
 */
package com.app.editor.eraser;

import android.view.View;

/**
 * The title bar's back button asks as the back key does.
 */
class TitleBackClickListener implements View.OnClickListener {

    private final EraserActivity activity;

    TitleBackClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmStopEditing();
    }
}
