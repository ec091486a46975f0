/*
 * Shows a white full-screen page at maximum brightness, used as a screen light. onCreate hides the
 * touch float, saves the current screen brightness and sets 255. onResume sets IsOpening and
 * reapplies the brightness and window flags, and onPause restores the saved brightness and clears
 * them, so the screen is bright only while this page is in front. A tap anywhere on the white
 * layout clears IsOpening and finishes.
 */
package com.torvoria.cytouch.window;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torvoria.cytouch.RootActivity;
import com.torvoria.cytouch.logic.MobileLight;
import com.torvoria.cytouch.logic.TouchManager;
import com.torvoria.cytouch.service.FlashService;
import com.torvoria.touch.R;

/**
 * 白屏
 */
public class WhiteActivity extends RootActivity {

    private MobileLight mobileLight;
    private int save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white);

        TouchManager.getManager().toTouchStatus(TouchManager.Location.CurrentHide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mobileLight = new MobileLight(this);
        // Read before the 255 is applied; otherwise onPause would restore 255.
        save = mobileLight.getScreenBrightness();
        mobileLight.setScreenBrightness(255);

        findViewById(R.id.white_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared here and again in onPause, which runs as the activity finishes.
                FlashService.IsOpening = false;
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies what onPause undoes; save keeps the brightness read in onCreate.
        FlashService.IsOpening = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mobileLight.setScreenBrightness(255);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause; onResume applies 255 and the flags again.
        FlashService.IsOpening = false;
        mobileLight.setScreenBrightness(save);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
