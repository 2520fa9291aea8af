package com.app.editor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    @Test
    public void opensOnThePictureWithManualSelected() throws Exception {
        Editor editor = Editor.open(Editor.picture());
        EraserActivity activity = editor.activity;
        EraserImageView view = activity.imageView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        float[] red = editor.toView(25, 40);
        float[] green = editor.toView(75, 40);
        assertEquals(Color.RED, shown.getPixel((int) red[0], (int) red[1]));
        assertEquals(Color.GREEN, shown.getPixel((int) green[0], (int) green[1]));
        assertTrue(activity.manualButton.isSelected());
        assertFalse(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());
        assertEquals("Undo", activity.undoButton.getText().toString());
        assertEquals("Redo", activity.redoButton.getText().toString());
    }
}
