/*
 * Stand-in for the host runtime's activity (com.ansca.corona). Its content is the overlay view
 * that plugins add their views to. It starts a runtime on the Lua script named by the intent's
 * extra EXTRA_MAIN_SCRIPT; its pause, resume and destroy suspend, resume and end that runtime.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity {
    public static final String EXTRA_MAIN_SCRIPT = "mainScript";

    private FrameLayout overlayView;
    CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        CoronaEnvironment.setCoronaActivity(this);
        runtime = new CoronaRuntime(getIntent().getStringExtra(EXTRA_MAIN_SCRIPT));
    }

    public FrameLayout getOverlayView() {
        return overlayView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        runtime.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        runtime.resume();
    }

    @Override
    protected void onDestroy() {
        runtime.exit();
        super.onDestroy();
    }
}
