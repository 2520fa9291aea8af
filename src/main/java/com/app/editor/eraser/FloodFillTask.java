/*
 * Reads a region of the working bitmap and snaps colours near the seed's to the seed's exact
 * value. It then lets nativeFloodFill work on that copy from the seed and clears the pixels it
 * zeroes. The pixels are read and processed in doInBackground and written back in onPostExecute on
 * the main thread. onPostExecute also records the history entry and sets autoPending, so a
 * threshold change can redo this fill.
 */
package com.app.editor.eraser;

import android.graphics.Color;
import android.os.AsyncTask;

/**
 * Erases the area around the seed (x0, y0) whose colours are within autoThreshold of the seed
 * pixel's, inside the width x height region at (xmin, ymin) of the working bitmap.
 */
class FloodFillTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    /**
     * The seed must lie inside the region, meaning xmin <= x0 < xmin + width and the same for y;
     * otherwise the seed index falls outside the array.
     */
    private final int width, y0, ymin, x0, xmin, height;
    private final int[] pixels;

    FloodFillTask(EraserActivity activity, int width, int y0, int ymin, int x0, int xmin,
                  int height) {
        this.activity = activity;
        this.width = width;
        this.y0 = y0;
        this.ymin = ymin;
        this.x0 = x0;
        this.xmin = xmin;
        this.height = height;
        // width * height ints are allocated up front, for example 400,000 for a 500x800 region.
        this.pixels = new int[width * height];
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.workingBitmap.getPixels(pixels, 0, width, xmin, ymin, width, height);
        int seed = pixels[(y0 - ymin) * width + (x0 - xmin)];
        double threshold = activity.autoThreshold;
        // Near colours take the seed's exact value, so that the fill, which follows equal
        // pixels, spreads over them.
        int[] fill = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Transparent pixels are never near, so the fill does not spread through areas already
            // erased. The threshold applies to each channel separately: with threshold 10 and a
            // red seed, (245, 10, 5) differs by 10, 10 and 5 and is near, while (210, 0, 0)
            // differs by 45 and is not.
            boolean near = Color.alpha(p) != 0
                    && Math.abs(Color.red(p) - Color.red(seed)) <= threshold
                    && Math.abs(Color.green(p) - Color.green(seed)) <= threshold
                    && Math.abs(Color.blue(p) - Color.blue(seed)) <= threshold;
            fill[i] = near ? seed : p;
        }
        activity.nativeFloodFill(fill, width, height, x0 - xmin, y0 - ymin);
        for (int i = 0; i < pixels.length; i++) {
            // Only fill was passed to the native call, so pixels still holds the original colours;
            // entries the fill left at 0 are the ones cleared.
            if (fill[i] == 0) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The pixels are written back before the history push, so the entry recorded next sees
        // them erased.
        activity.workingBitmap.setPixels(pixels, 0, width, xmin, ymin, width, height);
        activity.imageView.invalidate();
        activity.pushEraserHistory();
        activity.autoPending = true;
    }
}
