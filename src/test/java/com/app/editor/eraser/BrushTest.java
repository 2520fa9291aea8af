/*
 * Robolectric tests of brush strokes and touch handling: manual erase, repair, pinch zoom, when a
 * second finger cancels a stroke, and the two seek bars. Points are given in image pixels and
 * mapped to view pixels through the editor helper, because zooming changes that mapping.
 */
package com.app.editor.eraser;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    /**
     * Pointer index 1 is packed into the action's upper bits, so getActionIndex returns 1 for the
     * second finger.
     */
    private static final int SECOND_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void manualStrokeErasesItsPathAndRecordsOneEntry() {
        Editor editor = Editor.open(Editor.picture());
        int entries = editor.activity.undoList.size();
        editor.stroke(10, 40, 40, 40);
        // The start and the middle of the path are cleared, while a point 20 px off the line stays
        // red.
        assertEquals(0, Color.alpha(editor.pixel(10, 40)));
        assertEquals(0, Color.alpha(editor.pixel(25, 40)));
        assertEquals(Color.RED, editor.pixel(25, 20));
        assertEquals(Color.GREEN, editor.pixel(60, 40));
        // The stroke adds exactly one entry.
        assertEquals(entries + 1, editor.activity.undoList.size());
    }

    @Test
    public void repairStrokeBringsBackTheOriginal() {
        Editor editor = Editor.open(Editor.picture());
        editor.stroke(10, 40, 40, 40);
        editor.click(editor.activity.repairButton);
        // Repair covers only x 20 to 30, so (25, 40) gets its original red back while (10, 40)
        // stays erased.
        editor.stroke(20, 40, 30, 40);
        assertEquals(Color.RED, editor.pixel(25, 40));
        assertEquals(0, Color.alpha(editor.pixel(10, 40)));
    }

    @Test
    public void pinchInTheZoomToolZoomsAndDrawsNothing() {
        Editor editor = Editor.open(Editor.picture());
        editor.click(editor.activity.zoomButton);
        Bitmap before = editor.activity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        float[] centre = editor.toView(50, 40);
        // With no moves, the second finger spreads from 20 to 60 px, which triples the zoom.
        pinch(editor, editor.toView(25, 40), 0);
        // The picture's centre moved on screen by more than a pixel, so the zoom took effect.
        assertNotEquals(centre[0], editor.toView(50, 40)[0], 1);
        // The zoom tool changes no pixels.
        assertTrue(before.sameAs(editor.activity.workingBitmap));
    }

    @Test
    public void secondFingerDropsAnEarlyStrokeAndKeepsALaterOne() {
        Editor editor = Editor.open(Editor.picture());
        float[] centre = editor.toView(50, 40);
        float[] start = editor.toView(10, 40);
        // With one move before the second finger, the stroke is dropped: no pixel changes and no
        // entry is added.
        pinch(editor, start, 1);
        assertNotEquals(centre[0], editor.toView(50, 40)[0], 1);
        assertEquals(Color.RED, editor.pixel(10, 40));
        assertEquals(1, editor.activity.undoList.size());

        // Recomputed because the first pinch changed the mapping.
        start = editor.toView(10, 40);
        // With five moves before the second finger, the stroke is kept and recorded.
        pinch(editor, start, 5);
        assertEquals(0, Color.alpha(editor.pixel(10, 40)));
        assertEquals(2, editor.activity.undoList.size());
    }

    @Test
    public void secondFingerZoomsAfterLeavingTheExtractorInItsZoom() {
        Editor editor = Editor.open(Editor.picture());
        editor.click(editor.activity.extractorButton);
        editor.click(editor.activity.extractorZoomButton);
        editor.click(editor.activity.manualButton);
        // After passing through the extractor's zoom tool, a pinch in the manual tool must still
        // draw nothing and add no entry.
        pinch(editor, editor.toView(10, 40), 1);
        assertEquals(Color.RED, editor.pixel(10, 40));
        assertEquals(1, editor.activity.undoList.size());
    }

    @Test
    public void seekBarsSetTheWidthAndTheOffset() {
        Editor editor = Editor.open(Editor.picture());
        // At the default width, a stroke leaves a point 10 px off its line untouched.
        editor.stroke(10, 20, 40, 20);
        assertEquals(Color.RED, editor.pixel(25, 30));
        // A width of 50 dip makes the brush wide enough to clear a point 10 px off the line.
        editor.activity.seekBar.setProgress(50);
        editor.stroke(10, 60, 40, 60);
        assertEquals(0, Color.alpha(editor.pixel(25, 70)));

        float[] finger = editor.toView(75, 20);
        // The tap that follows erases at the cursor point the view reports, not under the finger.
        editor.activity.offsetSeekBar.setProgress(0);
        editor.touch(ACTION_DOWN, finger);
        editor.touch(ACTION_UP, finger);
        editor.settle();
        double landed = editor.activity.imageView.getCursorPointYOnImage();
        // The finger's own pixel stays green.
        assertEquals(Color.GREEN, editor.pixel(75, 20));
        assertTrue(landed > 40);
        assertEquals(0, Color.alpha(editor.pixel(75, (int) landed)));
    }

    /** One finger down at start, moves, then a second finger spreads from it and both lift. */
    private static void pinch(Editor editor, float[] start, int moves) {
        float x = start[0], y = start[1];
        editor.touch(ACTION_DOWN, start);
        for (int i = 1; i <= moves; i++) {
            // Each move shifts the first finger 1 view pixel to the right.
            editor.touch(ACTION_MOVE, new float[]{x + i, y});
        }
        // The second finger starts from where the first finger ended after its moves.
        x += moves;
        editor.touch(SECOND_DOWN, new float[]{x, y}, new float[]{x + 20, y});
        // Spreads the fingers apart, from 20 to 60 px.
        editor.touch(ACTION_MOVE, new float[]{x, y}, new float[]{x + 60, y});
        // The second finger lifts first and the first finger lifts after it, which exercises the
        // POINTER_UP path.
        editor.touch(SECOND_UP, new float[]{x, y}, new float[]{x + 60, y});
        editor.touch(ACTION_UP, new float[]{x, y});
        editor.settle();
    }
}
