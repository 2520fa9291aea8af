/*
 * On a click, writes the working bitmap as a PNG under a fresh random name, returns the file's Uri
 * as an OK result and closes the activity.
 */
package com.app.editor.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Hands the cut-out back: a PNG of the working bitmap in the app's files dir, named by the
 * result Intent's data.
 */
class DoneClickListener implements View.OnClickListener {

    private final EraserActivity activity;

    DoneClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File file = new File(activity.getFilesDir(), EraserFiles.newFileName());
        // The file is written on the main thread; if writing fails, savePng throws, so neither
        // setResult nor finish runs.
        EraserFiles.savePng(activity.workingBitmap, file.getPath());
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.finish();
    }
}
