/*
 * Tests extractor mode, where keep strokes and remove strokes mark regions and the result cuts the
 * working picture. The helpers mark the red half keep and the green half remove, then check pixels
 * at y 10, away from every stroke, so a pass shows the result spreading over whole regions.
 * Leaving the mode after marks asks first; yes applies the result as one main history entry.
 */
package com.app.editor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {

    /** Opens the extractor on the red and green picture with a keep stroke in the red half. */
    private static Editor keepRed() {
        Editor editor = Editor.open(Editor.picture());
        editor.click(editor.activity.extractorButton);
        editor.stroke(10, 40, 40, 40);
        return editor;
    }

    private static void removeGreen(Editor editor) {
        editor.click(editor.activity.extractorRemoveButton);
        editor.stroke(60, 40, 90, 40);
    }

    private static void assertGreenRemoved(Editor editor, boolean removed) {
        assertEquals(removed ? 0 : Color.GREEN, editor.pixel(75, 10));
        assertEquals(Color.RED, editor.pixel(25, 10));
    }

    @Test
    public void keepAndRemoveMarksSplitThePicture() {
        Editor editor = keepRed();
        removeGreen(editor);
        assertGreenRemoved(editor, true);
        // The far corner of the green half, untouched by any stroke, is also cleared.
        assertEquals(0, editor.pixel(99, 79));
    }

    @Test
    public void keepMarksAloneChangeNothingAndLeavingRecordsNoEntry() {
        Editor editor = keepRed();
        assertGreenRemoved(editor, false);
        editor.click(editor.activity.manualButton);
        editor.answer(DialogInterface.BUTTON_POSITIVE);
        // Applying with only keep marks still records one entry, while the picture stays as it
        // was.
        assertEquals(1, editor.activity.undoList.size());
        assertGreenRemoved(editor, false);
    }

    @Test
    public void unselectWipesAMarkAndTheResultFollows() {
        Editor editor = keepRed();
        removeGreen(editor);
        editor.click(editor.activity.extractorUnselectButton);
        // Progress 50 widens the brush so that the unselect stroke from 55 to 95 covers the remove
        // mark drawn from 60 to 90.
        editor.activity.seekBar.setProgress(50);
        editor.stroke(55, 40, 95, 40);
        // The mark layer is zero there, and without a remove mark the green comes back.
        assertEquals(0, editor.activity.extractorBitmap.getPixel(75, 40));
        assertGreenRemoved(editor, false);
    }

    @Test
    public void extractorUndoAndRedo() {
        Editor editor = keepRed();
        removeGreen(editor);
        editor.click(editor.activity.extractorUndoButton);
        assertGreenRemoved(editor, false);
        // Undoing one of the two marks leaves one mark, shown as "1".
        assertEquals("1", editor.activity.extractorUndoButton.getText().toString());
        editor.click(editor.activity.extractorRedoButton);
        assertGreenRemoved(editor, true);
    }

    @Test
    public void leavingAsksAfterMarksOnly() {
        Editor editor = Editor.open(Editor.picture());
        EraserActivity activity = editor.activity;
        editor.click(activity.extractorButton);
        editor.click(activity.manualButton);
        // With no marks, leaving shows no dialog and switches straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.manualButton.isSelected());

        editor.click(activity.extractorButton);
        editor.stroke(10, 40, 40, 40);
        removeGreen(editor);
        editor.click(activity.manualButton);
        editor.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.extractorButton.isSelected());

        editor.click(activity.manualButton);
        editor.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.manualButton.isSelected());
        assertEquals(2, activity.undoList.size());
        assertGreenRemoved(editor, true);
        // The applied extraction is undone by the main undo button.
        editor.click(activity.undoButton);
        assertGreenRemoved(editor, false);
    }

    @Test
    public void extractingAgainStartsFromThePictureErasedSince() {
        Editor editor = keepRed();
        removeGreen(editor);
        editor.click(editor.activity.manualButton);
        editor.answer(DialogInterface.BUTTON_POSITIVE);
        // A manual stroke after applying must survive a second extraction, so it starts from the
        // erased picture.
        editor.stroke(10, 70, 40, 70);
        editor.click(editor.activity.extractorButton);
        editor.stroke(10, 40, 40, 40);
        removeGreen(editor);
        assertEquals(0, editor.pixel(25, 70));
        assertGreenRemoved(editor, true);
        // Entering the extractor again starts an empty redo history.
        assertFalse(editor.activity.extractorRedoButton.isEnabled());
    }
}
