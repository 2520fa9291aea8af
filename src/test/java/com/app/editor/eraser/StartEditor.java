/*
 * Opens the editor on a given picture file and saves the window as it is drawn after start-up. The
 * whole decor view is drawn at window size, so the title bar, buttons and image appear as setup
 * laid them out.
 */
package com.app.editor.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start, not a test: the host's part of opening the editor on the picture file that the
 * system property "picture" names, and writing what the window then shows to the PNG file that
 * "screen" names. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

    @Test
    public void start() {
        // getAbsoluteFile resolves a relative path against the working directory; without the
        // property, new File(null) throws NullPointerException.
        Editor editor = new Editor(new File(System.getProperty("picture")).getAbsoluteFile());
        View window = editor.activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        EraserFiles.savePng(screen, System.getProperty("screen", "screen.png"));
    }
}
