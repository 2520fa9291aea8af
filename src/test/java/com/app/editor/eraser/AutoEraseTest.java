/*
 * Robolectric tests of the auto tool on a striped picture. One tap erases only the connected,
 * near-coloured band. Taps on erased or off-picture spots change nothing. Releasing the threshold
 * bar after a fill redoes the fill wider without adding history.
 */
package com.app.editor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoEraseTest {

    /**
     * (210, 0, 0) is 45 off red in the red channel, so it counts as near red only at a threshold
     * of 45 or more.
     */
    private static final int DARKER_RED = Color.rgb(210, 0, 0);

    /**
     * 100 x 80 in columns: x < 30 red with every other pixel a near red, then a darker red up to
     * 50, green up to 70, and red again beyond.
     */
    private static Bitmap bands() {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 80; y++) {
                // The checkerboard of red and (245, 10, 5) means the fill covers the band only if
                // near colours are treated as the seed's colour.
                int color = x < 30 ? ((x + y) % 2 == 0 ? Color.RED : Color.rgb(245, 10, 5))
                        : x < 50 ? DARKER_RED : x < 70 ? Color.GREEN : Color.RED;
                picture.setPixel(x, y, color);
            }
        }
        return picture;
    }

    private static Editor autoTool() {
        Editor editor = Editor.open(bands());
        // The auto button must be selected, or taps go to another tool and the seek bar sets the
        // brush size.
        editor.click(editor.activity.autoButton);
        return editor;
    }

    @Test
    public void tapErasesTheNearColouredAreaOnly() {
        Editor editor = autoTool();
        editor.stroke(10, 40);
        // Clearing the band's far corners shows that the whole band went, not just the area around
        // the tap.
        assertEquals(0, Color.alpha(editor.pixel(0, 0)));
        assertEquals(0, Color.alpha(editor.pixel(29, 79)));
        assertEquals(DARKER_RED, editor.pixel(30, 40));
        // The red past the green band is near the seed but not connected to it, so it stays.
        assertEquals(Color.RED, editor.pixel(80, 40));
        // One entry comes from loading and one from the fill.
        assertEquals(2, editor.activity.undoList.size());
    }

    @Test
    public void tapOnATransparentPixelOrOffThePictureChangesNothing() {
        Editor editor = autoTool();
        editor.stroke(10, 40);
        Bitmap before = editor.activity.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The seed is now transparent, and (60, -5) lies above the picture.
        editor.stroke(10, 40);
        editor.stroke(60, -5);
        assertTrue(before.sameAs(editor.activity.workingBitmap));
        assertEquals(2, editor.activity.undoList.size());
    }

    @Test
    public void raisingTheThresholdAfterAFillRedoesItWider() {
        Editor editor = autoTool();
        editor.stroke(10, 40);
        SeekBar seekBar = editor.activity.seekBar;
        seekBar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the test calls it through the shadow.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        editor.settle();
        // At 50, the darker red, 45 off, joins the fill, while the green band still stops it.
        assertEquals(0, Color.alpha(editor.pixel(40, 40)));
        assertEquals(Color.GREEN, editor.pixel(50, 40));
        // The count stays at two because the refill replaces the first fill's entry.
        assertEquals(2, editor.activity.undoList.size());
    }
}
