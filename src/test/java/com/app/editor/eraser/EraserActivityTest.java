/*
 * Checks EraserActivity end to end through Editor on the 100 x 80 picture, red on the left and
 * green on the right. The checks cover what the view draws at start, the cut-out file that Done
 * returns in the result Intent, the confirmation dialog on leaving, the background toggle and the
 * help dialog. Each test opens its own editor and reads results from widgets, from the result
 * Intent or from a rendered bitmap.
 */
package com.app.editor.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    @Test
    public void opensOnThePictureWithManualSelected() {
        Editor editor = Editor.open(Editor.picture());
        EraserActivity activity = editor.activity;
        EraserImageView view = activity.imageView;
        // The view is rendered off screen so that colours are checked as drawn; (25,40) lies in
        // the red half and (75,40) in the green half.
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

    @Test
    public void doneReturnsTheCutOutAsAFile() {
        Editor editor = Editor.open(Editor.picture());
        // A stroke along y 40 from x 10 to 40 erases around (25,40); the test needs the brush to
        // stay clear of (25,10), 30 pixels away.
        editor.stroke(10, 40, 40, 40);
        editor.click(editor.activity.doneButton);
        assertTrue(editor.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor.activity).getResultCode());
        // The cut-out is decoded from the path of the result Uri; alpha 0 at the stroke shows that
        // erased pixels are saved transparent.
        Bitmap cutOut = BitmapFactory.decodeFile(
                shadowOf(editor.activity).getResultIntent().getData().getPath());
        assertEquals(0, Color.alpha(cutOut.getPixel(25, 40)));
        assertEquals(Color.RED, cutOut.getPixel(25, 10));
        assertEquals(Color.GREEN, cutOut.getPixel(75, 40));
    }

    @Test
    public void backAsksThenCancelKeepsEditingAndStopFinishes() {
        Editor editor = Editor.open(Editor.picture());
        EraserActivity activity = editor.activity;
        // A true return means the activity consumed back and showed its dialog instead of
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        editor.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The title back button asks the same question; answering yes finishes with
        // RESULT_CANCELED, so no file is returned.
        editor.click(activity.titleBackButton);
        editor.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backgroundButtonSwitchesLightAndDark() {
        Editor editor = Editor.open(Editor.picture());
        EraserActivity activity = editor.activity;
        int light = backgroundColor(activity);
        editor.click(activity.backgroundColorButton);
        int dark = backgroundColor(activity);
        // Only the red channel is compared, which is enough to tell dark from light.
        assertTrue(Color.red(dark) < Color.red(light));
        editor.click(activity.backgroundColorButton);
        assertEquals(light, backgroundColor(activity));
    }

    private static int backgroundColor(EraserActivity activity) {
        // The background must be a BitmapDrawable or the cast throws; pixel (0,0) stands for the
        // whole fill.
        return ((BitmapDrawable) activity.canvasFrame.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void helpShowsItsDialog() {
        Editor editor = Editor.open(Editor.picture());
        editor.click(editor.activity.findViewById(com.photo.cut.out.selfieeditor.R.id.eraserHelpButton));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's title must match the help_title string resource.
        assertEquals(editor.activity.getString(com.photo.cut.out.selfieeditor.R.string.help_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
