/*
 * Tests the main undo and redo history, using two manual strokes across the red half at y 20 and y
 * 60, checked by alpha at (25,20) and (25,60). Entries are strings in undoList and redoList that
 * EraserFiles.filePath turns into files, with bitmapCache in front. Emptying the cache forces
 * loads from those files. The tests also check that a new stroke drops the redo branch, that the
 * history is capped at historyLimit, and that state survives recreation.
 */
package com.app.editor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static void assertErased(Editor editor, boolean first, boolean second) {
        // The picture is opaque, so alpha 255 means untouched.
        assertEquals(first ? 0 : 255, Color.alpha(editor.pixel(25, 20)));
        assertEquals(second ? 0 : 255, Color.alpha(editor.pixel(25, 60)));
    }

    private static Editor twoStrokes() {
        Editor editor = Editor.open(Editor.picture());
        editor.stroke(10, 20, 40, 20);
        editor.stroke(10, 60, 40, 60);
        return editor;
    }

    private static File file(Editor editor, String fileName) {
        return new File(EraserFiles.filePath(editor.activity, fileName));
    }

    @Test
    public void undoAndRedoAfterTwoStrokes() {
        Editor editor = twoStrokes();
        EraserActivity activity = editor.activity;
        assertEquals("2", activity.undoButton.getText().toString());
        editor.click(activity.undoButton);
        assertErased(editor, true, false);
        assertEquals("1", activity.undoButton.getText().toString());
        assertEquals("1", activity.redoButton.getText().toString());
        editor.click(activity.redoButton);
        assertErased(editor, true, true);
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void undoAndRedoLoadFromFilesAfterTheCacheIsEmptied() {
        Editor editor = twoStrokes();
        EraserActivity activity = editor.activity;
        // With the cache empty, undo must read its bitmap back from the file.
        activity.bitmapCache.evictAll();
        editor.click(activity.undoButton);
        assertErased(editor, true, false);
        activity.bitmapCache.evictAll();
        editor.click(activity.redoButton);
        assertErased(editor, true, true);
        assertEquals("2", activity.undoButton.getText().toString());
    }

    @Test
    public void newStrokeEndsTheRedoBranchAndTheHistoryIsLimited() {
        Editor editor = twoStrokes();
        EraserActivity activity = editor.activity;
        editor.click(activity.undoButton);
        // Index 0 of redoList is the entry just undone; a new stroke must delete its file.
        String undone = activity.redoList.get(0);
        editor.stroke(60, 40, 90, 40);
        assertTrue(activity.redoList.isEmpty());
        assertFalse(file(editor, undone).exists());

        // The last index is the oldest entry and index 0 the newest, as the final asserts show.
        String oldest = activity.undoList.get(activity.undoList.size() - 1);
        for (int i = 0; i < activity.historyLimit; i++) {
            // Each call is a single tap at a new x along y 5, adding one entry per tap, which
            // pushes the oldest entry out.
            editor.stroke(5 + i * 9, 5);
        }
        assertEquals(activity.historyLimit, activity.undoList.size());
        assertFalse(file(editor, oldest).exists());
        assertTrue(file(editor, activity.undoList.get(0)).exists());
    }

    @Test
    public void recreationKeepsPixelsHistorySizeAndBackground() {
        Editor editor = twoStrokes();
        editor.activity.seekBar.setProgress(30);
        editor.click(editor.activity.backgroundColorButton);
        editor.recreate();
        EraserActivity activity = editor.activity;
        assertErased(editor, true, true);
        assertEquals("2", activity.undoButton.getText().toString());
        assertEquals(30, activity.seekBar.getProgress());
        // The restored width equals the bar's progress one for one: 30 gives 30.0.
        assertEquals(30.0, activity.eraserWidthDip, 0);
        assertFalse(activity.brightBackground);
        editor.click(activity.undoButton);
        // Undo still works after recreation, so the history files and list survived.
        assertErased(editor, true, false);
    }
}
