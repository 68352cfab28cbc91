/*
 * Shows the how-to screen by inflating howto_layout when created; the screen keeps no state and
 * handles no input of its own.
 */
package com.evnovel.ghostfinder;

import android.app.Activity;
import android.os.Bundle;

/**
 * This screen shows how the radar and the capture screen are used, as images in a scroll view.
 */
public class HowTo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howto_layout);
    }
}
