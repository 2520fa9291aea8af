/*
 * Static helpers that name, locate, read, write and delete the history's PNGs. discard is where an
 * entry leaves both the memory cache and the disk.
 */
package com.app.editor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The history's bitmap files, PNGs in the app's cache dir named by their cache keys.
 */
final class EraserFiles {

    private EraserFiles() {
    }

    static String newFileName() {
        // A random UUID keeps names distinct in practice, so one entry does not overwrite another.
        return UUID.randomUUID() + ".png";
    }

    static String filePath(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).getPath();
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
     */
    static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    static void savePng(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect and a reload gives the
            // same pixels back.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The exception is wrapped as unchecked, so callers, including AsyncTask bodies, need
            // no try block.
            throw new IllegalStateException("cannot write " + path, e);
        }
    }

    /**
     * Drops a history entry: its cached bitmap and its file.
     */
    static void discard(EraserActivity activity, String fileName) {
        activity.bitmapCache.remove(fileName);
        // File.delete returns false without throwing when the file is already gone.
        new File(filePath(activity, fileName)).delete();
    }
}
