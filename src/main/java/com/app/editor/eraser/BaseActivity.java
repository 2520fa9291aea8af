package com.app.editor.eraser;

import android.app.Activity;

/**
 * The superclass of the editor's activities.
 */
public class BaseActivity extends Activity {
}
