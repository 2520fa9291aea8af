/*
 * Sends the one seek bar's value to the setting the selected tool uses, checking the auto button
 * on every change. On release in the auto tool, while a fill is pending, it undoes that fill and
 * repeats it.
 */
package com.app.editor.eraser;

import android.widget.SeekBar;

/**
 * The one 0-50 seek bar: the threshold in the auto tool, the brush size in the others. Letting it
 * go in the auto tool right after a fill redoes that fill with the new threshold.
 */
class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final EraserActivity activity;

    BrushSeekBarListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.autoButton.isSelected()) {
            // Only the threshold is stored; the brush width and the view keep their values.
            activity.autoThreshold = progress;
        } else {
            activity.eraserWidthDip = progress;
            activity.imageView.setBrushSizeDip(progress);
            // Redraws so that the cursor circle shows the new size at once.
            activity.imageView.invalidate();
        }
        activity.updateSeekBarValueText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.autoButton.isSelected() && activity.autoPending) {
            // Reverting first takes the old fill's entry off the undo list, so the refill starts
            // from the picture as it was before that fill.
            EraserActivity.revertLastEraserState(activity);
            activity.floodFillAtCursor();
        }
    }
}
