// Stand-in for the Play services cast framework ExpandedControllerActivity: the full-screen cast
// controller. No cast device exists here, so its seek bar never moves.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class ExpandedControllerActivity extends AppCompatActivity {

    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        seekBar = new SeekBar(this);
        seekBar.setEnabled(false);
        root.addView(seekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }
}
