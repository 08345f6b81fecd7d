/*
 * Shows the debug screen by inflating the activity_debug layout and does nothing else.
 */
package com.gardavex.activity;

import android.os.Bundle;

import com.gwaqw.qhqhw.R;

public class DebugActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
    }
}
