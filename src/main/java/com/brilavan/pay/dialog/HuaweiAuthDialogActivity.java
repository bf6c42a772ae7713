/*
 * Shows a centered, full-width Huawei authorization dialog as an activity that can be left only
 * through its confirm button.
 */
package com.brilavan.pay.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brilavan.core.kinetic.config.ConfigVigame;

import e.i.R;

public class HuaweiAuthDialogActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns without calling the base Activity handler, so a touch that no view consumes does
        // nothing.
        return false;
    }

    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.huawei_auth_confirm) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and full-screen settings from the shared config are applied before
        // super.onCreate and the content view.
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        ConfigVigame.getInstance().setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_auth_dialog);
        findViewById(R.id.huawei_auth_confirm).setOnClickListener(this);

        // Runs after setContentView so the window spans the screen width, takes its height from
        // the layout and sits centered.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }
}
